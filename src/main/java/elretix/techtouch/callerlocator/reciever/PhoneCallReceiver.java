/*
 * Shows a caller-location overlay when a call rings and removes it when the call is answered,
 * placed or ended. On ringing, the stored number's four-digit series is looked up in
 * MobileCircleDatabase. If the resulting circle is among the circles saved in DBA, callPopup adds
 * an overlay window showing the contact name, operator logo and circle. The overlay view and its
 * WindowManager sit in static Util fields, so clearView can remove a popup that an earlier
 * broadcast added. Utils.onetime limits each ringing phase to one lookup and is reset on off-hook
 * and idle.
 */
package elretix.techtouch.callerlocator.reciever;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import elretix.techtouch.callerlocator.R;
import elretix.techtouch.callerlocator.db.DBA;
import elretix.techtouch.callerlocator.db.MobileCircleDatabase;
import elretix.techtouch.callerlocator.db.Util;
import elretix.techtouch.callerlocator.db.Utils;

import com.android.internal.telephony.ITelephony;

import java.util.List;
import java.util.Vector;

public class PhoneCallReceiver extends BroadcastReceiver {

	private static TextView txtOperator;

	Context context = null;
	private static final String TAG = "Phone call";
	private ITelephony telephonyService;
	public static Vector<String> loc = null;

	MobileCircleDatabase dbc;
	public DBA db;
	
	public static String incommingNumber = null;
	String state;
	static boolean processingAction;
	
	private AudioManager amanager;
	
	Toast toast3;
	
	SharedPreferences prefsGet;
	
	Context contextx = null;
	
