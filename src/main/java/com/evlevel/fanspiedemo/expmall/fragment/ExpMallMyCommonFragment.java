/*
 * Shows one kind of the logged-in user's expressions in a pull-to-refresh list, filled first from
 * cached JSON pages and then from ExpMallGetExpTask downloads. newInstance stores the kind and
 * category as arguments, and onCreate reads them back. onActivityCreated runs init, which builds
 * the adapter, reads the user id, registers the pull listeners and calls checkNetwork. Pulling
 * down reloads page 0 and prepends results; pulling up requests the next page and appends it.
 * mTaskPage and emGetExpTask are shared by all these paths, and a new request is only started
 * while the current task is not running.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallMyCommonAdapter;
import com.evlevel.fanspiedemo.expmall.task.ExpMallGetExpTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class ExpMallMyCommonFragment extends Fragment {
	/**
	 * Argument keys; initPageName reads them back after the fragment is recreated from its
	 * arguments.
	 */
	private static final String ARG_MY_EXP_FRAGMENT_TYPE = "myExpType";
	
	private static final String	ARG_CATEGORY_NUMBER		= "category_number";

	private int mKindId; // one of the MY_EXP_FRAGMENT_TYPE

	private int mCategory; // category passed to the adapter

	private View rootView;

	private Context mContext;

	// Pull To Refresh Parameters
	private int mTaskPage; // Download Content Page number

	// Views
	private PullToRefreshListView mListView;

	// Task
	private ExpMallGetExpTask emGetExpTask;

	/**
	 * View id passed to every task and built into the cache file name.
	 */
	private static int MINE = 0; // 0: mine

	private SharedPreferences localLoginSP = null;

	private int mUserId;

	private ExpMallMyCommonAdapter emCommonAdapter;

	private RelativeLayout em_my_no_content_bg; // 没用内容背景

	private TextView em_my_no_net_work_bg; // 没有网络

	private int mExpTypeId;

	public static ExpMallMyCommonFragment newInstance(int myExpType,
			int category) {
		ExpMallMyCommonFragment fragment = new ExpMallMyCommonFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MY_EXP_FRAGMENT_TYPE, myExpType);
		args.putInt(ARG_CATEGORY_NUMBER, category);
		fragment.setArguments(args);
		// Fills the fields at once as well, because setArguments has already run; onCreate repeats
		// this when the system recreates the fragment.
		fragment.initPageName(args);
		return fragment;
	}

	private void initPageName(Bundle args) {
		mKindId = (Integer) getArguments().get(ARG_MY_EXP_FRAGMENT_TYPE);
		mCategory = args.getInt(ARG_CATEGORY_NUMBER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPageName(getArguments());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * View Setting
		 */
		if (rootView == null) {
			// Inflated only on the first call; later calls return the same view, so init finds the
			// same widgets again.
			rootView = inflater.inflate(R.layout.exp_mall_my_common_fragment,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	private void init() {
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.exp_mall_my_ptr);
		em_my_no_content_bg = (RelativeLayout) rootView
				.findViewById(R.id.exp_mall_my_no_content_bg);
		em_my_no_net_work_bg = (TextView) rootView
				.findViewById(R.id.exp_mall_my_no_net_work_bg);

		/**
		 * 
		 * set adapter and login info
		 */
		emCommonAdapter = new ExpMallMyCommonAdapter(
				mContext, mCategory);
		localLoginSP = mContext.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		// A missing uid falls back to user 0; a stored value that is not a number makes parseInt
		// throw NumberFormatException.
		mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));

		mListView.setAdapter(emCommonAdapter);
		mListView.getRefreshableView().setDividerHeight(0);

		// Built only so emGetExpTask is non-null: checkNetwork parses cached JSON through it, and
		// addItemToContainer reads its status with no null check.
		emGetExpTask = new ExpMallGetExpTask(
				mContext, MINE, mKindId, 0, PullToRefreshTypeInfo.PULL_DOWN);

		// Pull To Refresh ListView On Refresh Listener: event method
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mTaskPage = 0;
						addItemToContainer(mContext, mKindId,
								mTaskPage, PullToRefreshTypeInfo.PULL_DOWN);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pre-increment, so the request asks for the page after the last one
						// loaded.
						addItemToContainer(mContext, mKindId,
								++mTaskPage, PullToRefreshTypeInfo.PULL_UP);
					}
				});
		checkNetwork();
	}

	/**
	 * public setListRfresh 设置刷新
	 */
	public void setListRefresh() {
		// Does nothing while a download is running, so a refresh never overlaps a fetch.
		if (emGetExpTask == null
				|| emGetExpTask.getTaskStatus() != Status.RUNNING) {
			mTaskPage = 0;

			if (mListView != null) {
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.scrollTo(0, 0);

				if (Helper.checkConnection(mContext)) {
					em_my_no_net_work_bg.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);

					// After 500 ms setRefreshing shows the header, and the library then calls
					// onPullDownToRefresh, which reloads page 0.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.setMode(Mode.PULL_FROM_START);
							mListView.setRefreshing();
						}
					}, 500);
				} else {
					mListView.setVisibility(View.GONE);
					em_my_no_net_work_bg.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	public void checkNetwork() {
		// check network
		if (Helper.checkConnection(mContext)) {// network is connect
			em_my_no_net_work_bg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Try to get the content from cache.
			ACache mCache = ACache.get(mContext,
					Base.downloadDir(11));
			JSONObject mExpJson = null;
			// Reads at most cached pages 0 and 1 and stops at the first miss. No page 0 leaves the
			// list empty and schedules a network refresh. Page 0 alone leaves mTaskPage at 0. Both
			// pages set it to 1, so the next pull-up asks for page 2.
			for (int i = 0; i < 2; i++) {
				// For example user 42, kind 3, page 0 gives "User_42&View_0Kind_3Page_0".
				String fileName = "User_" + mUserId + "&View_" + MINE + "Kind_"
						+ mKindId + "Page_" + i;
				mExpJson = mCache.getAsJSONObject(fileName);

				if (mExpJson != null) {
					// BOTH enables pull-up paging now that at least one page is shown.
					mListView.setMode(Mode.BOTH);
					// show Exp
					mTaskPage = i;
					List<ExpressionsDataInfo> mExpList = emGetExpTask
							.analyticalJsonFile(mExpJson);
					showNoContentBg(false);
					emCommonAdapter.addItemLast(mExpList);
					emCommonAdapter.notifyDataSetChanged();
				} else {
					if (i == 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mListView.setMode(Mode.PULL_FROM_START);
								mListView.setRefreshing();
							}
						}, 500);
					}
					break;
				}
			}

		} else {// network is not connect
			mListView.setVisibility(View.GONE);
			em_my_no_net_work_bg.setVisibility(View.VISIBLE);
		}
	}

	private void showNoContentBg(boolean isShow) {
		if (isShow) {
			em_my_no_content_bg.setVisibility(View.VISIBLE);
		} else {
			em_my_no_content_bg.setVisibility(View.GONE);
		}

	}

	/**
	 * @param pullType
	 * 
	 *            1 -pull down, add item first, 2 -pull up, add item last
	 */
	public void addItemToContainer(Context context, int kindId, int page,
			final int pullType) {
		// A request made while another runs is dropped.
		if (emGetExpTask.getTaskStatus() != Status.RUNNING) {
			emGetExpTask = new ExpMallGetExpTask(
					context, MINE, kindId, page, pullType);

			emGetExpTask
					.setOnResponseListener(new ExpMallGetExpTask.OnResponseListener() {
						@Override
						public void OnResponse(
								List<ExpressionsDataInfo> expressionsDataInfos) {
							mListView.onRefreshComplete();
							if (pullType == PullToRefreshTypeInfo.PULL_DOWN) {
								// Only an empty first page counts as no content; the mode is left
								// as it was, so pull-up stays off if it was off.
								if (mTaskPage == 0
										&& expressionsDataInfos.size() == 0) {
									showNoContentBg(true);
									emCommonAdapter.addItemFirst(expressionsDataInfos);
									emCommonAdapter.notifyDataSetChanged();
								} else {
									mListView.setMode(Mode.BOTH);
									showNoContentBg(false);
									emCommonAdapter.addItemFirst(expressionsDataInfos);
									emCommonAdapter.notifyDataSetChanged();
								}

							} else if (pullType == PullToRefreshTypeInfo.PULL_UP) {
								if (expressionsDataInfos.size() == 0) {
									// Steps the page back so the next pull-up asks for the same
									// page again.
									--mTaskPage;
									Toast.makeText(
											mContext,
											mContext.getResources().getString(
													R.string.cannot_get_more),
											Toast.LENGTH_SHORT).show();
								} else {
									mListView.setMode(Mode.BOTH);
									emCommonAdapter.addItemLast(expressionsDataInfos);
									emCommonAdapter.notifyDataSetChanged();
								}
							}

						}

						@Override
						public void OnError(String errorMsg) {
							Toast.makeText(mContext, "数据加载失败",
									Toast.LENGTH_SHORT).show();
						}
					});

			emGetExpTask.taskExecute();
		}
	}

}
