/*
 * Shows the detail page for one expression pack from the mall. It loads the pack's data from the
 * server and checks it against the local SQLite record. From that it picks one action view:
 * download, update, completed, create, check-in or theme finished. It then loads the cover and
 * preview thumbnails into rows of five. Control runs onCreate, then init, which reads the intent
 * extras, opens DBHelper, wires the listeners and posts ShowExpressionsInfoTask 200 ms later. That
 * task fills the shared expInfo, calls checkExpExist in the background, and from its onPostExecute
 * starts ShowExpressionsPreviewTask. On success, the download and update buttons write the
 * TBL_ExpStore row and refresh other screens through their static instance fields.
 */
package com.evlevel.fanspiedemo.expmall.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieTieTieUseExpressionsActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.CountExpTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelEditBitmapActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ListExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ManageExpActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpPreviewData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.task.DownloadExpTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.GradientProgressBar;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ExpMallExpContentActivity extends Activity {
	
	public static ExpMallExpContentActivity instance = null;
	/**
	 * Both paths are appended to Base.getRootUrl(). Each request sends its JSON body URL-encoded
	 * in the single `value` query parameter of a GET.
	 */
	private static final String GET_EXP_INFO_URL = "/app/get_exp_info"; 
	private static final String PREVIEW_EXP_URL = "/app/preview_exp"; 
		
	private RelativeLayout download_expressions_back_btn,expression_show_download_btn,expression_show_update_btn,expression_join_checkin;
	private ImageView expressions_show_cover;
	private TextView expression_show_name,expression_show_expert,action_bar_name;
	private LinearLayout expressions_preview_layout;
	private ProgressBar expressions_show_download_progress;
	private RelativeLayout expressions_show_download_complete,loading_layout,expressions_show_detail_create,expressions_show_theme_finished;
	private TextView expression_join_checkin_progress_label,expression_join_checkin_current_progress_label;
	private RelativeLayout expression_join_checkin_progress_layout;
	private GradientProgressBar expression_join_checkin_progress_bar;
	
	private ShowExpressionsInfoTask showExpressionsInfoTask;
	private ShowExpressionsPreviewTask showExpressionsPreviewTask;
	/**
	 * Shared state for the whole screen. The id comes from the intent extras, the info task fills
	 * in the server fields, and checkExpExist sets the exist and update flags. The click handlers
	 * read it for the download URL and for the values written to the database.
	 */
	private ExpressionsDataInfo expInfo;
	private DBHelper dbHelper;
	private ScrollView exp_content_scroll;
	
	/**
	 * Caller flag from the extras, defaulting to NONE_FLAG. It decides whether a finished pack
	 * shows the completed view or the create view, and where the check-in button navigates.
	 */
	private int from_activity = FromActivityInfo.NONE_FLAG;
	
	private MyApplication myApp;
	
	/**
	 * Topic data from the extras. It is only forwarded to the camera and login screens, never
	 * shown here.
	 */
	private int topic_id;
	private String topic_title;
	private int topic_exp_id;
	
	/**
	 * Read from the "join_btn" extra. When true, both the back button and the back key leave
	 * through backToCamera instead of a plain finish.
	 */
	private Boolean isLane = false;
	
	private boolean isExist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// setContentView must come before init, because init looks up every view with
		// findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp_mall_exp_cotent);
		init();
	}
	
	/**
	 * Fetches the pack's metadata by id. It copies the metadata into expInfo and checks local
	 * storage off the main thread, then picks the visible action view and chains the preview task
	 * on the main thread.
	 */
	private class ShowExpressionsInfoTask extends AsyncTask<String, Integer, ExpressionsDataInfo> {
		
		private Context mContext;
		private int mExp_id;
		
		private ShowExpressionsInfoTask(Context context,int id) {
			mContext = context;
			mExp_id = id;
		}
		
		@Override
		protected ExpressionsDataInfo doInBackground(String... params) {
			
			ExpressionsDataInfo expressionsData = null;
			
			// With no connection the task returns null, and onPostExecute shows a toast and closes
			// the screen.
			if(Helper.checkConnection(mContext)){
				
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("exp_cat_id", mExp_id);
					// The login cookie from the "login_info" preferences is set as a header only
					// when one is stored. Anonymous requests go out without it.
					String cookie = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
					if(cookie!=null){
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_EXP_INFO_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null,
							"GET");
					
					// An empty response or a false "status" both yield null, which leads to the
					// same toast-and-finish path.
					if(strResult == null){
						return null;
					}
					
					JSONObject jsonObject = new JSONObject(strResult);
					if(!jsonObject.getBoolean("status")){
						return null;
					}
					
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					
					// If a JSON read throws after this point, the catch only prints it and the
					// partly filled object is still returned as a success.
					expressionsData = new ExpressionsDataInfo();
					expressionsData.setId(mExp_id);
					expressionsData.setName(jsonResult.isNull("name") ? "" : jsonResult.getString("name"));
					expressionsData.setInternal_name(jsonResult.isNull("internal_name") ? "" : jsonResult.getString("internal_name"));
					// Relative server paths become absolute URLs by prefixing the root URL and
					// "/app/". A missing value becomes "" rather than a URL, so the download uses
					// an empty package path.
					expressionsData.setPackage_path(jsonResult.isNull("package_path") ? "" : Base.getRootUrl() + "/app/" + jsonResult.getString("package_path"));
					expressionsData.setVersion(jsonResult.isNull("version") ? 0 : jsonResult.getInt("version"));
					expressionsData.setIcon_path(jsonResult.isNull("icon_path") ? "" : Base.getRootUrl() + "/app/" + jsonResult.getString("icon_path"));
					expressionsData.setThumb_path(jsonResult.isNull("thumb_path") ? "" : Base.getRootUrl() + "/app/" + jsonResult.getString("thumb_path"));
					expressionsData.setDescription(jsonResult.isNull("description") ? "" : jsonResult.getString("description"));
					expressionsData.setTheme_id(jsonResult.isNull("theme_id") ? 0 : jsonResult.getInt("theme_id"));
					expressionsData.setUser_times(jsonResult.isNull("user_times") ? 0 : jsonResult.getInt("user_times"));
					expressionsData.setNeed_times(jsonResult.isNull("need_times") ? 0 : jsonResult.getInt("need_times"));
					// Defaults for missing keys steer onPostExecute: type 1 and status 1 take the
					// plain button choice. An absent act_type becomes -1, which shows the
					// theme-finished view for type-2 packs.
					expressionsData.setType(jsonResult.isNull("type") ? 1 : jsonResult.getInt("type"));
					expressionsData.setStatus(jsonResult.isNull("status") ? 1 : jsonResult.getInt("status"));
					expressionsData.setAct_type(jsonResult.isNull("act_type") ? -1 : jsonResult.getInt("act_type"));
					
					// The parsed values are copied into expInfo because checkExpExist and every
					// click handler read expInfo, not this local object. The id was already set in
					// init.
					expInfo.setName(expressionsData.getName());
					expInfo.setInternal_name(expressionsData.getInternal_name());
					expInfo.setPackage_path(expressionsData.getPackage_path());
					expInfo.setVersion(expressionsData.getVersion());
					expInfo.setIcon_path(expressionsData.getIcon_path());
					expInfo.setThumb_path(expressionsData.getThumb_path());
					expInfo.setDescription(expressionsData.getDescription());
					expInfo.setTheme_id(expressionsData.getTheme_id());
					expInfo.setUser_times(expressionsData.getUser_times());
					expInfo.setNeed_times(expressionsData.getNeed_times());
					expInfo.setType(expressionsData.getType());
					expInfo.setStatus(expressionsData.getStatus());
					expInfo.setAct_type(expressionsData.getAct_type());
					
					// This runs here, after the server version is known, because checkExpExist
					// compares it with the stored version to decide isUpdate.
					checkExpExist();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return expressionsData;
		}

		@Override
		protected void onPostExecute(ExpressionsDataInfo result) {
			
			if (result == null) {
				// Toast text says the pack could not be loaded. The screen then closes.
				Toast.makeText(mContext, "无法获取表情包", Toast.LENGTH_SHORT).show();
				ExpMallExpContentActivity.this.finish();
			} else {
				
				loading_layout.setVisibility(View.GONE);
				exp_content_scroll.setVisibility(View.VISIBLE);
				
				// Status 1 or 2 goes straight to the update/completed/download choice. Any other
				// status is split by type: type 2 goes through the check-in gate, and other types
				// open the create view instead of the completed view when the caller is the topic
				// screen.
				if(result.getStatus() != 1 && result.getStatus() != 2){
					if(result.getType() == 2){
						if(expInfo.getAct_type() == -1){
							expressions_show_theme_finished.setVisibility(View.VISIBLE);
						}else{
							// Enough check-ins unlock the normal buttons. For example, user_times
							// 5 with need_times 5 passes, while 3 of 5 falls to the progress
							// branch.
							if(expInfo.getUser_times() >= expInfo.getNeed_times()){
								if(expInfo.isUpdate()){
									expression_show_update_btn.setVisibility(View.VISIBLE);
								}else if(expInfo.isExist()){
									expressions_show_download_complete.setVisibility(View.VISIBLE);
								}else{
									expression_show_download_btn.setVisibility(View.VISIBLE);
								}
							}else{
								// For 3 of 5 the labels read a progress of 3/5 and say 2 more
								// check-ins are needed.
								expression_join_checkin_progress_label.setText("当前打卡进度："+result.getUser_times()+"/"+result.getNeed_times());
								expression_join_checkin_current_progress_label.setText("（还需要"+(result.getNeed_times()-result.getUser_times())+"次打卡就可以获得限量表情包哦！）"); 
								expression_join_checkin_progress_layout.setVisibility(View.VISIBLE);
								expression_join_checkin.setVisibility(View.VISIBLE);
								expression_join_checkin.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// From the bitmap editor, the tap asks for confirmation
										// first. From the manage screen, it closes that screen and
										// then falls through to open the topic. From the topic
										// screen, it opens the camera with the topic extras and
										// returns without finishing this screen. Any other caller
										// reopens the topic screen for theme_id and finishes this
										// one.
										if(from_activity == FromActivityInfo.TIETIE_EDIT_BITMAP_ACTIVITY_FLAG){
											join_theme_confirm();
										}else{
											if(from_activity == FromActivityInfo.TIETIE_MANAGE_ACTIVITY_FLAG){
												if(ManageExpActivity.instance != null){
													ManageExpActivity.instance.finish();
												}
											}else if(from_activity == FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG){
												Bundle bundle = new Bundle();
												bundle.putInt("topic_id", topic_id);
												bundle.putString("topic_title", topic_title);
												Intent intent = new Intent(mContext, JoshinMainActivity.class);
												intent.putExtras(bundle);
												startActivity(intent);
												overridePendingTransition(R.anim.push_bottom_in, 0);
												return;
											}
											
											if(FansPieTopicActivity.instance != null){
												FansPieTopicActivity.instance.finish();
											}
											Bundle bundle = new Bundle();
											bundle.putInt("topic_id", expInfo.getTheme_id());
											Intent intent = new Intent(ExpMallExpContentActivity.this, FansPieTopicActivity.class);
											intent.putExtras(bundle);
											startActivity(intent);
											finish();
										}
									}
									
								});
								
								// This branch runs only when user_times is below need_times, so
								// the ratio is under 1. For example, 3 of 5 gives round(0.6 × 100)
								// = 60.
								final int value = Math.round((float)result.getUser_times()/(float)result.getNeed_times() * 100);
								
								// The bar is filled 500 ms after its layout was made visible, on
								// the main thread.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										expression_join_checkin_progress_bar.updateProgress(value);
									}
								}, 500);
							}
						}
					}else{
						// isUpdate is set true only while exist is true, so checking it first
						// means an outdated local copy shows the update button rather than the
						// completed view.
						if(expInfo.isUpdate()){
							expression_show_update_btn.setVisibility(View.VISIBLE);
						}else if(expInfo.isExist()){
							if(from_activity == FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG){
								expressions_show_download_complete.setVisibility(View.GONE);
								expressions_show_detail_create.setVisibility(View.VISIBLE);
							}else{
								expressions_show_download_complete.setVisibility(View.VISIBLE);
							}
						}else{
							expression_show_download_btn.setVisibility(View.VISIBLE);
						}
					}
				}else{
					if(expInfo.isUpdate()){
						expression_show_update_btn.setVisibility(View.VISIBLE);
					}else if(expInfo.isExist()){
						expressions_show_download_complete.setVisibility(View.VISIBLE);
					}else{
						expression_show_download_btn.setVisibility(View.VISIBLE);
					}
				}
				
				expression_show_expert.setText(expInfo.getDescription());
				expression_show_name.setText(result.getName());
				action_bar_name.setText(result.getName());
				
				// Previews load only after the info request succeeds, and are requested with the
				// same id.
				showExpressionsPreviewTask = new ShowExpressionsPreviewTask(mContext, result.getId());
				showExpressionsPreviewTask.execute();
			}	
		}
	}
	
	/**
	 * Fetches the cover path and the preview thumbnail list. It then builds the grid into
	 * expressions_preview_layout as rows of five image views.
	 */
	private class ShowExpressionsPreviewTask extends AsyncTask<String, Integer, ArrayList<ExpPreviewData>> {
		
		private Context mContext;
		private int mExp_id;
		private String description;
		private String main_path;
		private Drawable mDefaultDrawable;
		
		private ShowExpressionsPreviewTask(Context context,int id) {
			mContext = context;
			mExp_id = id;
			// Built in the info task's onPostExecute, so the default drawable is fetched on the
			// main thread.
			mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		}
		
		@Override
		protected ArrayList<ExpPreviewData> doInBackground(String... params) {
			
			ArrayList<ExpPreviewData> listExpressionsData = null;
			
			if(Helper.checkConnection(mContext)){
				
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("exp_cat_id", mExp_id);
					jsonHttpBody.put("count", 99);
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + PREVIEW_EXP_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null,
							"GET");
					
					if(strResult == null){
						return null;
					}
					
					JSONObject jsonObject = new JSONObject(strResult);
					if(!jsonObject.getBoolean("status")){
						return null;
					}
					
					// description and main_path are set before the list is created. So whenever a
					// non-null list reaches onPostExecute, main_path is non-null.
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					description = jsonResult.isNull("description") ? "" : jsonResult.getString("description");
					main_path = jsonResult.isNull("main_path") ? "" : Base.getRootUrl() + "/app/" +jsonResult.getString("main_path");
					
					// A missing "preview" array throws JSONException before the list exists, so
					// null is returned and the screen closes. A failure inside the loop returns
					// the items parsed so far.
					JSONArray jsonArrayPreview = jsonResult.getJSONArray("preview");
					listExpressionsData = new ArrayList<ExpPreviewData>();
					
					for (int i = 0; i < jsonArrayPreview.length(); i++) {
						ExpPreviewData info = new ExpPreviewData();
						JSONObject jsonItem = jsonArrayPreview.getJSONObject(i);
						info.setId(jsonItem.isNull("id") ? 0 : jsonItem.getInt("id"));
						info.setOrder_index(jsonItem.isNull("order_index") ? 0 : jsonItem.getInt("order_index"));
						info.setPath_thumb(jsonItem.isNull("path_thumb") ? "" : Base.getRootUrl() + "/app/" + jsonItem.getString("path_thumb"));
						info.setInternal_name(jsonItem.isNull("internal_name") ? "" : jsonItem.getString("internal_name"));
						info.setDescription(jsonItem.isNull("description") ? "" : jsonItem.getString("description"));
						listExpressionsData.add(info);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return listExpressionsData;
		}

		@Override
		protected void onPostExecute(ArrayList<ExpPreviewData> result) {
			
			if (result == null) {
				Toast.makeText(mContext, "无法取得数据", Toast.LENGTH_SHORT).show();
				ExpMallExpContentActivity.this.finish();
			} else {
				
				// An empty main_path, meaning the server sent none, shows the built-in avatar_3
				// image instead of loading a URL.
				if(!main_path.equals("")){
					// The view's tag holds the same URL that is passed as the listener's last
					// argument.
					expressions_show_cover.setTag(main_path);
					ImageCacheManager.loadImage(main_path, ImageCacheManager.getImageListener(expressions_show_cover, mDefaultDrawable, mDefaultDrawable,main_path));
				}else{
					expressions_show_cover.setImageResource(R.drawable.avatar_3);
				}
				
				boolean test = false;
				
				int count = result.size();
				
				if(test){
					count = 25;
				}
								
				// Items are split into full rows of five plus a remainder. With 12 items, mod is
				// 2: the loop builds rows starting at 0 and 5, and the last row holds items 10 and
				// 11.
				int mod = count % 5;
				
				int screenWidth = Base.getScreenWidthPx(mContext);
				// Each cell is square: the screen width minus 60 dp, divided by 5. If 60 dp is 180
				// px on a 1080 px screen, each cell is 900 / 5 = 180 px.
				int imageWidth = Math.round((screenWidth - Helper.dip2px(mContext, 60))/5.0f);
				
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth,imageWidth);
				// The first four cells of a full row get a 10 dp right margin. The fifth uses
				// imageRightParams, which has none.
				LinearLayout.LayoutParams imageRightParams = new LinearLayout.LayoutParams(imageWidth,imageWidth);
				imageParams.rightMargin = Helper.dip2px(mContext, 10);
				// count - mod is a multiple of five, so i + 4 never passes the last index.
				for (int i = 0; i < count-mod; i+=5) {
					ImageView imageView1 = new ImageView(mContext);
					if(test){
						imageView1.setImageResource(R.drawable.avatar_3);
					}else{
						imageView1.setTag(result.get(i).getPath_thumb());
						ImageCacheManager.loadImage(result.get(i).getPath_thumb(), ImageCacheManager.getImageListener(imageView1, mDefaultDrawable, mDefaultDrawable,result.get(i).getPath_thumb()));
					}
					
					ImageView imageView2 = new ImageView(mContext);
					if(test){
						imageView2.setImageResource(R.drawable.avatar_1);
					}else{
						imageView2.setTag(result.get(i+1).getPath_thumb());
						ImageCacheManager.loadImage(result.get(i+1).getPath_thumb(), ImageCacheManager.getImageListener(imageView2, mDefaultDrawable, mDefaultDrawable,result.get(i+1).getPath_thumb()));
					}
					
					ImageView imageView3 = new ImageView(mContext);
					if(test){
						imageView3.setImageResource(R.drawable.avatar_3);
					}else{
						imageView3.setTag(result.get(i+2).getPath_thumb());
						ImageCacheManager.loadImage(result.get(i+2).getPath_thumb(), ImageCacheManager.getImageListener(imageView3, mDefaultDrawable, mDefaultDrawable,result.get(i+2).getPath_thumb()));
					}
					
					ImageView imageView4 = new ImageView(mContext);
					if(test){
						imageView4.setImageResource(R.drawable.avatar_3);
					}else{
						imageView4.setTag(result.get(i+3).getPath_thumb());
						ImageCacheManager.loadImage(result.get(i+3).getPath_thumb(), ImageCacheManager.getImageListener(imageView4, mDefaultDrawable, mDefaultDrawable,result.get(i+3).getPath_thumb()));
					}
					
					ImageView imageView5 = new ImageView(mContext);
					if(test){
						imageView5.setImageResource(R.drawable.avatar_3);
					}else{
						imageView5.setTag(result.get(i+4).getPath_thumb());
						ImageCacheManager.loadImage(result.get(i+4).getPath_thumb(), ImageCacheManager.getImageListener(imageView5, mDefaultDrawable, mDefaultDrawable,result.get(i+4).getPath_thumb()));
					}
					
					LinearLayout itemLinear = new LinearLayout(mContext);
					itemLinear.setOrientation(LinearLayout.HORIZONTAL);
					
					LinearLayout.LayoutParams itemLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
					// Each full row gets a 10 dp bottom margin, which separates it from the next
					// row.
					itemLinearParams.bottomMargin = Helper.dip2px(mContext, 10);
					
					itemLinear.setLayoutParams(itemLinearParams);
					
					imageView1.setLayoutParams(imageParams);
					imageView2.setLayoutParams(imageParams);
					imageView3.setLayoutParams(imageParams);
					imageView4.setLayoutParams(imageParams);
					imageView5.setLayoutParams(imageRightParams);
					
					itemLinear.addView(imageView1);
					itemLinear.addView(imageView2);
					itemLinear.addView(imageView3);
					itemLinear.addView(imageView4);
					itemLinear.addView(imageView5);
					
					expressions_preview_layout.addView(itemLinear);
				}
				
				// The remainder row is added even when mod is 0, leaving an empty row. Its cells
				// all use imageParams, so each one carries the right margin.
				LinearLayout itemLinear = new LinearLayout(mContext);
				itemLinear.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = count-mod; i < count; i++) {
					
					ImageView imageView1 = new ImageView(mContext);
					if(test){
						imageView1.setImageResource(R.drawable.avatar_3);
					}else{
						imageView1.setTag(result.get(i).getPath_thumb());
						ImageCacheManager.loadImage(result.get(i).getPath_thumb(), ImageCacheManager.getImageListener(imageView1, mDefaultDrawable, mDefaultDrawable,result.get(i).getPath_thumb()));
					}
					
					imageView1.setLayoutParams(imageParams);
					itemLinear.addView(imageView1);
				}
				expressions_preview_layout.addView(itemLinear);
			}	
		}
	}
	
	/**
	 * Finds the views, reads the intent extras, opens the pack store database, sizes the cover and
	 * schedules the info request.
	 */
	private void init(){
		
		myApp = (MyApplication)getApplication();
		
		CheckApplication checkApplication = new CheckApplication(this);
		// The application's isNormal() state is passed to CheckApplication before any view is
		// looked up.
		checkApplication.restartApp(myApp.isNormal());
		
		expression_show_name = (TextView) findViewById(R.id.expressions_show_name);
		expression_show_expert = (TextView)findViewById(R.id.expressions_show_expert);
		expression_show_download_btn = (RelativeLayout) findViewById(R.id.expressions_show_download_btn);
		expression_show_update_btn = (RelativeLayout) findViewById(R.id.expressions_show_update_btn);
		action_bar_name = (TextView) findViewById(R.id.action_bar_name);
		expressions_preview_layout = (LinearLayout) findViewById(R.id.expressions_preview_layout);
		expressions_show_download_progress = (ProgressBar) findViewById(R.id.expressions_show_download_progress);
		expressions_show_download_complete = (RelativeLayout) findViewById(R.id.expressions_show_download_complete);
		expressions_show_detail_create = (RelativeLayout) findViewById(R.id.expressions_show_detail_create);
		download_expressions_back_btn = (RelativeLayout) findViewById(R.id.download_expressions_back_btn);
		expressions_show_cover = (ImageView) findViewById(R.id.expressions_show_cover);
		exp_content_scroll = (ScrollView) findViewById(R.id.exp_content_scroll);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		expressions_show_theme_finished = (RelativeLayout) findViewById(R.id.expressions_show_theme_finished);
		expression_join_checkin = (RelativeLayout) findViewById(R.id.expression_join_checkin);
		expression_join_checkin_progress_layout = (RelativeLayout) findViewById(R.id.expression_join_checkin_progress_layout);
		expression_join_checkin_progress_label = (TextView) findViewById(R.id.expression_join_checkin_progress_label);
		expression_join_checkin_current_progress_label = (TextView) findViewById(R.id.expression_join_checkin_current_progress_label);
		expression_join_checkin_progress_bar = (GradientProgressBar) findViewById(R.id.expression_join_checkin_progress_bar);
		
		View action_bar = findViewById(R.id.action_bar);
		action_bar.setBackgroundDrawable(Base.getActionBarDrawable(this));
		
		Bundle bundle = this.getIntent().getExtras();
		expInfo = new ExpressionsDataInfo();
		// Without extras, the id keeps ExpressionsDataInfo's default, and from_activity stays
		// NONE_FLAG.
		if (bundle != null) {
			expInfo.setId(bundle.getInt("id"));
			topic_id = bundle.getInt("topic_id");
			topic_title = bundle.getString("topic_title");
			topic_exp_id = bundle.getInt("topic_exp_id");
			isLane = bundle.getBoolean("join_btn");
			from_activity = bundle.getInt("from_activity",FromActivityInfo.NONE_FLAG);
		}
		
		final String DATA_TABLE = "TBL_ExpStore";
		// Schema of the local pack store. exp_id keys the pack, version is compared with the
		// server's, and folder_path plus entries_json let checkExpExist confirm the unpacked files
		// are on disk.
		final String DATABASE_CREATE_SQL = " create table " + DATA_TABLE + "(_id integer primary key AUTOINCREMENT, exp_id integer, "+ "name text, "+ "internal_name text, "+ "package_path text, "+ "version integer, "+ "icon_path text, "+ "folder_path text, "+ "entries_json text)";
		
		dbHelper = new DBHelper(this, "DB_ExpStore.db", DATABASE_CREATE_SQL, DATA_TABLE, DataBaseInfo.DB_ExpStore_Ver);
		
		initClickListener();
		
		int screenWidth = Base.getScreenWidthPx(this);
		
		// The cover is the screen width minus 20 dp, and 45% as tall. A 1000 px width gives a 450
		// px height.
		int width = screenWidth - Helper.dip2px(this, 20);
		
		int height = Math.round(width*0.45f);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height); 
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		expressions_show_cover.setLayoutParams(params);
		
		if(expInfo.isExist()){
			if(expInfo.isUpdate()){
				expression_show_download_btn.setVisibility(View.GONE);
			    expression_show_update_btn.setVisibility(View.VISIBLE);
			    expressions_show_download_complete.setVisibility(View.GONE);
			    expressions_show_detail_create.setVisibility(View.GONE);
			}else{
				if(from_activity == FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG){
					expression_show_download_btn.setVisibility(View.GONE);
					expression_show_update_btn.setVisibility(View.GONE);
					expressions_show_download_complete.setVisibility(View.GONE);
					expressions_show_detail_create.setVisibility(View.VISIBLE);
				}else{
					expression_show_download_btn.setVisibility(View.GONE);
					expression_show_update_btn.setVisibility(View.GONE);
					expressions_show_download_complete.setVisibility(View.VISIBLE);
					expressions_show_detail_create.setVisibility(View.GONE);
				}
			}
		}
		
		// Posted on a Handler built on the main thread, so the AsyncTask is created and executed
		// there 200 ms after init.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showExpressionsInfoTask = new ShowExpressionsInfoTask(ExpMallExpContentActivity.this, expInfo.getId());
				showExpressionsInfoTask.execute();
			}
		}, 200);
		
	}
	
	private void initClickListener(){
		// Same exit as the back key: cancel the running loads, then go to the camera or finish
		// depending on isLane.
		download_expressions_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit_activity();
				if(isLane){
					backToCamera();
				}else{
					finish();
				}
			}
		});
		
		expression_show_download_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides every other action view and shows the progress bar while the download
				// runs.
				expression_show_download_btn.setVisibility(View.GONE);
				expression_show_update_btn.setVisibility(View.GONE);
				expressions_show_download_progress.setVisibility(View.VISIBLE);
				expressions_show_download_complete.setVisibility(View.GONE);
				expressions_show_detail_create.setVisibility(View.GONE);
				DownloadExpTask downloadExpTask = new DownloadExpTask(ExpMallExpContentActivity.this,expInfo.getId(),expInfo.getPackage_path());
				downloadExpTask.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
					
					@Override
					public void OnResponse(Boolean result, String fileUnZip, String info_json,Boolean isDownloadSucc) {
						
						// On success, the row keyed by exp_id is updated if present and inserted
						// otherwise. It records the unzip folder and the entries JSON, stored as
						// "" when null, which checkExpExist reads on the next visit.
						if(result){
							expression_show_download_btn.setVisibility(View.GONE);
							expressions_show_download_progress.setVisibility(View.GONE);
							if(from_activity == FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG){
								expressions_show_download_complete.setVisibility(View.GONE);
								expressions_show_detail_create.setVisibility(View.VISIBLE);
							}else{
								expressions_show_download_complete.setVisibility(View.VISIBLE);
								expressions_show_detail_create.setVisibility(View.GONE);
							}
							Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())}, null, null, null);
							// The cursor is only used to test whether a row exists. It is closed
							// after either branch.
							if(cursor.moveToFirst()){
								ContentValues cv = new ContentValues();
								cv.put("name", expInfo.getInternal_name());
								cv.put("icon_path", expInfo.getIcon_path());
								cv.put("internal_name", expInfo.getInternal_name());
								cv.put("package_path", expInfo.getPackage_path());
								cv.put("version", expInfo.getVersion());
								cv.put("folder_path", fileUnZip);
								cv.put("entries_json", info_json == null ? "" : info_json);
								dbHelper.update("TBL_ExpStore", cv, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
							}else{
								ContentValues cv = new ContentValues();
								cv.put("exp_id", expInfo.getId());
								cv.put("name", expInfo.getName());
								cv.put("icon_path", expInfo.getIcon_path());
								cv.put("internal_name", expInfo.getInternal_name());
								cv.put("package_path", expInfo.getPackage_path());
								cv.put("version", expInfo.getVersion());
								cv.put("folder_path", fileUnZip);
								cv.put("entries_json", info_json == null ? "" : info_json);
								dbHelper.insert("TBL_ExpStore", cv);
							}
							cursor.close();
							// Each screen is reached through its static instance and null-checked,
							// because it may not be open. The list, manage, editor and recommend
							// screens are refreshed on every successful download.
							if(ListExpressionsActivity.instance != null){
								ListExpressionsActivity.instance.updateAdapter();
							}
							if(ManageExpActivity.instance != null){
								ManageExpActivity.instance.updateAdapter();
							}
							if(EvleVelEditBitmapActivity.instance != null){
								EvleVelEditBitmapActivity.instance.startCheckTask();
							}
							if(FansPieTieTieUseExpressionsActivity.instance != null){
								FansPieTieTieUseExpressionsActivity.instance.refreshRecommendAdapter();
							}
							// The topic screen is refreshed only when isDownloadSucc is true. A
							// positive topic_exp_id re-inits its download button, and otherwise
							// its user progress is refreshed.
							if(FansPieTopicActivity.instance != null && isDownloadSucc){
								if(topic_exp_id > 0){
									FansPieTopicActivity.instance.initDownloadExpBtn();
								}else{
									FansPieTopicActivity.instance.setUserProgressInfo();
								}
							}
						}else{
							// On failure the download button comes back and the progress and
							// completed views are hidden.
							expression_show_download_btn.setVisibility(View.VISIBLE);
							expressions_show_download_progress.setVisibility(View.GONE);
							expressions_show_download_complete.setVisibility(View.GONE);
						}
					}

					@Override
					public void onUpdateProgress(Integer value) {
						expressions_show_download_progress.setProgress(value);
					}

					@Override
					public void OnError(String errorMsg) {
						
					}
				});
				downloadExpTask.taskExecute();
				// Started right after the download task with the pack id and 0, without waiting
				// for the download's result.
				CountExpTask countExpTask = new CountExpTask(ExpMallExpContentActivity.this, expInfo.getId(), 0);
				countExpTask.taskExecute();
			}
		});
		
		// Same flow as the download button, with two differences. On success it only updates an
		// existing row, so nothing is written when no row exists. The editor's check task is also
		// passed the pack id.
		expression_show_update_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				expression_show_download_btn.setVisibility(View.GONE);
				expression_show_update_btn.setVisibility(View.GONE);
				expressions_show_download_progress.setVisibility(View.VISIBLE);
				expressions_show_download_complete.setVisibility(View.GONE);
				expressions_show_detail_create.setVisibility(View.GONE);
				DownloadExpTask downloadExpTask = new DownloadExpTask(ExpMallExpContentActivity.this,expInfo.getId(),expInfo.getPackage_path());
				downloadExpTask.setOnResponseListener(new DownloadExpTask.OnResponseListener() {
					
					@Override
					public void OnResponse(Boolean result, String fileUnZip, String info_json,Boolean isDownloadSucc) {
						
						if(result){
							expression_show_download_btn.setVisibility(View.GONE);
							expression_show_update_btn.setVisibility(View.GONE);
							expressions_show_download_progress.setVisibility(View.GONE);
							if(from_activity == FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG){
								expressions_show_download_complete.setVisibility(View.GONE);
								expressions_show_detail_create.setVisibility(View.VISIBLE);
							}else{
								expressions_show_download_complete.setVisibility(View.VISIBLE);
								expressions_show_detail_create.setVisibility(View.GONE);
							}
							Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())}, null, null, null);
							if(cursor.moveToFirst()){
								ContentValues cv = new ContentValues();
								cv.put("name", expInfo.getInternal_name());
								cv.put("icon_path", expInfo.getIcon_path());
								cv.put("internal_name", expInfo.getInternal_name());
								cv.put("package_path", expInfo.getPackage_path());
								cv.put("version", expInfo.getVersion());
								cv.put("folder_path", fileUnZip);
								cv.put("entries_json", info_json == null ? "" : info_json);
								dbHelper.update("TBL_ExpStore", cv, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
							}
							cursor.close();
							if(ListExpressionsActivity.instance != null){
								ListExpressionsActivity.instance.updateAdapter();
							}
							if(ManageExpActivity.instance != null){
								ManageExpActivity.instance.updateAdapter();
							}
							if(EvleVelEditBitmapActivity.instance != null){
								EvleVelEditBitmapActivity.instance.startCheckTask(expInfo.getId());
							}
							if(FansPieTieTieUseExpressionsActivity.instance != null){
								FansPieTieTieUseExpressionsActivity.instance.refreshRecommendAdapter();
							}
						}else{
							// On failure the update button comes back instead of the download
							// button.
							expression_show_update_btn.setVisibility(View.VISIBLE);
							expressions_show_download_progress.setVisibility(View.GONE);
							expressions_show_download_complete.setVisibility(View.GONE);
						}
					}

					@Override
					public void onUpdateProgress(Integer value) {
						expressions_show_download_progress.setProgress(value);
					}

					@Override
					public void OnError(String errorMsg) {
						
					}
				});
				downloadExpTask.taskExecute();
			}
		});
		
		expressions_show_detail_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Users who are not logged in, or are visitors, get a toast and the login screen.
				// The login screen carries a target flag for the camera plus the topic extras.
				// Everyone else goes straight to the camera.
				if(!myApp.isLogin() || myApp.isVisitor()){
					Toast.makeText(ExpMallExpContentActivity.this, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ExpMallExpContentActivity.this,FansPieLoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("to_activity",ToActivityInfo.VOTE_TIETIE_CAMERA_ACTIVITY_FLAG);
					bundle.putInt("topic_id", topic_id);
					bundle.putString("topic_title", topic_title);
					bundle.putInt("topic_exp_id", topic_exp_id);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					backToCamera();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit_activity();
			if(isLane){
				backToCamera();
			}else{
				finish();
			}	
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only tasks still RUNNING are cancelled. A cancelled AsyncTask does not run onPostExecute, so
	 * its toast and finish do not fire after the user leaves.
	 */
	private void quit_activity(){
		if(showExpressionsInfoTask != null){
			if(showExpressionsInfoTask.getStatus() == AsyncTask.Status.RUNNING){
				showExpressionsInfoTask.cancel(true);
			}
		}
		if(showExpressionsPreviewTask != null){
			if(showExpressionsPreviewTask.getStatus() == AsyncTask.Status.RUNNING){
				showExpressionsPreviewTask.cancel(true);
			}
		}
	}
	
	/**
	 * Opens the camera screen with the topic extras and a slide-in-from-bottom animation. This
	 * screen finishes 700 ms later rather than at once.
	 */
	private void backToCamera(){
		Bundle bundle = new Bundle();
		bundle.putInt("topic_id", topic_id);
		bundle.putString("topic_title", topic_title);
		bundle.putInt("topic_exp_id", topic_exp_id);
		Intent intent = new Intent(ExpMallExpContentActivity.this, JoshinMainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_bottom_in, 0);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 700);
	}
	
	/**
	 * Returns the pack id taken from the intent extras.
	 */
	public int getExpId(){
		return expInfo.getId();
	}
	
	/**
	 * Status 1 shows the idle button: update when expInfo.isUpdate() is true, download otherwise.
	 * Status 2 shows progress and status 3 shows the completed view. Any other value changes
	 * nothing, and the create view is never touched here.
	 */
	public void setDownloadFromList(int status){
		switch (status) {
		case 1:
			if(expInfo.isUpdate()){
				expression_show_download_btn.setVisibility(View.GONE);
				expression_show_update_btn.setVisibility(View.VISIBLE);
			}else{
				expression_show_download_btn.setVisibility(View.VISIBLE);
				expression_show_update_btn.setVisibility(View.GONE);
			}
			expressions_show_download_progress.setVisibility(View.GONE);
			expressions_show_download_complete.setVisibility(View.GONE);
			break;
		case 2:
			expression_show_download_btn.setVisibility(View.GONE);
			expression_show_update_btn.setVisibility(View.GONE);
			expressions_show_download_progress.setVisibility(View.VISIBLE);
			expressions_show_download_complete.setVisibility(View.GONE);
			break;
		case 3:
			expression_show_download_btn.setVisibility(View.GONE);
			expression_show_update_btn.setVisibility(View.GONE);
			expressions_show_download_progress.setVisibility(View.GONE);
			expressions_show_download_complete.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Forces the in-progress state and sets the bar to the given value. It does not hide the
	 * update button.
	 */
	public void updateDownloadProgressFromList(Integer value){
		expression_show_download_btn.setVisibility(View.GONE);
		expressions_show_download_progress.setVisibility(View.VISIBLE);
		expressions_show_download_complete.setVisibility(View.GONE);
		expressions_show_download_progress.setProgress(value);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are paired with the onPause calls below, so each resume has a
		// matching pause.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs on the info task's worker thread. If no row exists for the id, exist is false. If a row
	 * exists, every entry's "path" and "path_thumb" must exist under folder_path: the first
	 * missing file deletes the row and marks the pack as not present. If all files are found,
	 * isUpdate becomes true only when the server version is higher. The cursor and the DBHelper
	 * are closed at the end.
	 */
	private void checkExpExist(){
		Cursor cursor = dbHelper.query("TBL_ExpStore", null, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())}, null, null, null);
		if(cursor.moveToFirst()){
			expInfo.setExist(true);
			expInfo.setIsUpdate(false);
			String entries_json = cursor.getString(cursor.getColumnIndex("entries_json"));
			String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
			// The stored version is read as a short and widened to int for the comparison with the
			// server's version.
			short s = cursor.getShort(cursor.getColumnIndex("version"));
			int version = s;
			// If entries_json is not valid JSON (for example the "" stored when info_json was
			// null), the catch leaves exist true and isUpdate false.
			try {
				JSONObject jsonObjectImport = new JSONObject(entries_json);
				JSONArray jsonArrayEntries = jsonObjectImport.getJSONArray("entries");
				// An empty entries array skips every file check, so the pack counts as present.
				for (int i = 0; i < jsonArrayEntries.length(); i++) {
					JSONObject jsonItem = jsonArrayEntries.getJSONObject(i);
					expInfo.setExist(FileUtil.checkFileExist(folder_path + "/" + jsonItem.getString("path")));
					if(!expInfo.isExist()){
						dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
						break;
					}
					expInfo.setExist(FileUtil.checkFileExist(folder_path + "/" + jsonItem.getString("path_thumb")));
					if(!expInfo.isExist()){
						dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
						break;
					}
				}
				
				if(expInfo.isExist()){
					// For example, stored version 3 with server version 4 sets isUpdate, while an
					// equal or older server version does not.
					if(expInfo.getVersion() <= version){
						expInfo.setIsUpdate(false);
					}else if(expInfo.getVersion() > version){
						expInfo.setIsUpdate(true);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			expInfo.setExist(false);
		}
		cursor.close();
	    dbHelper.close();
	}
	
	/**
	 * Asks whether to abandon the work in progress. Yes closes the topic, editor and camera
	 * screens, opens the topic screen for this pack's theme_id and finishes this one. No only
	 * dismisses the dialog.
	 */
	private void join_theme_confirm(){
		new AlertDialog.Builder(this)
		.setMessage("贴贴还在创作中，是否放弃创作?")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if(FansPieTopicActivity.instance != null){
					FansPieTopicActivity.instance.finish();
				}
				Bundle bundle = new Bundle();
				bundle.putInt("topic_id", expInfo.getTheme_id());
				Intent intent = new Intent(ExpMallExpContentActivity.this, FansPieTopicActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				if (EvleVelEditBitmapActivity.instance != null) {
					EvleVelEditBitmapActivity.instance.finish();
				}
				if (JoshinMainActivity.instance != null) {
					JoshinMainActivity.instance.finish();
				}
				finish();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			
			}
		}).show();
	}
}
