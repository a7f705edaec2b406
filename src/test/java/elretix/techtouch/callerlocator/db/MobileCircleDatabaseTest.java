/*
 * Checks MobileCircleDatabase against its shipped asset database. Building an instance copies the
 * asset into callerdata.db on first run, and open() connects to it. Every lookup and list is then
 * compared with rows known to be in the asset: 6 circles, 22 series and 23 operators. setUp forces
 * WAL journaling, so the copy and the later reads behave as they do on a device.
 */
package elretix.techtouch.callerlocator.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.List;

/** The shipped asset, copied on first run and read as the receivers read it. */
@RunWith(RobolectricTestRunner.class)
public class MobileCircleDatabaseTest {

    /**
     * A fresh instance for each test, already opened in setUp.
     */
    private MobileCircleDatabase db;

    @Before
    public void setUp() {
        // devices since Android 9 journal in WAL, where a copy under an open connection is hidden
        ShadowSystemProperties.override("debug.sqlite.journalmode", "WAL");
        // The journal-mode override has to come before the constructor, or the copy would not be
        // tested under WAL.
        db = new MobileCircleDatabase(RuntimeEnvironment.getApplication());
        db.open();
    }

    @Test
    public void firstRunCopiesAssetOnce() {
        // The count of circle rows in the asset, as a string.
        assertEquals("6", db.getFromDb());
        // The row is deleted through the helper's own connection, so the edit lands in the copied
        // file.
        db.getWritableDatabase().execSQL("DELETE FROM circles WHERE name = ?", new Object[]{"DL"});
        db.close();

        // A second instance sees 5 rows, not 6, which shows the asset was not copied again over
        // the edited file.
        MobileCircleDatabase again = new MobileCircleDatabase(RuntimeEnvironment.getApplication());
        again.open();
        assertEquals("5", again.getFromDb());
    }

    @Test
    public void failedCopyIsRetriedOnNextRun() {
        db.close();
        Context app = RuntimeEnvironment.getApplication();
        // Removing the file makes the next construction behave as a first run.
        app.deleteDatabase("callerdata.db");
        // The system assets lack the app's database asset, so the copy through this context must
        // fail.
        Context noAsset = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // A failed copy surfaces as an Error thrown from the constructor.
        assertThrows(Error.class, () -> new MobileCircleDatabase(noAsset));

        // With the real assets the copy succeeds, so the failed attempt left nothing that blocks a
        // retry.
        MobileCircleDatabase again = new MobileCircleDatabase(app);
        again.open();
        assertEquals("6", again.getFromDb());
    }

    @Test
    public void seriesLookupFoundAndNotFound() {
        // A known series gives [circle description, operator, operator description]; an unknown
        // series gives an empty list rather than null.
        assertEquals(Arrays.asList("Punjab", "AIRTEL", "Bharti Airtel"), db.getLocation("9876"));
        assertEquals(Arrays.asList("Delhi", "DOLPHIN", "MTNL"), db.getPinLocation("9868"));
        assertTrue(db.getLocation("1234").isEmpty());
        assertTrue(db.getPinLocation("1234").isEmpty());
    }

    @Test
    public void listsReadTheirColumns() {
        List<String> series = db.getAll4Digit();
        assertEquals(22, series.size());
        assertEquals("9876", series.get(0));
        // Codes and descriptions come back in the same row order, so index i of one list pairs
        // with index i of the other.
        assertEquals(Arrays.asList("DL", "MU", "KA", "TN", "KO", "PB"), db.getAllCircles());
        assertEquals(Arrays.asList("Delhi", "Mumbai", "Karnataka", "Tamil Nadu", "Kolkata", "Punjab"), db.getAllCirclesDesc());
        assertEquals(23, db.getAllOperators().size());
        // Index 1 lines up across the two operator lists: AIRTEL with Bharti Airtel.
        assertEquals("AIRTEL", db.getAllOperators().get(1));
        assertEquals("Bharti Airtel", db.getAllOperatorsDesc().get(1));
    }

    @Test
    public void pinLookupsByNumberOrNameIgnoringCase() {
        // The result is [label, name, pin], and it is found either by the pin or by the place name
        // in any letter case.
        List<String> fort = Arrays.asList("Fort,Pincode->>400001", "Fort", "400001");
        assertEquals(fort, db.getAllPinCodeNumber("400001"));
        assertEquals(fort, db.getAllPinCodeNumber("FORT"));
        // place returns the name and pin, code only the name, and pinCode maps a pin to its name.
        assertEquals(Arrays.asList("Fort", "400001"), db.place("fort"));
        assertEquals(Arrays.asList("Fort"), db.code("fORT"));
        assertEquals(Arrays.asList("Bangalore GPO"), db.pinCode("560001"));
        assertTrue(db.getAllPinCodeNumber("999999").isEmpty());
        assertTrue(db.place("Nowhere").isEmpty());
        assertTrue(db.pinCode("999999").isEmpty());
    }

    @Test
    public void pinListsReadTheirColumns() {
        assertEquals("6", db.getPInFromDB());
        assertEquals("New Delhi", db.getAllPinCodeNumberDesc().get(0));
        // Names and pins alternate in this list, so 6 pin rows give 12 entries.
        assertEquals(Arrays.asList("Connaught Place", "110001"), db.getAllPlaceName().subList(0, 2));
        assertEquals(12, db.getAllPlaceName().size());
        assertEquals("110001", db.getAllPINCODEName().get(0));
        assertEquals("Mumbai", db.getAllPlaceNameDesc().get(1));
    }
}
