/*
 * Drives the receivers through real broadcasts: phone state changes and outgoing calls, with the
 * main looper idled so onReceive runs. Each test then checks the overlay views added to the
 * WindowManager and the static fields in Util and Utils. Contacts come from a fake provider that
 * knows only CALLER. DBA is seeded with Punjab as the one saved circle, so only Punjab numbers
 * should get an overlay. The statics are reset before every test because they keep their values
 * across tests.
 */
package elretix.techtouch.callerlocator.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import elretix.techtouch.callerlocator.R;
import elretix.techtouch.callerlocator.db.DBA;
import elretix.techtouch.callerlocator.db.MobileCircleDatabase;
import elretix.techtouch.callerlocator.db.Util;
import elretix.techtouch.callerlocator.db.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The receivers as Android starts them: broadcasts that the manifest registers them for. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiverTest {

    /**
     * The receiver takes the series from the digits after the +91 prefix, here 9876.
     */
    private static final String CALLER = "+919876543210"; // series 9876: AIRTEL, Punjab

    private Context context;

    /** The host's contacts provider: knows one number. */
    public static class Contacts extends ContentProvider {
        /**
         * The lookup Uri ends with the number being looked up, so only CALLER gets a name row; any
         * other number gets an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (CALLER.equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{"Asha"});
            return cursor;
        }

        /**
         * Only queries are used, so the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // onetime limits the lookup to once per ringing period; time, view, incommingNumber and
        // contactsphone hold one call's timer, overlay, number and contact name.
        Utils.onetime = false;
        Utils.time = null;
        Util.view = null;
        Util.incommingNumber = null;
        Util.contactsphone = null;
        // Registering under ContactsContract.AUTHORITY sends the receiver's contact lookups to the
        // fake provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // what the circle screen would save
        DBA dba = new DBA(context);
        // A single saved circle, so Delhi numbers are left without an overlay.
        dba.getWritableDatabase().execSQL("INSERT INTO saved_circles (circle_desc) VALUES (?)", new Object[]{"Punjab"});
        dba.close();
    }

    /**
     * The number may be null, as on the off-hook broadcast of an outgoing call.
     */
    private void callState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        // Idling runs the queued broadcast, so the receiver has finished before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * These are the views currently added to the WindowManager, in other words the overlays on
     * screen.
     */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the drawable was built from, used to identify an operator logo.
     */
    private static int logo(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ringingForSavedCircleShowsOverlayAndIdleRemovesIt() {
        callState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);

        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("Asha", text(overlay, R.id.call));
        assertEquals("AIRTEL", text(overlay, R.id.label_text));
        assertEquals("Punjab", text(overlay, R.id.circle));
        assertEquals(R.drawable.airtellogo, logo(overlay.findViewById(R.id.calling_icon3)));
        // With no radio preference saved, the overlay is centred.
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);

        // Going idle removes the overlay and clears the stored number.
        callState(TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        assertTrue(overlays().isEmpty());
        assertNull(Util.incommingNumber);

        // a missed call rearms ringing; a number without country code gives the same series
        callState(TelephonyManager.EXTRA_STATE_RINGING, "9876543210");
        // The second ring after idle shows an overlay again, and the bare 10-digit number gives
        // series 9876 just like the +91 form.
        assertEquals("Punjab", text(overlays().get(0), R.id.circle));
    }

    @Test
    public void radioPreferencePlacesOverlay() {
        // The "radio" value in MyPref places the overlay at the top or bottom; "left" shows no
        // overlay at all.
        String[] radio = {"top", "bottom", "left"};
        Integer[] gravity = {Gravity.TOP, Gravity.BOTTOM, null};
        for (int i = 0; i < radio.length; i++) {
            context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("radio", radio[i]).commit();
            callState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
            if (gravity[i] == null) {
                assertTrue(radio[i], overlays().isEmpty());
            } else {
                assertEquals(radio[i], (int) gravity[i], ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
            }
            // Going idle between rounds removes the overlay and rearms ringing for the next
            // preference.
            callState(TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        }
    }

    @Test
    public void noOverlayForUnknownSeriesUnsavedCircleShortNumberOrSecondRing() {
        // unknown series, Delhi (not saved), too short to hold a series
        for (String number : new String[]{"+911234567890", "+919810012345", "+9198"}) {
            // Each number starts a fresh ringing period.
            Utils.onetime = false;
            callState(TelephonyManager.EXTRA_STATE_RINGING, number);
            assertTrue(number, overlays().isEmpty());
            // onetime is set even when no overlay is shown, so a failed lookup is not retried
            // during the same ring.
            assertTrue(number, Utils.onetime);
        }
        // the lookup already ran in this ringing period
        callState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        // CALLER would normally get an overlay, but onetime is still true from the last number.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void answeringRemovesOverlayAndRearmsRinging() {
        // An array so that the anonymous timer can set the flag.
        boolean[] finished = {false};
        // A running timer held in Utils.time that the off-hook state must cancel.
        Utils.time = new CountDownTimer(1000, 1000) {
            @Override public void onTick(long millisUntilFinished) { }
            @Override public void onFinish() { finished[0] = true; }
        }.start();
        callState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertEquals(1, overlays().size());

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        // Off-hook looks up the caller's contact name and stores it.
        assertEquals("Asha", Util.contactsphone);
        assertTrue(overlays().isEmpty());
        // Answering also rearms ringing, so the next call can be looked up.
        assertFalse(Utils.onetime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds is past the one-second timer, so an unset flag shows the timer was cancelled
        // rather than left to finish.
        assertFalse("timer cancelled", finished[0]);

        callState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertEquals(1, overlays().size());
    }

    @Test
    public void outgoingCallKeepsDialledNumber() {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, CALLER);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The outgoing broadcast stores the dialled number in the same field the incoming path
        // uses.
        assertEquals(CALLER, Util.incommingNumber);

        // the off-hook broadcast of an outgoing call carries no number
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // With no number on the broadcast, the lookup uses the stored dialled number and finds
        // Asha.
        assertEquals("Asha", Util.contactsphone);
    }

    @Test
    public void cancelImageRemovesOverlayOnce() {
        callState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        // The cancel image removes the overlay and clears Util.view.
        overlays().get(0).findViewById(R.id.cancel).performClick();
        assertTrue(overlays().isEmpty());
        assertNull(Util.view);
        // A second removal, with no overlay left, changes nothing and does not throw.
        PhoneCallReceiver.clearView(context);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void eachShippedOperatorHasItsLogoAndUnknownKeepsImage() {
        PhoneCallReceiver receiver = new PhoneCallReceiver();
        ImageView view = new ImageView(context);
        assertEquals(R.drawable.vodafonelogo, logo(receiver.opratorShow("VODAFONE", view)));
        // Every operator in the shipped database must map to some logo.
        for (String operator : new MobileCircleDatabase(context).getAllOperators()) {
            // Clearing first means a non-null drawable can only have been set by opratorShow.
            view.setImageDrawable(null);
            assertNotNull(operator, receiver.opratorShow(operator, view).getDrawable());
        }
        // An operator with no logo leaves whatever image the view already had.
        view.setImageResource(R.drawable.a1);
        assertEquals(R.drawable.a1, logo(receiver.opratorShow("UNKNOWN", view)));
    }

    @Test
    public void contactNameOrNumber() {
        assertEquals("Asha", PhoneCallReceiver.getContactName(context, CALLER));
        // A number with no contact comes back unchanged instead of as a name.
        assertEquals("+911100000000", PhoneCallReceiver.getContactName(context, "+911100000000"));
    }
}
