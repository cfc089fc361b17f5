/*
 * Reacts to connectivity broadcasts. Each call first lets CheckApplication restart the app based
 * on MyApplication.isNormal(), builds the category-list database helper, and scans every network
 * for one in the CONNECTED state. If one is found and isFirstConnect is false, it shows a
 * resumed-connection toast, reloads the home page and broadcasts a person-page refresh. Whenever a
 * network is connected it starts a LoginStateTask, whose answer goes to afterCheckLoginState to
 * update login, user level, push setting and registration state. With no connected network it
 * shows a lost-connection toast and sets isFirstConnect false and fromDisToCon true.
 */
package com.evlevel.fanspiedemo.broadcastReceiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.task.CategoryListTask;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.LoginStateTask;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.NetworkAPITooOldException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NetWorkChangeBroadcastReceiver  extends BroadcastReceiver{

	/**
	 * Starts true, so a connected broadcast on this instance skips the resume toast and refresh
	 * until a disconnect or a handled category response sets it false.
	 */
	private boolean isFirstConnect = true;
	/**
	 * Set only after a pass that found no connected network; the category listener reads it to
	 * decide whether to call executeWhenNetworkOK.
	 */
	private boolean fromDisToCon = false;
	/**
	 * Kept so the login callback, which runs after onReceive returns, can still build dialogs,
	 * start activities and read preferences.
	 */
	private Context mContext = null;
	private MyApplication myApplication = null;
	

	
	/*
	 * 数据库
	 */
	private DBHelper dbHelper = null;
	
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		mContext = context;
		myApplication = (MyApplication)context.getApplicationContext();
		CheckApplication checkApplication = new CheckApplication(context);
		checkApplication.restartApp(myApplication.isNormal());
		// Built on every broadcast from a database name, create statement, table name and version;
		// the table has an autoincrement _id plus id, name and ui columns.
		dbHelper = new DBHelper(context, "DB_CategoryList.db", " create table TBL_CategoryList(_id integer primary key AUTOINCREMENT, id integer, name text, ui integer)", "TBL_CategoryList", DataBaseInfo.DB_CategoryList_Ver);
		
		// 网络连接状态检测
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If the service is null, nothing happens: no toast and no state change.
		if (connectivityManager != null) {
			NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
			// Stops at the first CONNECTED entry; for example, wifi DISCONNECTED and mobile
			// CONNECTED takes the connected branch on the mobile entry.
			for (int i = 0; i < allNetworkInfo.length; i++) {
				NetworkInfo.State state = allNetworkInfo[i].getState();
				if (NetworkInfo.State.CONNECTED == state) {
					if (!isFirstConnect) {
						Toast.makeText(context, context.getString(R.string.string_resume_connection), Toast.LENGTH_SHORT).show();
						
							if (FansPieHomeActivity.instance != null) {
								FansPieHomeActivity.instance.reloadHomePageData();
							}
							
							/*
							 *  发送广播 - 刷新我的页面
							 */
							Intent pIntent = new Intent("com.evlevel.fanspiedemo.app.PersonRefresh");
							// The bundle is empty, so receivers of this action get the refresh
							// signal with no extras.
							Bundle pBundle = new Bundle();
							pIntent.putExtras(pBundle);
							mContext.sendBroadcast(pIntent);
					} 
					// check login state
					LoginStateTask loginStateTask = new LoginStateTask(context);
					loginStateTask.setOnResponseListener(mLoginOnResponseListener);
					loginStateTask.taskExecute();
					// Returning here skips the lost-connection toast below; the login check runs
					// on every connected broadcast, the first one included.
					return;
				}			
			}
			//for receiving network change after finding the network not available.
			Toast.makeText(context, context.getString(R.string.string_lost_connection), Toast.LENGTH_SHORT).show();
			isFirstConnect = false;
			fromDisToCon = true;
		}
		
	}
	
	/**
	 * OnError does nothing, so a failed login check leaves the stored login state as it was.
	 */
	private LoginStateTask.OnResponseListener mLoginOnResponseListener = new LoginStateTask.OnResponseListener() {

		@Override
		public void OnResponse(Integer user_level) {
			afterCheckLoginState(user_level);		
		}

		@Override
		public void OnError(String errorMsg) {
			
		}
	};
	
	private CategoryListTask.OnResponseListener mCategoryOnResponseListener = new CategoryListTask.OnResponseListener() {

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> listCategory) {
			// An empty server list falls back to the cached table: rows are appended to the same
			// list object, and MyApplication is updated only if the table had at least one row.
			if (listCategory.size() == 0) {
				Cursor cursor = dbHelper.query("TBL_CategoryList");
				
				if (cursor.moveToFirst()) {
					do {
						CategoryDataInfo categoryDataInfo = new CategoryDataInfo();

						categoryDataInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
						categoryDataInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
						categoryDataInfo.setUi(cursor.getInt(cursor.getColumnIndex("ui")));

						listCategory.add(categoryDataInfo);
					}while(cursor.moveToNext());

					myApplication.setListCategoryData(listCategory);
				}
				cursor.close();	
				dbHelper.close();
			} else {
				// Equal content writes nothing; executeWhenNetworkOK runs only if this receiver
				// saw a disconnect first, and the return skips clearing isFirstConnect.
				if (checkTwoLists(myApplication.getListCategoryData(), listCategory)) {
					if (fromDisToCon) {
						if (FansPieHomeActivity.instance != null) {
							FansPieHomeActivity.instance.executeWhenNetworkOK();
						}
					}
					return;
				} else {
					// Different content replaces the in-memory list, then deletes every table row
					// before inserting the new ones, so the table ends up matching the server
					// list.
					myApplication.setListCategoryData(listCategory);
					// 先删除
					dbHelper.delete("TBL_CategoryList");	

					// 再插入
					for(CategoryDataInfo categoryDataInfo : listCategory){
						ContentValues cv = new ContentValues();

						// id and ui are stored as strings in integer columns; SQLite integer
						// affinity converts numeric text back to integers.
						cv.put("id", String.valueOf(categoryDataInfo.getId()));
						cv.put("name", categoryDataInfo.getName());
						cv.put("ui", String.valueOf(categoryDataInfo.getUi()));

						dbHelper.insert("TBL_CategoryList", cv);
					}					
				}
			}
			// Reached after the table fallback or a rewrite, but not when the two lists matched.
			isFirstConnect  = false;
			
		}

		@Override
		public void OnError(String errorMsg) {
			
		}

	};
	
	/**
	 * Returns true when the sizes are equal and every item of list1 has an item in list2 with the
	 * same id, order, name and ui, in any position. Matches are not used up, so [A, A] against [A,
	 * B] returns true.
	 */
	private boolean checkTwoLists (ArrayList<CategoryDataInfo> list1, ArrayList<CategoryDataInfo> list2) {
		if (list1.size() != list2.size()) {
			return false;
		} else {
			for (CategoryDataInfo category : list1) {
				boolean exist = false;
				for (CategoryDataInfo category2 : list2) {
					if ((category.getId() == category2.getId()) 
							&& (category.getOrder() == category2.getOrder()) 
							&& (category.getName().equals(category2.getName()))
							&& (category.getUi() == category2.getUi())) {
						exist = true;
						break;
					}
						
				}
				if (!exist) {
					return false;
				}

			}
			return true;
		}
	}
	
	
	private void afterCheckLoginState(int user_level) {
		if (mContext != null) {
			// The sentinel level from NetworkAPITooOldException shows an upgrade dialog: the
			// positive button opens the store page for the app package, and the negative one
			// reports the kill to analytics and exits the process.
			if (user_level == NetworkAPITooOldException.magicNumber) {
				new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.force_upgrade_msg))
				.setPositiveButton(mContext.getString(R.string.force_upgrade_affirmative), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(String.format("market://details?id=%s", "com.evlevel.fanspiedemo.app")));
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton(mContext.getString(R.string.force_upgrade_negative), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onKillProcess(mContext);
						System.exit(0);
					}
				})
				.show();
			} else if (user_level == -1) {
				myApplication.setLogin(false);
			} else {
				myApplication.setLogin(true);
				myApplication.setUserLevel(user_level);
				
				// Non-visitors get series-update push turned on; registration counts as finished
				// only if nickname, gender and privilege are all stored and the nickname does not
				// start with "+". For example, "+12" gives not finished and "abc" gives finished.
				if (!myApplication.isVisitor()) {
		    		SharedPreferences localAppSettingsSharedPreferences = mContext.getSharedPreferences("app_settings",Context.MODE_PRIVATE);
		    		localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open", true).commit();
		    		
					SharedPreferences localUserSP = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);	
					if (localUserSP.contains("nickname") && localUserSP.contains("gender") && localUserSP.contains("privilege")) {
						if(localUserSP.getString("nickname", "+").startsWith("+")){
							myApplication.setFinishedRegister(false);
						} else {
							myApplication.setFinishedRegister(true);
						}
					} else {
						myApplication.setFinishedRegister(false);
					}								
		    	} else {
		    		// Visitors always get series-update push turned off.
		    		SharedPreferences localAppSettingsSharedPreferences = mContext.getSharedPreferences("app_settings",Context.MODE_PRIVATE);
		    		localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open", false).commit();
		    		
		    	}			
			}
		
			
		}
	}
}
