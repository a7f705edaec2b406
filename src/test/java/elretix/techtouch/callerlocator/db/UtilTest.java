/*
 * Exercises Util's static helpers under Robolectric. Network checks run against a shadowed
 * ConnectivityManager whose active network each test sets. Reverse geocoding runs through a shadow
 * Geocoder that always answers with the same address. Toasts are read back through ShadowToast.
 */
package elretix.techtouch.callerlocator.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each test gets the Robolectric application as its context.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private Context context;

    /** The host's geocoder, answering with one address of three lines. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddress {
        /**
         * The shadow ignores the coordinates and the max count, and always returns one address
         * with lines Fort, Mumbai and India.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Fort");
            address.setAddressLine(1, "Mumbai");
            address.setAddressLine(2, "India");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Passing null clears the active network. Otherwise the state's name is mapped to the
     * DetailedState of the same name, reported as an available Wi-Fi network.
     */
    private void activeNetwork(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void networkConnectedConnectingOrAbsent() {
        activeNetwork(NetworkInfo.State.CONNECTED);
        assertTrue(Util.isNetworkAvailable(context));
        assertTrue(Util.isInternetConnected(context));

        // While connecting, only isInternetConnected is true; isNetworkAvailable needs a fully
        // connected network.
        activeNetwork(NetworkInfo.State.CONNECTING);
        assertFalse(Util.isNetworkAvailable(context));
        assertTrue(Util.isInternetConnected(context));

        // With no active network, both checks are false.
        activeNetwork(null);
        assertFalse(Util.isNetworkAvailable(context));
        assertFalse(Util.isInternetConnected(context));
    }

    @Test
    @Config(shadows = GeocoderWithAddress.class)
    public void addressJoinsFirstThreeLines() {
        // Util joins the three address lines with single spaces.
        assertEquals("Fort Mumbai India", Util.getAddressFromLatLon(18.93, 72.83, context));
    }

    @Test
    public void noAddressGivesNull() {
        // Without the shadow the geocoder gives no address here, and Util returns null instead of
        // an empty string.
        assertNull(Util.getAddressFromLatLon(18.93, 72.83, context));
    }

    @Test
    public void toastShowsText() {
        // ShadowToast records the text of the most recent toast that was shown.
        Util.showTst(context, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