	static WindowManager.LayoutParams params;
	static LayoutInflater inflater;
	

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {

		 Bundle bundle = intent.getExtras();
		   
		    // Without extras there is no call state to act on.
		    if (bundle == null) {
		        return;
		    }
		   
		    prefsGet = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		  
		 	prefsGet.getString("name", "Deactivated");
		     
		      
		      
		     	   // Kept when the broadcast carries no number, as the off-hook of an outgoing call
		     	   // does, so the number that OutGoing stored stays.
		     	   String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		     	   if (number != null) Util.incommingNumber = number;
		     	   
		     	   
			    state = bundle.getString(TelephonyManager.EXTRA_STATE);
			    
			    if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))
			    {
			    	// The contact name is resolved once the line goes off-hook, from whichever
			    	// number is stored at that moment. clearView ignores its argument, so contextx
			    	// works here even though nothing assigns it.
			    	Util.contactsphone = getContactName(context,Util.incommingNumber);
			    	clearView(contextx);
			    		Utils.onetime=false;
			    		System.out.println("helloo");
			    			if(Utils.time!=null){Utils.time.cancel();}
			    		
			    }
			   // The call has ended, answered or missed: drop the overlay, forget the number and let
			   // the next ringing show a popup again.
			   if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
				{
					clearView(contextx);
						Utils.onetime=false;
						
						Util.incommingNumber = null;
				}	if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
			    {
			    	// Phones can send RINGING more than once for a call, and this guard keeps the
			    	// lookup and popup to the first of them.
			    	if(Utils.onetime==false)
				    {
				    	try
				    	{
				    		
		     	// Both databases are opened fresh for each ringing lookup and closed once the
		     	// popup decision is made.
		     	db = new DBA(context);
		     	dbc= new MobileCircleDatabase(context);
		     	dbc.open();
				db.open();
		     	List<String> savedCircles=db.getSavedCirclesDesc();
				
		     	// the first four of the last ten digits identify the number series
		     	String lastTenDigits=Util.incommingNumber.substring(Util.incommingNumber.length()-10);
		     	
				     // For example, "+919876543210" or "9876543210" becomes "9876543210" and then
				     // the series "9876". A number shorter than ten characters throws here and is
				     // caught below.
				     String series=lastTenDigits.substring(0, 4);
		     	// A matching row comes back as three entries: index 0 is the circle and index 1 is
		     	// the operator, as callPopup reads them.
		     	loc= dbc.getLocation(series);
	     				// The saved placement maps onto callPopup's gravity codes: "top" gives 3,
	     				// "middle" gives 1 and "bottom" gives 2. Any other value shows no popup.
	     				String position = prefsGet.getString("radio", "middle");
				     	
	     					// This stays "No result found" unless exactly three entries come back,
	     					// so only a real circle can match a saved one.
	     					String circleName="No result found";
	     					
				     		if(loc==null)
				     			
				     			{
				     			circleName= "No result found";
				     			}else if(loc.size()==3){
				     				
				     				 circleName = loc.get(0).toString();
				     			}
	     				
	     					
	     					if(position.equals("top")){
				     		// Each matching entry calls callPopup, so a circle saved twice would
				     		// add a popup twice.
				     		for(int i=0;i<savedCircles.size();i++)
				     		{
				     			
				     			if(circleName.equals(savedCircles.get(i))){callPopup(loc,3,context);}	
				     		
				     		}
	     					}
	     					else if(position.equals("middle")){
	     						for(int i=0;i<savedCircles.size();i++)
					     		{
					     			
					     			if(circleName.equals(savedCircles.get(i))){callPopup(loc,1,context);}	
					     		
					     		}
	     					}
	     					else if(position.equals("bottom")){
	     						for(int i=0;i<savedCircles.size();i++)
					     		{
					     			
					     			if(circleName.equals(savedCircles.get(i))){callPopup(loc,2,context);}	
					     		
					     		}
	     					}
				   
				    
				    	// Marked done so later RINGING broadcasts for this call skip the lookup.
				    	Utils.onetime=true;
				    	dbc.close();
				    	db.close();
				    	
				    	}catch(Exception e){ Utils.onetime=true;
				    	e.printStackTrace();
				    	}
				     				
			    }
			    }
	}
	
	
	
	/**
	 * Picks the logo for an operator name by exact, case-sensitive match. For example, "CELLONE
	 * CDMA" and "CELLONE GSM" both give the BSNL logo. A name with no match leaves the image as it
	 * was, and the same ImageView is returned.
	 */
	public ImageView opratorShow(String srtext,ImageView iv)
	{

		if(srtext.equals("AIRCEL")){iv.setImageResource(R.drawable.aircellogo);}
		if(srtext.equals("AIRTEL")){iv.setImageResource(R.drawable.airtellogo);}
		if(srtext.equals("CELLONE CDMA")){iv.setImageResource(R.drawable.bsnllogo);}
		if(srtext.equals("CELLONE GSM")){iv.setImageResource(R.drawable.bsnllogo);}
		if(srtext.equals("DATACOM")){iv.setImageResource(R.drawable.datacomlogo);}
		if(srtext.equals("DOLPHIN")){iv.setImageResource(R.drawable.dolphinlogo);}
		if(srtext.equals("ETISALAT")){iv.setImageResource(R.drawable.etisalatlogo);}
		if(srtext.equals("IDEA")){iv.setImageResource(R.drawable.idealogo);}
		if(srtext.equals("LOOP MOBILE")){iv.setImageResource(R.drawable.looplogo);}
		if(srtext.equals("MTS CDMA")){iv.setImageResource(R.drawable.mtslogo);}
		if(srtext.equals("PING CDMA")){iv.setImageResource(R.drawable.pinglogo);}
		if(srtext.equals("RELIANCE CDMA")){iv.setImageResource(R.drawable.relaincecdmalogo);}
		if(srtext.equals("RELIANCE GSM")){iv.setImageResource(R.drawable.relaincegsmlogo);}
		if(srtext.equals("SPICE")){iv.setImageResource(R.drawable.spicelogo);}
		if(srtext.equals("S TEL")){iv.setImageResource(R.drawable.stellogo);}
		if(srtext.equals("T24 (BIG BAZAAR)")){iv.setImageResource(R.drawable.ttwentyfourlogo);}
		if(srtext.equals("TATA DOCOMO")){iv.setImageResource(R.drawable.tatadocomologo);}
		if(srtext.equals("TATA INDICOM")){iv.setImageResource(R.drawable.tataindicomlogo);}
		if(srtext.equals("UNINOR"))iv.setImageResource(R.drawable.uninorlogo);
		if(srtext.equals("VIRGIN MOBILE CDMA")){iv.setImageResource(R.drawable.virgencdmalogo);}
		if(srtext.equals("VIRGIN MOBILE GSM")){iv.setImageResource(R.drawable.virgingsmlogo);}
		if(srtext.equals("VODAFONE")){iv.setImageResource(R.drawable.vodafonelogo);}
		if(srtext.equals("Reliance Jio")){iv.setImageResource(R.drawable.logo_jio);}
		
		return iv;
		
	}
		 
		 
		
		
	/**
	 * gravityLAYOUT 1 centres the window, 2 puts it at the bottom and 3 at the top. Any other
	 * value keeps the default gravity.
	 */
	private void callPopup(final Vector<String> loc, int gravityLAYOUT,final Context ctx){
			try
			{
			Util.wm  = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			// The system-level window type lets the popup draw over the call screen.
			// FLAG_NOT_FOCUSABLE leaves key input with the phone app.
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, 
					WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					PixelFormat.TRANSLUCENT);
			
			if (gravityLAYOUT == 1) {
				params.gravity = Gravity.CENTER;
			} else if (gravityLAYOUT == 2) {
				params.gravity = Gravity.BOTTOM;
			} else if (gravityLAYOUT == 3) {
				params.gravity = Gravity.TOP;
			}

			// Touches outside the popup pass through to the windows behind it, so the call can
			// still be answered.
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.x = -100;
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Util.view holds the only reference to the added window, which is what lets clearView
			// remove it from a later broadcast.
			Util.view = inflater.inflate(R.layout.toast_bottom, null);
			Util.wm.addView(Util.view, params);
			
			 txtOperator = Util.view.findViewById(R.id.label_text);
			 TextView contatname=Util.view.findViewById(R.id.call);
			 TextView circlename=Util.view.findViewById(R.id.circle);
			 ImageView cancel=Util.view.findViewById(R.id.cancel);
			 ImageView calling_icon3=Util.view.findViewById(R.id.calling_icon3);
			 
			 // If no contact matches, getContactName returns the number itself.
			 contatname.setText(getContactName(ctx,Util.incommingNumber));
			 // loc must have at least two entries. onReceive calls this method only when it holds
			 // three.
			 opratorShow(loc.get(1),calling_icon3);
			 txtOperator.setText(loc.get(1));
			 circlename.setText(loc.get(0));
			 // The cancel icon lets the user dismiss the popup before the call changes state.
			 cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						clearView(ctx);
						
					}
				});
			
			 
			}catch(Exception e){
				// Failures while adding or filling the window are printed and swallowed, so
				// onReceive carries on and still marks the ringing as handled.
				e.printStackTrace();
			}
			
		}
	
	
	/**
	 * Queries the PhoneLookup filter URI with the URL-encoded number and returns the first row's
	 * display name. It returns the number itself when no row matches, and null when the resolver
	 * gives no cursor. The finally block closes the cursor whether or not reading it throws.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		 ContentResolver cr = context.getContentResolver();
		 Uri contact = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		 Cursor PhoneCur = cr.query(contact, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		 if (PhoneCur == null) {
		 return null;
		 }
		 String Name = phoneNumber;
		 try {
		 if (PhoneCur.moveToFirst()) {
		 Name = PhoneCur.getString(PhoneCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		 }
		 }
		finally
		{
		 if (PhoneCur != null && !PhoneCur.isClosed()) {
		 PhoneCur.close();
		 }
		 }
		 return Name;
		 }
	/**
	 * Removes the overlay only when both the view and the WindowManager are set. Clearing
	 * Util.view afterwards makes repeat calls do nothing: off-hook and then idle both call this,
	 * and only the first removes the window. The context argument is not used.
	 */
	public static void clearView(Context ctx){
		if(Util.view!=null && Util.wm != null && Util.view.isEnabled()){
			
			if(Util.wm != null) Util.wm.removeView(Util.view);
			Util.view = null;
			}
		}
	}
