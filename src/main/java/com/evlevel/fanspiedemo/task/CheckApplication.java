/*
 * Restarts the app by launching its own launcher activity with FLAG_ACTIVITY_CLEAR_TOP when
 * isNormal is false, and does nothing when it is true.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.Intent;

public class CheckApplication 
{
    private Context mContext;
	
	public CheckApplication(Context context){
    	this.mContext = context;
    }
	
	public void restartApp(boolean isNormal) {
        if (!isNormal) {
        	Intent intent = mContext.getPackageManager()
  			      .getLaunchIntentForPackage(mContext.getPackageName());
        	// CLEAR_TOP finishes any activities above an existing instance of the launch activity
        	// in the task.
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        	mContext.startActivity(intent); 
        }
    }
}
