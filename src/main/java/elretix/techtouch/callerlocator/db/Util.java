/*
 * Holds app-wide state in public static fields that any class can read or overwrite, plus small
 * helpers for network status, toasts and reverse geocoding. The fields have no synchronization and
 * keep the values shown until some caller assigns them. The helpers keep no state of their own and
 * work only from their arguments.
 */
package elretix.techtouch.callerlocator.db;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import elretix.techtouch.callerlocator.R;
import elretix.techtouch.callerlocator.model.Contact;
import elretix.techtouch.callerlocator.model.PlaceList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util  {

    static Context ctx;
    public static String fullScreenLiveID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static Contact contact;
    public static ArrayList<Contact> contacts;
    public static String nextPage;
    public static String phoneNo = "";
    public static String incommingNumber;
    public static String contactsphone;
    public static String SIZE = "";
    public static String typee;
    public static String nama;
    public static boolean isAdded;
    public static boolean settingChanged;

    public static int postion = -1;
    public static int progress = 2;
    public static boolean isContactLoaded;
    public static Intent callIntent;
    public static List<PlaceList> placess;
    public static WindowManager wm;
    public static View view;

    //GEt Loction
    public static Location networkloc;
    public static Location gpsloc;
    public static Location bothloc;


/******************** For Preferences ***********************************/

    public static String modeArray[] = {"Record all Calls", "Record from Recording Contact List", "Record Unknown Numbers"};
    /**
     * Same three-way split as modeArray: all calls, a list, or unknown numbers.
     */
    public static String announcemodeArray[] = {"Announce all Calls", "Announce from Announce List", "Announce Unknown Numbers"};
    /**
     * Five headings; entries in announceheading and recordheading share positions, one for each of
     * the same five sections.
     */
    public static String announceheading[] = {"Announcer Contact Filter", "Announcer Filter List", "Announcer Sms", "Announcer Contacts", "Announcer Call Logs"};
    public static String recordheading[] = {"Record Contact Filter", "Record Filter List", "Record Sms", "Record Contacts", "Record Call Logs"};
/******************** For Preferences END ***********************************/


    /******************** For NavgationList ***********************************/
    public static String[] listarry = {"Phone Tracker", "STD Code", "ISD Code", "More Apps", "Rate App"};
    /**
     * One icon per entry of listarry, matched by index, so both arrays must keep the same length
     * of five and the same order.
     */
    public static Integer[] listIma = {R.drawable.a1, R.drawable.a3, R.drawable.a4, R.drawable.a10, R.drawable.a9};
    /**
     * final fixes only the reference; the list itself stays mutable and is shared by every caller.
     */
    public static final List<String> permissionsList = new ArrayList<String>();


    /********************  CHECK NETWORK AVAILABILITY ***********************************/
    public static boolean isNetworkAvailable(Context context) {
        // True only for an active network that is fully connected; with no active network the info
        // is null, giving false. Unlike isInternetConnected, a network that is still connecting
        // counts as unavailable.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showTst(Context pContext, String text) {
        // Toast must be shown from a thread with a Looper, normally the main thread.
        Toast.makeText(pContext, text, Toast.LENGTH_LONG).show();
    }

    /**
     * ************** Check for a connected or connecting network ************************************
     */

    public static boolean isInternetConnected(Context ctx) {
        // Also true while the active network is still connecting, so a true result does not
        // promise that traffic can flow yet.
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr.getActiveNetworkInfo() != null
                && connectivityMgr.getActiveNetworkInfo()
                .isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /********************************** ADRRESS WITH LAT LON USGING GEO CODER ****************************************/

    public static String getAddressFromLatLon(double lat, double lon, Context context) {
        // Asks the geocoder for at most one address and joins its first three lines with single
        // spaces, e.g. lines "A" and "B" with no third line give "A B". Null comes back when
        // nothing is found or the lookup throws IOException, such as when the network is
        // unavailable.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String result = null;
        try {
            List<Address> addressList = geocoder.getFromLocation(lat, lon, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                // getAddressLine returns null for a missing line, which is left out.
                result = address.getAddressLine(0)
                        + (address.getAddressLine(1) == null ? "" : " " + address.getAddressLine(1))
                        + (address.getAddressLine(2) == null ? "" : " " + address.getAddressLine(2));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

}
