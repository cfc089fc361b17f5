/*
 * Shows the signed-in user's own pictures in one pull-to-refresh list that can switch between
 * three views: a timeline grouped by date, a flat grid of the same items, and a grid of
 * recommended items only. Two AsyncTasks POST to the same endpoint. GetUserDiyTask fills
 * squareInfo, and resetTimeLineData regroups that list into timeLineInfo. A successful first page
 * from GetUserDiyTask also starts GetUserTopDiyTask, which fills squareTopInfo. Each task pages by
 * sending the last article id it received, so init has to run after the view exists, and mUser_ID
 * is read only when a request runs.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.SquareAdapter;
import com.evlevel.fanspiedemo.adapter.TimeLineAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PersonMyTieTieFragment extends Fragment{

	/**
	 * Key under which newInstance stores the category number; initPageName reads it back from the
	 * same Bundle.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	/**
	 * Path appended to Base.getRootUrl(); both tasks post here, and the recommended request
	 * differs only by its "recommend" field.
	 */
	private static final String GET_USER_DIY_PHOTOS = "/app/list_usercenter_pic";
	private static int TIMELINE = 0;//时间轴布局
	private static int SQUARE = 1;//平面布局的图酷列表
	private static int SQUARE_TOP = 2;//推荐的图酷列表
	
	/**
	 * Sent as "user_id" in every request body and stamped on the first timeline group; it stays 0
	 * until setUserInfo is called.
	 */
	private int mUser_ID = 0;
	private String mUser_name;
	private String mAvatar_path;
    private int category;
    /**
     * Set in onCreate to the most recently created fragment, giving other classes a static handle
     * to it.
     */
    public static PersonMyTieTieFragment instance = null;
    private String pageName;
	private View rootView;
	private boolean byBtnRefresh = false;

	private PullToRefreshListView mListView;
	private RelativeLayout show_my_diy_loading_layout;
	private RelativeLayout show_my_diy_no_network;
	private RelativeLayout show_no_diy_layout;
	private ImageView show_no_diy_img;
	public TimeLineAdapter mTimeLineAdapter;
	public SquareAdapter mSquareAdapter;
	public SquareAdapter mSquareTopAdapter;
	private List<String> dateList;
	/**
	 * Date groups rebuilt from squareInfo by resetTimeLineData; this is the cache the timeline
	 * adapter is refilled from.
	 */
	private HashMap<String, List<UserDiyInfo>> timeLineMap;
	private ArrayList<UserDiyListInfo> timeLineInfo;
	/**
	 * Every timeline or square item loaded so far, in server order; after a first-page load it
	 * starts with the placeholder item from addCamera.
	 */
	private ArrayList<UserDiyInfo> squareInfo;
	private ArrayList<UserDiyInfo> squareTopInfo;
	private int mIndex = 0;
	private int mLayoutType = TIMELINE;
	private View fragView;
	private Context mContext;
	private LayoutInflater inflater;
	private MyApplication myApplication;
	private Drawable mDefaultDrawable;
	private GetUserDiyTask getUserDiyTask;
	/**
	 * mDiyPage counts pulled pages; mTimeLineID is the last article id of the latest batch, sent
	 * as max_article_id so the server continues after it. Both are reset by refreshListView.
	 */
	private int mDiyPage = 0, mTimeLineID = 0;
	/**
	 * Same paging pair for the recommended list, sent by GetUserTopDiyTask.
	 */
	private int mSquarePage = 0, mSquareID = 0;
	private GetUserTopDiyTask getUserTopDiyTask;

	/**
	 * Stores the category in the arguments and also copies it into the fields, so category and
	 * pageName are set before onCreate runs.
	 */
	public static PersonMyTieTieFragment newInstance(int categoryNumber) {
		PersonMyTieTieFragment fragment = new PersonMyTieTieFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		fragment.setArguments(args);
		fragment.initPageName(args);
		return fragment;
	}

	/**
	 * pageName is the category in decimal, so category 3 gives "3".
	 */
	private void initPageName(Bundle args) {
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept across view recreation, so views that init looked up in
		// rootView stay the ones on screen.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.person_my_diy_fragment, null);
			fragView = rootView;
		}
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs getActivity() and the inflated rootView, both available by this point.
		init();
	}

	/**
	 * Builds the lists, adapters and listeners and schedules the first load. It does so only when
	 * no timeline adapter exists yet or that adapter is empty, so a reused view that already shows
	 * data is left alone.
	 */
	public void init() {
		//当前适配器为空或适配器列表为空
		if (mTimeLineAdapter == null || mTimeLineAdapter.getCount() <= 0) {
			mContext = getActivity();
			myApplication = (MyApplication) getActivity().getApplication();
			// 检查应用状态,必要时重启
			CheckApplication checkApplication = new CheckApplication(mContext);
			checkApplication.restartApp(myApplication.isNormal());
			mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
			dateList = new LinkedList<String>();
			timeLineMap = new HashMap<String, List<UserDiyInfo>>();
			timeLineInfo = new ArrayList<UserDiyListInfo>();
			squareInfo = new ArrayList<UserDiyInfo>();
			squareTopInfo = new ArrayList<UserDiyInfo>();

			show_my_diy_loading_layout = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_loading_layout);
			show_my_diy_no_network = (RelativeLayout) rootView.findViewById(R.id.show_my_diy_no_network);
			show_no_diy_layout = (RelativeLayout) rootView.findViewById(R.id.show_no_diy_layout);
			show_no_diy_img = (ImageView) rootView.findViewById(R.id.show_no_diy_img);
			mListView = (PullToRefreshListView) rootView.findViewById(R.id.person_timeline_pull_to_refresh_list);
			mTimeLineAdapter = new TimeLineAdapter(mContext, CategoryInfo.CATEGORY_MINE_DIY);
			mSquareAdapter = new SquareAdapter(mContext, CategoryInfo.CATEGORY_MINE_DIY);
			mSquareTopAdapter = new SquareAdapter(mContext, CategoryInfo.CATEGORY_MINE_DIY);
			// Starts in the timeline layout with pulling only from the end enabled, so pull-up
			// paging is the gesture the list accepts.
			mListView.setAdapter(mTimeLineAdapter);
			mListView.setMode(Mode.PULL_FROM_END);
			// Without a connection, only the no-network panel is shown and no request is made.
			// Otherwise the loading panel stays until GetUserDiyTask.onPostExecute hides it.
			if (!Helper.checkConnection(mContext)) {
				show_my_diy_no_network.setVisibility(View.VISIBLE);
			} else {
				show_my_diy_loading_layout.setVisibility(View.VISIBLE);
				//延迟
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
						getUserDiyTask.execute();
					}
				}, 1500);

			}

			//推荐列表请求的初始任务
			getUserTopDiyTask = new GetUserTopDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
			initScrollViewEvent();

			mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Timeline and square share one data source and one page counter, so a pull in
					// either view reloads from page 0.
					if (mLayoutType == TIMELINE || mLayoutType == SQUARE) {
						//时间轴布局 + 平面布局时
						mDiyPage = 0;
						addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_DOWN, mDiyPage);
					} else if (mLayoutType == SQUARE_TOP) {
						//推荐列表布局,重置页码
						mSquarePage = 0;
						addUserTopDiyItems(mContext, PullToRefreshTypeInfo.PULL_DOWN, mSquarePage);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if (mLayoutType == TIMELINE || mLayoutType == SQUARE) {
						// The page number is raised before the request; GetUserTopDiyTask steps
						// mSquarePage back when a pull-up brings nothing.
						addUserDiyItems(mContext, PullToRefreshTypeInfo.PULL_UP, ++mDiyPage);
					} else if (mLayoutType == SQUARE_TOP) {
						addUserTopDiyItems(mContext, PullToRefreshTypeInfo.PULL_UP, ++mSquarePage);
					}
				}
			});
		}
	}
	
	/**
	 * The id goes into later request bodies; the name and avatar path go onto the first timeline
	 * group built by addTimeLineItem.
	 */
	public void setUserInfo(int userId, String user_name, String avatar_path) {
		mUser_ID = userId;
		mUser_name = user_name;
		mAvatar_path = avatar_path;
	}

	//切换图酷详情布局
	public void changedDiyLayout(int toType) {
		if ((mLayoutType == SQUARE || mLayoutType == SQUARE_TOP) && toType == TIMELINE) {
			//平面布局 或 推荐布局 ---  --- 切换为时间轴布局
			mListView.setAdapter(mTimeLineAdapter);
			mTimeLineAdapter.addItemFirst(timeLineInfo);
			mTimeLineAdapter.notifyDataSetChanged();
			mLayoutType = TIMELINE;
			setNoDiyLayoutVisibility();
		} else if ((mLayoutType == TIMELINE || mLayoutType == SQUARE_TOP) && toType == SQUARE) {
			//时间轴 或 推荐布局 ---  --切换为平面布局
			mListView.setAdapter(mSquareAdapter);
			mSquareAdapter.addItemFirst(squareInfo);
			mSquareAdapter.notifyDataSetChanged();
			mLayoutType = SQUARE;
			setNoDiyLayoutVisibility();
		} else if ((mLayoutType == TIMELINE || mLayoutType == SQUARE) && toType == SQUARE_TOP) {
			//时间轴 或 平面布局 ---  --切换为推荐布局
			mListView.setAdapter(mSquareTopAdapter);
			mSquareTopAdapter.addItemFirst(squareTopInfo);
			mSquareTopAdapter.notifyDataSetChanged();
			mLayoutType = SQUARE_TOP;
			setNoDiyLayoutVisibility();
		}
	}
	
	//设置图酷详情是否能被编辑
	public void checkoutEditStatus(boolean bool) {
		if (bool) {
			mListView.setMode(Mode.DISABLED);
		} else {
			mListView.setMode(Mode.PULL_FROM_END);
		}
		
		if (mLayoutType == SQUARE) {
			mSquareAdapter.checkoutEditStatus(bool);
		} else if (mLayoutType == SQUARE_TOP) {
			mSquareTopAdapter.checkoutEditStatus(bool);
		}
	}
	
	/**
	 * Timeline and square count as empty only when both of their adapters are empty; an empty view
	 * also disables pulling. The recommended branch does not set the image, so it keeps whatever
	 * drawable it already has.
	 */
	private void setNoDiyLayoutVisibility() {
		if (mLayoutType == TIMELINE || mLayoutType == SQUARE) {
			if (mTimeLineAdapter.getData().size() == 0 && mSquareAdapter.getData().size() == 0) {
				show_no_diy_layout.setVisibility(View.VISIBLE);
				show_no_diy_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_no_diy));
				show_no_diy_img.setVisibility(View.VISIBLE);
				mListView.setMode(Mode.DISABLED);
			} else {
				show_no_diy_layout.setVisibility(View.GONE);
				mListView.setMode(Mode.PULL_FROM_END);
			}
		} else if (mLayoutType == SQUARE_TOP) {
			if (mSquareTopAdapter.getData().size() == 0) {
				show_no_diy_layout.setVisibility(View.VISIBLE);
				show_no_diy_img.setVisibility(View.VISIBLE);
				mListView.setMode(Mode.DISABLED);
			} else {
				show_no_diy_layout.setVisibility(View.GONE);
				mListView.setMode(Mode.PULL_FROM_END);
			}
		}
	}

	/**
	 * Both callbacks are empty, so scrolling itself loads nothing; paging comes only from pull-up.
	 */
	private void initScrollViewEvent() {
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * At most one timeline or square request runs at a time; a pull made while one is running
	 * starts nothing.
	 */
	private void addUserDiyItems(Context context, int type, int page) {
		if (getUserDiyTask == null || getUserDiyTask.getStatus() != Status.RUNNING) {
			getUserDiyTask = new GetUserDiyTask(context, type, page);
			getUserDiyTask.execute();
		}
	}

	/**
	 * No null check is needed because init always creates getUserTopDiyTask first.
	 */
	private void addUserTopDiyItems(Context context, int type, int page) {
		if (getUserTopDiyTask.getStatus() != Status.RUNNING) {
			getUserTopDiyTask = new GetUserTopDiyTask(context, type, page);
			getUserTopDiyTask.execute();
		}
	}


	//刷新列表,重置参数
	public void refreshListView() {
		if (getUserDiyTask != null && getUserTopDiyTask != null) {
			mDiyPage = 0; mTimeLineID = 0;
			mSquarePage = 0; mSquareID = 0;
			//重新请求时间轴和平面布局的数据
			getUserDiyTask = new GetUserDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mDiyPage);
			getUserDiyTask.execute();
		}
	}

	/**
	 * The timeline view counts the adapter's rows through getCount, while the square views count
	 * the size of their data lists.
	 */
	public int getAdapterCount() {
		int successCount = 0;
		//当前为时间轴布局
		if (mLayoutType == TIMELINE) {
			if (mTimeLineAdapter != null) {
				successCount = mTimeLineAdapter.getCount();
			}
		} else if (mLayoutType == SQUARE) {
			if (mSquareAdapter != null) {
				successCount = mSquareAdapter.getData().size();
			}
		} else if (mLayoutType == SQUARE_TOP) {
			if (mSquareTopAdapter != null) {
				successCount = mSquareTopAdapter.getData().size();
			}
		}
		return successCount;
	}

	//获得推荐的图酷列表
	private class GetUserTopDiyTask extends AsyncTask<String, Integer, List<UserDiyInfo>> {
		private Context context;
		private int pullType, pullPage;
		
		private GetUserTopDiyTask(Context context, int type, int page){
			this.context = context;
			// 1 means pull down to refresh; 2 means pull up to load more.
			this.pullType = type;//1表示下拉刷新  2:表示上拉加载
			this.pullPage = page;
		}
		
		@Override
		protected List<UserDiyInfo> doInBackground(String... params) {
			List<UserDiyInfo> diyDataList = new LinkedList<UserDiyInfo>();
			// With no connection the list comes back empty, which onPostExecute treats as a failed
			// load.
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					//用户id,是否是推荐图片,列表最大滚动到的id值
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("user_id", mUser_ID);
					jsonHttpBody.put("recommend", 1);
					jsonHttpBody.put("max_article_id", mSquareID);

					// The login cookie, if one is saved, and the form content type are set through
					// HttpUtil's static setter before each request.
					final String cookie = context.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// POST请求
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_USER_DIY_PHOTOS, "value="
							+ Uri.encode(jsonHttpBody.toString()), "POST");
					// A null response leaves the list empty, which onPostExecute treats as a
					// failed load.
					if (strResult != null) {
						UserDiyInfo userDiyInfo;
						JSONObject jsonObject = new JSONObject(strResult);
						//如果status返回失败时
						if (!jsonObject.getBoolean("status")) {
							userDiyInfo = new UserDiyInfo();
							userDiyInfo.setStatus((jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"))); //状态
							userDiyInfo.setError((jsonObject.isNull("error") ? "" : jsonObject.getString("error"))); //错误
							diyDataList.add(userDiyInfo);
						} else {
							//表示status返回成功
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							// The end of the data is signalled to onPostExecute as one item with
							// status true and article id 0.
							if (jsonArray == null || jsonArray.length() == 0) { //已加载至最底部
								userDiyInfo = new UserDiyInfo();
								userDiyInfo.setStatus((jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"))); //状态
								userDiyInfo.setArticle_id(0);
								diyDataList.add(userDiyInfo);
							} else {
								//里面的result返回有值的话
								for (int i = 0; i < jsonArray.length(); i++) {
									userDiyInfo = new UserDiyInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);

									// Each item carries a copy of the response's top-level status,
									// error and raw result string.
									userDiyInfo.setStatus((jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"))); //状态
									userDiyInfo.setError((jsonObject.isNull("error") ? "" : jsonObject.getString("error"))); //错误
									userDiyInfo.setResult((jsonObject.isNull("result") ? "" : jsonObject.getString("result"))); //返回结果

									userDiyInfo.setArticle_id((jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"))); //文章id
									userDiyInfo.setType(0); //普通图片
									userDiyInfo.setThumb_path((jsonArticle.isNull("path") ? "" : jsonArticle.getString("path"))); //缩略图路径
									userDiyInfo.setCreate_time((jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"))); //创建时间
									userDiyInfo.setPrivilege((jsonArticle.isNull("privilege") ? 0 : jsonArticle.getInt("privilege")));
									// The last item's id becomes the paging cursor, so a batch
									// with ids 90, 85, 80 makes the next request send
									// max_article_id 80.
									if (i == (jsonArray.length() - 1)) {
										mSquareID = jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id");
									}
									diyDataList.add(userDiyInfo);
								}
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
			// Every reply, good or bad, re-enables pull-from-end and sends message 1, which turns
			// auto refresh off.
			mListView.setMode(Mode.PULL_FROM_END);
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);
			if (result.size() == 0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list),//错误
						Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
				if (pullType == PullToRefreshTypeInfo.PULL_UP) {
					mSquarePage--;
				}
			} else {
				// A single item with id 0 is either the end marker (status true) or a server error
				// (status false).
				if (result.size() == 1 && result.get(0).getArticle_id() == 0) {
					if (result.get(0).getStatus()) {
						if (mSquarePage != 0) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more),//不能获取更多
									Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
							if (pullType == PullToRefreshTypeInfo.PULL_UP) {
								mSquarePage--;
							}
						}
					} else {//数据出错的回调
						if (!result.get(0).getStatus()) {
							try {
								String errorMsg = result.get(0).getError();
								if (errorMsg == null) {
									if (pullType == PullToRefreshTypeInfo.PULL_UP) {
										mSquarePage--;
									}
								} else {
									// The error string is itself parsed as JSON, and its "message"
									// is shown. If parsing fails, the finally block still
									// completes the refresh.
									JSONObject jsonError = new JSONObject(errorMsg);
									Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
									if (pullType == PullToRefreshTypeInfo.PULL_UP) {
										mSquarePage--;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}	finally {
								mListView.onRefreshComplete();
							}
						}
					}
				} else {
					// A pull-down replaces the cache and passes the batch to addItemFirst; a
					// pull-up appends to the cache and passes the batch to addItemLast.
					if (pullType == PullToRefreshTypeInfo.PULL_DOWN) {
						squareTopInfo.clear();
						squareTopInfo.addAll(result);
						mSquareTopAdapter.addItemFirst(result);
					} else if (pullType == PullToRefreshTypeInfo.PULL_UP) {
						squareTopInfo.addAll(result);
						mSquareTopAdapter.addItemLast(result);
					}
					mSquareTopAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}
		}
	}

	//获得时间轴和平面的图酷请求
	private class GetUserDiyTask extends AsyncTask<String, Integer, List<UserDiyInfo>> {
		private Context context;
		private int pullType, pullPage;
		
		private GetUserDiyTask(Context context, int type, int page) {
			this.context = context;
			// 1 means pull down and 2 means pull up, the same codes GetUserTopDiyTask uses.
			this.pullType = type;//下拉1  和上拉的2  
			this.pullPage = page;
		}
		
		@Override
		protected List<UserDiyInfo> doInBackground(String... params) {
			List<UserDiyInfo> diyDataList = new LinkedList<UserDiyInfo>();
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					JSONObject jsonHttpBody = new JSONObject();
					// With no "recommend" field, the request covers all of the user's items, not
					// only the recommended ones.
					jsonHttpBody.put("user_id", mUser_ID);
					jsonHttpBody.put("max_article_id", mTimeLineID);

					final String cookie = context.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					// POST请求
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_USER_DIY_PHOTOS, "value="
							+ Uri.encode(jsonHttpBody.toString()), "POST");
					if (strResult != null) {
						UserDiyInfo userDiyInfo;
						JSONObject jsonObject = new JSONObject(strResult);
						//status:失败
						if (!jsonObject.getBoolean("status")) {
							userDiyInfo = new UserDiyInfo();
							userDiyInfo.setStatus((jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"))); //状态
							userDiyInfo.setError((jsonObject.isNull("error") ? "" : jsonObject.getString("error"))); //错误
							diyDataList.add(userDiyInfo);
						} else {
							//status:成功
							JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
							if (jsonArray == null || jsonArray.length() == 0) { //已加载至最底部
								userDiyInfo = new UserDiyInfo();
								userDiyInfo.setStatus((jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"))); //状态
								userDiyInfo.setArticle_id(0);
								diyDataList.add(userDiyInfo);
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									userDiyInfo = new UserDiyInfo();
									JSONObject jsonArticle = jsonArray.getJSONObject(i);

									userDiyInfo.setStatus((jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"))); //状态
									userDiyInfo.setError((jsonObject.isNull("error") ? "" : jsonObject.getString("error"))); //错误
									userDiyInfo.setResult((jsonObject.isNull("result") ? "" : jsonObject.getString("result"))); //返回结果

									userDiyInfo.setArticle_id((jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"))); //文章id
									userDiyInfo.setType(0); //普通图片
									userDiyInfo.setThumb_path((jsonArticle.isNull("path") ? "" : jsonArticle.getString("path"))); //缩略图路径
									userDiyInfo.setCreate_time((jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"))); //创建时间
									userDiyInfo.setPrivilege((jsonArticle.isNull("privilege") ? 0 : jsonArticle.getInt("privilege")));
									if (i == (jsonArray.length() - 1)) {
										// The last item's id becomes the timeline cursor, as
										// mSquareID does in GetUserTopDiyTask.
										mTimeLineID = jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id");
									}
									diyDataList.add(userDiyInfo);
								}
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

			mListView.setMode(Mode.PULL_FROM_END);
			// Hides the loading panel that init showed before the first request.
			show_my_diy_loading_layout.setVisibility(View.GONE);
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);
			if (result.size() == 0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list),
						Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
				if (pullType == PullToRefreshTypeInfo.PULL_UP && mIndex == 1) {
					mSquarePage--;
				}
			} else {
				// On page 0 the end marker just completes the refresh; on a later page the user is
				// also told that there is nothing more.
				if (result.size() == 1 && result.get(0).getArticle_id() == 0) {
					if (result.get(0).getStatus()) {
						if (mDiyPage != 0) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more),
									Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
							if (pullType == PullToRefreshTypeInfo.PULL_UP && mIndex == 1) {
								mSquarePage--;
							}
						} else {
							mListView.onRefreshComplete();
						}
					} else {
						if (!result.get(0).getStatus()) {
							try {
								String errorMsg = result.get(0).getError();
								if (errorMsg == null) {
									if (pullType == PullToRefreshTypeInfo.PULL_UP && mIndex == 1) {
										mSquarePage--;
									}
								} else {
									JSONObject jsonError = new JSONObject(errorMsg);
									Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
									if (pullType == PullToRefreshTypeInfo.PULL_UP && mIndex == 1) {
										mSquarePage--;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}	finally {
								mListView.onRefreshComplete();
							}
						}
					}
				} else {
					// A first page gets the placeholder from addCamera and restarts the
					// recommended list. addCamera also inserts into squareInfo, but the clear
					// below removes that copy, so the placeholder appears once, from result.
					if (pullType == PullToRefreshTypeInfo.PULL_DOWN) {
						if (mDiyPage == 0) {
							result = addCamera(result);
							getUserTopDiyTask = new GetUserTopDiyTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mSquarePage);
							getUserTopDiyTask.execute();
						}
						squareInfo.clear();
						squareInfo.addAll(result);
						// The timeline is regrouped from all of squareInfo. The square adapter is
						// fed only when it is on screen; otherwise changedDiyLayout fills it from
						// squareInfo later.
						if (mLayoutType == TIMELINE) {
							timeLineInfo.clear();
							resetTimeLineData();
							mTimeLineAdapter.addItemFirst(timeLineInfo);
							mTimeLineAdapter.notifyDataSetChanged();
						} else if (mLayoutType == SQUARE) {
							mSquareAdapter.addItemFirst(result);
							mSquareAdapter.notifyDataSetChanged();
						}
					} else if (pullType == PullToRefreshTypeInfo.PULL_UP) {
						squareInfo.addAll(result);
						if (mLayoutType == TIMELINE) {
							timeLineInfo.clear();
							resetTimeLineData();
							mTimeLineAdapter.addItemFirst(timeLineInfo);
							mTimeLineAdapter.notifyDataSetChanged();
						} else if (mLayoutType == SQUARE) {
							mSquareAdapter.addItemLast(result);
							mSquareAdapter.notifyDataSetChanged();
							timeLineInfo.clear();
							resetTimeLineData();
							mTimeLineAdapter.addItemFirst(timeLineInfo);
							mTimeLineAdapter.notifyDataSetChanged();
						}
					}
					mListView.onRefreshComplete();
				}
			}
		}
	}
	//创造虚拟图片
	private List<UserDiyInfo> addCamera(List<UserDiyInfo> result) {
		if (result.size() > 0) {//返回的图酷数据大于0的话
			//判断界面上的第一条数据 是不是有id值 
			if (result.get(0).getArticle_id() > 0) {
				String datetime = result.get(0).getCreate_time();
				//判断最新一条的日期是否为今天
				if (DateUtil.formatDateTime(datetime).equals(DateUtil.getStringCurrentDate())) {
					UserDiyInfo diyInfo = new UserDiyInfo();
					diyInfo.setType(1);
					diyInfo.setCreate_time(datetime);
					result.add(0, diyInfo);//当前集合的第一条传为虚拟id
					squareInfo.add(0, diyInfo);
				} else {//最新一条不是今天,使用当前日期
					UserDiyInfo diyInfo = new UserDiyInfo();
					diyInfo.setType(1);
					diyInfo.setCreate_time(DateUtil.getStringCurrentDate());
					result.add(0, diyInfo);
					squareInfo.add(0, diyInfo);
				}
			} else {
				result.get(0).setType(1);
				result.get(0).setCreate_time(DateUtil.getStringCurrentDate());
			}
		}
		return result;
	}

	//按日期重新分组时间轴数据
	private void resetTimeLineData() {
		List<UserDiyInfo> diyInfos = new LinkedList<UserDiyInfo>();
		String tempDate = "";
		if (squareInfo.size() > 0) {
			tempDate = DateUtil.formatDateTime(squareInfo.get(0).getCreate_time());
		}

		for (int i = 0; i < squareInfo.size(); i++) {
			UserDiyInfo diyInfo = squareInfo.get(i);
			if (tempDate.equals(DateUtil.formatDateTime(diyInfo.getCreate_time())) == true) {
				diyInfos.add(diyInfo);
				if (i == (squareInfo.size() - 1)) {
					addTimeLineItem(tempDate, diyInfos);
				}
			} else {
				addTimeLineItem(tempDate, diyInfos);
				diyInfos.clear();
				diyInfos.add(diyInfo);
				tempDate = DateUtil.formatDateTime(diyInfo.getCreate_time());
				if (i == (squareInfo.size() - 1)) {
					addTimeLineItem(tempDate, diyInfos);
				}
			}
		}
	}

	/**
	 * Copies the buffer because resetTimeLineData clears and reuses it after each call. The copied
	 * items are the same objects held in squareInfo. The author fields are written onto the first
	 * group on every call.
	 */
	private void addTimeLineItem(String datetime, List<UserDiyInfo> diyInfos) {
		List<UserDiyInfo> tempInfos = new LinkedList<UserDiyInfo>();
		UserDiyListInfo tempData = new UserDiyListInfo();
		tempInfos.addAll(diyInfos);
		tempData.setDatetime(datetime);
		tempData.setDiyList(tempInfos);
		timeLineInfo.add(tempData);
		if (timeLineInfo.size() > 0) {
			timeLineInfo.get(0).setAuthor_id(mUser_ID);
			timeLineInfo.get(0).setAuthor_name(mUser_name);
			timeLineInfo.get(0).setAvatar_path(mAvatar_path);
		}
	}

	/**
	 * handler for enabling or disabling the list's auto refresh
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(Mode.PULL_FROM_END);
				mListView.enableAutoRefresh();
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
	
	/**
	 * Passed on only when the timeline already has data to show the avatar with.
	 */
	public void setUserAvatar(Bitmap bitmap) {
		if (mTimeLineAdapter != null && mTimeLineAdapter.getData().size() > 0) {
			mTimeLineAdapter.setUserAvatar(bitmap);
		}
	}
	
	/**
	 * Removes the given ids from the timeline groups and drops any group left empty. The loops run
	 * backwards so removals do not shift positions not yet visited, and the break stops after the
	 * first match in a group. Afterwards the home activity, if it exists, is asked to refresh its
	 * pager.
	 */
	public void deleteDiyItem(List<Integer> idList) {
		//时间轴布局 + 平面布局
		if (mTimeLineAdapter != null) {
			for (Integer id : idList) {
				for (int t = timeLineInfo.size() - 1; t >= 0; t--) {
					UserDiyListInfo data = timeLineInfo.get(t);
					for (int i = data.getDiyList().size() - 1; i >= 0; i--) {
						if (data.getDiyList().get(i).getArticle_id() == id) {
							data.getDiyList().remove(data.getDiyList().get(i));
							if (data.getDiyList().size() == 0) {
								timeLineInfo.remove(data);
							}
							break;
						}
					}
				}
			}
			mTimeLineAdapter.removeSpecialItem(idList);
		}
		
		if (FansPieHomeActivity.instance != null) {
			FansPieHomeActivity.instance.setRefreshViewPager();
		}
	}
	
	/**
	 * Sets the privilege on matching items in each cache and tells each adapter. The square
	 * adapters get only the new value, while the timeline adapter also gets the ids. Timeline
	 * groups hold the same item objects as squareInfo, so the timeline loop sets a value those
	 * items already have.
	 */
	public void updateDiyPrivilege(List<Integer> idList, int privilege){
		if(mSquareAdapter!=null){
			for(int i=0;i<idList.size();i++){
				int artId=idList.get(i);
				for(int j=0;j<squareInfo.size();j++){
					if(artId==squareInfo.get(j).getArticle_id()){
						squareInfo.get(j).setPrivilege(privilege);
					}
				}
			}
			mSquareAdapter.updatePrivilege(privilege);
		}
		if(mTimeLineAdapter!=null){
			for (Integer id : idList) {
				for (UserDiyListInfo data:timeLineInfo) {
					for (int i = data.getDiyList().size() - 1; i >= 0; i--) {
						if (data.getDiyList().get(i).getArticle_id() == id) {
							data.getDiyList().get(i).setPrivilege(privilege);
							break;
						}
					}
				}
			}
			mTimeLineAdapter.updatePrivilege(idList,privilege);
		}
		if(mSquareTopAdapter!=null){
			for (int i = 0; i < idList.size(); i++) {
				int artId = idList.get(i);
				for (int j = 0; j < squareTopInfo.size(); j++) {
					if (artId == squareTopInfo.get(j).getArticle_id()) {
						squareTopInfo.get(j).setPrivilege(privilege);
					}
				}
			}
			mSquareTopAdapter.updatePrivilege(privilege);
		}
	}
}
