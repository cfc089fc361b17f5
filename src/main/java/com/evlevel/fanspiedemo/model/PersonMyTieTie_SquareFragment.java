/*
 * Shows one user's uploaded DIY pictures in a pull-to-refresh list that is fetched from the server
 * page by page. init builds the views and the adapter, then starts a pull-down fetch after 1.5 s.
 * GetUserDiyTask posts the user id and the paging cursor, parses the JSON reply off the UI thread,
 * and in onPostExecute either replaces the rows (pull down, with a leading camera entry) or
 * appends them (pull up). squareInfo and mSquare_TimeLineID are shared by the task and the public
 * edit methods. After a pull up, squareInfo is regrouped by day and pushed to
 * PersonMyTieTie_TimeFragment.instance.
 */
package com.evlevel.fanspiedemo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.SquareAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserDiyInfo;
import com.evlevel.fanspiedemo.data.UserDiyListInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DateUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fetching, paging and edit operations all run against one SquareAdapter and the
 * parallel squareInfo list; setUserInfo should be called before a fetch, since the request sends
 * mUser_ID, which starts at 0.
 */
@Deprecated
public class PersonMyTieTie_SquareFragment extends Fragment{
	/**
	 * Bundle key written by newInstance and read back by initPageName.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	private int category;
	private String pageName;

	public static PersonMyTieTie_SquareFragment newInstance(int categoryNumber) {
		PersonMyTieTie_SquareFragment fragment = new PersonMyTieTie_SquareFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		fragment.setArguments(bundle);
		fragment.initPageName(bundle);
		return fragment;
	}

	private void initPageName(Bundle bundle) {
		category = bundle.getInt(ARG_CATEGORY_NUMBER);
		// pageName is the category number as text, e.g. category 3 gives "3".
		pageName = String.valueOf(category);
	}
	
	/**
	 * Static handle set in onCreate to the most recently created fragment, so other classes can
	 * call its public methods.
	 */
	public static PersonMyTieTie_SquareFragment instance = null;
	
	private RelativeLayout show_my_diy_loading_layout;
	private RelativeLayout show_my_diy_no_network;
	private RelativeLayout show_no_diy_layout;
	private ImageView show_no_diy_img;
	
	private LayoutInflater inflater;
	
	/**
	 * mLayoutType is only ever assigned SQUARE in this file, so every SQUARE check in it passes.
	 */
	private static final int SQUARE = 1;
	private PullToRefreshListView mListView;
	
	private Context mContext;
	private MyApplication myApplication;
	private Drawable mDefaultDrawable;
	/**
	 * squareInfo holds the items loaded so far, in display order; deleteDiyItem,
	 * updateDiyPrivilege and resetTimeLineData all work on it.
	 */
	private ArrayList<UserDiyInfo> squareInfo;
	/**
	 * Day groups built from squareInfo by resetTimeLineData and handed to the time fragment.
	 */
	private ArrayList<UserDiyListInfo> timeLineInfo;
	private SquareAdapter mSquareAdapter;

	/**
	 * Appended to Base.getRootUrl() to form the POST address.
	 */
	private static final String GET_USER_DIY_PHOTOS = "/app/list_usercenter_pic";

	private GetUserDiyTask getUserDiyTask;
	
	
	private int mIndex = 0;
	private int mLayoutType = SQUARE;
	
	/**
	 * Never incremented in this file, so every non-empty pull-down result passes through
	 * addCamera.
	 */
	private int mDiy_SquarePage = 0;
	/**
	 * Paging cursor sent as max_article_id; each fetch sets it to the article_id of the last
	 * returned item, and refreshListView and reloadData reset it to 0.
	 */
	private int mSquare_TimeLineID = 0;
	
