/*
 * Shows the user's article lists in a pull-to-refresh list. A category code picks which server
 * endpoint ListArticleTask queries, its background thread turns the JSON reply into
 * ArticleListInfo rows, and onPostExecute either prepends them (pull down, page 0) or appends them
 * (pull up, next page) to the ListMineAdapter. The fields mPage, category and listArticleTask are
 * shared by the refresh listeners, chooseTopTag and the task. init, run from onActivityCreated,
 * must finish before any public loading method is called, because it creates the list view, the
 * adapter and the first task. In edit mode a bottom bar lets the user select rows and batch-remove
 * their favourites, both on the server through FavSerialsBatchTask and in the "user_info"
 * preferences.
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

import com.evlevel.fanspiedemo.adapter.ListMineAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.SerialArticleList;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.FavSerialsBatchTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.BannerViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面 －> 我的
 */
public class HomeMineFragment extends Fragment {
	
	/**
	 * Key under which newInstance stores the category code in the fragment arguments; initPageName
	 * reads it back from there.
	 */
	private final static String ARG_CATEGORY_NUMBER = "category_number";
	private static final String LIST_ARTICLE_URL = "/app/list_article";
	private static final String LIST_MY_ARTICLE_URL = "/app/list_my_article";
	private static final String LIST_MY_FAV_URL = "/app/list_my_fav_article";
	private static final String LIST_REC_ARTICLE_URL = "/app/list_rec_article";
	private static final String LIST_BANNER_ARTICLE_URL = "/app/list_featured_article";
	private static final int GET_BANNER_INFO_FAILED = -1;
	private static final int GET_BANNER_INFO_SUCC = -2;
	private static final String MINE_FLAG = "my_";
	private BannerViewPager bannerViewPager;
	private RelativeLayout banner_content;//banner所在的容器
	private LinearLayout ll_point_group;//轮播图的点
	private TextView tv_title_banner;//banner上面的标题
	private String pageName;
	/**
     * 页码
     */
	private int mPage = 0;
	/**
     * 上下文
     */
    private Context mContext;
    /**
     * 分类
     */
    private int category;
    /**
     * 轮播图片的字符串数组
     */
    private  List<String> feature_imageUrls;
    /**
     * 列表类型序列
     */
    private List<Integer> article_type;
    /**
     * 轮播文章的id序列
     */
    private List<Integer> article_ids;
    /**
     * 轮播的文章标题序列
     */
    private List<String> article_titles;
	/**
	 * 轮播序号
	 */
	private List<Integer> article_order;

    /**
     * Placeholder image fetched in init through Base.getDefaultImageDrawable.
     */
    private Drawable mDefaultDrawable;

