/*
 * Fetches one article's sticker list from the server on a background task, lays it out four to a
 * row, and turns a tap into a local sticker file and a launch of the photo list screen. init wires
 * the views, two SQLite helpers and the pull-to-refresh list, then starts the first refresh after
 * a short delay. The refresh runs GetExpTask, whose onPostExecute pads both sections and appends
 * them to ExpAdapter. ExpAdapter keeps one flat list and walks it with the shared expIndex cursor
 * while building each row. A tap passes through a login check, a database-and-file check and, if
 * needed, DownloadExpPicTask before the chosen sticker is stored on MyApplication and recorded in
 * history.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.expmall.task.DownloadExpPicTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelPhotoListActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stickers of one article, given by the "id" extra, in rows of four: the article's own
 * stickers first, then a recommended section. Tapping one makes sure a local copy exists and then
 * opens EvleVelPhotoListActivity.
 */
public class FansPieShowTTExpActivity extends Activity
{
	private Context mContext;
	private MyApplication myApp;
	/**
	 * Assigned in init to the instance being created, so it refers to the most recently created
	 * screen of this type.
	 */
	public static FansPieShowTTExpActivity instance;
	private PullToRefreshListView mListView;
	private ExpAdapter mExpAdapter;
	private GetExpTask mGetExpTask;
	private RelativeLayout show_tt_exp_back_btn;
	private RelativeLayout mNoNetwork_layout;
	private RelativeLayout mNoContent_layout;
	private RelativeLayout mLoading_layout;
	/**
	 * Placeholder and error image passed to ImageCacheManager while a thumbnail loads or if
	 * loading fails.
	 */
	private Drawable mDefaultDrawable;
	/**
	 * Tracks downloaded stickers in TBL_ExpPaster; the download callback writes at most one row
	 * per exp_id and user_id pair, and folder_path is where the local file lives.
	 */
	private DBHelper dbHelper;
	/**
	 * Holds the per-user recently used stickers in TBL_ExpHistory, maintained by addExpHistory.
	 */
	private DBHelper dbHistoryHelper;
	