	public PersonMyTieTie_SquareFragment() {
		// Required empty public constructor
	}
	
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept and returned again when the view is recreated, which is why
		// init can skip rebuilding once the adapter holds rows.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.person_my_diy_fragment, null);
		this.inflater = inflater;
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	/**
	 * Rebuilds only when there is no adapter or it is empty, so returning to the fragment keeps
	 * the current rows. Pulling starts disabled and is enabled by the first onPostExecute; when
	 * offline, only the no-network layout is shown and no fetch is started.
	 */
	public void init()
	{
		if(mSquareAdapter == null || mSquareAdapter.getData().size() <= 0)
		{
			mContext = getActivity();
			myApplication = (MyApplication) getActivity().getApplication();
			
			CheckApplication checkApplication = new CheckApplication(mContext);
			checkApplication.restartApp(myApplication.isNormal());
			
			mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
			
			timeLineInfo = new ArrayList<UserDiyListInfo>();
			squareInfo = new ArrayList<UserDiyInfo>();
			
			show_my_diy_loading_layout = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_loading_layout);
			show_my_diy_no_network = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_no_network);
			show_no_diy_layout = (RelativeLayout) rootView.findViewById(R.id.show_no_diy_layout);
			show_no_diy_img = (ImageView) rootView.findViewById(R.id.show_no_diy_img);
			mListView = (PullToRefreshListView) rootView.findViewById(R.id.person_timeline_pull_to_refresh_list);
			
			mSquareAdapter = new SquareAdapter(mContext, CategoryInfo.CATEGORY_MINE_DIY);
			
