/*
 * Deprecated receiver for push broadcasts. It parses the JSON in the com.parse.Data extra for
 * serial_id, _alert and _title. When all three are present, it posts a notification only if
 * series_update_push_open is on and serial_id is in both the my_fav set and the my_fav_push_enable
 * set. Tapping the notification opens FansPieWelcomeActivity with the id as a one-element id_list,
 * type 3 and startedByPush.
 */
package com.evlevel.fanspiedemo.broadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.evlevel.fanspiedemo.app.FansPieWelcomeActivity;
import com.evlevel.fanspiedemo.app.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ParseHandleBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "ParseBroadcastReceiver";
	private Context mContext;
	private String serial_id =  null;
	private String alert = null;
	private String title = null;
	private int mNotificationId = 0;
	private int push_type = 0;


	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;


	    try {

	        intent.getAction();


	        // A missing key throws JSONException, which is ignored; fields read before that key
	        // keep their new values, and the rest keep their previous ones. A missing or null
	        // push_type becomes 0.
	        JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
	        push_type = json.isNull("push_type") ? 0 : json.getInt("push_type");
	        serial_id = json.getString("serial_id");
	        alert = json.getString("_alert");
	        title = json.getString("_title");

	    } catch (JSONException e) {

	    }
	    
	    // All three strings must be non-null; the push setting defaults to false, so no
	    // notification is posted until it has been saved as true.
	    if (serial_id != null && alert != null && title != null) {
		    Boolean isSeriesUpdatePushOpen = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("series_update_push_open", false);
		    if (isSeriesUpdatePushOpen && isCurrUserFav(serial_id) && isUpdatePushEnable(serial_id)) {
				showNotification(mContext);
		    }
	     }
	}
	
	

	private boolean  isUpdatePushEnable(String serial_id) {
			SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
			HashSet<String> myFavSet =	(HashSet<String>) localUserSharedPreferences.getStringSet("my_fav", new HashSet<String>());
			// If no push-enable set is saved, the favourites set is used instead, so every
			// favourite counts as enabled.
			HashSet<String> myFavPushEnableSet = (HashSet<String>) localUserSharedPreferences.getStringSet("my_fav_push_enable", myFavSet);
			return myFavPushEnableSet.contains(serial_id);		
	}
	
	private void showNotification(Context context) {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.parse_push_notification_default_small_icon)
		        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.parse_push_notification_default_large_icon))
		        .setContentTitle(title)
		        .setContentText(alert)
		        .setDefaults(Notification.DEFAULT_ALL)
		        .setOnlyAlertOnce(true)
		        .setAutoCancel(true)
		        .setTicker(alert);
		
		Bundle bundle = new Bundle();
    	ArrayList<Integer> idList = new ArrayList<Integer>();
    	ArrayList<Integer> typeList = new ArrayList<Integer>();
    	// serial_id must be a decimal integer string; otherwise parseInt throws and no
    	// notification is posted.
    	idList.add(Integer.parseInt(serial_id));
    	// id_list and type_list are paired by index, so each id has a type at the same position.
    	typeList.add(3);    	
        bundle.putIntegerArrayList("id_list", idList);
        bundle.putIntegerArrayList("type_list", typeList);
        bundle.putBoolean("startedByPush", true);
        
        Intent resultIntent = new Intent(context, FansPieWelcomeActivity.class);
        resultIntent.putExtras(bundle);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so all notifications from here open with the newest bundle.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
						context,
						0,						
						resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		// Incremented before notify, so the first notification on this instance gets id 1 and
		// later ones do not overwrite it.
		mNotificationId++;
		NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}
	

	private boolean isCurrUserFav(String articleID) {
		
		HashSet<String> allMyFavArticleSet = getAllMyFavArticleSet();
		return allMyFavArticleSet.contains(articleID);
	}
	
	/**
	 * An absent my_fav set yields an empty set, so isCurrUserFav returns false.
	 */
	private HashSet<String> getAllMyFavArticleSet() {
		SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		return (HashSet<String>) localUserSharedPreferences.getStringSet("my_fav", new HashSet<String>());		
		
	}
	
}
