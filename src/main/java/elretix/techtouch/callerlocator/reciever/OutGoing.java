/*
 * Saves the number dialled in an outgoing-call broadcast into Util.incommingNumber, where
 * PhoneCallReceiver reads it when the call goes off-hook.
 */
package elretix.techtouch.callerlocator.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import elretix.techtouch.callerlocator.db.Util;

public class OutGoing extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Util.incommingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
	}
}
