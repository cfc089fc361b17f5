/*
 * Shows the expression packs offered by the server as a list, with an optional clickable banner on
 * top. onCreate keeps the activity in a static field, runs the application check, reads the caller
 * flag from the intent and, 300 ms later, starts the banner task. Only that task's onPostExecute
 * attaches the adapter and then starts the list task, so any banner header is added before
 * setAdapter. The list task fills the shared adapter and, while the application's new-data flag is
 * set, rebuilds the saved id/version table. The back key and the back button cancel a running list
 * task before finishing.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter.ListDownloadExpressionsAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListExpressionsActivity extends Activity {
	/**
	 * Set in onCreate to the most recently created instance and never cleared in this class.
	 */
	public static ListExpressionsActivity instance;
	private static final String GET_EXP_LIST_URL="/app/get_exp_list";
	private static final String GET_EXP_BANNER_URL="/app/list_exp_cat_banner";
	private ListView mListView;
	private ListExpressionsTask listExpressionsTask;
	private ListBannerExpressionsTask listBannerExpressionsTask;
	private ListDownloadExpressionsAdapter mAdapter;
	private RelativeLayout download_expressions_no_data_layout,expressions_loading_layout,download_expressions_back_btn;
	/**
	 * Stays NONE_FLAG when the intent has no extras or no "from_activity" key; it is handed to the
	 * adapter before any data arrives.
	 */
	private int from_activity=FromActivityInfo.NONE_FLAG;
	private MyApplication myApp;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_expressions);
        instance=this;  
        init();
    }
	private void init()
    {
		myApp=(MyApplication)getApplication();
		CheckApplication checkApplication=new CheckApplication(this);
		// Runs before any view lookup and is passed whether the application reports a normal
		// state.
		checkApplication.restartApp(myApp.isNormal());
    	mListView=(ListView)findViewById(R.id.expressions_list_view);
    	
    	download_expressions_no_data_layout=(RelativeLayout)findViewById(R.id.download_expressions_no_data_layout);
    	expressions_loading_layout=(RelativeLayout)findViewById(R.id.expressions_loading_layout);
    	download_expressions_back_btn=(RelativeLayout)findViewById(R.id.download_expressions_back_btn);


    	findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));
    	
    	mListView.setDividerHeight(0);
    	mAdapter=new ListDownloadExpressionsAdapter(this);
		Bundle extras=getIntent().getExtras();
    	if(extras!=null){
    		from_activity=extras.getInt("from_activity", FromActivityInfo.NONE_FLAG);
    	}
    	mAdapter.setFrom_activity(from_activity);
    	// The banner request is deferred by 300 ms; the list request is not started here but
    	// chained from the banner task's onPostExecute.
    	new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				listBannerExpressionsTask=new ListBannerExpressionsTask(ListExpressionsActivity.this);
		    	listBannerExpressionsTask.execute();
			}
    		
    	}, 300);
		
		download_expressions_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    quit_activity();
				finish();
			}
		});
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// Returning true for the back key stops the framework's default back handling, since
		// finish is already called here; every other key goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			quit_activity();
			finish();
	    }else
	    	result=super.onKeyDown(keyCode, event);
		return result;
	}
	
	/**
	 * Only the list task is cancelled, and only while RUNNING; cancel(true) interrupts its
	 * background thread and AsyncTask then calls onCancelled instead of onPostExecute.
	 */
	private void quit_activity()
	{
		if(listExpressionsTask!=null && listExpressionsTask.getStatus()==AsyncTask.Status.RUNNING)
			listExpressionsTask.cancel(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.download_expressions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		
		return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Fetches the pack list over HTTP and parses it into ExpressionsDataInfo objects. It returns
	 * an empty list when there is no connection, when the response is null, when status is false,
	 * or when JSON parsing fails before the first item is added.
	 */
	private class ListExpressionsTask extends AsyncTask<String, Integer, ArrayList<ExpressionsDataInfo>>{
		private Context mContext;
		private DBHelper dbHelper;
		private ListExpressionsTask(Context context)
		{
			mContext=context;
			// The table holds one row per pack with its exp_id and version.
			dbHelper=new DBHelper(mContext, "DB_ExpSaved.db", " create table TBL_ExpSaved(_id integer primary key AUTOINCREMENT, exp_id integer, version integer)", "TBL_ExpSaved", DataBaseInfo.DB_ExpSaved_Ver);
		}
		@Override
		protected ArrayList<ExpressionsDataInfo> doInBackground(String... arg) {
			ArrayList<ExpressionsDataInfo> listExpressionsData=new ArrayList<ExpressionsDataInfo>();
			String value_tmp=null;
			
			if(Helper.checkConnection(mContext))
			{
				try
				{
					// The request body is sent as a JSON string in the "value" query parameter;
					// Uri.encode turns {"user_exp":1} into %7B%22user_exp%22%3A1%7D.
					JSONObject jsonHttpBody =new JSONObject();
					jsonHttpBody.put("user_exp",1);
					SharedPreferences restoredLoginInfo =mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String iCookie = restoredLoginInfo.getString("cookie", null);
					// The Cookie header is set only when a cookie has been stored under
					// "login_info"; both headers are set before the request is made.
					if(iCookie!=null){
						HttpUtil.setHttpHead("Cookie", iCookie);
					}
					HttpUtil.setHttpHead("Content-Type","application/x-www-form-urlencoded");
				    String strResult=HttpUtil.getStringFromUrl(Base.getRootUrl()+GET_EXP_LIST_URL + "?value="+Uri.encode(jsonHttpBody.toString()), null, "GET");
					if(strResult!=null){
						JSONObject jsonObject=new JSONObject(strResult);
						// getBoolean and getJSONArray throw JSONException when "status" or
						// "result" is missing, so such a response ends in the catch below with an
						// empty list.
						if(jsonObject.getBoolean("status"))
						{
							if(myApp.isExpNew()){
								dbHelper.delete("TBL_ExpSaved");
							}
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							for (int i = 0; i <jsonArray.length(); i++) 
							{
								ExpressionsDataInfo dataInfo=new ExpressionsDataInfo();
								JSONObject json_data = jsonArray.getJSONObject(i);
								 				  	
								// Null fields fall back to defaults: strings to "", id and version
								// to 0, and status to 1.
								value_tmp = json_data.isNull("name") ?"":json_data.getString("name");
								dataInfo.setName(value_tmp);
								  
								value_tmp = json_data.isNull("internal_name") ?"":json_data.getString("internal_name");
								dataInfo.setInternal_name(value_tmp);
								
								dataInfo.setId(json_data.isNull("id") ?0:json_data.getInt("id"));
								
								dataInfo.setVersion(json_data.isNull("version") ?0:json_data.getInt("version"));
								
								// Server paths are made absolute under the root URL plus "/app/";
								// for example, "icons/a.png" becomes root + "/app/icons/a.png".
								dataInfo.setIcon_path(json_data.isNull("icon_path") ?"":Base.getRootUrl()+"/app/"+json_data.getString("icon_path"));
								
								dataInfo.setThumb_path(json_data.isNull("thumb_path") ?"":Base.getRootUrl()+"/app/"+json_data.getString("thumb_path"));
								
								dataInfo.setPackage_path(json_data.isNull("package_path") ?"":Base.getRootUrl()+"/app/"+json_data.getString("package_path"));
								
								value_tmp = json_data.isNull("description") ?"":json_data.getString("description");
								dataInfo.setDescription(value_tmp);
								
								dataInfo.setStatus(json_data.isNull("status") ?1:json_data.getInt("status"));
								
								listExpressionsData.add(dataInfo);
								if(myApp.isExpNew()){
									ContentValues cv=new ContentValues();
									cv.put("exp_id", dataInfo.getId());
									cv.put("version", dataInfo.getVersion());
									dbHelper.insert("TBL_ExpSaved", cv);
								}
							}
							myApp.setExpNew(false);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			
			return listExpressionsData;
		}
		/**
		 * Runs on the UI thread. The loading view is hidden in both cases, and an empty result
		 * shows the no-data layout instead of the list.
		 */
		protected void onPostExecute(ArrayList<ExpressionsDataInfo> result) {
			expressions_loading_layout.setVisibility(View.GONE);
			if(result.size()==0)
				download_expressions_no_data_layout.setVisibility(View.VISIBLE);
			else
			{
				mListView.setVisibility(View.VISIBLE);
				mAdapter.setData(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	
	
	
	
	/**
	 * Fetches banner data and parses only the first element of "result"; its id comes from
	 * "exp_cat_id", not "id".
	 */
	private class ListBannerExpressionsTask extends AsyncTask<String, Integer, ExpressionsDataInfo>{
		private Context mContext;
		/**
		 * Stays null when there is no connection, the request or parsing fails, status is false,
		 * or the array is empty; it becomes "" when the banner_path field is null.
		 */
		private String banner_path;
		private ListBannerExpressionsTask(Context context)
		{
			mContext=context;
		}
		@Override
		protected ExpressionsDataInfo doInBackground(String... arg) {
			ExpressionsDataInfo dataInfo=new ExpressionsDataInfo();
			String value_tmp=null;
			if(Helper.checkConnection(mContext))
			{
				try
				{
				    String strResult=HttpUtil.getStringFromUrl(Base.getRootUrl()+GET_EXP_BANNER_URL, null, "GET");
					if(strResult!=null){
						JSONObject jsonObject=new JSONObject(strResult);
						if(jsonObject.getBoolean("status"))
						{
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							if(jsonArray.length()>=1){
								JSONObject json_data = jsonArray.getJSONObject(0);
								value_tmp = json_data.isNull("name") ?"":json_data.getString("name");
								dataInfo.setName(value_tmp);
								  
								value_tmp = json_data.isNull("internal_name") ?"":json_data.getString("internal_name");
								dataInfo.setInternal_name(value_tmp);
								
								dataInfo.setId(json_data.isNull("exp_cat_id") ?0:json_data.getInt("exp_cat_id"));
								
								dataInfo.setVersion(json_data.isNull("version") ?0:json_data.getInt("version"));
								
								dataInfo.setIcon_path(json_data.isNull("icon_path") ?"":Base.getRootUrl()+"/app/"+json_data.getString("icon_path"));
								
								dataInfo.setPackage_path(json_data.isNull("package_path") ?"":Base.getRootUrl()+"/app/"+json_data.getString("package_path"));
								
								banner_path=json_data.isNull("banner_path") ?"":Base.getRootUrl()+"/app/"+json_data.getString("banner_path");
							}
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return dataInfo;
		}
		protected void onPostExecute(final ExpressionsDataInfo result) {
			// A null or empty banner path attaches the adapter with no header view.
			if(banner_path==null)
			{
				mListView.setAdapter(mAdapter);
			}else if(banner_path.equals(""))
				mListView.setAdapter(mAdapter);
			else{
				ImageView bannerImageView=new ImageView(mContext);
				int width=Base.getScreenWidthPx(mContext);
				// The banner height is 45% of the screen width, rounded; a 1080 px screen gives
				// 486 px.
				int height=Math.round(width*0.45f);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
				bannerImageView.setLayoutParams(params);
				bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Drawable mDefaultDrawable=Base.getDefaultImageDrawable(mContext);
				bannerImageView.setTag(banner_path);
				ImageCacheManager.loadImage(banner_path, ImageCacheManager.getImageListener(bannerImageView, mDefaultDrawable, mDefaultDrawable, banner_path));
				// The header must be added before setAdapter, which is why adapter attachment
				// happens only in this method.
				mListView.addHeaderView(bannerImageView);
				mListView.setAdapter(mAdapter);
				bannerImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The stored-copy check runs on each click and updates result's exist flag
						// before it is copied into the bundle.
						checkExist(mContext,result);
						
						Intent intent =new Intent(mContext, ShowExpressionsActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("id", result.getId());
						bundle.putString("name", result.getName());
						bundle.putString("package_path", result.getPackage_path());
						bundle.putString("internal_name", result.getInternal_name());
						bundle.putString("icon_path", result.getIcon_path());
						bundle.putInt("version", result.getVersion());
						bundle.putBoolean("isExist", result.isExist());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
			}
			
			// The list task starts here whatever the banner outcome, so the list always loads
			// after the adapter is attached.
			listExpressionsTask=new ListExpressionsTask(ListExpressionsActivity.this);
	    	listExpressionsTask.execute();
		}
	}
	
	
	
	
	/**
	 * Looks up the pack in TBL_ExpStore by exp_id. With no row, exist is false. With a row, exist
	 * is set true, and then every entry's "path" and "path_thumb" must exist as files under
	 * folder_path; for example, folder "/x" and path "a.png" checks "/x/a.png". The first missing
	 * file sets exist false, deletes the row and returns. An empty entries array, or a JSON error
	 * after the row is found, leaves exist true.
	 */
	private void checkExist(Context context,ExpressionsDataInfo expData){
		DBHelper dbHelper=new DBHelper(context, "DB_ExpStore.db", " create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)", "TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);
		Cursor cursor=dbHelper.query("TBL_ExpStore", null, "exp_id = ?", new String[]{String.valueOf(expData.getId())}, null, null, null);
		try{
			if(cursor.moveToFirst()){
				expData.setExist(true);
				String entries_json=cursor.getString(cursor.getColumnIndex("entries_json"));
				String folder_path=cursor.getString(cursor.getColumnIndex("folder_path"));
			    JSONObject mainJsonObject=new JSONObject(entries_json);
			    JSONArray jsonArray=mainJsonObject.getJSONArray("entries");
			    for(int i = 0;i < jsonArray.length();i++){
			    	JSONObject jsonObject=jsonArray.getJSONObject(i);
			    	expData.setExist(FileUtil.checkFileExist(folder_path+"/"+jsonObject.getString("path")));
			    	if(expData.isExist()==false){
			    		dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expData.getId())});
			    		return;
			    	}
			    	expData.setExist(FileUtil.checkFileExist(folder_path+"/"+jsonObject.getString("path_thumb")));
			    	if(expData.isExist()==false){
			    		dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expData.getId())});
			    		return;
			    	}
				}
			}else	
				expData.setExist(false);
			
		}catch(JSONException e){
			e.printStackTrace();
		}finally{
			// The finally block closes the cursor on every path, including the early returns from
			// the loop.
			cursor.close();
		}
	}
	
	/**
	 * Redraws the list from the adapter's current data without fetching again; it is public so
	 * code outside this class can trigger a refresh.
	 */
	public void updateAdapter()
    {
    	mAdapter.notifyDataSetChanged();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // The two analytics SDKs are told about resume here and about pause in onPause, so each
        // session is paired.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }
}