			mListView.setAdapter(mSquareAdapter);
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			
			boolean isNetConnect = Helper.checkConnection(mContext);
			if (!isNetConnect)
			{
				show_my_diy_no_network.setVisibility(View.VISIBLE);
				show_no_diy_layout.setVisibility(View.GONE);
				
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				setEditBtnVisibility(false);
			}else{
				show_my_diy_loading_layout.setVisibility(View.VISIBLE);
				// The first fetch runs 1500 ms later while the loading layout stays visible.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
						getUserDiyTask.execute();
					}
				}, 1500);
			}
			
			// Both pull directions go through addUserDiyItems, which drops the request while a
			// fetch is still running.
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					if(mLayoutType == SQUARE)
						addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_DOWN);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					if(mLayoutType == SQUARE)
						addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_UP);
				}
		});
		}
	}
	
	private int mUser_ID = 0;
	private String mUser_name;
	private String mAvatar_path;

	/**
	 * The id is sent with each request; the name and avatar are copied onto the first day group in
	 * addTimeLineItem.
	 */
	public void setUserInfo(int user_id, String user_name, String avatar_path)
	{
		mUser_ID = user_id;
		mUser_name = user_name;
		mAvatar_path = avatar_path;
	}
	
	/**
	 * Editing disables pulling; leaving edit mode allows only pull from the end, i.e. loading
	 * more, and the adapter is told of the mode either way.
	 */
	public void checkoutEditStatus(boolean hasEdit)
	{
		if(mListView != null)
		{
			if(hasEdit)
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			else
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			if(mLayoutType == SQUARE)
				mSquareAdapter.checkoutEditStatus(hasEdit);
		}
	}

	/**
	 * Starts a fetch only if none has been created yet or the last one is no longer running.
	 */
	private void addUserDiyItems(Context context, int type)
	{
		if(getUserDiyTask == null || getUserDiyTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			getUserDiyTask = new GetUserDiyTask(context, type);
			getUserDiyTask.execute();
		}
	}


	/**
	 * Acts only once a fetch has been created before; it resets the cursor and starts a pull down
	 * without checking whether another fetch is running.
	 */
	public void refreshListView() {
		if(getUserDiyTask != null)
		{
			mDiy_SquarePage = 0;
			mSquare_TimeLineID = 0;
			
			getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
			getUserDiyTask.execute();
		}
	}

	/**
	 * Does nothing if the adapter already has rows, a fetch is running, or init has not built the
	 * list; otherwise hides the no-network layout and restarts from cursor 0.
	 */
	public void reloadData() {
		if(mSquareAdapter != null && mSquareAdapter.getCount() > 0){
			return;
		}
		if(getUserDiyTask==null||(getUserDiyTask.getStatus()!=AsyncTask.Status.RUNNING))
		{	
			if(mListView!=null)
			{
				show_my_diy_no_network.setVisibility(View.GONE);
				mDiy_SquarePage = 0;
				mSquare_TimeLineID = 0;
				
				getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN);
				getUserDiyTask.execute();
			}
		}
	}
	
	/**
	 * The count includes the camera entry added by addCamera.
	 */
	public int getAdapterCount()
	{
		if(mLayoutType == SQUARE && mSquareAdapter != null)
			return mSquareAdapter.getData().size();
		else 
			return 0;
	}
	
	
	/**
	 * Puts a type-1 camera entry at the head of a pull-down page; an empty list is returned
	 * unchanged. If the first item is a real article (id > 0), a new entry is inserted dated with
	 * that item's datetime when its formatted date is today, and with today's date otherwise; e.g.
	 * article 57 from yesterday yields a camera entry with the current date. An item whose
	 * article_id was missing (0) is itself turned into the camera entry.
	 */
	private List<UserDiyInfo> addCamera(List<UserDiyInfo> data) {
		if(data.size() > 0)
		{
			if(data.get(0).getArticle_id() > 0)
			{
				String datetime = data.get(0).getCreate_time();
				if(DateUtil.formatDateTime(datetime).equals(DateUtil.getStringCurrentDate())){
					UserDiyInfo list = new UserDiyInfo();
					list.setType(1);
					list.setCreate_time(datetime);
					data.add(0, list);
					squareInfo.add(0, list);
				}else{
					UserDiyInfo list = new UserDiyInfo();
					list.setType(1);
					list.setCreate_time(DateUtil.getStringCurrentDate());
					data.add(0, list);
					squareInfo.add(0, list);
				}
			}else{
				data.get(0).setType(1);
				data.get(0).setCreate_time(DateUtil.getStringCurrentDate());
			}
		}
		return data;
	}

	/**
	 * Fetches one page in doInBackground and applies it to the list in onPostExecute on the UI
	 * thread.
	 */
	private class GetUserDiyTask extends AsyncTask<String, Integer, List<UserDiyInfo>> {

		private Context context;
		private int pullType;

		private GetUserDiyTask(Context context, int type) {
			this.context = context;
			pullType = type;
		}

		@Override
		protected List<UserDiyInfo> doInBackground(String... paramArrayOfParams) {
			// Stays empty when offline, on a null response, status false, an empty array or a
			// JSONException; onPostExecute reads empty as nothing more to load.
			List<UserDiyInfo> diyDataList = new LinkedList<UserDiyInfo>();
			boolean isNetConnect = Helper.checkConnection(context);
			try {
				if (isNetConnect) {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("user_id", mUser_ID);
					jsonHttpBody.put("max_article_id", mSquare_TimeLineID);

					// 设置header
					SharedPreferences preferences = context.getSharedPreferences(
							"login_info", Context.MODE_PRIVATE);
					// The login cookie stored under login_info is sent when present.
					String cookie = preferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");

					String url = Base.getRootUrl() + GET_USER_DIY_PHOTOS;
					StringBuilder requestBody = new StringBuilder();
					String jsonBody = jsonHttpBody.toString();
					// Form body of the shape value=<url-encoded JSON>, e.g.
					// {"user_id":5,"max_article_id":0} encoded.
					requestBody.append("value=").append(Uri.encode(jsonBody));
					String strResult = HttpUtil.getStringFromUrl(url,
							requestBody.toString(), "POST");

					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (jsonObject.getBoolean("status") == true) {
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							if (jsonArray == null||jsonArray.length() == 0) {
								return diyDataList;
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								UserDiyInfo userDiyInfo = new UserDiyInfo();
								JSONObject jsonArticle = jsonArray
										.getJSONObject(i);

								// Top-level status, error and the whole result array as a string
								// are copied onto every item.
								userDiyInfo.setStatus(jsonObject.isNull("status") ? false
										: jsonObject.getBoolean("status"));
								userDiyInfo.setError(jsonObject.isNull("error") ? ""
										: jsonObject.getString("error"));
								userDiyInfo.setResult(jsonObject.isNull("result") ? ""
										: jsonObject.getString("result"));

								userDiyInfo.setArticle_id(jsonArticle.isNull("article_id") ? 0
										: jsonArticle.getInt("article_id"));
								userDiyInfo.setType(0);
								userDiyInfo.setThumb_path(jsonArticle.isNull("path") ? ""
										: jsonArticle.getString("path"));
								userDiyInfo.setCreate_time(jsonArticle.isNull("datetime") ? ""
										: jsonArticle.getString("datetime"));
								userDiyInfo.setPrivilege(jsonArticle.isNull("privilege") ? 0
										: jsonArticle.getInt("privilege"));
								// The last element's article_id becomes the next cursor; a missing
								// id resets the cursor to 0.
								if (i == jsonArray.length() - 1) {
									mSquare_TimeLineID = jsonArticle.isNull("article_id") ? 0
											: jsonArticle.getInt("article_id");
								}

								diyDataList.add(userDiyInfo);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return diyDataList;
		}

		@Override
		protected void onPostExecute(List<UserDiyInfo> result) {
			// 通知数据改变
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			show_my_diy_loading_layout.setVisibility(View.GONE);
			// what 1 makes autoRefreshHandler disable auto refresh.
			Message msg = new Message();
			msg.what = 1;
			autoRefreshHandler.sendMessage(msg);

			// An empty page shows a toast if rows already exist, otherwise the empty-state layout.
			if (result.size() == 0) {
				mListView.onRefreshComplete();
				if(mSquareAdapter.getData().size() >= 1)
					Toast.makeText(context, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
				else
				{
					setNoDiyLayoutVisibility();
					setEditBtnVisibility(false);
				}
			}else{
				if (pullType == PullToRefreshTypeInfo.PULL_DOWN) {
					if (mDiy_SquarePage == 0) {
						result = addCamera(result);
					}
					
					show_no_diy_layout.setVisibility(View.GONE);
					
					// A pull down replaces squareInfo with the new page, camera entry included.
					squareInfo.clear();
					squareInfo.addAll(result);
					
					if(mLayoutType == SQUARE)
					{
						mSquareAdapter.addItemFirst(result);

						mSquareAdapter.notifyDataSetChanged();
					}
				}
				else if (pullType == PullToRefreshTypeInfo.PULL_UP) {
					// A pull up appends, then hands the cursor and the regrouped day list to the
					// time fragment if one exists.
					squareInfo.addAll(result);
					
					if(mLayoutType == SQUARE)
					{
						show_no_diy_layout.setVisibility(View.GONE);
						
						mSquareAdapter.addItemLast(result);

						mSquareAdapter.notifyDataSetChanged();
						
						if(PersonMyTieTie_TimeFragment.instance != null)
						{
							PersonMyTieTie_TimeFragment.instance.setMyTimeLineID(mSquare_TimeLineID);
							
							// resetTimeLineData only appends, so timeLineInfo is cleared first.
							timeLineInfo.clear();
							resetTimeLineData();
							PersonMyTieTie_TimeFragment.instance.addItemFirst(timeLineInfo);
						}
					}
				}
				mListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * For each selected id, only the last matching entry is removed from squareInfo, searching
	 * from the end; the adapter removes its own rows.
	 */
	public void deleteDiyItem(List<Integer> selectedIdList)
	{		
		if(mSquareAdapter != null && mSquareAdapter.getData().size() > 0)
		{
			int iID = 0;
			for(Integer id : selectedIdList)
			{
				int size = squareInfo.size() - 1;
				for (int i = size; i >= 0; i--) {
					iID = squareInfo.get(i).getArticle_id();
					if(iID == id)
					{
						squareInfo.remove(squareInfo.get(i));
						break;
					}
				}
			}
			mSquareAdapter.removeSpecialItem(selectedIdList);
			
			// One remaining row means only the camera entry is left.
			if(mSquareAdapter.getData().size() == 1)
			{	
				//只剩下首个相机
				setEditBtnVisibility(false);
			}
		}
	}
	
	/**
	 * Every squareInfo item matching any selected id gets the new privilege; the adapter receives
	 * only the privilege value.
	 */
	public void updateDiyPrivilege(List<Integer> selectedIdList, int privilege)
	{
		if(mSquareAdapter != null)
		{
			int iID = 0;
			for(int i = 0;i<selectedIdList.size();i++)
			{
				iID = selectedIdList.get(i);
				for (int j = 0; j<squareInfo.size(); j++) {
					if(iID == squareInfo.get(j).getArticle_id())
					{
						squareInfo.get(j).setPrivilege(privilege);
					}
				}
			}
			
			mSquareAdapter.updatePrivilege(privilege);
		}
	}
	
	/**
	 * Groups consecutive squareInfo items that share a formatted date. Dates A, A, B give i=0 and
	 * i=1 collected under A, then at i=2 group A (2 items) is flushed and B is started and flushed
	 * because it is last. Equal dates that are not adjacent form separate groups, and an empty
	 * squareInfo adds nothing.
	 */
	public void resetTimeLineData()
	{
		List<UserDiyInfo> tempList = new LinkedList<UserDiyInfo>();
		
		String lastDate = "";
		
		//设置初始化lastDate
		if(squareInfo.size() > 0)
			lastDate = DateUtil.formatDateTime(squareInfo.get(0).getCreate_time());
		
		for(int i=0;i<squareInfo.size();i++)
		{
			UserDiyInfo diyTimeInfo = squareInfo.get(i);
			
			if(lastDate.equals(DateUtil.formatDateTime(diyTimeInfo.getCreate_time()))){
				tempList.add(diyTimeInfo);
				
				if(i == squareInfo.size() - 1){
					addTimeLineItem(lastDate, tempList);
				}
			}else {
				addTimeLineItem(lastDate, tempList);
				tempList.clear();
				tempList.add(diyTimeInfo);
				
				lastDate = DateUtil.formatDateTime(diyTimeInfo.getCreate_time());
				
				if(i == squareInfo.size() - 1){
					addTimeLineItem(lastDate, tempList);
				}
			}
		}
	}
	
	/**
	 * tempList is copied because the caller clears and reuses it; only the first group carries the
	 * author fields.
	 */
	private void addTimeLineItem(String lastDate, List<UserDiyInfo> tempList)
	{
		List<UserDiyInfo> temp = new LinkedList<UserDiyInfo>();
		UserDiyListInfo tempdata = new UserDiyListInfo();
		temp.addAll(tempList);
		tempdata.setDatetime(lastDate);
		tempdata.setDiyList(temp);
		timeLineInfo.add(tempdata);
		if(timeLineInfo.size() > 0)
		{
			timeLineInfo.get(0).setAuthor_id(mUser_ID);
			timeLineInfo.get(0).setAuthor_name(mUser_name);
			timeLineInfo.get(0).setAvatar_path(mAvatar_path);
		}
	}
	
	/**
	 * An empty adapter shows the empty-state image and disables pulling; otherwise only pull from
	 * the end is allowed.
	 */
	private void setNoDiyLayoutVisibility()
	{
		if(mLayoutType == SQUARE)
		{
			if(mSquareAdapter.getData().size() == 0)
			{
				show_no_diy_layout.setVisibility(View.VISIBLE);
				show_no_diy_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_no_diy));
				show_no_diy_img.setVisibility(View.VISIBLE);
				
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}else{
				show_no_diy_layout.setVisibility(View.GONE);
				
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}
	
	private void setEditBtnVisibility(boolean isVisibility)
	{
	}
	
	/**
	 * Lets another fragment hand over its paging cursor, so the next fetch continues from there.
	 */
	public void setMySquare_TimeLineID(int timelineID)
	{
		mSquare_TimeLineID = timelineID;
	}
	
	private boolean byBtnRefresh = false;
	
	public int getSquareDataSize()
	{
		if(mSquareAdapter != null)
			return mSquareAdapter.getData().size();
		
		return 0;
	}
	
	/**
	 * Returns the adapter's id list, or a new empty list before init.
	 */
	public List<Integer> getSquareIdList()
	{
		List<Integer> list = new LinkedList<Integer>();
		if(mSquareAdapter != null)
			list = mSquareAdapter.getIdList();
		
		return list;
	}
	
	public void addItemLast(List<UserDiyInfo> diyInfo)
	{
		if(mSquareAdapter != null)
		{
			mSquareAdapter.addItemLast(diyInfo);
			mSquareAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * what 0 enables auto refresh with pull from the end, and what 1 disables it; other values are
	 * consumed without effect.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				mListView.enableAutoRefresh();
				break;

			case 1:
				mListView.disableAutoRefresh();
				break;
			}
			return true;
		}
	});
}
