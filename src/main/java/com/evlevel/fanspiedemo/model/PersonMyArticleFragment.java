/*
 * Shows the signed-in user's own articles in a pull-to-refresh XListView, loading them one page at
 * a time from the server on a background AsyncTask. init builds the list, adapter and listeners
 * once the activity exists. Refresh, load-more, chooseTopTag and setListRefresh each start a fresh
 * ListArticleTask. Its doInBackground sends a JSON query with the saved login cookie and turns the
 * reply into ArticleListInfo items, and onPostExecute reads that list to replace or append rows,
 * or to report an error or the end of the data. The shared mPage counter goes up before a
 * load-more and back down when that load fails, and the first fetch comes from onResume because
 * init sets isDataChanged.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.StaggeredAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.SerialArticleList;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.me.maxwin.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonMyArticleFragment extends Fragment  {

	private String pageName;
	public StaggeredAdapter mAdapter;
	private Context mContext; 

	private XListView xListView;
	private TextView noNetworkLayout;
	/**
	 * Holds the latest task. Pull gestures check its status so that only one fetch runs at a time,
	 * and init sets it to an unstarted task so those status checks never meet null.
	 */
	private ListArticleTask listArticleTask;
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	private PullToRefreshTypeInfo mType;
	private Drawable mDefaultDrawable;
	private boolean isNetWorkOK = false;
	/**
	 * Set from the fragment arguments. It forms part of the saved refresh-time key, is copied into
	 * every parsed article, and turns on album parsing when it equals CATEGORY_MY_FAV.
	 */
	private int category;
	private static final String NC_FLAG = "nc_";
	private boolean byBtnRefresh = false;
	private View rootView;
	/**
	 * init sets this to true, so the next onResume starts the first load; other code can request a
	 * reload through setDataChanged.
	 */
	private boolean isDataChanged = false;
	private MyApplication myApplication;
	private static final String LIST_MY_ARTICLE_URL = "/app/list_my_article";
	private ImageView loading_img;
	/**
	 * Zero-based page index. For example, after page 0 has loaded, load-more asks for page 1; if
	 * the server reports no more data, onPostExecute sets mPage back to 0 so the next pull asks
	 * for page 1 again.
	 */
	private int mPage = 0;
	private TextView no_content_hint;
	private RelativeLayout my_creation_no_content_layout;

	private static final int GET_TASK_INFO_SUCC = -2;
	private static final int GET_TASK_INFO_FAILED = -1;
	private LayoutInflater inflater;
	/**
	 * Points to the most recently created fragment, because onCreate assigns it.
	 */
	public static PersonMyArticleFragment instance = null;

	public static PersonMyArticleFragment newInstance(int categoryNumber) {
		PersonMyArticleFragment fragment = new PersonMyArticleFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		fragment.setArguments(args);
		// Category and page name are set on the instance here; onCreate reads them again from the
		// arguments when the system re-creates the fragment.
		fragment.initPageName(args);
		return fragment;
	}

	private void initPageName(Bundle args) {
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	public PersonMyArticleFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are null only when the public constructor is used without newInstance;
		// category then stays 0 and pageName stays null.
		if(getArguments() != null){
			initPageName(getArguments());
		}
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused when the view is re-created, so the list and
		// its adapter keep their rows.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.water_fall_list_layout,null);
		}
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs both the rootView from onCreateView and getActivity(), and both exist at this
		// point in the lifecycle.
		init();
	}

	public void init(){
		// Set-up runs only when there is no adapter or it is empty; a fragment that already holds
		// rows keeps its adapter and listeners.
		if(mAdapter == null || mAdapter.getCount() <= 0){
			mContext = getActivity();
			myApplication = (MyApplication) getActivity().getApplication();
			CheckApplication checkApplication = new CheckApplication(mContext);
			checkApplication.restartApp(myApplication.isNormal());
			mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

			mType = new PullToRefreshTypeInfo();
			mAdapter = new StaggeredAdapter(mContext);

			my_creation_no_content_layout = (RelativeLayout)rootView.findViewById(R.id.my_collection_no_content_layout);
			no_content_hint = (TextView)rootView.findViewById(R.id.no_content_hint);
			no_content_hint.setText(R.string.my_creation_no_content);
			xListView = (XListView) rootView.findViewById(R.id.water_fall_list);
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(true);
			xListView.setAdapter(mAdapter);
			// task type: 1 = refresh, 2 = load more
			xListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					// A pull-down always starts again from the first page.
					mPage = 0;
					AddItemToContainer(mContext,mPage,PullToRefreshTypeInfo.PULL_DOWN);
				}

				@Override
				public void onLoadMore() {
					// Stopping the footer here keeps it from spinning forever, and returning early
					// keeps mPage from being incremented for a request that never starts.
					if(listArticleTask.getStatus() == AsyncTask.Status.RUNNING){
						xListView.stopLoadMore();
						return;
					}
					AddItemToContainer(mContext,++mPage,PullToRefreshTypeInfo.PULL_UP);
				}

			});

			// An unstarted placeholder; it is never executed, but it gives the RUNNING checks
			// something to test.
			listArticleTask = new ListArticleTask(mContext,PullToRefreshTypeInfo.PULL_DOWN,0);

			noNetworkLayout = (TextView) rootView.findViewById(R.id.my_creation_no_network);

			isDataChanged = true;
		}
	}

	/**
	 * An AsyncTask can execute only once, so each request creates a new task; a request made while
	 * one is running is ignored.
	 */
	public void AddItemToContainer(Context context,int pageNum,int type) {
		if(listArticleTask.getStatus() != AsyncTask.Status.RUNNING){
			listArticleTask = new ListArticleTask(context,type,pageNum);
			listArticleTask.execute();
		}
	}

	public int getAdapterLeftCount(){
		// Gives the same value as getAdapterCount: the adapter's row count, or 0 before init.
		return mAdapter == null? 0:mAdapter.getCount();
	}

	public int getAdapterCount(){
		return mAdapter == null?0:mAdapter.getCount();
	}

	private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {

		private int type;
		private int mTaskPage; 
		private Context mContext;
		public ListArticleTask(Context context,int type,int page) {
			this.mContext = context;
			this.mTaskPage = page;
			this.type = type;
		}

		/**
		 * The returned list tells onPostExecute what happened. It is empty when there is no
		 * connection, no response or an early JSON error. One entry with status false carries the
		 * server's error. One entry with status true and the default id 0 means an empty page.
		 * Anything else is a list of articles.
		 */
		protected List<ArticleListInfo> doInBackground(String... params) {
			List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
			ArticleListInfo articleListInfo;

			// check network
			boolean checkConnection = Helper.checkConnection(mContext);

			try {
				if (checkConnection) {
					// construct http body
					JSONObject jsonHttpBody = new JSONObject();
					// The page and the two fixed arrays are written as JSON, URL-encoded, and sent
					// as the value parameter of a GET request.
					jsonHttpBody.put("page", mTaskPage);

					JSONArray jsonCategoryArray = new JSONArray();
					jsonCategoryArray.put(76);
					jsonHttpBody.put("category", jsonCategoryArray);

					JSONArray jsonTypeArray = new JSONArray();
					jsonTypeArray.put(2);
					jsonTypeArray.put(0);
					jsonHttpBody.put("type", jsonTypeArray);

					// get login cookie
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie", null);
					if (cookie != null)
						HttpUtil.setHttpHead("Cookie", cookie);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strUrl = Base.getRootUrl() + LIST_MY_ARTICLE_URL;

					String strResult = HttpUtil.getStringFromUrl(strUrl + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// getBoolean throws if "status" is missing; the catch below then returns
						// the list as it is.
						if (!jsonObject.getBoolean("status")) {
							articleListInfo = new ArticleListInfo();
							articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
							articleListInfo.setError(jsonObject.isNull("error")?"":jsonObject.getString("error"));
							listArticleInfo.add(articleListInfo);
						} else {
							// The result field is read as a string and then parsed as a JSON
							// array.
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray.length() == 0) {
								articleListInfo = new ArticleListInfo();
								articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
								listArticleInfo.add(articleListInfo);
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									articleListInfo = new ArticleListInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);
									// Each article also copies the top-level status, error and
									// result fields; onPostExecute relies on this status being
									// true.
									articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
									articleListInfo.setError(jsonObject.isNull("error")?"":jsonObject.getString("error"));
									articleListInfo.setResult(jsonObject.isNull("result")?"":jsonObject.getString("result"));

									articleListInfo.setId(jsonArticle.isNull("id")?0:jsonArticle.getInt("id"));
									articleListInfo.setTitle(jsonArticle.isNull("title")?"":jsonArticle.getString("title"));
									articleListInfo.setExcerpt(jsonArticle.isNull("excerpt")?"":jsonArticle.getString("excerpt"));
									articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image")?"":jsonArticle.getString("featured_image"));



									FeaturedImageWInfo featuredImageWInfo = new FeaturedImageWInfo();
									// The HD image is used when the screen is HD and the field
									// exists, otherwise the standard one. If neither exists the
									// item gets an empty FeaturedImageWInfo, so every item has a
									// non-null image info.
									if(Base.isHdScreen(mContext) && !jsonArticle.isNull("featured_image_hd_w")){
										JSONObject jsonFeaturedImageW = jsonArticle.getJSONObject("featured_image_hd_w");
										featuredImageWInfo.setUrl(jsonFeaturedImageW.getString("url"));
										featuredImageWInfo.setWidth(jsonFeaturedImageW.getInt("width"));
										featuredImageWInfo.setHeight(jsonFeaturedImageW.getInt("height"));
										articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
									}else if(!jsonArticle.isNull("featured_image_w")){
										JSONObject jsonFeaturedImageW = jsonArticle.getJSONObject("featured_image_w");
										featuredImageWInfo.setUrl(jsonFeaturedImageW.getString("url"));
										featuredImageWInfo.setWidth(jsonFeaturedImageW.getInt("width"));
										featuredImageWInfo.setHeight(jsonFeaturedImageW.getInt("height"));
										articleListInfo.setFeatured_image_w_info(featuredImageWInfo);
									}else{
										articleListInfo.setFeatured_image_w_info(new FeaturedImageWInfo());
									}

									articleListInfo.setAuthor(jsonArticle.isNull("author")?"":jsonArticle.getString("author"));
									articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path")?"":jsonArticle.getString("author_avatar_path"));
									articleListInfo.setComment_count(jsonArticle.isNull("comment_count")?0:jsonArticle.getInt("comment_count"));
									articleListInfo.setLike_count(jsonArticle.isNull("like_count")?0:jsonArticle.getInt("like_count"));
									articleListInfo.setRead_count(jsonArticle.isNull("read_count")?0:jsonArticle.getInt("read_count"));
									articleListInfo.setDatetime(jsonArticle.isNull("online_datetime")?"":jsonArticle.getString("online_datetime"));
									articleListInfo.setType(jsonArticle.isNull("type")?0:jsonArticle.getInt("type"));
									articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender")?0:jsonArticle.getInt("author_gender"));
									articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank")?0:jsonArticle.getInt("author_rank"));
									articleListInfo.setHot_topic(jsonArticle.isNull("hot")?false:jsonArticle.getBoolean("hot"));
									articleListInfo.setCategory(category);

									// For favourites the last album_list entry becomes the update
									// info. getJSONArray throws when the field is missing, which
									// ends parsing but keeps the articles added so far.
									if(category == CategoryInfo.CATEGORY_MY_FAV){
										JSONArray jsonArrayAlbum = jsonArticle.getJSONArray("album_list");
										if(jsonArrayAlbum.length() > 0){
											JSONObject albumInfo = jsonArrayAlbum.getJSONObject(jsonArrayAlbum.length() - 1);
											SerialArticleList albumData = new SerialArticleList();
											albumData.setDate_time(albumInfo.isNull("datetime")?"":albumInfo.getString("datetime"));
											albumData.setArticle_id(albumInfo.isNull("article_id")?0:albumInfo.getInt("article_id"));
											articleListInfo.setUpdate_info(albumData);
										}else{
											SerialArticleList albumData = new SerialArticleList();
											albumData.setDate_time("");
											albumData.setArticle_id(0);
											articleListInfo.setUpdate_info(albumData);
										}
									}
									listArticleInfo.add(articleListInfo);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return listArticleInfo;
		}

		protected void onPostExecute(List<ArticleListInfo> result) {
			// An empty list means the fetch or the parse failed. A failed load-more gives back its
			// page number, and the empty-content background is updated.
			if(result.size() == 0){
				Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT);
				toast.show();
				if(this.type == PullToRefreshTypeInfo.PULL_DOWN)
					xListView.stopRefresh();
				else if(this.type == PullToRefreshTypeInfo.PULL_UP){
					xListView.stopLoadMore();
					mPage--;
				}
				showNoContentBg();
			}else if(result.size() >= 1){
				// 当status为true,id 为0时，说明下面已经没有更多的数据了
				if(result.size() == 1 && result.get(0).getStatus() && result.get(0).getId() == 0){
					// The "no more" toast appears only past the first page; an empty first page
					// just shows the no-content background.
					if( mPage != 0){
						Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT);
						toast.show();
					}
					if(this.type == PullToRefreshTypeInfo.PULL_DOWN)
						xListView.stopRefresh();
					else if(this.type == PullToRefreshTypeInfo.PULL_UP){
						xListView.stopLoadMore();
						mPage--;
					}
					showNoContentBg();
					return;
				}
				// 当status为false时，显示服务端返回的错误提示
				else if(result.size() == 1 && !result.get(0).getStatus()){
					try{
						// The error field is itself a JSON string holding a message. If it does
						// not parse, no toast appears, but the finally block still stops the
						// header or footer and undoes the page increment.
						JSONObject jsonError = new JSONObject(result.get(0).getError());
						Toast toast = Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT);
						toast.show();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally{
						if(this.type == PullToRefreshTypeInfo.PULL_DOWN)
							xListView.stopRefresh();
						else if(this.type == PullToRefreshTypeInfo.PULL_UP){
							xListView.stopLoadMore();
							mPage--;
						}
						return;
					}
				}
				// A refresh replaces the rows through reloadItemTop, hides the empty view, and
				// saves the time in the "waterfall" preferences under last_refresh_time_ plus the
				// category. The saved format has two leading spaces, then month-day and
				// hour:minute.
				if(this.type == PullToRefreshTypeInfo.PULL_DOWN){
					mAdapter.reloadItemTop(result);
					mAdapter.notifyDataSetChanged();
					my_creation_no_content_layout.setVisibility(View.INVISIBLE);
					xListView.stopRefresh();
					SimpleDateFormat formatter = new SimpleDateFormat("  MM-dd HH:mm");     
					Date curDate = new Date(System.currentTimeMillis());
					String refreshTime = formatter.format(curDate);
					SharedPreferences setting = mContext.getSharedPreferences("waterfall", Context.MODE_PRIVATE);
					setting.edit().putString("last_refresh_time_" + category, refreshTime).commit();
					xListView.setRefreshTime(refreshTime);
				}else if( this.type == PullToRefreshTypeInfo.PULL_UP ){
					// A load-more appends the page to the adapter and keeps the rows that are
					// already there.
					mAdapter.addItemLast(result);
					xListView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				}
				// Any successful result hides the no-network message that chooseTopTag may have
				// shown.
				noNetworkLayout.setVisibility(View.GONE);
			}
		}
	}

	private void showNoContentBg() {
		// The empty-content layout is changed only while the no-network view is hidden, so the two
		// do not overlap; the footer is hidden in every case.
		if(noNetworkLayout.getVisibility() == View.GONE){
			if(mAdapter.getCount() == 0){
				my_creation_no_content_layout.setVisibility(View.VISIBLE);
			}else{
				my_creation_no_content_layout.setVisibility(View.INVISIBLE);
			}
		}
		xListView.hideFooterView();
	}

	public void scrollToTop(){
		xListView.smoothScrollToPosition(0);
	}

	/**
	 * 标签被选择后的处理策略
	 * @param category
	 */
	public void chooseTopTag(int category){
		// Changes the category and reloads from page 0 with a new task. Unlike AddItemToContainer,
		// it does not check whether a task is already running.
		this.category = category;
		if(Helper.checkConnection(mContext)){
			mPage = 0;
			listArticleTask =new ListArticleTask(mContext,PullToRefreshTypeInfo.PULL_DOWN,mPage);
			listArticleTask.execute();
			noNetworkLayout.setVisibility(View.GONE);
		}else{
			// Without a connection nothing is fetched, and the no-network view stays until a later
			// successful result hides it.
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setDataChanged(boolean change){
		isDataChanged = change;
	}

	public boolean getDataChanged(){
		return isDataChanged;
	}

	public void setListRefresh(){
		// The refresh is skipped while a fetch is running. It always asks for page 0 and scrolls
		// the list back to the top.
		if(listArticleTask != null && listArticleTask.getStatus() != AsyncTask.Status.RUNNING){
			byBtnRefresh = true;
			listArticleTask =new ListArticleTask(mContext,PullToRefreshTypeInfo.PULL_DOWN,0);
			listArticleTask.execute();
			scrollToTop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reload waits 300 ms. isDataChanged is not cleared here, so every resume reloads for
		// as long as the flag stays true.
		if(getDataChanged()){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					chooseTopTag(category);
				}
			},300);
		}
		// The page name is the category number as a string, and onPause closes this page visit
		// with onPageEnd.
		MobclickAgent.onPageStart(pageName); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
}
