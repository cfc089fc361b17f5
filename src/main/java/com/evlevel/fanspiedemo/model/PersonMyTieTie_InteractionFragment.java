/*
 * Shows a user's interaction comics as a two-column waterfall, filled page by page from the
 * server. init finds the views, builds the empty columns and starts a DownLoadTMTask for page 0.
 * Each task fetches and parses one page in the background; its onPostExecute appends the items to
 * tmInfoArrayList and renders each one into the next column through addContentToItem. Reaching the
 * bottom of the scroll view requests the next page when the loaded count is a nonzero multiple of
 * 10. refreshInteraction and delInteractionTT change counts in the shared list and then rebuild
 * every column from it, and tapping a card opens the detail activity for that comic.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.UserTMInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.LazyScrollView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonMyTieTie_InteractionFragment extends Fragment {
	private Context mContext;
	private static final String ARG_CATEGORY_NUMBER = "category_number";
    /**
     * Static reference to the most recently created instance, set in onCreate, so other code can
     * call refreshInteraction or delInteractionTT on it; nothing here clears it.
     */
    public static PersonMyTieTie_InteractionFragment instance = null;

    /**
     * Category number from the arguments; startIntent forwards it to the detail activity, and
     * pageName holds it as a decimal string.
     */
    private int category;
    private String pageName;
    
    private View rootView;
    private FrameLayout person_interaction_fl;
    private RelativeLayout show_my_diy_loading_layout;
    private RelativeLayout show_my_diy_no_network;
    private RelativeLayout show_no_diy_layout;
    private ImageView show_no_diy_img;
    private LazyScrollView waterfall_scroll;
    private LinearLayout waterfall_container;
    private ArrayList<LinearLayout> waterfall_items;
    /**
     * Defaults to 0; setUserInfo must be called before the first task's background step runs,
     * because that step puts it in the request and startIntent passes it on.
     */
    private int mUser_ID = 0;
    private int column_count = 2;// 2列
    private int itemWidth;
	/**
	 * Index of the last page requested; onBottom raises it before a request, and onPostExecute
	 * rolls it back when that page comes back empty.
	 */
	private int current_page = 0;
	/**
	 * Column for the next appended card; it wraps to 0 at column_count and carries across pages,
	 * so cards alternate 0, 1, 0, 1 over the whole list.
	 */
	private int nextColumn = 0;
	/**
	 * Raw Y of the last ACTION_DOWN on any card; every card's touch listener shares this one
	 * field.
	 */
	private int currentY = 0;

    //异步任务
    private DownLoadTMTask downLoadTMTask;
    /**
     * Every item loaded so far, in server order; its size drives paging and the empty view, and it
     * is the source for full rebuilds.
     */
    private ArrayList<UserTMInfo> tmInfoArrayList;
    
	//默认图片
	private Drawable mDefaultDrawable;
    
    /**
     * The inflated view is kept in rootView and returned on later calls, so a recreated view keeps
     * the same columns and loaded cards.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, // Inflate the layout for this fragment
			Bundle savedInstanceState){
        if (rootView == null) {
			rootView = inflater.inflate(R.layout.person_tiaoman_fragment, null);
		}
		return rootView;
    }
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) { 
    	super.onActivityCreated(savedInstanceState);
    	// waterfall_items is only assigned in init, so init runs once per fragment instance even
    	// when the view is recreated.
    	if (waterfall_items == null) {
    		init();
    	}
    }  
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (getArguments() != null) {
        	initPageName(getArguments());
        }
    }
    
    /**
     * category and pageName are set by this factory right after the arguments are stored, and
     * read again from the arguments in onCreate.
     */
    public static PersonMyTieTie_InteractionFragment newInstance(int category_number){
		PersonMyTieTie_InteractionFragment fragment = new PersonMyTieTie_InteractionFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, category_number);
		fragment.setArguments(args);
		fragment.initPageName(args);
		return fragment;
	}
    
    private void initPageName(Bundle args){
    	this.category = args.getInt(ARG_CATEGORY_NUMBER);
    	this.pageName  = String.valueOf(category);
	}
    
    public void setUserInfo(int userId){
    	mUser_ID = userId;  	
    }
    
    private void init() {
    	// Order matters: mContext must be set before anything uses it, and itemWidth must be
    	// computed before initWaterfall sizes the columns.
    	mContext = getActivity();
    	
    	//默认图片
    	mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
    	
    	// Screen width split per column, minus 15 dp; e.g. with a 1080 px screen and dip2px
    	// returning 45, 1080 / 2 - 45 = 495 px.
    	itemWidth = Base.getScreenWidthPx(mContext) / column_count - Helper.dip2px(mContext, 15.0f);
		
    	person_interaction_fl = (FrameLayout) rootView.findViewById(R.id.person_tiaoman_fl);
    	show_my_diy_loading_layout = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_loading_layout);
    	show_my_diy_no_network = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_no_network);
    	show_no_diy_layout = (RelativeLayout) rootView.findViewById(R.id.show_no_diy_layout);
    	show_no_diy_img  = (ImageView) rootView.findViewById(R.id.show_no_diy_img);
		waterfall_scroll = (LazyScrollView) rootView.findViewById(R.id.waterfall_scroll);
		waterfall_scroll.getView();
		waterfall_container = (LinearLayout) rootView.findViewById(R.id.waterfall_container);
		waterfall_items = new ArrayList<LinearLayout>();// 存放列的数组
		tmInfoArrayList = new ArrayList<UserTMInfo>();
		
		initWaterfall();
		
		// Only page 0 is requested here. When offline, the no-network view is shown and nothing is
		// fetched, and onBottom will not fetch later either, because it needs at least 10 items.
		if(Helper.checkConnection(mContext)){
			show_my_diy_loading_layout.setVisibility(View.VISIBLE);
			show_my_diy_no_network.setVisibility(View.GONE);					
			addItemToContainer(current_page);
		}else{				
			show_my_diy_no_network.setVisibility(View.VISIBLE);
			show_no_diy_layout.setVisibility(View.GONE);
		}
		
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			@Override
			public void onTop() {				
				// On reaching the top, the view is moved to y = 1.
				waterfall_scroll.scrollTo(0, 1);
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				// Example: 20 loaded items request page current_page + 1, while 15 or 5 items mean
				// the last page was short and nothing more is requested.
				if(tmInfoArrayList.size() >= 10){
					// 只有上一页是满页(10条)时才加载下一页
					if (tmInfoArrayList.size() % 10 == 0) {
						show_my_diy_loading_layout.setVisibility(View.VISIBLE);
						addItemToContainer(++current_page);
	    			}
				}
			}	
		});
	}

    // 添加图片进入一个个的LinearLayout
	private void addItemToContainer(int page) {
		// Each call starts a new task; its result comes back in onPostExecute on the main thread.
		downLoadTMTask= new DownLoadTMTask(page);
		downLoadTMTask.execute();
	}
	
	/**
	 * Fetches one page; page_index is fixed when the task is built and is also used to roll back
	 * current_page.
	 */
	private class DownLoadTMTask extends AsyncTask<String, Integer, List<UserTMInfo>> {
		private int page_index;
		public DownLoadTMTask(int page){
			this.page_index = page;
		}
		@Override
		protected List<UserTMInfo> doInBackground(String... strings) {
			List<UserTMInfo> tmDataList = new LinkedList<UserTMInfo>();
			UserTMInfo userTMInfo = null;
			// An empty list, not null, comes back when offline, when the response is null, when
			// status is false or when the result array is empty.
			boolean checkConnection = Helper.checkConnection(mContext);
			try {				
				if(checkConnection){
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("user_id", mUser_ID);
					jsonHttpBody.put("page", page_index);
					// The stored login cookie, if there is one, is sent as a Cookie header.
					SharedPreferences prefs = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
			    	String cookie = prefs.getString("cookie", null);
			    	if(null != cookie){
			    		HttpUtil.setHttpHead("Cookie", cookie);
			    	}
					
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// GET request whose value query parameter is the URL-encoded JSON object
					// holding user_id and page.
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_user_center_interact_comic?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null) {					
						JSONObject jsonObject = new JSONObject(strResult);
						boolean status = jsonObject.getBoolean("status");
						if(status){
							JSONArray jsonArray= jsonObject.getJSONArray("result");
							if(jsonArray != null && jsonArray.length() != 0){
								for(int i = 0; i < jsonArray.length(); i++){
									userTMInfo = new UserTMInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);							
									// Null or missing fields fall back to an empty string or 0; a
									// value of the wrong type throws JSONException.
									userTMInfo.setTm_url(jsonArticle.isNull("cover") ? "" : jsonArticle.getString("cover"));
									userTMInfo.setTm_image_height(jsonArticle.isNull("cover_height") ? 0 : jsonArticle.getInt("cover_height"));
								    userTMInfo.setTm_number(jsonArticle.isNull("count") ? 0 : jsonArticle.getInt("count"));						
									userTMInfo.setTm_title(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
									userTMInfo.setTm_id(jsonArticle.isNull("comic_id") ? 0 : jsonArticle.getInt("comic_id"));
								    userTMInfo.setTm_description(jsonArticle.isNull("description") ? "" : jsonArticle.getString("description"));
									tmDataList.add(userTMInfo);
								}
							}
						}															
					} 
				}			
			} catch (JSONException e) {
				// A parse error stops parsing, but any items added before it are still returned.
				e.printStackTrace();
			}		
			return tmDataList;
		}
		
		@Override
		protected void onPostExecute(List<UserTMInfo> result) {
			show_my_diy_loading_layout.setVisibility(View.GONE);
			// An empty page with nothing loaded yet shows the empty view. An empty later page
			// undoes the increment from onBottom, so the same index is asked for again, and a
			// toast appears if the device is offline.
			if(result.size() == 0){
				if (tmInfoArrayList.size() == 0) {
					setNoDiyLayoutVisibility();
				} else{
					current_page = page_index - 1;
					boolean checkConnection = Helper.checkConnection(mContext);
					if(!checkConnection){
						Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				tmInfoArrayList.addAll(result);
				for (int i = 0; i < result.size(); i++) {
					// 第一次加载时只分配一次,之后只按照顺序添加
					nextColumn = nextColumn >= column_count ? (nextColumn = 0) : nextColumn;
					addContentToItem(result.get(i), nextColumn++);
				}
			}		
		}
	}

	/**
	 * Also called after deletions, where it shows the empty view once the last item is gone.
	 */
	private void setNoDiyLayoutVisibility() {
		if(tmInfoArrayList.size() == 0){
			show_no_diy_layout.setVisibility(View.VISIBLE);
		}else{
			show_no_diy_layout.setVisibility(View.GONE);
		}
	}

	// 添加内容进入item元素
	private void addContentToItem(final UserTMInfo userTMInfo, int columnIndex) {
		// 生成和设置item里面所有对象的值
		View contentView = (LayoutInflater.from(mContext)).inflate(
				R.layout.person_waterfall_item, null);
		// Builds one card from the inflated layout and appends its outer frame to the given
		// column; columnIndex must be below column_count.
		final FrameLayout item_fl = (FrameLayout) contentView.findViewById(R.id.water_fall_item_fl);
		final LinearLayout item = (LinearLayout) contentView.findViewById(R.id.waterfall_ll);
		ImageView imageItem = (ImageView) contentView.findViewById(R.id.waterfall_image);
		TextView titleItem = (TextView) contentView.findViewById(R.id.waterfall_title);
		TextView descriptionItem = (TextView) contentView.findViewById(R.id.waterfall_description);
		FrameLayout image_fl = (FrameLayout) contentView.findViewById(R.id.waterfall_image_fl);

		// Each card is itemWidth wide, with a 10 dp gap above it.
		FrameLayout.LayoutParams itemParam = new FrameLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParam.setMargins(0, Helper.dip2px(mContext, 10.0f), 0, 0);
		item.setLayoutParams(itemParam);
		
		FrameLayout.LayoutParams imageParams = null;
		// The cover is scaled from a 480-wide reference: with itemWidth 495 and cover_height 640,
		// 495 * 640 / 480 = 660 px. A height of 0 or less falls back to MATCH_PARENT.
		if(userTMInfo.getTm_image_height() > 0){
			int image_height = (itemWidth * userTMInfo.getTm_image_height())/480;
			imageParams = new FrameLayout.LayoutParams(itemWidth, image_height);
		}else{
			imageParams = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		
		// The URL is kept as the view's tag and is also passed to the listener, with
		// mDefaultDrawable given for both drawable arguments.
		imageItem.setTag(userTMInfo.getTm_url());
		ImageCacheManager.loadImage(userTMInfo.getTm_url(), 
				 ImageCacheManager.getImageListener(imageItem, mDefaultDrawable, mDefaultDrawable, userTMInfo.getTm_url()));
		imageItem.setLayoutParams(imageParams);
		
		// The comic name goes into the description view, and the title view is hidden.
		descriptionItem.setText(userTMInfo.getTm_title());
		titleItem.setVisibility(View.GONE);
	
		// When the count is positive, an overlay the size of the image holds a badge in its
		// top-right corner: 8 dp in, 25 dp tall, with a 15 dp icon and the count in white 13 sp
		// text.
		if(userTMInfo.getTm_number() > 0){
			RelativeLayout numberGroup_rl = new RelativeLayout(mContext);
			numberGroup_rl.setLayoutParams(imageParams);
			int fl_height = Helper.dip2px(mContext, 25.0f);
			RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, fl_height);
			numberParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			numberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			numberParams.topMargin = Helper.dip2px(mContext, 8.0f);
			numberParams.rightMargin = Helper.dip2px(mContext, 8.0f);
			LinearLayout number_ll = new LinearLayout(mContext);
			number_ll.setBackgroundResource(R.drawable.person_tm_number_bg);
			number_ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			number_ll.setLayoutParams(numberParams);
			
			int  icon_width = Helper.dip2px(mContext, 15.0f);
			LinearLayout.LayoutParams numberIconParams = new LinearLayout.LayoutParams(icon_width, icon_width);
			numberIconParams.leftMargin = Helper.dip2px(mContext, 4.0f);
			ImageView  number_icon =  new ImageView(mContext);
			number_icon.setLayoutParams(numberIconParams);
			number_icon.setImageResource(R.drawable.person_tm_number_icon);
			number_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			int number_height = Helper.dip2px(mContext, 15.0f);
			LinearLayout.LayoutParams numberTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, number_height);
			numberTxtParams.bottomMargin = Helper.dip2px(mContext, 2.0f);
			numberTxtParams.leftMargin  = Helper.dip2px(mContext, 2.0f);
			numberTxtParams.rightMargin  = Helper.dip2px(mContext, 4.0f);
			TextView number_txt= new TextView(mContext);
			// Both the count text and the card frame take the comic id as their view id.
			number_txt.setId(userTMInfo.getTm_id());
			number_txt.setLayoutParams(numberTxtParams);
			number_txt.setText(userTMInfo.getTm_number() + "");
			number_txt.setTextSize(13.0f);
			number_txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			number_txt.setTextColor(Color.WHITE);
			
			number_ll.addView(number_icon);
			number_ll.addView(number_txt);
			numberGroup_rl.addView(number_ll);
			image_fl.addView(numberGroup_rl);
		}
		
		item_fl.setId(userTMInfo.getTm_id());
		waterfall_items.get(columnIndex).addView(item_fl);

		// Opens the comic only for a tap: on release or cancel the finger must end within 5 pixels
		// of the raw Y where it went down.
		// Returning false lets the view handle the event too.
		item.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					currentY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					int y =  (int) event.getRawY();	
					int distance = y - currentY;					
						if (distance >= -5 && distance <= 5) {
							startIntent(userTMInfo.getTm_id());
						}
					break;
				case MotionEvent.ACTION_CANCEL:
					int y_cancel =  (int) event.getRawY();					
					int distance_cancel = y_cancel - currentY;
					if (distance_cancel >= -5 && distance_cancel <= 5) {
						startIntent(userTMInfo.getTm_id());
					}
					break;
				}	
				return false;
			}		
		});
		
		item.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
			}
		});
	}
	
	/**
	 * Opens FansPieInteractionShowActivity with comic_id, the fragment's category and the user id
	 * as extras.
	 */
	private void startIntent(int comicId) {
		Intent intent = new Intent(mContext, FansPieInteractionShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("comic_id", comicId);
		bundle.putInt("category", category);
		bundle.putInt("user_id", mUser_ID);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Creates column_count vertical columns, each itemWidth wide. The first has a 10 dp left
	 * margin and the rest 5 dp, each with 5 dp on the right and 10 dp below. Columns go into
	 * waterfall_items and the container in the same order, so index i matches the i-th child.
	 */
	private void initWaterfall() {
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				itemParam.setMargins(Helper.dip2px(mContext, 10.0f), 0, Helper.dip2px(mContext, 5.0f), Helper.dip2px(mContext, 10.0f));
			} else {
				itemParam.setMargins(Helper.dip2px(mContext, 5.0f), 0, Helper.dip2px(mContext, 5.0f), Helper.dip2px(mContext, 10.0f));
			}			
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
	}

	/**
	 * Adds 1 to the count of the first item with comic_id, then clears every column and re-adds
	 * all items with n starting at 0, so item i lands in column i % column_count. An id not in the
	 * list changes no count but still rebuilds; with no items loaded, nothing happens.
	 */
	public void refreshInteraction(int comic_id) {
		if(tmInfoArrayList == null|| tmInfoArrayList.size() == 0){
			return;
		}else{
			for(int i = 0; i < tmInfoArrayList.size(); i++){
				if(comic_id == tmInfoArrayList.get(i).getTm_id()){	
					tmInfoArrayList.get(i).setTm_number(tmInfoArrayList.get(i).getTm_number() + 1);				
					break;
				}							
			}	
			
			for (int i = waterfall_items.size() - 1; i >= 0; i--) {
				waterfall_items.get(i).removeAllViews();
			}
			int n = 0;
			for (int i = 0; i < tmInfoArrayList.size(); i++) {			
				// 第一次加载时只分配一次,之后只按照顺序添加
				n = n >= column_count ? (n = 0) : n;
				UserTMInfo info = tmInfoArrayList.get(i);
				addContentToItem(info, n++);
			}				
		}	
	}
	
	/**
	 * Finds the first item with comic_id. If its count is already 0 it is removed; otherwise the
	 * count drops by 1 and the item is removed when it reaches 0 (1 becomes 0 and is removed, 3
	 * becomes 2 and stays). The columns are then cleared and rebuilt with item i in column i %
	 * column_count, or the empty view is shown when no items remain. An unknown id changes no
	 * count but still rebuilds.
	 */
	public void delInteractionTT(int comic_id) {
		UserTMInfo delUserTMInfo = new UserTMInfo();
		if(tmInfoArrayList != null){
			for(int i = 0; i < tmInfoArrayList.size(); i++){
				if(comic_id == tmInfoArrayList.get(i).getTm_id()){	
					delUserTMInfo = tmInfoArrayList.get(i);
					if(delUserTMInfo.getTm_number() == 0){
						tmInfoArrayList.remove(i);							
						break;
					}else{
						delUserTMInfo.setTm_number(delUserTMInfo.getTm_number() - 1);	
						if(delUserTMInfo.getTm_number() == 0){
							tmInfoArrayList.remove(i);							
							break;
						}else{
							tmInfoArrayList.get(i).setTm_number(delUserTMInfo.getTm_number());
							break;
						}
					}				
				}							
			}	
		}
		
		if(delUserTMInfo != null && waterfall_items != null){
			for (int i = waterfall_items.size() - 1; i >= 0; i--) {
				waterfall_items.get(i).removeAllViews();
			}
			int n = 0;
			if(tmInfoArrayList.size() == 0){
				setNoDiyLayoutVisibility();
			}else{
				for (int i = 0; i < tmInfoArrayList.size(); i++) {			
					// 第一次加载时只分配一次,之后只按照顺序添加
					n = n >= column_count ? (n = 0) : n;
					UserTMInfo info = tmInfoArrayList.get(i);
					addContentToItem(info, n++);
				}
			}
		}
	}
}