    /**
     * Switches the list between allowing pulls in both directions and allowing no pulling at all;
     * it needs init to have set mListView first.
     */
    public void setListViewPullAndPushEnable(boolean enable){
        if(enable){
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }else{
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * 控制列表自动刷新状态（0：开始，1：结束）
     */
    private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
        // Runs on the thread whose looper the Handler bound to when the field was initialised,
        // which is the thread that created the fragment. This lets the background task start and
        // stop the spinner without touching views itself. Messages with any other what value are
        // ignored, but true is still returned.
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    // Both pull directions are re-enabled before the spinner is shown, undoing an
                    // earlier setListViewPullAndPushEnable(false).
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mListView.enableAutoRefresh();
                    mListView.setRefreshing();
                    break;
                case 1:
                    // Sent from onPostExecute as soon as a request finishes, whatever its outcome.
                    mListView.disableAutoRefresh();
                    break;
            }
            return true;
        }
    });

    private int preEnablePosition = 0;
    private boolean isStop = false;
    private boolean isBannerViewAdded = false;
    private boolean isNetWorkOK = false;

    /**
	 * 适配器
	 */
	public ListMineAdapter mAdapter;
    /**
     * 下拉刷新
     */
    private PullToRefreshListView mListView;
    
    private View rootView;
    private ListArticleTask listArticleTask;
	private ImageView loading_img;
	private TextView noNetworkLayout;
	private DBHelper dbHelper;
	private LayoutInflater inflater;
    private RelativeLayout my_collection_no_content_layout;
    private RelativeLayout bottom_btn_bar;
    private TextView btn_bar_select_label;
    private TextView my_collection_no_content_text;

    private MyApplication myApplication;

    /**
     * Set to the most recently created fragment in onCreate, giving other classes a static handle
     * to it; nothing here clears it.
     */
    public static HomeMineFragment instance  =  null;

    /**
     * Stores the category code in the arguments and also sets category and pageName at once, so
     * both hold values even before onCreate runs.
     */
    public static HomeMineFragment newInstance(int categoryNumber) {
        HomeMineFragment homeMineFragment = new HomeMineFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		homeMineFragment.setArguments(args);
		homeMineFragment.initPageName(args);
		return homeMineFragment;
    }

	private void initPageName(Bundle args) {
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (getArguments() != null) {
            // Reading the arguments again restores category and pageName when the system recreates
            // the fragment through its no-argument constructor, which bypasses newInstance.
            initPageName(getArguments());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The layout is inflated only once per fragment instance, without a parent; later calls
        // hand back the same view tree.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.home_mine_fragment, null);
        }
		this.inflater = inflater;
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// View lookups and adapter setup wait until this point because init needs getActivity()
		// for the context and the application object.
		init();
	}

	private void init() {

		this.mContext = getActivity();
        myApplication = (MyApplication)(getActivity().getApplication());
        // restartApp receives the application's isNormal flag; what it does with that flag is
        // decided inside CheckApplication.
        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());

        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        data_deal(myApplication.getListCategoryData(), 1);

        int first_character = category;

        this.mListView = (PullToRefreshListView) rootView.findViewById(R.id.nc_pull_to_refresh_list);
		this.mListView.getRefreshableView().setDividerHeight(1);
        this.mAdapter = new ListMineAdapter(mContext);
		this.mListView.setAdapter(mAdapter);
		// Created but not executed. This gives AddItemToContainer a non-null task whose status is
		// PENDING rather than RUNNING, so the first pull can start a real request.
		this.listArticleTask = new ListArticleTask(this.mContext, PullToRefreshTypeInfo.PULL_UP, this.mPage, first_character);

		this.mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down restarts at page 0, and onPostExecute then prepends the rows.
				HomeMineFragment.this.mPage = 0;
				AddItemToContainer(HomeMineFragment.this.mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN, HomeMineFragment.this.category);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up pre-increments mPage to request the next page. onPostExecute
				// decrements it again when that page brings nothing, so the next pull up asks for
				// the same page.
				AddItemToContainer(HomeMineFragment.this.mContext, ++HomeMineFragment.this.mPage, PullToRefreshTypeInfo.PULL_UP, HomeMineFragment.this.category);
			}
		});
        noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
        loading_img = (ImageView) rootView.findViewById(R.id.loading_img);

        bottom_btn_bar = (RelativeLayout)rootView.findViewById(R.id.bottom_btn_bar);
        RelativeLayout btn_bar_delete_btn = (RelativeLayout)rootView.findViewById(R.id.btn_bar_delete_btn);
        RelativeLayout btn_bar_select_btn = (RelativeLayout)rootView.findViewById(R.id.btn_bar_select_btn);
        btn_bar_select_label = (TextView)rootView.findViewById(R.id.btn_bar_select_label);

         my_collection_no_content_layout = (RelativeLayout)rootView.findViewById(R.id.my_collection_no_content_layout);
         my_collection_no_content_text = (TextView)rootView.findViewById(R.id.my_collection_no_content_text);
         my_collection_no_content_text.setText(R.string.my_collection_no_content);

        // Setting a listener makes the bar clickable, so taps on its empty area are consumed by
        // the bar rather than passed on.
        bottom_btn_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        btn_bar_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the selection. If every row was selected, all are cleared and the label
                // reads "全选"; otherwise all are selected and the label reads "反选".
                boolean hasSelected = mAdapter.getHasSelectedAll();
                mAdapter.setAllSelected(!hasSelected);
                btn_bar_select_label.setText(hasSelected?"全选":"反选");
            }
        });
        btn_bar_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSerialsFaved();
            }
        });

        // Marks the data as changed so that the first onResume after init loads the current
        // category.
        isDataChanged = true;//第一次打开默认一次
	}

    /**
     * Collects the ids of the checked rows, relying on listCheck being index-aligned with the
     * adapter's data, and sends them in one FavSerialsBatchTask with the value 0. Nothing is sent
     * when no row is checked. Only a true response changes local state; OnError leaves the
     * preferences and the adapter untouched.
     */
    private void cancelSerialsFaved() {
        ArrayList<ArticleListInfo> mData = mAdapter.getDataInfo();
        ArrayList<Boolean> listCheck = mAdapter.getListCheck();
        ArrayList<Boolean> listSwitchCheck = mAdapter.getListSwitchCheck();

        ArrayList<Integer> serial_ids = new ArrayList<>();

        for(int i = 0;i<mData.size();i++){
            if (listCheck.get(i)){
                serial_ids.add(mData.get(i).getId());
            }
        }
        if(serial_ids.size() > 0){
            FavSerialsBatchTask favSerialsBatchTask = new FavSerialsBatchTask(mContext,serial_ids,0);
            favSerialsBatchTask.setOnResponseListener(new FavSerialsBatchTask.OnResponseListener() {
                @Override
                public void OnResponse(Boolean result) {
                    if (result){
                        Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
                        SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info",
                                Context.MODE_PRIVATE);
                        // copies, since the sets returned by getStringSet must not be modified
                        HashSet<String> myFavSet = new HashSet<String>(localUserSharedPreferences.getStringSet("my_fav", new HashSet<String>()));
                        // When no push-enable set has ever been saved, it starts as a copy of the
                        // favourites set, so removing an id keeps the two sets aligned.
                        HashSet<String> myFavPushEnableSet = new HashSet<String>(localUserSharedPreferences.getStringSet("my_fav_push_enable", myFavSet));
                        for (int serial_id :serial_ids){
                            myFavSet.remove(String.valueOf(serial_id));
                            myFavPushEnableSet.remove(String.valueOf(serial_id));
                            for(int i =0;i<mData.size();i++){
                                if(serial_id == mData.get(i).getId()){
                                    // All three lists lose the entry at the same index, keeping
                                    // the check and switch flags matched to their rows.
                                    mData.remove(i);listCheck.remove(i);listSwitchCheck.remove(i);
                                }
                            }
                        }
                        // Both sets are written back with commit, which saves synchronously before
                        // the adapter is redrawn.
                        localUserSharedPreferences.edit().putStringSet("my_fav_push_enable", myFavPushEnableSet).commit();
                        localUserSharedPreferences.edit().putStringSet("my_fav", myFavSet).commit();//save information
                        mAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void OnError(String error_message) {

                }
            });
            favSerialsBatchTask.taskExecute();
        }
    }

    /**
     * Works on a shallow clone, so the list passed in keeps all its entries; only the copy loses
     * the rows whose ui differs from the given value.
     */
    public void data_deal(ArrayList<CategoryDataInfo> data_info,int ui){
        ArrayList<CategoryDataInfo> listCategoryData = (ArrayList<CategoryDataInfo>) data_info.clone();
        for (int i = 0; i < listCategoryData.size(); i++) {
            if(listCategoryData.get(i).getUi() != ui){
                listCategoryData.remove(i);
                // Stepping i back after a removal re-checks the element that shifted into index i.
                // For ui values [1,2,2,1] filtered with ui 1, both 2s go and [1,1] remains.
                i--;
            }
        }
    }

    /**
     * 选择顶部标签
     */
    public void chooseTopTag(int set_category) {
		// Clearing the flag stops onResume from scheduling another reload of the same tag.
		setDataChanged(false);
		category = set_category;

		// While a pull is in progress, the spinner is stopped and a running task is cancelled.
		// AsyncTask then calls onCancelled instead of onPostExecute, so rows for the previous
		// category are not added after the switch.
		if(this.mListView != null && this.mListView.isRefreshing()){
			this.mListView.onRefreshComplete();
			if (this.listArticleTask != null && this.listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.listArticleTask.cancel(true);
			}
		}
		// The adapter is handed an empty first page and redrawn before the new request starts.
		mAdapter.addItemFirst(new ArrayList<ArticleListInfo>());
		mAdapter.notifyDataSetChanged();
		// Without a connection no request is made and the no-network text is shown instead. The
		// reset of mPage to 0 happens only in the connected branch.
		if(Helper.checkConnection(mContext)){
            mPage = 0;
            this.listArticleTask = new ListArticleTask(this.mContext, PullToRefreshTypeInfo.PULL_DOWN, this.mPage, category);
            this.listArticleTask.execute();

			noNetworkLayout.setVisibility(View.GONE);
		}else{
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns 0 instead of failing when called before init has created the adapter.
	 */
	public int getAdapterCount(){
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

    /**
     * Starts a new request only when the current task is not RUNNING, so a pull made while a
     * request is in flight is ignored. Because of this check, the task created in init must exist
     * before the first pull.
     */
    public void AddItemToContainer(Context context, int page, int type, int first_character) {
        if(this.listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
			this.listArticleTask = new ListArticleTask(context, type, page, first_character);
			this.listArticleTask.execute();
        }
    }

	/**
	 * Loads the current category only when the adapter exists and holds no rows, so returning to a
	 * filled list keeps its content.
	 */
	public void loadData() {
        if(mAdapter != null&& mAdapter.getCount()==0) {
            chooseTopTag(category);
        }
    }

    /**
     * Applies the same empty-adapter check as loadData before reloading the current category.
     */
    public void loadSpecialData() {
        if(mAdapter != null && mAdapter.getCount() == 0) {
            chooseTopTag(category);
        }
    }

	/**
	 * Needs init to have set mListView.
	 */
	public void scrollToTop() {
        this.mListView.getRefreshableView().smoothScrollToPosition(0);
	}
    /**
     * Set to true by init and cleared by chooseTopTag; onResume reloads only while it is true.
     */
    private boolean isDataChanged = false;

    public void setDataChanged(boolean isDataChanged) {
        this.isDataChanged = isDataChanged;
    }

    public boolean getDataChanged(){
        return isDataChanged;
    }

    /**
     * 设置是否编辑模式
     */
    public void setEditedMode(boolean isEdited){
        // The adapter decides how rows look in edit mode, and the bottom bar with the select and
        // delete buttons is visible only while editing.
        mAdapter.setEdit(isEdited);
        bottom_btn_bar.setVisibility(isEdited?View.VISIBLE:View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 判断mListView是否拉动
     */
    public boolean getListViewIsRefreshing(){

        // Needs init to have set mListView.
        return mListView.isRefreshing();

    }


     /**
	  * 获取文章列表信息线程
	  */
	private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>>{

    	/**
    	 * Page, category and type are captured when the task is built, so later changes to the
    	 * fragment's mPage or category do not affect a request already under way.
    	 */
    	private Context mContext;
        private int mTaskPage;
        private int category;
        private int type;

        public ListArticleTask(Context context, int type, int page, int first_character) {
            this.mContext = context;
            this.mTaskPage = page;
            this.type = type;
            this.category = first_character;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... arg0) {

            // Asks autoRefreshHandler to show the spinner on its own thread, because views must
            // not be touched from this background thread.
            Message message = new Message();
            message.what = 0;
            autoRefreshHandler.sendMessage(message);

        	List<ArticleListInfo> listArticleInfo = new LinkedList<ArticleListInfo>();
        	// Without a connection the empty list is returned, and onPostExecute reports it as
        	// "cannot get article list".
        	if (Helper.checkConnection(mContext)) {
        		try {
        			JSONObject jsonHttpBody  = new JSONObject();
                    JSONArray jsonCategoryArray;
        			jsonHttpBody.put("page", this.mTaskPage);

                    // Category codes pick the request: CategoryInfo.CATEGORY_ALL (-2) sends every
                    // category id whose ui is 1, any positive value sends just itself, and other
                    // values send no "category" key. -1 and -5 then go to their own URLs, and 84
                    // goes to the rec-article URL with no query string.
                    if (category == CategoryInfo.CATEGORY_ALL){
                        jsonCategoryArray = new JSONArray();
                        // Iterates a shallow copy of the application's category list.
                        ArrayList<CategoryDataInfo> listCategoryData = (ArrayList<CategoryDataInfo>) myApplication.getListCategoryData().clone();
                        for (CategoryDataInfo singleData:listCategoryData){
                            if (singleData.getUi() == 1){
                                jsonCategoryArray.put(singleData.getId());
                            }
                        }
                        jsonHttpBody.put("category", jsonCategoryArray);
                    } else if(category >0){
                        jsonCategoryArray = new JSONArray();
                        jsonCategoryArray.put(category);
                        jsonHttpBody.put("category", jsonCategoryArray);
                    }

                    // The saved login cookie, when present, is set as a request header through
                    // HttpUtil before the call.
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie != null){
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    // The type list [2, 1] is part of the body for every endpoint that sends one,
                    // except favourites, which rebuilds the body below.
                    JSONArray jsonTypeArray = new JSONArray();
        			jsonTypeArray.put(2);
        			jsonTypeArray.put(1);
        			jsonHttpBody.put("type", jsonTypeArray);

        			String strResult = "";

                    if(category == CategoryInfo.CATEGORY_MINE) {
                        // The JSON body is URL-encoded into a single value query parameter of a
                        // GET request.
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_ARTICLE_URL +"?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    }else if(category == CategoryInfo.CATEGORY_MY_FAV) {
                        // For favourites the body is rebuilt from scratch, so it carries only page
                        // and the type list [3], with no category.
                        jsonHttpBody  = new JSONObject();
                        jsonHttpBody.put("page", this.mTaskPage);
                        JSONArray jsonTypeArray1 = new JSONArray();
                        jsonTypeArray1.put(3);
                        jsonHttpBody.put("type", jsonTypeArray1);
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_FAV_URL +"?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    } else if(category == CategoryInfo.CATEGORY_84){
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_REC_ARTICLE_URL, null, "GET");
                    }else {
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_ARTICLE_URL +"?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    }

        			// A null reply leaves the list empty.
        			if (strResult != null) {
	    				JSONObject jsonObject = new JSONObject(strResult);

                        // A false status produces a single error row carrying the server's error
                        // text, which onPostExecute then tries to parse as JSON.
                        if(!jsonObject.getBoolean("status")){
                            ArticleListInfo articleListInfo = new ArticleListInfo();
                            articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                            articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                            listArticleInfo.add(articleListInfo);
                        }else {
                            JSONArray jsonArray = new JSONArray(
                                    jsonObject.getString("result"));
                            // An empty result array produces one row carrying only the status.
                            // onPostExecute treats a lone row with true status and id 0 as the end
                            // of the list.
                            if (jsonArray.length() == 0) {
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                listArticleInfo.add(articleListInfo);
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject jsonArticle = jsonArray.getJSONObject(i);

                                    // Every article row also copies the envelope's status, error
                                    // and raw result string.
                                    articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                    articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                    articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));
                                    articleListInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                                    articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
                                    articleListInfo.setDatetime(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
                                    articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
                                    articleListInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
                                    articleListInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle.getString("author"));
                                    // A numeric author_avatar_id that is not -1 and is at most
                                    // AvatarInfo.avatar_list.length is stored as the avatar; any
                                    // other value falls back to author_avatar_path. For example,
                                    // with 10 built-in avatars, id 3 stores "3" and id 12 stores
                                    // the path.
                                    int author_avatar_id = Integer.parseInt(jsonArticle.isNull("author_avatar_id") ? "-1" : jsonArticle.getString("author_avatar_id"));
                                    if(author_avatar_id != -1 && author_avatar_id <= AvatarInfo.avatar_list.length){
                                        articleListInfo.setAuthor_avatar(String.valueOf(author_avatar_id));
                                    }else {
                                        articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? "" : jsonArticle.getString("author_avatar_path"));
                                    }
                                    articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
                                    articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? "" : jsonArticle.getString("featured_image"));
                                    articleListInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle.getString("excerpt"));
                                    articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));
                                    articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle.getInt("author_gender"));
                                    articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle.getInt("author_rank"));
                                    articleListInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle.getBoolean("hot"));
                                    // Only favourites rows read album_list. The last entry
                                    // supplies the latest update time and article id, and the
                                    // number of entries becomes latest_sub; with three entries,
                                    // the third is used and latest_sub is 3. An empty list stores
                                    // "" and 0.
                                    if (category == CategoryInfo.CATEGORY_MY_FAV) {
                                        JSONArray jsonArray_album = jsonArticle.getJSONArray("album_list");
                                        if (jsonArray_album.length() > 0) {
                                            JSONObject jsonObject_album = jsonArray_album.getJSONObject(jsonArray_album.length() - 1);

                                            SerialArticleList serialArticleList = new SerialArticleList();
                                            serialArticleList.setDate_time(jsonObject_album.isNull("datetime") ? "" : jsonObject_album.getString("datetime"));
                                            serialArticleList.setArticle_id(jsonObject_album.isNull("article_id") ? 0 :jsonObject_album.getInt("article_id") );

                                            articleListInfo.setUpdate_info(serialArticleList);
                                            articleListInfo.setLatest_datetime(serialArticleList.getDate_time());
                                            articleListInfo.setLatest_sub(jsonArray_album.length());
                                        } else {
                                            SerialArticleList serialArticleList = new SerialArticleList();
                                            serialArticleList.setDate_time("");
                                            serialArticleList.setArticle_id(0);
                                            articleListInfo.setUpdate_info(serialArticleList);
                                            articleListInfo.setLatest_datetime(serialArticleList.getDate_time());
                                            articleListInfo.setLatest_sub(0);
                                        }
                                    }
                                    listArticleInfo.add(articleListInfo);
                                }
                            }
                        }
        			}
				} catch (JSONException e) {
					// A malformed reply is logged, and any rows parsed before the error are still
					// returned.
					e.printStackTrace();
				}
        	}
            return listArticleInfo;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {

            Message message = new Message();
            message.what = 1;
            // Stops auto refresh through the handler for every outcome, before the result is
            // examined.
            autoRefreshHandler.sendMessage(message);

            // An empty result means no connection, no reply, or a parse failure before any row was
            // added.
            if (result.size() == 0) {
            	Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
                mListView.onRefreshComplete();
                if (this.type == PullToRefreshTypeInfo.PULL_UP) {
                    // Undoes the pull-up increment, so the next pull up asks for the same page
                    // again.
                    mPage--;
                }
				// The empty-content view changes only while the no-network text is hidden. It is
				// shown when the adapter has no rows and made INVISIBLE otherwise.
				if(noNetworkLayout.getVisibility() == View.GONE){
					if(mAdapter.getCount()==0){
						my_collection_no_content_layout.setVisibility(View.VISIBLE);
					}else{
						my_collection_no_content_layout.setVisibility(View.INVISIBLE);
					}
				}
            } else if (result.size() == 1 && result.get(0).getStatus() && result.get(0).getId() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                mListView.onRefreshComplete();
                if (this.type == PullToRefreshTypeInfo.PULL_UP) {
                    mPage--;
                }
				if(noNetworkLayout.getVisibility() == View.GONE){
					if(mAdapter.getCount()==0){
						my_collection_no_content_layout.setVisibility(View.VISIBLE);
					}else{
						my_collection_no_content_layout.setVisibility(View.INVISIBLE);
					}
				}
            } else if (result.size() == 1 && !result.get(0).getStatus()) {
                // The error branch reads the error text as JSON. When it is null or not JSON, only
                // the page rollback happens. onRefreshComplete runs in finally, so the spinner stops even
                // if the message cannot be parsed.
                try {
                	String error_message_result = result.get(0).getError();
                    if (error_message_result != null) {
                        JSONObject jsonObjectError = new JSONObject(error_message_result);
                    	Toast.makeText(mContext, jsonObjectError.getString("message"), Toast.LENGTH_SHORT).show();
                        if (this.type == PullToRefreshTypeInfo.PULL_UP) {
                            mPage--;
                        }
                    } else {
                        if (this.type == PullToRefreshTypeInfo.PULL_UP) {
                            mPage--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (this.type == PullToRefreshTypeInfo.PULL_UP) {
                        mPage--;
                    }
                } finally {
                    mListView.onRefreshComplete();
                }
            } else {
                // On success, PULL_DOWN rows are prepended and PULL_UP rows appended. After that,
                // the no-network text and the loading image are hidden.
                if (this.type == PullToRefreshTypeInfo.PULL_DOWN) {
                	mAdapter.addItemFirst(result);
                } else if (this.type == PullToRefreshTypeInfo.PULL_UP) {
                	mAdapter.addItemLast(result);
                }
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();

				noNetworkLayout.setVisibility(View.GONE);
				loading_img.setVisibility(View.GONE);
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		if(getDataChanged()){
			// The reload is posted with a 300 ms delay to the thread running onResume, rather than
			// run immediately.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					chooseTopTag(category);
				}
			},300);
		}
		// Starts analytics tracking for this page under the category code string set by
		// initPageName; onPause ends it under the same name.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

    /**
     * Cancels a running request with interruption allowed. A cancelled task skips onPostExecute,
     * so no rows or toasts follow from it.
     */
    public void finish() {
        if (this.listArticleTask != null && this.listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.listArticleTask.cancel(true);
        }
    }
}
