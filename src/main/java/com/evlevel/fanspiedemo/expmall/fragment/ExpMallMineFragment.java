/*
 * Shows one pager page of expression items, grouped by category, and keeps the host activity
 * informed of its progress. Kind -2 shows only the user's locally recorded recent items, read from
 * a SQLite history table. Any other kind first fetches its category titles through
 * ExpMallGetMyExpNameTask. It then loads each category's items, either from an ACache JSON entry
 * or, when that entry is missing, through ExpMallShowExpInfoTask, and feeds them to
 * ExpMallShowExpAdapter. A broadcast receiver and refreshHistory re-read the history table. When
 * scrolling stops, the first visible row is mapped to a category index, which is reported to the
 * host listener and to a page fragment taken from EvleVelEditBitmapActivity.instance.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallShowExpAdapter;
import com.evlevel.fanspiedemo.expmall.task.ExpMallGetMyExpNameTask;
import com.evlevel.fanspiedemo.expmall.task.ExpMallShowExpInfoTask;
import com.evlevel.fanspiedemo.model.HomeSuperFragment;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelEditBitmapActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnViewPagerSelectedListener, because onAttach casts it. The
 * fragment calls back into it for titles, load results and category selection.
 */
public class ExpMallMineFragment extends HomeSuperFragment {

	/**
	 * These are the Bundle keys written by newInstance and read back by initPageName.
	 */
	private static final String ARG_MY_EXP_CAT_KIND = "myExpKind";
	private static final String ARG_MY_EXP_POSITION = "myExpPosition";
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	
	/**页面初始化**/
	private MyApplication myApp;
	private Context mContext;
	private FragmentManager fragmentManager;		//碎片管理器
	
	private SharedPreferences localLoginSP = null;//本地保存的登录信息
	private RefreshHistoryBroadcastReceiver refreshHistoryBR;//广播接收
	
	/**页面控件**/
	private PullToRefreshListView mListView;
	private RelativeLayout em_mine_loading_layout;//加载页
	private RelativeLayout em_mine_no_operation_bg;//无操作提示
	private RelativeLayout em_mine_no_network_bg;//无网络提示
	private AnimationSet showTitleAnimSet;//显示标题动画
	
	/**页面变量**/
	private View rootView;//显示布局
	private int screenWidth;
	private int mUserId;
	/**
	 * onScroll writes this on every scroll event, and the idle-state handler reads it to work out
	 * which category is on screen.
	 */
	private int mFirstVisibleItem;//在listview里第一个显示的item
	/**
	 * -2 selects the local recent-history mode in init, loadData, refreshHistory and the receiver.
	 * 0 is the only kind reported as having no data after a successful title load.
	 */
	private int mKindId;//分类id
	private int mCategory;//分类
	/**
	 * This is the page's own position in the parent pager. It is passed back through
	 * onPageInitTitles and setExpPositionData.
	 */
	private int mPosition;//上级标题的位置
	
	/**列表变量**/
	private ExpMallGetMyExpNameTask emGetMyExpNameTask;
	/**
	 * The index in this list is the page number handed to loadData and the adapter. getTitle's
	 * response replaces the whole list object rather than filling it.
	 */
	private List<DataDict> titleList = new LinkedList<DataDict>();
	/**
	 * This holds only network-loaded items. Page 0 resets it, and later pages append to it.
	 */
	private List<ExpSubData> expList = new LinkedList<ExpSubData>();
	private ExpMallShowExpInfoTask emShowExpInfoTask;
	private ExpMallShowExpAdapter emShowExpAdapter;
	/**
	 * This is created in init and closed in onDestroy.
	 */
	private DBHelper dbHistoryHelper;//记录用过的表情
	private ExpMallMinePageFragment mallMinePageFragment;
	
	/**碎片主页面回调对象**/
	OnViewPagerSelectedListener mListener;
	
	/**碎片主页面回调接口**/
    public interface OnViewPagerSelectedListener {
        public void onPageInitTitles(int position);
        public void onPageInitFinished(Boolean success, Boolean hasData);
        public void onPageScrolled(int position, int positionOffset);
        public void onCatSelected(int cat_pos);
    }
	