	/**
	 * Screen width in pixels, the basis for the cell sizes computed in initExpParams.
	 */
	private int screenWidth;
	private SharedPreferences localLoginSP = null;
	/**
	 * Logged-in user id parsed from the stored uid string; 0 when no uid is saved.
	 */
	private int mUserId;
	/**
	 * Set while a tap is being handled so further taps are ignored until the check or download
	 * ends; each exit path in useSubExpData clears it.
	 */
	private boolean isClicked;
	/**
	 * Read in saveExpInfoAndStartIntent: history is written only when the tapped sticker's id
	 * differs from this value.
	 */
	private int lastExpId;
	/**
	 * Article id from the "id" extra; stays 0 when the activity starts without extras.
	 */
	private int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fans_pie_show_ttexp);
		
		init();
	}
	
	private void init(){
		mContext = this;
		instance = this;
		
		myApp = (MyApplication)getApplication();
		screenWidth = Base.getScreenWidthPx(mContext);
		
		mDefaultDrawable = Base.getDefaultImageDrawable();
		
		// A missing bundle or extra leaves mId at 0, which is still sent to the server as
		// article_id.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			mId = bundle.getInt("id", 0);
		}
		
		mNoNetwork_layout = (RelativeLayout)findViewById(R.id.common_no_network_layout);
		mNoContent_layout = (RelativeLayout)findViewById(R.id.common_no_content_layout);
		mLoading_layout = (RelativeLayout)findViewById(R.id.common_loading_layout);
		
		show_tt_exp_back_btn = (RelativeLayout)findViewById(R.id.show_tt_exp_back_btn);
		mListView = (PullToRefreshListView)findViewById(R.id.show_tt_exp_listview);
		mListView.getRefreshableView().setDividerHeight(0);
		// Only pull-down is enabled here; onPostExecute later disables pulling entirely.
		mListView.setMode(Mode.PULL_FROM_START);
		// The adapter must be built after screenWidth is read, because its constructor sizes the
		// cells from it; with a width of 0 the computed cell side would be negative.
		mExpAdapter = new ExpAdapter(mContext);
		mListView.setAdapter(mExpAdapter);
		
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// The uid is stored as a string, so it is parsed here; "0" is the fallback when it is
		// absent.
		mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		
		// Each helper gets the CREATE TABLE statement, the table name and a schema version; both
		// tables share the same column layout.
		dbHelper = new DBHelper(mContext,"DB_ExpPaster.db"," create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)", "TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
		dbHistoryHelper = new DBHelper(mContext,"DB_ExpHistory.db", " create table TBL_ExpHistory(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)", "TBL_ExpHistory", DataBaseInfo.DB_ExpHistory_Ver);

		// Pull-down always starts a fresh GetExpTask for the article, while pull-up goes through
		// addItemToContainer, which does not start a second task while one is running.
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
				mGetExpTask = new GetExpTask(mId);
				mGetExpTask.execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
				addItemToContainer(mContext, 0, PullToRefreshTypeInfo.PULL_UP);
			}
		});
		
		// With a connection the status overlays are hidden and, after 500 ms, the list is put into
		// the refreshing state programmatically, which calls onPullDownToRefresh and starts the
		// first load.
		if(Helper.checkConnection(mContext)){
			mNoContent_layout.setVisibility(View.GONE);
			mNoNetwork_layout.setVisibility(View.GONE);
			mLoading_layout.setVisibility(View.GONE);
			
			new Handler().postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	mListView.setRefreshing();
	            }
	        }, 500);
		}
		else{
			// Without a connection only the no-network layout is shown and nothing is fetched.
			mNoContent_layout.setVisibility(View.GONE);
			mLoading_layout.setVisibility(View.GONE);
			mNoNetwork_layout.setVisibility(View.VISIBLE);
		}
		
		initBtnClickListener();
	}
	
	private void initBtnClickListener()
    {
        show_tt_exp_back_btn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	if(mGetExpTask != null && mGetExpTask.getStatus() != Status.RUNNING){
            		mGetExpTask.cancel(true);
    			}
            	finish();
            }
        });
    }
	
	/**
	 * Starts a load only when no task exists or the previous one is no longer running; the page
	 * and type arguments do not affect the request.
	 */
	public void addItemToContainer(Context context, int page, int type) {
		if(mGetExpTask == null || mGetExpTask.getStatus() != Status.RUNNING){
			mGetExpTask = new GetExpTask(mId);
			mGetExpTask.execute();
		}
	}
	
	/**
	 * Downloads the article's stickers off the main thread and delivers them to the adapter in
	 * onPostExecute. The returned list decides between empty and non-empty, while expList and
	 * expTopList carry the two sections separately; they are filled in doInBackground and read
	 * only after it completes.
	 */
	private class GetExpTask extends AsyncTask<String, Integer, List<ExpSubData>>{
		
		/**
		 * Article id captured at construction; it shadows the activity's mId, so a task keeps the
		 * id it was created with.
		 */
		private int mId;
		
		private GetExpTask(int id){
			this.mId = id;
		}
		
		private List<ExpSubData> expList = new LinkedList<ExpSubData>();
		private List<ExpSubData> expTopList = new LinkedList<ExpSubData>();

		@Override
		protected List<ExpSubData> doInBackground(String... params) {
			// Collects items from both sections and is returned even when the request is skipped
			// or parsing fails, so onPostExecute always gets a list, empty when nothing was
			// parsed.
			List<ExpSubData> expSubList = new LinkedList<ExpSubData>();
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					// The body is a JSON object holding article_id, sent URL-encoded in the value
					// query parameter of a GET; for id 12 the parameter carries the encoded form
					// of {"article_id":12}.
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", mId);
					SharedPreferences localUserSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localUserSP.getString("cookie", null);
					// Attaches the session cookie saved at login when there is one; HttpUtil
					// headers are set through static calls before the request.
					if(cookie != null){
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_article_exp?value=" + Uri.encode(jsonHttpBody.toString()), null,"GET");

					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// The response must be an object with a boolean status; when status is
						// false or result is empty, nothing is added and the empty list leads to
						// the no-content view.
						boolean success_status = jsonObject.getBoolean("status");

						if (success_status) {
							JSONObject jsonResult = jsonObject.getJSONObject("result");
							if (jsonResult != null	&& jsonResult.length() != 0){
								// list holds the article's own stickers, all with order 0; null
								// numeric fields become 0 and null strings become empty.
								JSONArray useArray = jsonResult.getJSONArray("list");
								if(useArray.length() > 0) {
									for (int i = 0; i < useArray.length(); i++) {
										JSONObject expItem = useArray.getJSONObject(i);
										ExpSubData subData = new ExpSubData();
										subData.setOrder(0);
										subData.setKind_id(expItem.isNull("kind_id")?0:expItem.getInt("kind_id"));
										subData.setId(expItem.isNull("exp_id")?0:expItem.getInt("exp_id"));
										subData.setCat_id(expItem.isNull("exp_cat_id")?0:expItem.getInt("exp_cat_id"));
										subData.setPath(expItem.isNull("path")?"":expItem.getString("path"));
										subData.setPath_thumb(expItem.isNull("path_t")?"":expItem.getString("path_t"));
										expSubList.add(subData);
										expList.add(subData);
									}
								}
								// Read after list, so a missing recommend array throws and is
								// caught below, keeping the list items already collected.
								JSONArray recommendArray = jsonResult.getJSONArray("recommend");
								for (int i = 0; i < recommendArray.length(); i++) {
									JSONObject expItem = recommendArray.getJSONObject(i);
									ExpSubData subData = new ExpSubData();
									// the first recommended item carries the section title
									if(i == 0){
										subData.setOrder(1);
									}
									subData.setKind_id(expItem.isNull("kind_id")?0:expItem.getInt("kind_id"));
									subData.setId(expItem.isNull("exp_id")?0:expItem.getInt("exp_id"));
									subData.setCat_id(expItem.isNull("exp_cat_id")?0:expItem.getInt("exp_cat_id"));
									subData.setPath(expItem.isNull("path")?"":expItem.getString("path"));
									subData.setPath_thumb(expItem.isNull("path_t")?"":expItem.getString("path_t"));
									expSubList.add(subData);
									expTopList.add(subData);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Any parse failure ends parsing early; items added before it are still returned.
				e.printStackTrace();
			}
			return expSubList;
		}
		
		@Override
		protected void onPostExecute(List<ExpSubData> expSubDatas)
		{
			// Runs on the main thread: ends the refresh animation and hides the loading and
			// no-network overlays before choosing what to show.
			mListView.onRefreshComplete();
			mLoading_layout.setVisibility(View.GONE);
			mNoNetwork_layout.setVisibility(View.GONE);
			// Pulling is disabled in both branches, so later pulls cannot start another load; this
			// matters because the adapter only appends, and a second load would add the same items
			// again.
			if(expSubDatas.size() == 0){
				mListView.setMode(Mode.DISABLED);
				mNoContent_layout.setVisibility(View.VISIBLE);
	        }else{
	        	mListView.setMode(Mode.DISABLED);
				// Own stickers go first, then recommended ones; both lists are padded in place to
				// a multiple of four, so the recommended title always lands at the start of a row.
				mExpAdapter.addItemFirst(expList);
				mExpAdapter.addItemLast(expTopList);
				mExpAdapter.notifyDataSetChanged();
	        }
		}
	}
	
	/**
	 * Presents the flat sticker list as rows of four cells. getView maps row position p to list
	 * indexes 4p through 4p+3 through the expIndex cursor, and entries with id 0 are padding that
	 * leave a cell hidden.
	 */
	private class ExpAdapter extends BaseAdapter{
		
		/**
		 * Flat list of stickers and padding; addItemFirst and addItemLast keep its size a multiple
		 * of four.
		 */
		private List<ExpSubData> mInfo = new LinkedList<ExpSubData>();

		private LinearLayout.LayoutParams frameParams;
		private FrameLayout.LayoutParams imgParams;

		/**
		 * Side of the image inside a cell, 90% of the cell side.
		 */
		private int imgWidth;
		private int imgMargin;

		/**
		 * Cell side in pixels, computed once in initExpParams.
		 */
		private double mDiameter;
		private int mRadius;
		/**
		 * Offset of the next item within the current row. showExpInfo advances it for slots 0 to 2
		 * and resets it at slot 3, and getView resets it on padding or at the list end, so it is
		 * back to 0 once each row is finished.
		 */
		private int expIndex;
		
		public ExpAdapter(Context context)
		{
			expIndex = 0;
			initExpParams();
		}

		// one row holds four items
		@Override
		public int getCount()
		{
			int itemCount;
			
			// Rounds up: the fractional quotient minus the integer quotient is positive only when
			// the size is not a multiple of four. With 10 items, 2.5 - 2 = 0.5 gives 3 rows; with
			// 8 items, 2.0 - 2 = 0 gives 2 rows; an empty list gives 0.
			if(mInfo.size() / 4.00 - mInfo.size() / 4 > 0.00)
				itemCount = mInfo.size() / 4 + 1;
			else
				itemCount = mInfo.size() / 4;
			
			return itemCount;
		}

		@Override
		public Object getItem(int position)
		{
			return mInfo.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return mInfo.get(position).getId();
		}
		
		// pads the list with empty items (id 0) up to a multiple of four
		public void addItemFirst(List<ExpSubData> data) {
			int count;
			
			// Same round-up as getCount; for example 6 items give count 2, so 8 - 6 = 2 padding
			// entries are added.
			if(data.size() / 4.00 - data.size() / 4 > 0.00)
				count = data.size() / 4 + 1;
			else
				count = data.size() / 4;
			
			// The padding is appended to the caller's list itself, so the passed list grows as
			// well.
			if(count * 4 > data.size()){
				int fillCount = count * 4 - data.size();
				for(int i = 0; i < fillCount; i++){
					ExpSubData esd = new ExpSubData();
					esd.setId(0);
					data.add(esd);
				}
			}
			for(ExpSubData exp : data){
				mInfo.add(exp);
			}
		}
		
		/**
		 * Same padding as addItemFirst, applied to the recommended section; an empty list gets
		 * count 0 and adds nothing.
		 */
		public void addItemLast(List<ExpSubData> data) {
			int count;
			
			if(data.size() / 4.00 - data.size() / 4 > 0.00)
				count = data.size() / 4 + 1;
			else
				count = data.size() / 4;
			
			if(count * 4 > data.size()){
				int fillCount = count * 4 - data.size();
				for(int i = 0; i < fillCount; i++){
					ExpSubData esd = new ExpSubData();
					esd.setId(0);
					data.add(esd);
				}
			}
			mInfo.addAll(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a row and caches its views in an ExpHolder only when there is no recycled
			// view to reuse.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_tt_exp_item, parent, false);
				
				ExpHolder expHolder = new ExpHolder();
				expHolder.show_exp_layout = (LinearLayout) convertView.findViewById(R.id.show_tt_exp_item_layout);
				expHolder.show_exp_title_layout = (RelativeLayout) convertView.findViewById(R.id.show_tt_exp_item_title_layout);
				expHolder.show_exp_title = (TextView) convertView.findViewById(R.id.show_tt_exp_item_title);
				expHolder.show_exp_frame_a = (FrameLayout) convertView.findViewById(R.id.show_tt_exp_frame_a);
				expHolder.show_exp_a = (ImageView) convertView.findViewById(R.id.show_tt_exp_a);
				expHolder.show_exp_frame_b = (FrameLayout) convertView.findViewById(R.id.show_tt_exp_frame_b);
				expHolder.show_exp_b = (ImageView) convertView.findViewById(R.id.show_tt_exp_b);
				expHolder.show_exp_frame_c = (FrameLayout) convertView.findViewById(R.id.show_tt_exp_frame_c);
				expHolder.show_exp_c = (ImageView) convertView.findViewById(R.id.show_tt_exp_c);
				expHolder.show_exp_frame_d = (FrameLayout) convertView.findViewById(R.id.show_tt_exp_frame_d);
				expHolder.show_exp_d = (ImageView) convertView.findViewById(R.id.show_tt_exp_d);

				convertView.setTag(expHolder);
			}
			final ExpHolder mExpHolder = (ExpHolder) convertView.getTag();
			// An empty listener makes the row layout consume taps, so only the four cell frames
			// react.
			mExpHolder.show_exp_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// Every cell starts hidden and is resized, because a recycled row may still show cells
			// from its previous position; showExpInfo reveals only the cells it fills.
			mExpHolder.show_exp_frame_a.setVisibility(View.INVISIBLE);
			mExpHolder.show_exp_frame_a.setLayoutParams(frameParams);
			mExpHolder.show_exp_a.setLayoutParams(imgParams);
			
			mExpHolder.show_exp_frame_b.setVisibility(View.INVISIBLE);
			mExpHolder.show_exp_frame_b.setLayoutParams(frameParams);
			mExpHolder.show_exp_b.setLayoutParams(imgParams);
			
			mExpHolder.show_exp_frame_c.setVisibility(View.INVISIBLE);
			mExpHolder.show_exp_frame_c.setLayoutParams(frameParams);
			mExpHolder.show_exp_c.setLayoutParams(imgParams);
			
			mExpHolder.show_exp_frame_d.setVisibility(View.INVISIBLE);
			mExpHolder.show_exp_frame_d.setLayoutParams(frameParams);
			mExpHolder.show_exp_d.setLayoutParams(imgParams);
			
			// The row's first entry, at index 4p when expIndex is 0, decides whether the
			// recommended title appears above the row; for row 2 that is index 8.
			if(mInfo.size() > position * 4 + expIndex){ 
				ExpSubData expData = mInfo.get(position * 4 + expIndex);
				if(expData.getOrder() == 1){
					mExpHolder.show_exp_title_layout.setVisibility(View.VISIBLE);
					mExpHolder.show_exp_title.setText("推荐贴纸");
				}else{
					mExpHolder.show_exp_title_layout.setVisibility(View.GONE);
				}
				// Fills slots left to right; each showExpInfo call moves expIndex so the next read
				// uses the next index. A padding entry (id 0) or the end of the list stops the row
				// early and resets the cursor for the next row.
				for(int i = 0; i < 4; i++){
					if(mInfo.size() > position * 4 + expIndex) {
						ExpSubData exp = mInfo.get(position * 4 + expIndex);
						if(exp.getId() != 0){
							showExpInfo(i, mExpHolder, exp);
						}else{
							expIndex = 0;
							break;
						}
					}else{
						expIndex = 0;
						break;
					}
				}
			}else{
				// A position past the list leaves all cells hidden and only resets the cursor.
				expIndex = 0;
			}
			return convertView;
		}
		
		private void initExpParams()
		{
			// Ten density-independent pixels converted by Helper.dip2px, used as the gap around
			// cells.
			imgMargin = Helper.dip2px(mContext, 10);
			
			// get the perfect radius and img size.
			mDiameter = (screenWidth - (imgMargin * 5)) / 4;
			// Five gaps are subtracted: one at each screen edge and three between the four cells.
			// The division is integer, so with screenWidth 1080 and imgMargin 30 the cell side is
			// (1080 - 150) / 4 = 232 and imgWidth is round(232 * 0.9) = 209.
			mRadius = (int) Math.round(mDiameter / 2.0);

			imgWidth = (int) Math.round(mDiameter * 0.9f);
			
			// about the layout parameters.
			frameParams = new LinearLayout.LayoutParams((int) mDiameter, (int) mDiameter);

			// Images are centered in their frame, leaving about 5% of the cell side on each side.
			imgParams = new FrameLayout.LayoutParams(imgWidth, imgWidth);
			imgParams.gravity = Gravity.CENTER;
		}
		
		/**
		 * Renders one sticker into the cell given by index 0 to 3 (frames a to d) and moves the
		 * row cursor. A sticker marked local is decoded from pic_path at a requested size of 500
		 * by 500. If that returns null, or the sticker is not local, its thumbnail URL is loaded
		 * through ImageCacheManager, and the view is tagged with that URL. Without a non-empty
		 * thumbnail path, the image view keeps whatever it showed before.
		 */
		private void showExpInfo(int index, ExpHolder expHolder, final ExpSubData expData){
			String path = expData.getPath_thumb();
			switch (index) {
			case 0:
				// Slots 0 to 2 advance the cursor so getView reads the next index.
				expIndex++;
				expHolder.show_exp_frame_a.setVisibility(View.VISIBLE);
				if(expData.getIsLocal()){
					Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expData.getPic_path(), 500, 500);
					if(bm != null){
						expHolder.show_exp_a.setImageBitmap(bm);
					}else{
						if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
							expHolder.show_exp_a.setTag(path);
							ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_a,
									mDefaultDrawable,mDefaultDrawable, path));
							ImageCacheManager.getImageListener(expHolder.show_exp_a,
									mDefaultDrawable,mDefaultDrawable, path);
						}
					}
				}else{
					if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
						expHolder.show_exp_a.setTag(path);
						ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_a,
								mDefaultDrawable,mDefaultDrawable, path));
						ImageCacheManager.getImageListener(expHolder.show_exp_a,
								mDefaultDrawable,mDefaultDrawable, path);
					}
				}
				
				// Each cell's listener captures its own sticker, so a tap acts on the item drawn
				// in that cell; rebinding a recycled row replaces the listener.
				expHolder.show_exp_frame_a.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						useSubExpData(expData);
					}
				});
				break;
			case 1:
				expIndex++;
				expHolder.show_exp_frame_b.setVisibility(View.VISIBLE);
				if(expData.getIsLocal()){
					Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expData.getPic_path(), 500, 500);
					if(bm != null){
						expHolder.show_exp_b.setImageBitmap(bm);
					}else{
						if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
							expHolder.show_exp_b.setTag(path);
							ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_b,
									mDefaultDrawable,mDefaultDrawable, path));
							ImageCacheManager.getImageListener(expHolder.show_exp_b,
									mDefaultDrawable,mDefaultDrawable, path);
						}
					}
				}else{
					if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
						expHolder.show_exp_b.setTag(path);
						ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_b,
								mDefaultDrawable,mDefaultDrawable, path));
						ImageCacheManager.getImageListener(expHolder.show_exp_b,
								mDefaultDrawable,mDefaultDrawable, path);
					}
				}
				expHolder.show_exp_frame_b.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						useSubExpData(expData);
					}
				});
				break;
			case 2:
				expIndex++;
				expHolder.show_exp_frame_c.setVisibility(View.VISIBLE);
				if(expData.getIsLocal()){
					Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expData.getPic_path(), 500, 500);
					if(bm != null){
						expHolder.show_exp_c.setImageBitmap(bm);
					}else{
						if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
							expHolder.show_exp_c.setTag(path);
							ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_c,
									mDefaultDrawable,mDefaultDrawable, path));
							ImageCacheManager.getImageListener(expHolder.show_exp_c,
									mDefaultDrawable,mDefaultDrawable, path);
						}
					}
				}else{
					if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
						expHolder.show_exp_c.setTag(path);
						ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_c,
								mDefaultDrawable,mDefaultDrawable, path));
						ImageCacheManager.getImageListener(expHolder.show_exp_c,
								mDefaultDrawable,mDefaultDrawable, path);
					}
				}
				expHolder.show_exp_frame_c.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						useSubExpData(expData);
					}
				});
				break;
			case 3:
				// The last slot completes the row, so the cursor returns to 0 for the next row.
				expIndex = 0;
				expHolder.show_exp_frame_d.setVisibility(View.VISIBLE);
				if(expData.getIsLocal()){
					Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(expData.getPic_path(), 500, 500);
					if(bm != null){
						expHolder.show_exp_d.setImageBitmap(bm);
					}else{
						if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
							expHolder.show_exp_d.setTag(path);
							ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_d,
									mDefaultDrawable,mDefaultDrawable, path));
							ImageCacheManager.getImageListener(expHolder.show_exp_d,
									mDefaultDrawable,mDefaultDrawable, path);
						}
					}
				}else{
					if(expData.getPath_thumb() != null && expData.getPath_thumb().length() > 0){
						expHolder.show_exp_d.setTag(path);
						ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(expHolder.show_exp_d,
								mDefaultDrawable,mDefaultDrawable, path));
						ImageCacheManager.getImageListener(expHolder.show_exp_d,
								mDefaultDrawable,mDefaultDrawable, path);
					}
				}
				expHolder.show_exp_frame_d.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						useSubExpData(expData);
					}
				});
				break;
				
			default:
				break;
			}
		}
		
		/**
		 * Handles a tap on a cell. Visitors and logged-out users are sent to the login screen.
		 * Otherwise isClicked blocks repeated taps while checkExpCatExist decides whether a usable
		 * local copy exists. If it does, the next screen opens at once; if not, DownloadExpPicTask
		 * fetches the image from path, and its callback records the file before opening.
		 */
		private void useSubExpData(final ExpSubData expInfo){
			if(!checkLogin()){
				Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext,FansPieLoginActivity.class);
				startActivity(intent);
			}else{
				if(!isClicked){
					isClicked = true;
					checkExpCatExist(expInfo);
					// getExist was just set by checkExpCatExist from the database row and the file
					// on disk.
					if(expInfo.getExist()){
						saveExpInfoAndStartIntent(expInfo);
						isClicked = false;
					}else{
						DownloadExpPicTask downloadExpTask = new DownloadExpPicTask(mContext, expInfo.getCat_id(), expInfo.getId(), expInfo.getPath());
						downloadExpTask.setOnResponseListener(new DownloadExpPicTask.OnResponseListener() {

							@Override
							public void onUpdateProgress(Integer value) {
							}

							@Override
							public void OnResponse(Boolean result, String filePath,String fileName) {
								// On success the downloaded file's path becomes pic_path, which
								// both the database row and the next screen use.
								if (result) {

									expInfo.setPic_path(filePath);

									// Looks up this user's row for the sticker. An existing row is
									// rewritten only when its stored big_path differs from the
									// current path, and the old folder is deleted first; a
									// matching row is left as is; no row means a new one is
									// inserted.
									Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(mUserId)}, null, null, null);
									if(cursor.moveToFirst()){
										
										String folder_path= cursor.getString(cursor.getColumnIndex("folder_path"));
										int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
										String exp_big_path = cursor.getString(cursor.getColumnIndex("big_path"));
										
										// replace the stored files when the sticker has changed
										if(expInfo.getId() == exp_id && !expInfo.getPath().equals(exp_big_path)){
										
											FileUtil.deleteFile(folder_path);		
											
											ContentValues cv = new ContentValues();
											cv.put("name", expInfo.getName());
											cv.put("path", expInfo.getPath());
											cv.put("thumb_path", expInfo.getPath_thumb());
											cv.put("big_path", expInfo.getPath());
											cv.put("folder_path", expInfo.getPic_path());
											
											dbHelper.update("TBL_ExpPaster", cv, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(mUserId)});
										}
								    }else{
								    	
										ContentValues cv = new ContentValues();
										cv.put("user_id", mUserId);
										cv.put("exp_id", expInfo.getId());
										cv.put("exp_cat_id", expInfo.getCat_id());
										cv.put("name", expInfo.getName());
										cv.put("path", expInfo.getPath());
										cv.put("thumb_path", expInfo.getPath_thumb());
										cv.put("big_path", expInfo.getPath());
										cv.put("folder_path", expInfo.getPic_path());

										dbHelper.insert("TBL_ExpPaster", cv);
										
								    }
									cursor.close();
									expInfo.setExist(true);
									saveExpInfoAndStartIntent(expInfo);
									isClicked = false;
								}else{
									// A failed download or an error only releases the tap guard;
									// nothing is stored and no screen opens.
									isClicked = false;
								}
							}

							@Override
							public void OnError(String errorMsg) {
								isClicked = false;
							}
						});
						downloadExpTask.taskExecute();
					}
				}
			}
		}
		
		/**
		 * Marks the sticker as existing only when a TBL_ExpPaster row with its exp_id is found,
		 * that row's thumb_path equals the sticker's current thumbnail URL, and the file at
		 * folder_path is present; pic_path then points at that file. Any other case sets exist to
		 * false, which makes useSubExpData download again. The lookup matches exp_id alone, across
		 * users.
		 */
		private void checkExpCatExist(ExpSubData expInfo){

			Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ?", new String[]{String.valueOf(expInfo.getId())} ,null ,null ,null);

			if(cursor.moveToFirst()){

				expInfo.setExist(true);
				

				int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
				String exp_thumb_url = cursor.getString(cursor.getColumnIndex("thumb_path"));
				cursor.getString(cursor.getColumnIndex("path"));
				String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));

				// A changed thumbnail URL means the stored copy is treated as outdated.
				if(expInfo.getId() == exp_id && expInfo.getPath_thumb().equals(exp_thumb_url)){

					if(FileUtil.checkFileExist(folder_path)){
						expInfo.setExist(true);
						expInfo.setPic_path(folder_path);
					}else{
						expInfo.setExist(false);
					}
				}else{
					expInfo.setExist(false);
				}

			}else{
				expInfo.setExist(false);							
			}
			
			cursor.close();
			dbHelper.close();

		}
		
		/**
		 * Hands a reduced copy (id, category, local file path and kind) to the next screen through
		 * MyApplication instead of the intent, then starts EvleVelPhotoListActivity. History is
		 * written after the launch.
		 */
		private void saveExpInfoAndStartIntent(ExpSubData expInfoSub){
			
			ExpSubData myExpInfo = new ExpSubData();
			myExpInfo.setId(expInfoSub.getId());
			myExpInfo.setCat_id(expInfoSub.getCat_id());
			myExpInfo.setPic_path(expInfoSub.getPic_path());
			myExpInfo.setKind_id(expInfoSub.getKind_id());
			
			myApp.setExpSubData(myExpInfo);
			Intent intent = new Intent(mContext,EvleVelPhotoListActivity.class);
			startActivity(intent); 
			
			if(lastExpId != expInfoSub.getId())
			{
				addExpHistory(expInfoSub);
			}
		}
		
		/**
		 * Makes the sticker this user's newest history entry: any existing row for the same exp_id
		 * and user_id is deleted before a fresh row is inserted, so each sticker appears once per
		 * user and its latest use gets a new autoincrement _id.
		 */
		private void addExpHistory(ExpSubData expInfo){
			
			SharedPreferences sp = getSharedPreferences("login_info", Context.MODE_PRIVATE);
			// The user id is re-read from preferences here instead of using mUserId; both come
			// from the same uid key.
			int user_id = Integer.parseInt(sp.getString("uid","0"));
			
			Cursor cursor = dbHistoryHelper.query("TBL_ExpHistory", null, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(user_id)}, null, null, null);
			
			if(cursor.moveToFirst()){
				dbHistoryHelper.delete("TBL_ExpHistory", "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()),String.valueOf(user_id)});
			} 
			
			ContentValues cv = new ContentValues();
			cv.put("user_id", user_id);
			cv.put("exp_id", expInfo.getId());
			cv.put("exp_cat_id", expInfo.getCat_id());
			cv.put("name", expInfo.getName());
			cv.put("path", expInfo.getPath());
			// The history row takes its thumbnail and big image from getPath_thumb_url and
			// getPath_big, not from the path fields used for TBL_ExpPaster.
			cv.put("thumb_path", expInfo.getPath_thumb_url());
			cv.put("big_path", expInfo.getPath_big());
			cv.put("folder_path", expInfo.getPic_path());
			
			dbHistoryHelper.insert("TBL_ExpHistory", cv);
			
			cursor.close();
			dbHistoryHelper.close();
		}
		
		/**
		 * Views of one row, cached as the row's tag: frames and images a to d are slots 0 to 3,
		 * plus the row layout and the recommended title bar.
		 */
		private class ExpHolder
		{
			
			public FrameLayout show_exp_frame_a;
			public FrameLayout show_exp_frame_b;
			public FrameLayout show_exp_frame_c;
			public FrameLayout show_exp_frame_d;
			public ImageView show_exp_a;
			public ImageView show_exp_b;
			public ImageView show_exp_c;
			public ImageView show_exp_d;
			public LinearLayout show_exp_layout;
			public RelativeLayout show_exp_title_layout;
			public TextView show_exp_title;
		}
		
	}
	
    /**
     * True only when the application reports a login that is not a visitor session, so visitors
     * are treated as logged out.
     */
    private boolean checkLogin(){
		boolean isLogin = false;
		
		if(myApp.isLogin()){
			if(!myApp.isVisitor()){
				isLogin = true;
			}
		}
		return isLogin;
	}

}
