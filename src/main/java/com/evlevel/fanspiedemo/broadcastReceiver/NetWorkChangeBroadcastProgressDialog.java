/*
 * Activity that, when created, sets its layout, stores itself in the static instance field and
 * immediately shows a loading ProgressDialog over it.
 */
package com.evlevel.fanspiedemo.broadcastReceiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.evlevel.fanspiedemo.app.R;

public class NetWorkChangeBroadcastProgressDialog extends Activity{

	private ProgressDialog progressDialog;
	public static NetWorkChangeBroadcastProgressDialog instance = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_change_broadcast_progress_dialog);
		
		// The static field holds the most recently created instance and is never cleared in this
		// class.
		instance = this;
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		progressDialog.setIndeterminate(false);
		// The back key can dismiss the dialog, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		progressDialog.show();
	}
}
