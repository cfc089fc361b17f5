/*
 * Deprecated receiver for comment-reply pushes. It parses serial_id as an int, plus _alert and
 * _title, from the com.parse.Data JSON extra. If all are present and reply_update_push_open is on,
 * it posts a notification that opens FansPieShowTTAllCommentActivity with that id as article_id
 * and startedByPush set.
 */
package com.evlevel.fanspiedemo.broadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.evlevel.fanspiedemo.app.FansPieShowTTAllCommentActivity;
import com.evlevel.fanspiedemo.app.R;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ParseHandleCommentBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "ParseHandleCommentBroadcastReceiver";
	private Context mContext;
	private String alert = null;
	private String title = null;
	private int mNotificationId = 0;
	private int push_type = 0;
	private int serial_id = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

	    try {

	        intent.getAction();

	        JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
	        push_type = json.isNull("push_type") ? 0 : json.getInt("push_type");
	        // If serial_id is missing, the exception fires before alert and title are read, so
	        // they stay as they were.
	        serial_id = json.getInt("serial_id");
	        alert = json.getString("_alert");
	        title = json.getString("_title");

	    } catch (JSONException e) {

	    }
	    
	    // 0 doubles as "not parsed", so a push whose serial_id really is 0 never produces a
	    // notification.
	    if (serial_id != 0 && alert != null && title != null) {
		    // Defaults to false, so no reply notification is posted until the setting has been
		    // saved as true.
		    Boolean isReplyUpdatePushOpen = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("reply_update_push_open", false);
		    if (isReplyUpdatePushOpen) {
				showNotification(mContext);
		    }
	     }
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
        bundle.putInt("article_id", serial_id);
        bundle.putBoolean("startedByPush", true);
        
        Intent resultIntent = new Intent(context, FansPieShowTTAllCommentActivity.class);
        resultIntent.putExtras(bundle);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

		// Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent whose extras are
		// replaced, so earlier notifications also open with the latest article_id.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
						context,
						0,						
						resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		
		mBuilder.setContentIntent(resultPendingIntent);
		// Starts from 1 on each instance, so separate notifications from the same instance get
		// distinct ids.
		mNotificationId ++;
		NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}
}
