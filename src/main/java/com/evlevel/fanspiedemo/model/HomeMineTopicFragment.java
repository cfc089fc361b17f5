/*
 * Shows a pull-to-refresh list of the user's favorited articles, fetched page by page from the
 * server for one category. `newInstance` and `onCreate` put the category number in `category` and
 * `pageName`. `onActivityCreated` runs `init`, which wires the list view, adapter and refresh
 * listener and marks the data as changed so that `onResume` starts the first load. A pull-down
 * resets `mPage` to 0 and prepends a page; a pull-up increments `mPage` and appends one.
 * `ListArticleTask` sends the request and parses the reply off the UI thread, then sorts the
 * outcome in `onPostExecute`. `autoRefreshHandler` toggles the list's auto-refresh around each
 * task.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListTopicAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.BannerViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMineTopicFragment extends Fragment {
	/**
	 * Appended to `Base.getRootUrl()` in `doInBackground`; the request body goes in the
	 * URL-encoded `value` query parameter of a GET.
	 */
	private static final String LIST_MY_TOPIC_FAV_URL="/app/list_my_fav_article";//收藏
	private MyApplication myApplication;
	/**
	 * Page index shared by the refresh listener and `onPostExecute`. A pull-up increments it
	 * before the request, and a pull-up that fails or returns nothing decrements it again, so the
	 * next pull-up asks for the same page. Example: page 2 loaded, pull-up asks for 3, the reply
	 * is empty, and `mPage` goes back to 2.
	 */
	private int mPage = 0;
	private DBHelper dbHelper;
	private List<String> feature_imageUrls;
	private List<Integer> article_ids;
	private List<Integer> article_order;
	private List<String> article_titles;
	private List<Integer> article_type;
	
	// ListTopicAdapter 与 PullToRefreshListView 的成员变量
	public ListTopicAdapter mAdapter;
	private PullToRefreshListView mListView;
	private PullToRefreshTypeInfo mType;
	
	private ImageView loading_img;
	private TextView noNetworkLayout;
	private RelativeLayout bottom_btn_bar;
	private RelativeLayout my_collection_no_content_layout;
	private TextView my_collection_no_content_text;
	// 异步任务变量
	private ListArticleTask listArticleTask;
	
	// context 变量参数
	private Context mContext;
	/**
	 * Kept across `onCreateView` calls so the layout is inflated once and the same view tree is
	 * returned afterwards.
	 */
	private View rootView;
	
	private Drawable mDefaultDrawable;
	
	private TextView btn_bar_select_label;
	
	private LayoutInflater inflater;
	
	private BannerViewPager bannerViewPager;
	private RelativeLayout banner_content;
	private TextView tv_title_banner;
	private LinearLayout ll_point_group;
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	private int category;//主tag id(our category)
	private String pageName;
	
	/**
	 * Sets the arguments and also calls `initPageName` at once, so `category` and `pageName` are
	 * valid before `onCreate`. When the framework recreates the fragment, `onCreate` reads them
	 * back from the saved arguments.
	 */
	public static HomeMineTopicFragment newInstance(int categoryNumber) {
		HomeMineTopicFragment f = new HomeMineTopicFragment();
		// Supply the category number as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		f.setArguments(args);
		// 成员变量初始化
		f.initPageName(args);
		return f;
	}
	
	private void initPageName(Bundle args) {
		// 初始化category
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}
	
	/**
	 * Static reference that each `onCreate` overwrites with the newest fragment.
	 */
	public static  HomeMineTopicFragment instance = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			initPageName(getArguments());
		}
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			this.rootView = inflater.inflate(R.layout.home_mine_fragment, null);
		}
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// `init` needs `getActivity()` and the `rootView` from `onCreateView`, and both are
		// available by this callback.
		init();
	}

	/**
	 * 初始化设置
	 */
	private void init() {
		mContext = getActivity();
		myApplication = (MyApplication) getActivity().getApplication();
		//重新授权后重启app
	    CheckApplication checkApplication = new CheckApplication(mContext);
	    checkApplication.restartApp(myApplication.isNormal()); 
		
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		// Sec.1 父变量的设置
		mType = new PullToRefreshTypeInfo();
		
		// 1.0设置主tag
		ArrayList<CategoryDataInfo> list_main_category = myApplication.getListCategoryData();
        // The result is not kept, and `data_deal` works on a copy, so the application's category
        // list stays as it is.
        data_deal(list_main_category, 1);
		// Sec.2 初始化mListView,setAdapter,
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.nc_pull_to_refresh_list);
		mListView.getRefreshableView().setDividerHeight(1);
		mAdapter = new ListTopicAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// Created but not executed, so `AddItemToContainer` can call `getStatus()` without a null
		// check. A task that has never run reports PENDING, so the first refresh goes ahead.
		listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_UP, mPage, category);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 0;
				AddItemToContainer(mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN, category);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pre-increment, so the request asks for the page after the last one loaded.
				AddItemToContainer(mContext, ++mPage, PullToRefreshTypeInfo.PULL_UP, category);
			}
		});
		
		// 初始化无网络状态背景
		noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
		loading_img = (ImageView) rootView.findViewById(R.id.loading_img);
		
		bottom_btn_bar = (RelativeLayout) rootView.findViewById(R.id.bottom_btn_bar);
		RelativeLayout btn_bar_delete_btn = (RelativeLayout) rootView.findViewById(R.id.btn_bar_delete_btn);
		
		RelativeLayout btn_bar_select_btn = (RelativeLayout) rootView.findViewById(R.id.btn_bar_select_btn);
		btn_bar_select_label = (TextView) rootView.findViewById(R.id.btn_bar_select_label);
		
		my_collection_no_content_layout = (RelativeLayout) rootView.findViewById(R.id.my_collection_no_content_layout);
		
		my_collection_no_content_text = (TextView) rootView.findViewById(R.id.my_collection_no_content_text);
		
		my_collection_no_content_text.setText(R.string.my_collection_no_content);
		bottom_btn_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//设置点击事件，目前没有具体用法
			}
		});
		btn_bar_select_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//设置点击事件，目前没有具体用法
					}
				});
		btn_bar_delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSerialsFaved();
			}
		});
		
		// `onResume` runs after `onActivityCreated`, sees this flag and schedules
		// `setListRefresh`, which triggers the first load.
		setDataChanged(true);
	}
	
	private void cancelSerialsFaved() {
	}
	
	
	/**
	 * Filters a shallow clone, so the caller's list is not changed. After `remove(i)` the next
	 * element shifts into slot `i`, and `i--` makes the loop check that slot again. Example with
	 * ui values [1,2,2,1]: the entry at index 1 is removed twice in a row, leaving [1,1].
	 */
	public void data_deal(ArrayList<CategoryDataInfo> listData,int ui){
		ArrayList<CategoryDataInfo> list = (ArrayList<CategoryDataInfo>) listData.clone();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUi() != ui) {//ui=1
				list.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * 点击大分类下执行操作
	 * 
	 * @param categoryId
	 */
	public void chooseTopTag(int categoryId) {
		setDataChanged(false);
		this.category = categoryId;//tag_id
		// 清空原有数据
		// 停止该tag可能存在的ListArticleTask活动
		if (mListView != null && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
			if ((listArticleTask != null) && (listArticleTask.getStatus() == AsyncTask.Status.RUNNING)) {
				listArticleTask.cancel(true);
			}
		}
		// 清空原有适配器上数据
		mAdapter.addItemFirst(new ArrayList<ArticleListInfo>());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * When connected, the list is shown and, after 500 ms, `setRefreshing` starts a programmatic
	 * refresh. In the PULL_FROM_START mode set by `setListRefresh`, that refresh reaches
	 * `onPullDownToRefresh` and so loads page 0. With no connection, only the no-network text is
	 * shown.
	 */
	public void showNetworkLayout() {
		if (Helper.checkConnection(mContext)) {
			noNetworkLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setRefreshing();                                           
				}
			}, 500);
		} else {
			mListView.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Returns 0 before `init` has created the adapter.
	 */
	public int getAdapterCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}
	
	/**
	 * Starts a task only when none is RUNNING; a request made while one runs is dropped. Needs
	 * `listArticleTask` to be non-null, which `init` ensures.
	 */
	public void AddItemToContainer(Context context, int pageIndex, int type, int category) {
		if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
			listArticleTask = new ListArticleTask(context, type, pageIndex, category);
			listArticleTask.execute();
		}
	}

	/**
	 * Acts only when the adapter is empty; `chooseTopTag` then resets the list but does not fetch.
	 */
	public void loadData() {
		if (mAdapter != null && mAdapter.getCount() == 0) {
			chooseTopTag(category);
		}
	}

	/**
	 * Same condition and effect as `loadData`.
	 */
	public void loadSpecialData() {
		if (mAdapter != null && mAdapter.getCount() == 0) {
			chooseTopTag(category);
		}
	}

	public void scrollToTop() {
		mListView.getRefreshableView().smoothScrollToPosition(0);
	}

	/**
	 * Returns early while a task runs or before `init`. It ends any stale refresh animation and
	 * limits the mode to PULL_FROM_START, so the refresh from `showNetworkLayout` is a pull-down
	 * that reloads page 0.
	 */
	public void setListRefresh() {
		if (listArticleTask != null && listArticleTask.getStatus() == AsyncTask.Status.RUNNING){
			return;
		}
		if (mListView == null){
			return;
		}
		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.scrollTo(0, 0);
		showNetworkLayout();
	}

	/**
	 * Set true by `init`, false by `chooseTopTag`; `onResume` reads it to decide whether to
	 * reload.
	 */
	private boolean isDataChanged = false;
	public void setDataChanged(boolean changed){
		isDataChanged = changed;
	}
	
	public boolean getDataChanged(){
		return isDataChanged;
	}
	
	public void setEditedMode(boolean isEdited){
	}
	
	/**
	 * BOTH allows pull-down reload and pull-up paging; DISABLED turns off both gestures.
	 */
	public void setListViewPullAndPushEnable(boolean enable){
		if(enable){
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	public boolean getListViewIsRefreshing(){
		return mListView.isRefreshing();
	}

	/**
	 * `cancel(true)` may interrupt the worker thread. By AsyncTask rules, a cancelled task calls
	 * `onCancelled` instead of `onPostExecute`, so its result never reaches the adapter.
	 */
	public void finish() {
		if ((listArticleTask != null) && (listArticleTask.getStatus() == AsyncTask.Status.RUNNING)) {
			listArticleTask.cancel(true);
		}
	}

	/**
	 * Captures page, type and category when constructed, so later changes to the fragment's fields
	 * do not alter a request already under way.
	 */
	private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {

		private Context mContext;
		private int mTaskPage;
		private int type;
		private int category;
		public ListArticleTask(Context context, int type, int page, int category) {
			mContext = context;
			mTaskPage = page;
			this.type = type;
			this.category = category;
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... strings) {
			// `doInBackground` runs on a worker thread. Message 0 hands the auto-refresh and
			// refreshing indicator to `autoRefreshHandler`'s thread.
			Message message = new Message();
			message.what = 0;
			autoRefreshHandler.sendMessage(message);
			List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
			// Without a connection the empty list is returned, and `onPostExecute` treats it as a
			// failed load.
			if (Helper.checkConnection(mContext)) {
				try {
					// 上传的jsonObject解析
			        JSONObject jsonHttpBody = new JSONObject();
			        jsonHttpBody.put("page", mTaskPage);
			        // CATEGORY_ALL sends the ids of all categories whose ui is 1, and a positive
			        // category sends just that id. Any other value leaves out the `category` key.
			        if(category==CategoryInfo.CATEGORY_ALL){//首页全部category
			        	JSONArray jsonCategoryArray = new JSONArray();
			        	ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication.getListCategoryData().clone();
			        	for (CategoryDataInfo categoryDataInfo : listCategory) {
							if(categoryDataInfo.getUi()==1){
								jsonCategoryArray.put(categoryDataInfo.getId());
							}
						}
			        	jsonHttpBody.put("category", jsonCategoryArray);
			        }else if(category>0){//指定单个category
			        	JSONArray jsonCategoryArray = new JSONArray();
			        	jsonCategoryArray.put(category);
			        	jsonHttpBody.put("category", jsonCategoryArray);
			        }
			        // A cookie saved under `login_info` is added as a request header when present.
			        SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
			        String cookie = localSharedPreferences.getString("cookie", null);
			        if (cookie != null) {
			        	HttpUtil.setHttpHead("Cookie", cookie);
			        }
			        HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
			        JSONArray jsonTypeArray = new JSONArray();
			        jsonTypeArray.put(5);
			        jsonHttpBody.put("type", jsonTypeArray);
			        
			        // Example: page 0 and category 7 give a body such as
			        // `{"page":0,"category":[7],"type":[5]}`, URL-encoded into `value`.
			        String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_TOPIC_FAV_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
			        if (strResult != null) {
			        	JSONObject jsonObject = new JSONObject(strResult);
			        	// A false status yields one item that carries the status and the server's
			        	// error text, or "" when that text is null. A missing `status` key makes
			        	// `getBoolean` throw, and the `catch` below then returns the list as it
			        	// stands.
			        	if(!jsonObject.getBoolean("status")){
				        	ArticleListInfo articleListInfo = new ArticleListInfo();
				        	articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
							articleListInfo.setError(jsonObject.isNull("error")?"":jsonObject.getString("error"));
							listArticleInfo.add(articleListInfo);
			        	}else{
			        		JSONArray jsonArray = new JSONArray(jsonObject.getString("result")); 
				            // An empty `result` yields one true-status item with no id set.
				            // `onPostExecute` reads a single true item with id 0 as the end of
				            // data.
				            if(jsonArray.length()==0){
				            	ArticleListInfo articleListInfo = new ArticleListInfo();
					        	articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
					        	listArticleInfo.add(articleListInfo);
				            }else{
				            	// Marks the first article of each run of equal tag names as top.
				            	// Example: tags A,A,B,A give true,false,true,true.
				            	String tagName = "";
				             	for (int i=0;i<jsonArray.length();i++) {
				                	
				                	ArticleListInfo diyArticleInfo = new ArticleListInfo();
				                	JSONObject jsonArticle = jsonArray.getJSONObject(i);
				                	diyArticleInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
				                	diyArticleInfo.setError(jsonObject.isNull("error")?"":jsonObject.getString("error"));
				                	diyArticleInfo.setResult(jsonObject.isNull("result")?"":jsonObject.getString("result"));
				                	diyArticleInfo.setTitle(jsonArticle.isNull("title")?"":jsonArticle.getString("title"));//title
									diyArticleInfo.setTagName(jsonArticle.isNull("tag_name")?"":jsonArticle.getString("tag_name"));
									diyArticleInfo.setTagPath(jsonArticle.isNull("src")?"":Base.getRootUrl()+"/app/"+jsonArticle.getString("src"));//src
									diyArticleInfo.setComment_count(jsonArticle.isNull("comment_count")?0:jsonArticle.getInt("comment_count"));
									diyArticleInfo.setDatetime(jsonArticle.isNull("datetime")?"":jsonArticle.getString("datetime"));
									diyArticleInfo.setLike_count(jsonArticle.isNull("like_count")?0:jsonArticle.getInt("like_count"));
									diyArticleInfo.setRead_count(jsonArticle.isNull("read_count")?0:jsonArticle.getInt("read_count"));
									diyArticleInfo.setAuthor(jsonArticle.isNull("author")?"":jsonArticle.getString("author"));
									if(!tagName.equals(diyArticleInfo.getTagName())){//滚动到新的pinned tag
										tagName = diyArticleInfo.getTagName();
										diyArticleInfo.setIsTop(true);
									}else{
										diyArticleInfo.setIsTop(false);
									}
									
									diyArticleInfo.setThumb_path(jsonArticle.isNull("image")?"":jsonArticle.getString("image"));//image
									FeaturedImageWInfo smallImageWInfo = new FeaturedImageWInfo();
									// `image_size`, `image2_size` and their width and height are
									// required. If any is missing, the JSONException ends the loop
									// and only the articles parsed so far are returned.
									JSONObject image_s_Size = jsonArticle.getJSONObject("image_size");
									smallImageWInfo.setWidth(image_s_Size.getInt("width"));
									smallImageWInfo.setHeight(image_s_Size.getInt("height"));
									diyArticleInfo.setFeatured_image_w_info(smallImageWInfo);

									diyArticleInfo.setThumb_path_big(jsonArticle.isNull("image2")?"":jsonArticle.getString("image2"));//image2
									FeaturedImageWInfo bigImageWInfo = new FeaturedImageWInfo();
									JSONObject image_b_Size = jsonArticle.getJSONObject("image2_size");
									bigImageWInfo.setWidth(image_b_Size.getInt("width"));
									bigImageWInfo.setHeight(image_b_Size.getInt("height"));
									diyArticleInfo.setFeatured_image_b_info(bigImageWInfo);
									String thumb1 = jsonArticle.isNull("thumb1")?"":jsonArticle.getString("thumb1");
									// Relative thumbnail paths are joined to the root URL with
									// `/app/`; an empty path stays empty.
									diyArticleInfo.setThumb1(thumb1.length()==0?"":Base.getRootUrl()+"/app/"+thumb1);
									String thumb2 = jsonArticle.isNull("thumb2")?"":jsonArticle.getString("thumb2");
									diyArticleInfo.setThumb2(thumb2.length()==0?"":Base.getRootUrl()+"/app/"+thumb2);
									String thumb3 = jsonArticle.isNull("thumb3")?"":jsonArticle.getString("thumb3");
									diyArticleInfo.setThumb3(thumb3.length()==0?"":Base.getRootUrl()+"/app/"+thumb3);
									diyArticleInfo.setDescription(jsonArticle.isNull("description")?"":jsonArticle.getString("description"));
									diyArticleInfo.setIsLiked(jsonArticle.isNull("has_liked")?false:jsonArticle.getBoolean("has_liked"));
									
									diyArticleInfo.setJoined_count(jsonArticle.isNull("joined_count")?0:jsonArticle.getInt("joined_count"));
									diyArticleInfo.setBe_vote(jsonArticle.isNull("be_vote_theme")?0:jsonArticle.getInt("be_vote_theme"));
									diyArticleInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path")?"":jsonArticle.getString("author_avatar_path"));
									
									// `comment_list` is read as a string and parsed again. Each
									// comment field is required, with no null defaults.
									JSONArray jsonArrayComment = new JSONArray(jsonArticle.getString("comment_list"));
									List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
									for (int j=0;j<jsonArrayComment.length();j++) {
										CommentsInfo commentsInfo = new CommentsInfo();
										JSONObject jsonComment = jsonArrayComment.getJSONObject(j);
										commentsInfo.setComment_id(jsonComment.getString("comment_id"));
										commentsInfo.setComments_author(jsonComment.getString("author"));
										commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
										commentsInfo.setComments_datetime(jsonComment.getString("datetime"));
										commentsInfo.setComments_content(jsonComment.getString("content"));
										commentsInfo.setGender(jsonComment.getInt("gender"));
										commentsInfo.setRank(jsonComment.getInt("rank"));
										listComments.add(commentsInfo);
									}
									diyArticleInfo.setListComments(listComments);
									
									
				                	diyArticleInfo.setId(jsonArticle.isNull("id")?0:jsonArticle.getInt("id"));//id
				                	diyArticleInfo.setFeatured_image(jsonArticle.isNull("featured_image")?"":jsonArticle.getString("featured_image"));
				                	diyArticleInfo.setExcerpt(jsonArticle.isNull("excerpt")?"":jsonArticle.getString("excerpt"));//excerpt
				                	diyArticleInfo.setType(jsonArticle.isNull("type")?0:jsonArticle.getInt("type"));
				                	diyArticleInfo.setAuthor_gender(jsonArticle.isNull("author_gender")?0:jsonArticle.getInt("author_gender"));
				                	diyArticleInfo.setAuthor_rank(jsonArticle.isNull("author_rank")?0:jsonArticle.getInt("author_rank"));
				                	diyArticleInfo.setHot_topic(jsonArticle.isNull("hot")?false:jsonArticle.getBoolean("hot"));
				                	
				                	listArticleInfo.add(diyArticleInfo);
				                }
				            }
			        	}
			        }
				} catch (JSONException e) {
					// After a parse error the list holds only the items added before it, or
					// nothing if it failed first.
					e.printStackTrace();
				}
			}
			return listArticleInfo;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);
			// An empty result comes from no connection, a null response, or a parse failure before
			// any item was added.
			if (result.size() == 0) {
				// Call onRefreshComplete when the list has been refreshed.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
				if (this.type == PullToRefreshTypeInfo.PULL_UP) {
					mPage--;
				}
				//判断并设置空白背景是否可见
				showNoContentBg();
				return;
			} else {
				// A single item marks either the end of data (true status, id 0) or a server error
				// (false status); any other single article falls through and is added normally.
				if(result.size()==1){
					ArticleListInfo articleListInfo = result.get(0);
					if(articleListInfo.getStatus() && articleListInfo.getId()==0){
						// `mPage` is checked before the decrement below. A pull-down at page 0
						// that returns nothing shows no toast, only the no-content background.
						if (mPage != 0) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
						}
						
						mListView.onRefreshComplete();
						if (this.type == PullToRefreshTypeInfo.PULL_UP) {
					        mPage--;
				
					    }
						//判断并设置空白背景是否可见
						showNoContentBg();
						return;
					}else if(!articleListInfo.getStatus()){
						try {
							String strError = result.get(0).getError();
							if(strError==null){
								if (this.type == PullToRefreshTypeInfo.PULL_UP) {
							        mPage--;
							    }
							}else{
								JSONObject jsonError = new  JSONObject(strError);
								Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
								if (this.type == PullToRefreshTypeInfo.PULL_UP) {
							        mPage--;
							
							    }
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (this.type == PullToRefreshTypeInfo.PULL_UP) {
								mPage--;
							}
						} finally{
							mListView.onRefreshComplete();
							return;
						}
					}
				}
				// A pull-down prepends the page through `addItemFirst`; a pull-up appends it
				// through `addItemLast`.
				if (this.type == PullToRefreshTypeInfo.PULL_DOWN) {
					mAdapter.addItemFirst(result);
				} else if (this.type == PullToRefreshTypeInfo.PULL_UP) {
					mAdapter.addItemLast(result);
				}
				mAdapter.notifyDataSetChanged();
				// Call onRefreshComplete when the list has been refreshed.
				mListView.onRefreshComplete();
				// Restores both gestures, since `setListRefresh` or `showNoContentBg` may have
				// limited the list to PULL_FROM_START.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				noNetworkLayout.setVisibility(View.GONE);
				loading_img.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Acts only while the no-network text is hidden. An empty adapter shows the placeholder and
	 * limits the list to pull-down, so a pull-up cannot page on from nothing.
	 */
	private void showNoContentBg(){
		if(noNetworkLayout.getVisibility()==View.GONE){
			if(mAdapter.getCount()==0){
				my_collection_no_content_layout.setVisibility(View.VISIBLE);
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				my_collection_no_content_layout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	// 0：开启自动刷新；1：关闭自动刷新
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.enableAutoRefresh();
				// Starts the list's refreshing indicator when a task begins.
				mListView.setRefreshing();
				break;
			case 1:
				mListView.disableAutoRefresh();
				break;
			default:
				break;
			}
			return true;
		}
	
	});

	private int preEnablePosition = 0;
	private boolean isStop = false;
	private boolean isBannerViewAdded = false;
	@Override
	public void onResume() {
		super.onResume();
		if(getDataChanged()){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setListRefresh();
				}
			}, 300);
		}
		MobclickAgent.onPageStart(pageName); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	private boolean isNetWorkOK = false;
}