	/**新建碎片**/
	public static ExpMallMineFragment newInstance(int position, int kindId, int category) {
		ExpMallMineFragment fragment = new ExpMallMineFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, category);
		args.putInt(ARG_MY_EXP_CAT_KIND, kindId);
		args.putInt(ARG_MY_EXP_POSITION, position);
		fragment.setArguments(args);
		fragment.initPageName(args);
		return fragment;
	}

	/**通过调用者传过来的值，确定要显示的页面分类和名称**/
	private void initPageName(Bundle bundle){
		mCategory = bundle.getInt(ARG_CATEGORY_NUMBER);
		mKindId = bundle.getInt(ARG_MY_EXP_CAT_KIND);
		mPosition = bundle.getInt(ARG_MY_EXP_POSITION);
		if(mCategory == CategoryInfo.CATEGORY_EM_MINE){
			mCategory = CategoryInfo.CATEGORY_EM_MAIN;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			initPageName(getArguments());
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		
		try{
			mListener = (OnViewPagerSelectedListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and the same rootView is returned every time the view is
		// recreated. init looks up its widgets inside that view.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.exp_mall_mine_fragment, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs both mContext from onAttach and rootView from onCreateView, so it runs only
		// after both have happened.
		init();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**页面加载**/
	private void init(){
		myApp = (MyApplication) mContext.getApplicationContext();				//获得MyApplication
		fragmentManager = getChildFragmentManager();
		screenWidth = Base.getScreenWidthPx(mContext);
		em_mine_loading_layout = (RelativeLayout)rootView.findViewById(R.id.exp_mall_mine_loading_layout);
		em_mine_no_operation_bg = (RelativeLayout)rootView.findViewById(R.id.exp_mall_mine_no_operation_bg);
		em_mine_no_network_bg = (RelativeLayout)rootView.findViewById(R.id.exp_mall_mine_no_network_bg);
		mListView = (PullToRefreshListView)rootView.findViewById(R.id.exp_mall_mine_ptr);
		
		/**注册用广播**/
		if(refreshHistoryBR == null){
			refreshHistoryBR=new RefreshHistoryBroadcastReceiver();
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyHistory");
			mContext.registerReceiver(refreshHistoryBR, intentFilter);
		}
		
		/**用户登陆信息**/
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
	    // With no stored login, the id defaults to "0". A stored value that is not a number makes
	    // parseInt throw.
	    String uid = localLoginSP.getString("uid", "0");
	    mUserId = Integer.parseInt(uid);
	    
	    emShowExpAdapter = new ExpMallShowExpAdapter(mContext);
	    mListView.setAdapter(emShowExpAdapter);
	    // Pull-to-refresh is switched off, so reloading only happens through setListRefresh and
	    // reloadData.
	    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
	    mListView.getRefreshableView().setDividerHeight(0);
	    
	    //获得属于用户的历史表情
	    dbHistoryHelper = new DBHelper(mContext, "DB_ExpHistory.db",
	    		" create table TBL_ExpHistory(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
	    		"TBL_ExpHistory", DataBaseInfo.DB_ExpHistory_Ver);
	    
	    // Local mode needs no network. It builds a single title with key 0 named "recent use" and
	    // reports success with hasData false. Its items go in under category -1.
	    if(mKindId == -2){
	    	//仅显示本地最近使用
	    	DataDict dd = new DataDict();
	    	dd.setKey(0);
	    	dd.setValue("最近使用");
	    	titleList.clear();
	    	titleList.add(dd);
	    	//填充标题栏
		    mListener.onPageInitTitles(mPosition);
		    mListener.onPageInitFinished(true,false);
		    List<ExpSubData> expSubData = checkUseExpHistory();
			emShowExpAdapter.addItemFirst(-1, expSubData);
			emShowExpAdapter.notifyDataSetChanged();
			em_mine_no_network_bg.setVisibility(View.GONE);
			em_mine_loading_layout.setVisibility(View.GONE);
	    }else{
	    	//取标题
	    	getTitle();
	    }
	    initScrollViewEvent();
	    
	    // This is read from the activity's static instance. It stays null if that activity or its
	    // page fragment does not exist yet.
	    if(EvleVelEditBitmapActivity.instance != null){
	    	if(EvleVelEditBitmapActivity.instance.getMinePageFragment() != null)
	    		mallMinePageFragment = EvleVelEditBitmapActivity.instance.getMinePageFragment();
	    }
	}

	@Override
	public void scrollToTop() {
	}
	
	@Override
	public void setListRefresh() {
		//重刷列表
        getTitle();
	}

	@Override
	public void reloadData() {
		setListRefresh();
	}
	
	@Override
	public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(refreshHistoryBR != null)
			mContext.unregisterReceiver(refreshHistoryBR);
		if(dbHistoryHelper != null)
			dbHistoryHelper.close();
	}

	/**初始化标题显示动画**/
	private void initTitleAnimation(){
    	AnimationSet animationSet = new AnimationSet(true);
    	TranslateAnimation downTo0TranAnim = new TranslateAnimation(
    			Animation.ABSOLUTE, 0.0f,
    			Animation.ABSOLUTE, 0.0f, 
    			Animation.ABSOLUTE, -Helper.dip2px(mContext, 10), 
    			Animation.ABSOLUTE, 0.0f);
    	AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
    	animationSet.setDuration(300);
    	animationSet.addAnimation(downTo0TranAnim);
    	animationSet.addAnimation(alphaAnim);
    	animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {  
            }
        });
    	showTitleAnimSet = animationSet;
	}
	
	/**判断是否有网络，是：获取任务的分类/否：显示断网提示**/
	private void getTitle(){
    	if(Helper.checkConnection(mContext)){
    		em_mine_no_network_bg.setVisibility(View.GONE);
    		emGetMyExpNameTask = new ExpMallGetMyExpNameTask(mContext,mKindId);
    		emGetMyExpNameTask.setOnResponseListener(new ExpMallGetMyExpNameTask.OnResponseListener() {
				
				@Override
				public void OnResponse(List<DataDict> result) {
					titleList.clear();
					// The old list is cleared before the reference is swapped. Anyone who kept the
					// list from getTitleList therefore ends up holding an empty list.
					titleList = result;
					//填充标题栏
				    mListener.onPageInitTitles(mPosition);
				    mListener.onPageInitFinished(true,(mKindId != 0));
				    
				    // Each title's list index becomes the page number, and its key becomes the
				    // category id. Example: titles [(7,"A"),(9,"B")] lead to loadData(0,7) and
				    // loadData(1,9).
				    for(int i=0;i<titleList.size();i++){
						loadData(i,titleList.get(i).getKey());
					}
				    em_mine_no_network_bg.setVisibility(View.GONE);
				    em_mine_loading_layout.setVisibility(View.GONE);
				}
				
				@Override
				public void OnError(String errorMsg) {
					// On failure, the listener is told the load did not succeed, and both the
					// loading and no-network views are hidden.
					mListener.onPageInitFinished(false,false);
					em_mine_no_network_bg.setVisibility(View.GONE);
				    em_mine_loading_layout.setVisibility(View.GONE);
				}
			});
    		emGetMyExpNameTask.taskExecute();
    	}else{
    		//显示网络错误提示
			em_mine_loading_layout.setVisibility(View.GONE);
    		em_mine_no_network_bg.setVisibility(View.VISIBLE);
    	}
    }
	
	/**加载表情数据**/
	private void loadData(int page, int mCatId){
		if(mKindId == -2){
			//仅显示本地最近使用
	    	List<ExpSubData> expSubData = checkUseExpHistory();
			emShowExpAdapter.addItemFirst(-1, expSubData);
			emShowExpAdapter.notifyDataSetChanged();
			titleList.get(page).setIsLoad(true);
			em_mine_no_network_bg.setVisibility(View.GONE);
	    }else{
	    	if(Helper.checkConnection(mContext)){
	    		em_mine_no_network_bg.setVisibility(View.GONE);
	    		//从缓存中读取
	        	ACache mCache = ACache.get(mContext,Base.downloadDir(11));
	    		// For example, user 5 and category 12 give the key "User_5&View_0CatId_12". The
	    		// view part is always 0 here.
	    		JSONObject JsonResponse = mCache.getAsJSONObject("User_"+mUserId 
	    				+ "&View_" + 0 + "CatId_" + mCatId);
	    		if(JsonResponse != null){
	    			List<ExpSubData> expSubData = analyticalJsonFile(page,mCatId, JsonResponse);
	    			if(page == 0){
	    				emShowExpAdapter.addItemFirst(mCatId,expSubData);
	    			}else{
	    				emShowExpAdapter.addItemLast(mCatId,expSubData);
	    			}
	    			emShowExpAdapter.notifyDataSetChanged();
	    			titleList.get(page).setIsLoad(true);
	    		}else{
	    			//--JsonResponse == null--缓存没找到，只有进行网络加载
	    			getExpTask(page,mCatId);
	    		}
	    	}else{
	    		//显示网络错误提示
				em_mine_loading_layout.setVisibility(View.GONE);
	    		em_mine_no_network_bg.setVisibility(View.VISIBLE);
	    	}
	    	
	    }
	}
	
	/**
	 * page and mCatId are captured by the listener, so each response lands in its own category.
	 * Pages load independently, so one page's response does not wait for another's.
	 */
	public void getExpTask(int page,int mCatId){
		emShowExpInfoTask = new ExpMallShowExpInfoTask(mContext,mCatId,page);
		emShowExpInfoTask.setOnResponseListener(new ExpMallShowExpInfoTask.OnResponseListener() {
			
			@Override
			public void OnResponse(List<ExpSubData> result) {
				if(page == 0){
					expList.clear();
					expList.addAll(result);
					emShowExpAdapter.addItemFirst(mCatId,result);
				}else{
					expList.addAll(result);
					emShowExpAdapter.addItemLast(mCatId,result);
				}
				emShowExpAdapter.notifyDataSetChanged();
				titleList.get(page).setIsLoad(true);
			}
			
			@Override
			public void OnError(String errorMsg) {
				// On error, the message is shown as a toast and the title's load flag is not set.
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
		emShowExpInfoTask.taskExecute();
	}
	
	/**填充列表（本地最近使用）**/
	private List<ExpSubData> checkUseExpHistory(){
		List<ExpSubData> expSubData = new LinkedList<ExpSubData>();
		Cursor mCursor = dbHistoryHelper.query("TBL_ExpHistory", 
				null, "user_id = ?", // 查询条件  
				new String[] { String.valueOf(mUserId) }, 
				null, null, "_id desc");
		// With no rows, the list stays empty and the no-operation notice is shown below.
		if(mCursor.moveToFirst()){
			//最多取32条
			for(int i=1;i<=32;i++){
				ExpSubData esd = new ExpSubData();
				esd.setIsLocal(true);
				esd.setId(mCursor.getInt(mCursor.getColumnIndex("exp_id")));
				esd.setCat_id(mCursor.getInt(mCursor.getColumnIndex("exp_cat_id")));
				esd.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				esd.setPath_thumb_url(mCursor.getString(mCursor.getColumnIndex("thumb_path")));
				esd.setPath_big(mCursor.getString(mCursor.getColumnIndex("big_path")));
				esd.setPic_path(mCursor.getString(mCursor.getColumnIndex("folder_path")));
				expSubData.add(esd);
				if(i<mCursor.getCount())
					mCursor.moveToNext();
				else
					break;
			}
		}
		mCursor.close();
		if(expSubData.size() > 0){
			em_mine_no_operation_bg.setVisibility(View.GONE);
		}else{
			em_mine_no_operation_bg.setVisibility(View.VISIBLE);
		}
		return expSubData;
	}
	
	/**分析表情的Json文件**/
	private List<ExpSubData> analyticalJsonFile(int page, int mCatId, JSONObject JsonResponse){
		if(JsonResponse == null) return null;
		List<ExpSubData> expSubData = new LinkedList<ExpSubData>();
		ExpressionsDataInfo edi = new ExpressionsDataInfo();
		try {
			JSONObject jsonResult = JsonResponse.getJSONObject("result");
			//表情分类
			edi.setId(mCatId);//id
			// Any missing or null field falls back to "" or 0, so the category fields never hold
			// JSON null.
			edi.setName(jsonResult.isNull("name") ? "" : jsonResult.getString("name"));//名称
			edi.setIcon_path(jsonResult.isNull("banner_path") ? "" : jsonResult.getString("banner_path"));//图标url
			edi.setDescription(jsonResult.isNull("description") ? "" : jsonResult.getString("description"));//描述
			edi.setType(jsonResult.isNull("act") ? 0 : jsonResult.getInt("act"));//表情活动
			edi.setIsFav(jsonResult.isNull("collected") ? 0 : jsonResult.getInt("collected"));//是否收藏
			edi.setKind_id(jsonResult.isNull("kind_id") ? 0 : jsonResult.getInt("kind_id"));//表情类型
			edi.setRelated_id(jsonResult.isNull("related_id") ? 0 : jsonResult.getInt("related_id"));//相关ID（某表情/活动）
			edi.setTips(jsonResult.isNull("tips") ? "" : jsonResult.getString("tips"));//提示
			edi.setNeed_times(jsonResult.isNull("data") ? 0 : jsonResult.getInt("data"));//参与次数
			edi.setUser_times(jsonResult.isNull("user_data") ? 0 : jsonResult.getInt("user_data"));//用户参与次数
			edi.setTheme_id(jsonResult.isNull("theme_id") ? 0 : jsonResult.getInt("theme_id"));//所属主题id
			edi.setTheme_name(jsonResult.isNull("theme_name") ? "" : jsonResult.getString("theme_name"));//主题名称
			edi.setBind_id(jsonResult.isNull("bind_id") ? 0 : jsonResult.getInt("bind_id"));//被打包ID
			// getJSONArray throws when "list" is absent. That throw is caught below and yields an
			// empty list.
			JSONArray jsonArrayPreview = jsonResult.getJSONArray("list");
			
			for(int i=0;i<jsonArrayPreview.length();i++) {
				ExpSubData esd = new ExpSubData();
				JSONObject jsonPreview = jsonArrayPreview.getJSONObject(i);
				// Only the first item of each category gets order 1, and every item carries the
				// category's page, id and name.
				if(i == 0) esd.setOrder(1);
				esd.setPage(page);
				esd.setCat_id(edi.getId());
				esd.setName(edi.getName());
				esd.setId(jsonPreview.isNull("exp_id") ? 0 : jsonPreview.getInt("exp_id"));
				esd.setPath_thumb(jsonPreview.isNull("path_t") ? "" : jsonPreview.getString("path_t"));
				esd.setPath_big(jsonPreview.isNull("path") ? "" : jsonPreview.getString("path"));
				esd.setPath_thumb_url(jsonPreview.isNull("path_t") ? "" : jsonPreview.getString("path_t"));
				expSubData.add(esd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return expSubData;
	}
	
	/**设置标题点的显示**/
	private void setTitleNewPointVisibility(FrameLayout titlePoint, boolean flag){
		if(flag){
			titlePoint.setVisibility(View.VISIBLE);
		}else{
			titlePoint.setVisibility(View.GONE);
		}
	}

	/**给列表绑定滚动事件**/
	private void initScrollViewEvent(){
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://停止滚动
					
					if(emShowExpAdapter != null){
						// The adapter turns the first visible row into a category index, which is
						// then sent to both the host and the page fragment.
						int position = emShowExpAdapter.getPageByRow(mFirstVisibleItem);
						mListener.onCatSelected(position);
						mallMinePageFragment.setExpPositionData(mPosition, position);
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				mFirstVisibleItem = firstVisibleItem;
			}
		});
	}
	
	/**分类选择**/
	public void setCatSelected(int cat_pos){
		int catRowPosition;
		if(mListView != null && emShowExpAdapter != null && titleList.size() > cat_pos){
			catRowPosition = emShowExpAdapter.getPosition(cat_pos);
			mallMinePageFragment.setExpPositionData(mPosition, cat_pos);
			
			ListView listView = mListView.getRefreshableView();
			listView.setSelection(catRowPosition);
			mListener.onCatSelected(cat_pos);
		}
		
	}
	
	/**
	 * This returns the live list, which the next getTitle response replaces.
	 */
	public List<DataDict> getTitleList(){
		return titleList;
	}
	
	/**刷新历史表情**/
	public void refreshHistory(){
		if(mListView != null && emShowExpAdapter != null){
			if(mKindId == -2){
		    	//仅显示本地最近使用
		    	List<ExpSubData> expSubData = checkUseExpHistory();
				emShowExpAdapter.addItemFirst(-1, expSubData);
				emShowExpAdapter.notifyDataSetChanged();
				titleList.get(0).setIsLoad(true);
		    }
		}
	}
	
	/**移除列表项**/
	public void removeExp(int cat_id){
		emShowExpAdapter.removeItem(cat_id);
		emShowExpAdapter.notifyDataSetChanged();
	}
	
	/**广播接收器**/
	private class RefreshHistoryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context intentContext, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				String action = intent.getAction();
				if("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyHistory".equals(action)){
					bundle.getInt("fragment", 0);
					if(mListView != null && emShowExpAdapter != null){
						if(mKindId == -2){
					    	//仅显示本地最近使用
					    	List<ExpSubData> expSubData = checkUseExpHistory();
							emShowExpAdapter.addItemFirst(-1, expSubData);
							emShowExpAdapter.notifyDataSetChanged();
							titleList.get(0).setIsLoad(true);
					    }
					}
				}
			}
		}
	}
}
