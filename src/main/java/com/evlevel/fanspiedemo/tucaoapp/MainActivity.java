/*
 * Shows a list of post templates fetched from the server, three per row, caching them in a local
 * SQLite table and offering to restore a saved draft. onCreate calls init, which opens the draft
 * and template databases, attaches the list adapter and starts GetTemplateListTask. The task
 * downloads and groups the templates in the background. On the UI thread it either replaces the
 * cache with the fresh rows or, when nothing came back, reloads rows from the cache. It then fills
 * the adapter and, if a draft exists, asks whether to restore it through get_NC_draft. BACK, the
 * home button and cancelling the progress dialog all cancel a running task and finish the
 * activity.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{

	/**
	 * Reassigned in every onCreate, so it refers to the most recently created instance.
	 */
	public static MainActivity instance;

	/**
	 * Copied from the launching intent's "from" extra, defaulting to "" when the key is absent; it
	 * stays null when the intent has no extras at all. It is handed to ListviewAdapter.
	 */
	private String from;
	
	private ListviewAdapter mListAdapter;
	private ListView listView;

	private DisplayMetrics dm; 
	private float width;
	private float height;
	
	private ActionBar actionBar;
	
	/**
	 * Started in init; onOptionsItemSelected and onKeyDown cancel it while its status is RUNNING.
	 */
	private GetTemplateListTask getTemplateListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		instance = this;

		init();
	}
	
	/**
	 * Relative path, appended to Base.getRootUrl() when the request is made.
	 */
	private static final String STC_TEMPLATE_URL="/app/get_stc_template_list";
	
	/**
	 * Draft store: each row of TBL_DraftNc holds one text item of a saved draft, read back in
	 * query order by get_NC_draft.
	 */
	private DBHelper dbHelper ;
	/**
	 * Template cache: each row of TBL_NcTemplate mirrors one list row, with up to three templates
	 * in its left, middle and right columns.
	 */
	private DBHelper dbTemplateHelper;
	
	/**
	 * Both helpers and the adapter must exist before the task is executed, because the task's
	 * onPostExecute writes to dbTemplateHelper, reads dbHelper and fills mListAdapter.
	 * Constructing the task already shows its progress dialog.
	 */
	private void init()
	{
		ActionBar actionbar = getActionBar();
		if(actionbar != null)
		{
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
		}
		
		Bundle bundle= getIntent().getExtras();
		if(bundle != null)
			from = bundle.getString("from", "");
		
		dbHelper = new DBHelper(MainActivity.this , "DB_DraftNc.db",
				" create table TBL_DraftNc(_id integer primary key AUTOINCREMENT, id integer, type integer, content text, color integer, size text)",
				"TBL_DraftNc",DataBaseInfo.DB_DraftNc_Ver);
		
		dbTemplateHelper = new DBHelper(MainActivity.this , "DB_NcTemplate.db",
				" create table TBL_NcTemplate(_id integer primary key AUTOINCREMENT, left_path text, left_image text, left_title text, left_location text," +
						" middle_path text, middle_image text, middle_title text, middle_location text, " +
						"right_path text, right_image text, right_title text, right_location text)",
				"TBL_NcTemplate",DataBaseInfo.DB_NcTemplate_Ver);
		
		initData();	
		
		dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		width = dm.widthPixels;  
		height = dm.heightPixels;
		
		listView = (ListView)findViewById(R.id.listView);
		mListAdapter = new ListviewAdapter(this , from);
		listView.setAdapter(mListAdapter);
		
		getTemplateListTask = new GetTemplateListTask(this);
		getTemplateListTask.execute();
	}
	
	/**
	 * Opens EditActivity with a fixed "src" string in the '@'-separated form that EditActivity
	 * receives.
	 */
	public void jump(){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, EditActivity.class);
		intent.putExtra("src", "ddd.JPG@=190@-340@-495@-650@-800@-960");
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity, menu);
		return true;
	}
	
	
	private void initData()
	{
		if(actionBar!=null)
		{
			actionBar.setTitle("神吐槽模板");
			actionBar.setBackgroundDrawable(getResources().getDrawable(com.ant.liao.R.drawable.icon));
			actionBar.setIcon(new ColorDrawable(getResources().getColor( android.R.color.transparent ) ));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Forces the options panel menu to be rebuilt; every item still falls through to the
		// default handling below.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
		switch (id) {
		case android.R.id.home:
			// cancel(true) may interrupt doInBackground; a cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so neither the list nor the draft prompt appears before
			// finish().
			if(getTemplateListTask!=null && getTemplateListTask.getStatus()== AsyncTask.Status.RUNNING)
				getTemplateListTask.cancel(true);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// BACK stops a running load before finishing; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			if(getTemplateListTask!=null && getTemplateListTask.getStatus()== AsyncTask.Status.RUNNING)
				getTemplateListTask.cancel(true);
			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Reads every draft row into three parallel lists, so index n in src, textColor and textSize
	 * describes the same text item. It expects at least one row, since irl.get(0) is read; its
	 * only caller is the restore dialog, which is shown only after a row was found.
	 */
	public void get_NC_draft()
	{
		Cursor cursor = dbHelper.query("TBL_DraftNc");
		Intent intent = new Intent(MainActivity.this , EditActivity.class);
		
		ArrayList<String> irl = new ArrayList<String>();
		ArrayList<Integer> textColor = new ArrayList<Integer>();
		ArrayList<String> textSize= new ArrayList<String>();
	
		if(cursor.moveToFirst())
		{
			do {
				cursor.getInt(cursor.getColumnIndex("id"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				int color = cursor.getInt(cursor.getColumnIndex("color"));
				String size = cursor.getString(cursor.getColumnIndex("size"));
			
				irl.add(content);
				textColor.add(color);
				textSize.add(size);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// the first draft entry starts with the template image path
		String[] path = irl.get(0).split("@");
		// Only the part before the first '@' is checked, e.g. "a.jpg@x" gives the file "a.jpg". If
		// that file is gone, a toast is shown and the draft rows are kept.
		File file = new File(path[0]);
		if(!file.exists())
			Toast.makeText(MainActivity.this , "模版需要重新下载" , Toast.LENGTH_SHORT).show();
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("from", "draft");
			bundle.putStringArrayList("src", irl);
			bundle.putIntegerArrayList("textColor", textColor);
			bundle.putStringArrayList("textSize", textSize);
			intent.putExtras(bundle);
			startActivity(intent);
			// The drafts are deleted only after EditActivity has been started, so a restored draft
			// is not offered again on the next load.
			dbHelper.delete("TBL_DraftNc");
		}
	}

	
	/**
	 * Loads the template list in three phases. The constructor runs on the UI thread and shows a
	 * progress dialog. doInBackground fetches and groups the data. onPostExecute, back on the UI
	 * thread, caches or reloads rows, updates the adapter and checks for a draft.
	 */
	private class GetTemplateListTask extends AsyncTask<String, Integer, ArrayList<listObj> > {
		
		/**
		 * Set only when the server answers with status false; onPostExecute then shows it in a
		 * toast and skips the list, cache and draft handling.
		 */
		private String  mErrorMsg = null;
		private ProgressDialog progressDialog ;
		private Context mContext;
		private int screenHeight;
		
		/**
		 * Must run on the UI thread because it creates and shows a dialog; the dialog is therefore
		 * visible before execute() is called.
		 */
		private GetTemplateListTask(Context context)
		{
			mContext = context;
			screenHeight = Base.getScreenHeightPx(mContext);
			
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在加载.....");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Cancelling the dialog acts like pressing BACK. onKeyDown never reads the event for
			// KEYCODE_BACK, so passing null is fine there.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialogInterface) {
						MainActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}} );
		}

		@Override
		protected ArrayList<listObj> doInBackground(String... params) {
			// Comes back empty when there is no connection, the response is null, status is false
			// or parsing fails before the first row; onPostExecute reads an empty list as "load
			// from cache".
			ArrayList<listObj> _list = new ArrayList<listObj> ();
			
			int line_count = 0;
			unitObj u0 = null;
			unitObj u1 = null;
			unitObj u2 = null;
			
			if (Helper.checkConnection(mContext)) {

				// The stored login cookie, when present, is sent with the request.
				SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				String cookie = localSharedPreferences.getString("cookie", null);
				
				if(cookie != null)
					HttpUtil.setHttpHead("Cookie",cookie);
				
				HttpUtil.setHttpHead("Content-Type","application/x-www-form-urlencoded");

				String result =  HttpUtil.getStringFromUrl(Base.getRootUrl() + STC_TEMPLATE_URL , null , "GET");
				if(result != null)
				{
				
					try {
						JSONObject jo = new JSONObject(result);
						// The response holds a boolean "status" with either a "result" array of
						// templates or an "error" field whose value is itself a JSON string
						// carrying "params".
						boolean  status  = jo.getBoolean("status");
						if(status)
						{
							JSONArray resultArray = jo.getJSONArray("result");
							int len = resultArray.length();
							JSONObject tempJo;
							
							// templates are grouped three per list row
							for (int i = 0 ; i <len ; i+=3)
							{
								u0 = null;
								u1 = null;
								u2 = null;
								line_count = 0;
								
								// Always true inside the loop, so line_count is at least 1 and the
								// switch below always builds a row.
								if ( i <len)
								{
									line_count ++;
									
									tempJo = resultArray.getJSONObject(i);
									// The server returns paths relative to "/app/" under the root
									// URL.
									String thumb_path = Base.getRootUrl() +"/app/"+ tempJo.getString("thumb_path");
									String image_path = Base.getRootUrl() +"/app/"+ tempJo.getString("image_path");
									String title = tempJo.getString("title");
									
									// "config" is a string that holds JSON, so it is parsed a
									// second time to reach its "dialogs" array.
									JSONObject config = new JSONObject(tempJo.getString("config"));
									JSONArray  dialogs = config.getJSONArray("dialogs");
									StringBuffer sb = new StringBuffer();
									for(int ii = 0;ii < dialogs.length() ; ii++)
									{
										JSONObject dig =  dialogs.getJSONObject(ii);
										Double top  = dig.getDouble("top");
										int size = (int)(screenHeight * top);
										// Builds an '@-'-joined list of each dialog's "top" value.
										sb.append(top+"@-");
									}
									
									// Trims the trailing "@-". For example, tops 0.2 and 0.55 give
									// "0.2@-0.55@-", then "0.2@-0.55"; with no dialogs the string
									// stays empty.
									if(sb.length() > 2)
										sb.delete(sb.length()-2, sb.length());
									
									u0 = new unitObj(thumb_path , image_path , title , sb.toString());
							}
								// Same parsing as the first slot, for the second template of the
								// row.
								if ( i+1 <len)
								{
									line_count ++;
									
									tempJo = resultArray.getJSONObject(i+1);
									String thumb_path = Base.getRootUrl() +"/app/"+ tempJo.getString("thumb_path");
									String image_path = Base.getRootUrl() +"/app/"+ tempJo.getString("image_path");
									String title = tempJo.getString("title");
									
									JSONObject config = new JSONObject(tempJo.getString("config"));
									JSONArray  dialogs = config.getJSONArray("dialogs");
									StringBuffer sb = new StringBuffer();
									for(int ii = 0;ii < dialogs.length() ; ii++)
									{
										JSONObject dig =  dialogs.getJSONObject(ii);
										Double top  = dig.getDouble("top");
										int size = (int)(screenHeight * top);
										sb.append(top+"@-");
									}
									
									if(sb.length() > 2)
										sb.delete(sb.length()-2, sb.length());
									
									u1 = new unitObj(thumb_path , image_path , title , sb.toString());
								}
								
								// Same parsing again, for the third template of the row.
								if ( i+2 <len)
								{
									line_count ++;
									
									tempJo = resultArray.getJSONObject(i+2);
									String thumb_path = Base.getRootUrl() +"/app/"+ tempJo.getString("thumb_path");
									String image_path = Base.getRootUrl() +"/app/"+ tempJo.getString("image_path");
									String title = tempJo.getString("title");
									
									JSONObject config = new JSONObject(tempJo.getString("config"));
									JSONArray  dialogs = config.getJSONArray("dialogs");
									StringBuffer sb = new StringBuffer();
									for(int ii = 0;ii < dialogs.length() ; ii++)
									{
										JSONObject dig =  dialogs.getJSONObject(ii);
										Double top  = dig.getDouble("top");
										int size = (int)(screenHeight * top);
										sb.append(top+"@-");
									}
									
									if(sb.length() > 2)
										sb.delete(sb.length()-2, sb.length());
									
									u2 = new unitObj(thumb_path , image_path , title , sb.toString());
								}
								
								listObj tempObj = null;
								
								// line_count matches the number of non-null units, which always
								// fill from u0 upward.
								switch(line_count)
								{
								case 1:
									tempObj = new listObj(u0);
									break;
								case 2:
									tempObj = new 	listObj(u0,u1);
									break;
								case 3:
									tempObj = new	listObj(u0,u1,u2);
									break;
								}
								
								_list.add(tempObj);
							}
						}else{
							// The error value is a JSON string that is parsed again to read
							// "params".
							JSONObject jo_e = new JSONObject(jo.getString("error"));
							mErrorMsg = jo_e.getString("params");
						}
					} catch (JSONException e) {
						 
						e.printStackTrace();
					}
				}
			}
			return _list;
		}

		@Override
		protected void onPostExecute(ArrayList<listObj> _list) {

			progressDialog.dismiss();
			
			if(mErrorMsg != null)
			{
				Toast.makeText(mContext, "读取模版失败:"+mErrorMsg, Toast.LENGTH_SHORT).show();	
			}else{
				
				// A non-empty download fully replaces the cache: all rows are deleted, then one
				// row is inserted per list row.
				if(_list.size() > 0)
				{
					//data from server
					dbTemplateHelper.delete("TBL_NcTemplate");
					
					for(int i = 0;i<_list.size() ; i++)
					{
						listObj _listObj = _list.get(i);
						int count = _listObj.getList().size();
						ContentValues cv = new ContentValues();
						
						// The cases fall through on purpose. Count 3 fills right, middle and left;
						// 2 fills middle and left; 1 fills only left. This matches the unit
						// indexes 2, 1 and 0.
						switch(count)
						{
						case 3:
							cv.put("right_path", _listObj.getList().get(2).getView_src());
							cv.put("right_image", _listObj.getList().get(2).getImage_src());
							cv.put("right_title", _listObj.getList().get(2).getText_content());
							cv.put("right_location", _listObj.getList().get(2).getLocation_rate());
						case 2:
							cv.put("middle_path", _listObj.getList().get(1).getView_src());
							cv.put("middle_image", _listObj.getList().get(1).getImage_src());
							cv.put("middle_title", _listObj.getList().get(1).getText_content());
							cv.put("middle_location", _listObj.getList().get(1).getLocation_rate());
						case 1:
							cv.put("left_path", _listObj.getList().get(0).getView_src());
							cv.put("left_image", _listObj.getList().get(0).getImage_src());
							cv.put("left_title", _listObj.getList().get(0).getText_content());
							cv.put("left_location", _listObj.getList().get(0).getLocation_rate());
							break;
						}

						
						dbTemplateHelper.insert("TBL_NcTemplate", cv);
					}
				}else{
					
					// select from database
					Cursor cursor = dbTemplateHelper.query("TBL_NcTemplate");
					
					int count = 0;
					unitObj u0 = null;
					unitObj u1 = null;
					unitObj u2 = null;
					
					
					if(cursor.moveToFirst())
					{
						do
						{
							u0 = null;
							u1 = null;
							u2 = null;
							count = 0;
							
							String left_path ,left_image ,left_title,left_location;
							String middle_path,middle_image,middle_title,middle_location;
							String right_path,right_image,right_title,right_location;
							
							if(cursor.isNull(cursor.getColumnIndex("left_path")))left_path = ""; else
								left_path = cursor.getString(cursor.getColumnIndex("left_path"));
							
							if(cursor.isNull(cursor.getColumnIndex("left_path")))left_image = ""; else 
								left_image = cursor.getString(cursor.getColumnIndex("left_image"));
							if(cursor.isNull(cursor.getColumnIndex("left_title")))left_title = ""; else 
								left_title = cursor.getString(cursor.getColumnIndex("left_title"));
							if(cursor.isNull(cursor.getColumnIndex("left_location")))left_location = ""; else 
								left_location = cursor.getString(cursor.getColumnIndex("left_location"));
							
							if(!left_path.equals("")){
								count++;
								u0 = new unitObj(left_path , left_image ,left_title,left_location);
							}
							
							if(cursor.isNull(cursor.getColumnIndex("middle_path")))middle_path = ""; else
								middle_path = cursor.getString(cursor.getColumnIndex("middle_path"));
							
							if(cursor.isNull(cursor.getColumnIndex("middle_path")))middle_image = ""; else
								middle_image = cursor.getString(cursor.getColumnIndex("middle_image"));
							
							if(cursor.isNull(cursor.getColumnIndex("middle_title")))middle_title = ""; else
								middle_title = cursor.getString(cursor.getColumnIndex("middle_title"));
							
							if(cursor.isNull(cursor.getColumnIndex("middle_location")))middle_location = ""; else
								middle_location = cursor.getString(cursor.getColumnIndex("middle_location"));
							
							
							if(!middle_path.equals("")){
								count++;
								u1 = new unitObj(middle_path , middle_image ,middle_title,middle_location);
							}
							
							
							if(cursor.isNull(cursor.getColumnIndex("right_path")))right_path = ""; else
								right_path = cursor.getString(cursor.getColumnIndex("right_path"));
							
							if(cursor.isNull(cursor.getColumnIndex("right_path")))right_image = ""; else
								right_image = cursor.getString(cursor.getColumnIndex("right_image"));
							
							if(cursor.isNull(cursor.getColumnIndex("right_title")))right_title = ""; else
								right_title = cursor.getString(cursor.getColumnIndex("right_title"));
							
							if(cursor.isNull(cursor.getColumnIndex("right_location")))right_location = ""; else
								right_location = cursor.getString(cursor.getColumnIndex("right_location"));
							
							
							if(!right_path.equals("")){
								count++;
								u2 = new unitObj(right_path , right_image ,right_title,right_location);
							}
							
							
							listObj tempObj = null;
							
							switch(count)
							{
							case 1:
								tempObj = new listObj(u0);
								break;
							case 2:
								tempObj = new listObj(u0,u1);
								break;
							case 3:
								tempObj = new listObj(u0,u1,u2);
								break;
							}
							
							_list.add(tempObj);
							
						}while(cursor.moveToNext());
					}
					
					cursor.close();
					
				}
				
				// Runs for both downloaded and cached rows.
				mListAdapter.addData(_list);
				mListAdapter.notifyDataSetChanged();
				
					// The draft prompt comes only after a load without a server error, and only if
					// the draft table holds at least one row.
					Cursor cursor = dbHelper.query("TBL_DraftNc");
					boolean flag = false;
					if(cursor.moveToFirst())
						flag = true;
				cursor.close();
				if(flag)
				{
					// Both buttons share one DialogListener, which tells them apart by the button
					// id.
					new  AlertDialog.Builder(MainActivity.this).setMessage("是否恢复草稿").
						setPositiveButton("是", new DialogListener()).
						setNegativeButton("否", new DialogListener()).
						show();
				}
			}
		}
	}
	
	/**
	 * Positive restores the draft through get_NC_draft. Negative leaves the draft rows in place,
	 * so the prompt returns on the next load.
	 */
	private class DialogListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int i) {
			switch(i)
			{
			case DialogInterface.BUTTON_POSITIVE:
				get_NC_draft();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; the onResume and onPause calls are made as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
