package elretix.techtouch.callerlocator.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import elretix.techtouch.callerlocator.R;
import elretix.techtouch.callerlocator.db.DBA;
import elretix.techtouch.callerlocator.db.Util;
import elretix.techtouch.callerlocator.db.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The receivers as Android starts them: broadcasts that the manifest registers them for. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiverTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Utils.onetime = false;
        Util.view = null;
        Util.incommingNumber = null;
        // what the circle screen would save: series 9876 lies in Punjab
        DBA dba = new DBA(context);
        dba.getWritableDatabase().execSQL("INSERT INTO saved_circles (circle_desc) VALUES (?)", new Object[]{"Punjab"});
        dba.close();
    }

    private void callState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    @Test
    public void ringingForSavedCircleShowsOverlayAndIdleRemovesIt() {
        callState(TelephonyManager.EXTRA_STATE_RINGING, "+919876543210");

        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("AIRTEL", ((TextView) overlay.findViewById(R.id.label_text)).getText().toString());
        assertEquals("Punjab", ((TextView) overlay.findViewById(R.id.circle)).getText().toString());
        ImageView logo = overlay.findViewById(R.id.calling_icon3);
        assertEquals(R.drawable.airtellogo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        callState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(overlays().isEmpty());
    }
}
