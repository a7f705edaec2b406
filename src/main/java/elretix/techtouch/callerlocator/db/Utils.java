/*
 * Plain public static fields shared across the app as global flags and strings, with no methods
 * and no synchronization.
 */
package elretix.techtouch.callerlocator.db;

import android.os.CountDownTimer;

public class Utils {

    public static boolean onetime;
    public static boolean settingChanged;
    public static String SIZE = "";
    public static boolean ring;

    public static String THEME = "";
    public static String contactsphone;
    public static CountDownTimer time;

    public static String phoneNo = "";

}
