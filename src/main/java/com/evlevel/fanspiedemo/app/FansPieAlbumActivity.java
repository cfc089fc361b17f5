/*
 * Shows one article's images as a vertical, scrolling album. onCreate reads an article id, a start
 * index and two share intents from the launch extras. GetPhotoFilterTask then fetches the image
 * list in the background. On success it builds one frame per image, each holding an image view and
 * a progress bar, and registers them with PicShownInSeqUtil, which picks the load order through a
 * strategy that favours initPos. A background thread posts a message every 100 ms so the handler
 * can refresh the "current/total" label, and it stops once onDestroy sets isStop.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.wxapi.SharePopup;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.gif.show.imageviewex.ImageViewNext;
import com.zalratec.load.PicShownInSeqUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieAlbumActivity extends Activity{
	
	/**
	 * Appended to Base.getRootUrl(); the request's JSON parameters travel URL-encoded in the
	 * "value" query parameter.
	 */
	private final static String FILTER_PIC_URL = "/app/filter_pic";
	
	public RelativeLayout album_actionbar;
	private LinearLayout album_show_content;
	private ScrollView album_scrollView;
	private RelativeLayout album_retweet;
	private RelativeLayout album_back;
	private TextView album_photo_index;
	
	
	/**
	 * Filled from the "share_intents" extra under the keys "Intent1" and "Intent2"; stays null
	 * only when the launch intent has no extras.
	 */
	private Intent[] intentShares;
	private SharePopup sharePopup;
	
	private int screenWidth;
	/**
	 * Image to load first and to scroll to once the list is built; taken from the "index" extra, 0
	 * without extras.
	 */
	private int initPos;
	/**
	 * Set in onPostExecute; while it is 0, getPos returns "0", so the label reads "0/0".
	 */
	private int totalItemCount;
	
	private MyApplication myApplication;
	
	private PicShownInSeqUtil picShownInSeqUtil;
	
	/**
	 * The only message code updateTitleHandler reacts to; the title thread sends it.
	 */
	private final static int UPDATE_TITLE = -3;
	
	/**
	 * Shared by every image view, so tapping any image toggles the action bar the same way the
	 * Menu key does.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(album_actionbar.getVisibility() == View.VISIBLE){
				album_actionbar.setVisibility(View.INVISIBLE);
			}else{
				album_actionbar.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	// Prefer initPos; otherwise search backwards, then forwards, stopping at a shown image that is still loading
	private PicShownInSeqUtil.GetNextShownIndexImplementation myGetNextShownIndexImplementation = new PicShownInSeqUtil.GetNextShownIndexImplementation() {
		
		@Override
		public int action(PicShownInSeqUtil p) {
			ArrayList<Boolean> shownFlagList = p.getShownFlagList();
			ArrayList<Integer> recordList = p.getRecordList();
			// Backward scan example: with initPos 3 already shown, index 2 shown and fully loaded,
			// and index 1 not shown and not in recordList, the result is 1. If index 2 were still
			// loading, the backward scan would stop there and the forward scan would start at 4.
			// Returns -1 when no candidate is found.
			if(shownFlagList.size()==0)
				return -1;
			// initPos wins whenever it is inside the list, not shown and not in recordList.
			if(initPos<shownFlagList.size()&&!shownFlagList.get(initPos)&&!recordList.contains(initPos))
				return initPos;
			for(int i=initPos-1;i>=0&&i<shownFlagList.size()&&(!shownFlagList.get(i)||p.isLoadComplete(i));i--)
			{
				if(!shownFlagList.get(i)&&!recordList.contains(i))
					return i;
			}
			for(int i=initPos+1;i<shownFlagList.size()&&i<shownFlagList.size()&&(!shownFlagList.get(i)||p.isLoadComplete(i));i++)
			{
				if(!shownFlagList.get(i)&&!recordList.contains(i))
					return i;
			}
			
			return -1;
		}
	};
	
	private Handler updateTitleHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TITLE:
				// Samples a point 10 px above the bottom of the visible area (scrollY plus screen
				// height), so the label names the image the lower edge of the screen is over.
				album_photo_index.setText(getPos(album_scrollView.getScrollY()+Base.getScreenHeightPx(FansPieAlbumActivity.this)-10)+"/"+String.valueOf(totalItemCount));
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pies_album);
		init();
	}
	
	private void init(){
		
		myApplication = (MyApplication) getApplication();
		CheckApplication checkApplication = new CheckApplication(this);
		checkApplication.restartApp(myApplication.isNormal());
		
		picShownInSeqUtil = new PicShownInSeqUtil(this);
		// The strategy is set before any items are added, so the very first load choice already
		// uses initPos.
		picShownInSeqUtil.setmGetNextShownIndexImplementation(myGetNextShownIndexImplementation);
		
		screenWidth = Base.getScreenWidthPx(this);
		
		Bundle bundle = getIntent().getExtras();
		int article_id = 0;
		if(bundle != null){
			article_id = bundle.getInt("article_id");
			initPos = bundle.getInt("index");
			Serializable shareIntentMap = bundle.getSerializable("share_intents");
			try {
				// The array is created before the casts, so it stays non-null even if the map is
				// absent or has the wrong type; the caught exception leaves the failed slots null.
				intentShares = new Intent[2];
				intentShares[0] = (Intent) ((HashMap<String, Object>)shareIntentMap).get("Intent1");
				intentShares[1] = (Intent) ((HashMap<String, Object>)shareIntentMap).get("Intent2");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		album_photo_index = (TextView) findViewById(R.id.album_photo_index);
		album_scrollView = (ScrollView) findViewById(R.id.album_scrollView);
		album_show_content = (LinearLayout) findViewById(R.id.album_show_content);
		album_actionbar = (RelativeLayout) findViewById(R.id.album_actionbar);
		album_retweet = (RelativeLayout) findViewById(R.id.album_retweet);
		album_back = (RelativeLayout) findViewById(R.id.album_back);
		
		// The task's constructor shows the progress dialog, so it must be built on the UI thread.
		GetPhotoFilterTask getPhotoFilterTask = new GetPhotoFilterTask(this,article_id);
		getPhotoFilterTask.execute();
		
		// Refresh the "current/total" title every 100 ms until the activity is destroyed
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Runs until onDestroy sets isStop; each pass costs one Message and a 100 ms
				// sleep.
				while(!isStop){
					Message message = new Message();
					message.what = UPDATE_TITLE;
					updateTitleHandler.sendMessage(message);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();

		album_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		album_retweet.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Skipped only when the activity was started without extras.
				if(intentShares != null){
					sharePopup = new SharePopup(FansPieAlbumActivity.this,getWindow(),findViewById(R.id.album_content));
					sharePopup.init();
					sharePopup.popupWindowShow(intentShares[0],intentShares[1]);
				}
			}
			
		});
		
	}
	
	/**
	 * Returns the 1-based index of the child whose top lies below y while the next child's top
	 * lies above it. Example: tops 0, 800 and 1600 with totalItemCount 3 give "2" for y=1000.
	 * Anything past the last top falls through to totalItemCount, so y=2000 gives "3".
	 */
	private String getPos(int y){
		for(int i=0;i<totalItemCount-1;i++){
			if(y>album_show_content.getChildAt(i).getTop()&&y<album_show_content.getChildAt(i+1).getTop())
				return String.valueOf(i+1);
		}
		return String.valueOf(totalItemCount);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fans_pies_album, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		// The action-bar home button closes the album, just like the back button.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(album_actionbar.getVisibility() == View.VISIBLE){
				album_actionbar.setVisibility(View.INVISIBLE);
			}else{
				album_actionbar.setVisibility(View.VISIBLE);
			}
		}
		// Back finishes the activity and Menu toggles the action bar; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loader's threads; setting isStop then ends the title thread's loop after its
		// current sleep.
		picShownInSeqUtil.stopAllThreads();
		isStop = true;
	}
	
	
	
	/**
	 * Fetches the image list for article_id in doInBackground, then builds the album views in
	 * onPostExecute on the UI thread. Cancelling the dialog routes through onKeyDown with the back
	 * key, which finishes the activity.
	 */
	private class GetPhotoFilterTask extends AsyncTask<String,Integer,Boolean>{
		
		private Context mContext;
		private String mErrorMsg;
		private ProgressDialog progressDialog;
		
		private int article_id;
		private int resolution;
		
		private JSONArray jsonImageList;
		
		private GetPhotoFilterTask(Context context,int article_id){
			this.mContext = context;
			this.article_id = article_id;
			// Always 0 here; sent to the server as the "resolution" field.
			resolution = 0;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("努力加载中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
				
			});
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id",article_id);
					jsonHttpBody.put("resolution",resolution);
					// The saved login cookie is attached only when one is stored in the
					// "login_info" preferences.
					SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String strCookie = settings.getString("cookie", null);
					if(strCookie!=null){
						HttpUtil.setHttpHead("Cookie", strCookie);
					}
					HttpUtil.setHttpHead("Content-Type","application/x-www-form-urlencoded");
					String url = Base.getRootUrl() + FILTER_PIC_URL + "?value="+Uri.encode(jsonHttpBody.toString());
					String strResult = HttpUtil.getStringFromUrl(url, null, "GET");
					if (strResult == null) {
						return false;
					}else{
						JSONObject jsonResult = new JSONObject(strResult);
						// A false status takes error.params as the message that onPostExecute puts
						// in its toast.
						if(jsonResult.getBoolean("status")){
							JSONObject jsonObject = jsonResult.getJSONObject("result");
							jsonImageList = jsonObject.getJSONArray("image_list");
						}else{
							JSONObject jsonError = jsonResult.getJSONObject("error");
							mErrorMsg = jsonError.getString("params");
							return false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				return true;

			}
			// With no connection, or on a JSONException, this returns false, so onPostExecute shows
			// the failure toast and finishes the activity.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// A true result means doInBackground reached the status-true branch, which assigned
			// jsonImageList.
			if (result && jsonImageList != null) {
				totalItemCount = jsonImageList.length();
				// The count is set before any addItemToLoad call, so the loader knows the list
				// size from the start.
				picShownInSeqUtil.setCount(jsonImageList.length());
				for(int i=0;i<jsonImageList.length();i++){
					try {
						
						FrameLayout frameLayout = new FrameLayout(this.mContext);
						
						JSONObject jsonImageDetail = jsonImageList.getJSONObject(i);
						String image_url = jsonImageDetail.getString("url");
						
						ImageViewNext gifImageView = new ImageViewNext(this.mContext);
						gifImageView.setBackgroundResource(R.drawable.shape_placeholder);
						
						int width = jsonImageDetail.getInt("width");
						int height = jsonImageDetail.getInt("height");
						
						FrameLayout.LayoutParams childParams = null;
						FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						progressBarParams.gravity = Gravity.CENTER;
						
						// Images narrower than this threshold get a square box of width by width,
						// shifted right by half the spare screen width; the progress bar is
						// shifted by half of that.
						if(width<Base.getCreationAndPreviewDataInfo()){
							childParams = new FrameLayout.LayoutParams(width,width);
							int left_margin = Math.round((float)(Base.getScreenWidthPx(this.mContext)-Base.getImageZoomWidth(this.mContext, 0.6f)) / 2);
							if(left_margin>0){
								childParams.leftMargin = left_margin;
								progressBarParams.leftMargin = left_margin/2;
							}
							
							gifImageView.setLayoutParams(childParams);
						}else{
							int screenWidthDip = Base.getScreenWidth(this.mContext);
							if(screenWidthDip>=Base.getScreenOverWidth()){
								// The height is scaled to the zoomed width: a zoom width of 600
								// and a 1200×900 image give 600/1200*900 = 450.
								int bmpHeight = Math.round((float)Base.getImageZoomWidth(this.mContext, 0.6f) / width * height);
								childParams = new FrameLayout.LayoutParams(Base.getImageZoomWidth(this.mContext, 0.6f),bmpHeight);
								int left_margin = Math.round((float)(Base.getScreenWidthPx(this.mContext)-Base.getImageZoomWidth(this.mContext, 0.6f)) / 2);
								if(left_margin>0){
									childParams.leftMargin = left_margin;
									progressBarParams.leftMargin = left_margin/2;
								}
								
								gifImageView.setLayoutParams(childParams);
							}else{
								// On narrower screens the image fills the screen width: 1080 px
								// across and a 540×720 image give 1080/540*720 = 1440.
								int bmpHeight = Math.round((float)screenWidth / width * height);
								childParams = new FrameLayout.LayoutParams(screenWidth,bmpHeight);
								gifImageView.setLayoutParams(childParams);
							}
						}
						
						gifImageView.setOnClickListener(mClickListener);
						
						ProgressBar progressBar = new ProgressBar(this.mContext);
						progressBar.setLayoutParams(progressBarParams);
						
						// Items are registered in list order, so loader index i matches child i of
						// album_show_content, which getPos and the start scroll rely on.
						picShownInSeqUtil.addItemToLoad(progressBar, image_url, gifImageView);
						gifImageView.setUrl(image_url);
						
						LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						frameLayout.setLayoutParams(frameLayoutParams);
						
						frameLayout.addView(gifImageView);
						frameLayout.addView(progressBar);
						
						album_show_content.addView(frameLayout);
						
						// The black 20 px spacer becomes an extra last child; getPos only reads
						// the first totalItemCount children.
						if(i==jsonImageList.length()-1){
							TextView bottom = new TextView(this.mContext);
							bottom.setHeight(20);
							bottom.setBackgroundColor(Color.BLACK);
							album_show_content.addView(bottom);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Posting after 100 ms lets layout run first, so getTop returns the real offset of
				// the start image.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						album_scrollView.smoothScrollTo(0,album_show_content.getChildAt(initPos).getTop());
					}
				}, 100);
				
			}
			// On failure the toast shows the server's error params when the server sent them, and
			// the activity closes.
			if (!result) {
				Toast.makeText(this.mContext, "获取图片失败:" + mErrorMsg, Toast.LENGTH_SHORT).show();
				FansPieAlbumActivity.this.finish();
			}
		}
		
	}
	
	/**
	 * Written by onDestroy on the UI thread and read by the title thread.
	 */
	private boolean isStop = false;
	/**
	 * Created together with the activity; it runs only the delayed scroll to initPos.
	 */
	private Handler handler = new Handler();
	
}
