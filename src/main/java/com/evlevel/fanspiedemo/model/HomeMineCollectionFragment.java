/*
 * Shows the signed-in user's favourited groups in a pull-to-refresh list, loading pages in the
 * background and letting the user select and un-favourite rows. After the view exists, init wires
 * the list, adapter and buttons and marks the data changed, so onResume schedules chooseTopTag,
 * which clears the list and, when online, sets the list refreshing. Pull gestures go through
 * AddItemToContainer into a ListArticleTask, which fetches and parses one page off the main thread
 * and hands it to onPostExecute to merge into the adapter. mPage is shared between the listeners
 * and the task: it moves before a request and is rolled back when a pull-up brings nothing.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListMineCollectionAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CollectionListInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.FavCollectionTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMineCollectionFragment extends Fragment {

	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static HomeMineCollectionFragment instance = null;

	private static final String LIST_MY_FAV_URL = "/app/list_my_fav_group";
	private ListArticleTask listArticleTask;
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	private PullToRefreshListView mListView;
	public ListMineCollectionAdapter mAdapter;
	private Context mContext;
	private ImageView loading_img;
	private Drawable mDefaultDrawable;
	/**
	 * category selects the request made in ListArticleTask; mPage is the zero-based page the next
	 * or current request asks for.
	 */
	private int category, mPage = 0;
	private TextView noNetworkLayout;
	private View rootView;
	private LayoutInflater inflater;
	private MyApplication myApplication;
	private String pageName;
	private RelativeLayout bottom_btn_bar;
	private TextView btn_bar_select_label;
	private RelativeLayout my_collection_no_content_layout;
	private TextView my_collection_no_content_text;

	/**
	 * Sets category and pageName at once as well as storing them in the arguments, so both are
	 * usable before onCreate runs; onCreate reads the arguments again when the system recreates
	 * the fragment without this factory.
	 */
	public static HomeMineCollectionFragment newInstance(int categoryNumber) {
		HomeMineCollectionFragment fragment = new HomeMineCollectionFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
		fragment.setArguments(args);
		fragment.initPageName(args);
		return fragment;
	}

	private void initPageName(Bundle args) {
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	/**
	 * The Handler of auto refresh.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.enableAutoRefresh();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (getArguments() != null) {
			initPageName(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused, so coming back to this fragment keeps the existing
		// list and its rows instead of building a new one.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.home_mine_fragment, null);
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Starts false; init sets it true and chooseTopTag clears it, so onResume reloads only after
	 * init or after a caller marks the data changed.
	 */
	private boolean isDataChanged = false;

	private void init() {
		// Setup runs only while the adapter is missing or empty, so recreating the activity with
		// rows already loaded keeps the current list, adapter and listeners.
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			mContext = this.getActivity();
			myApplication = (MyApplication) this.getActivity().getApplication();
			CheckApplication checkapplication = new CheckApplication(mContext);
			checkapplication.restartApp(myApplication.isNormal());
			mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

			data_deal(myApplication.getListCategoryData(), 1);

			mListView = (PullToRefreshListView) rootView
					.findViewById(R.id.nc_pull_to_refresh_list);
			mListView.getRefreshableView().setDividerHeight(1);
			mAdapter = new ListMineCollectionAdapter(mContext);
			mListView.setAdapter(mAdapter);

			// This task is never executed; it only gives AddItemToContainer a non-null task whose
			// status is not RUNNING, so the first pull starts a real request.
			listArticleTask = new ListArticleTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, mPage, category);
			mListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-down always restarts at page 0; pull-up moves one page on, e.g.
							// from 2 to 3, and onPostExecute moves it back to 2 if that page
							// brings nothing.
							mPage = 0;
							AddItemToContainer(mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN, category);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mPage++;
							AddItemToContainer(mContext, mPage, PullToRefreshTypeInfo.PULL_UP, category);
						}
					});

			noNetworkLayout = (TextView) rootView
					.findViewById(R.id.no_net_work_layout);

			loading_img = (ImageView) rootView.findViewById(R.id.loading_img);

			bottom_btn_bar = (RelativeLayout) rootView
					.findViewById(R.id.bottom_btn_bar);

			RelativeLayout btn_bar_delete_btn = (RelativeLayout) rootView
					.findViewById(R.id.btn_bar_delete_btn);
			RelativeLayout btn_bar_select_btn = (RelativeLayout) rootView
					.findViewById(R.id.btn_bar_select_btn);

			btn_bar_select_label = (TextView) rootView
					.findViewById(R.id.btn_bar_select_label);

			my_collection_no_content_layout = (RelativeLayout) rootView
					.findViewById(R.id.my_collection_no_content_layout);
			my_collection_no_content_text = (TextView) rootView
					.findViewById(R.id.my_collection_no_content_text);

			my_collection_no_content_text
					.setText(R.string.my_collection_no_content);

			// The listener does nothing but makes the bar clickable, so taps on it are consumed by
			// the bar rather than passing to views underneath.
			bottom_btn_bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			btn_bar_select_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label names the next action: after selecting all rows it reads "反选",
					// after clearing them it reads "全选".
					boolean hasSelected = mAdapter.getHasSelectedAll();
					mAdapter.setAllSelected(!hasSelected);
					btn_bar_select_label.setText(hasSelected ? "全选" : "反选");
				}
			});

			btn_bar_delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelSerialsFaved();
				}
			});
			// Marks the data changed so the following onResume runs chooseTopTag and loads the
			// first page.
			isDataChanged = true;
		}

	}

	/**
	 * Collects the group ids of checked rows and sends one un-favourite request per id. The
	 * adapter's data, check and switch-check lists are index-aligned, so a successful response
	 * removes the same index from all three before the adapter redraws; a failed request leaves
	 * its row in place and reports nothing.
	 */
	private void cancelSerialsFaved() {
		final ArrayList<CollectionListInfo> mData = mAdapter.getDataInfo();
		final ArrayList<Boolean> listCheck = mAdapter.getListCheck();
		final ArrayList<Boolean> listSwitchCheck = mAdapter.getListSwitchCheck();
		ArrayList<Integer> group_ids = new ArrayList<Integer>();
		for (int i = 0; i < mData.size(); i++) {
			if (listCheck.get(i)) {
				group_ids.add(mData.get(i).getId());
			}
		}
		// FavCollectionTask takes one group, so each checked group is un-favourited on its own.
		for (final int group_id : group_ids) {
			FavCollectionTask favCollectionTask = new FavCollectionTask(mContext, group_id, 0);
			favCollectionTask.setOnResponseListener(new FavCollectionTask.OnResponseListener() {
				@Override
				public void OnResponse(Boolean result) {
					if (result) {
						// The toast appears once per group whose removal succeeds, so deleting
						// three groups shows it three times.
						Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
						for (int i = 0; i < mData.size(); i++) {
							if (group_id == mData.get(i).getId()) {
								mData.remove(i); listCheck.remove(i); listSwitchCheck.remove(i);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void OnError(String errorMsg) {
				}
			});
			favCollectionTask.taskExecute();
		}
	}

	/**
	 * Returns 0 instead of failing when called before init has built the adapter.
	 */
	public int getAdapterCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * Filters a copy of the category list down to entries whose ui equals the argument; the
	 * caller's list itself is not changed.
	 */
	public void data_deal(ArrayList<CategoryDataInfo> listData, int ui) {

		@SuppressWarnings("unchecked")
		ArrayList<CategoryDataInfo> data = (ArrayList<CategoryDataInfo>) listData
				.clone();

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getUi() != ui) {
				// Stepping i back after a removal makes the next pass look at the element that
				// shifted into slot i; without it, of two adjacent non-matching entries the second
				// would be skipped and kept.
				data.remove(i);
				i--;
			}
		}

	}

	/**
	 * Switches to a category and reloads from scratch: a refresh in progress is ended and its task
	 * cancelled so its result is not applied to the cleared list, the adapter is given an empty
	 * list, and showNetworkLayout starts the new load. It needs init to have run, since mAdapter
	 * is used without a null check.
	 */
	public void chooseTopTag(int top_category) {
		setDataChanged(false);
		category = top_category;

		if (mListView != null && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
			if ((listArticleTask != null)
					&& (listArticleTask.getStatus() == AsyncTask.Status.RUNNING)) {
				listArticleTask.cancel(true);
			}
		}
		mAdapter.addItemFirst(new ArrayList<CollectionListInfo>());
		mAdapter.notifyDataSetChanged();

		showNetworkLayout();

	}

	/**
	 * Online, hides the no-network view and sets the list refreshing after 500 ms; offline, swaps
	 * the list for the no-network view and starts nothing.
	 */
	public void showNetworkLayout() {
		if (Helper.checkConnection(mContext)) {
			noNetworkLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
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
	 * Drops the request while a task is still running, so a second pull or the refresh state set
	 * from doInBackground cannot start an overlapping load.
	 */
	public void AddItemToContainer(Context context, int page, int type,
			int category) {
		if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
			listArticleTask = new ListArticleTask(context, type, page, category);
			listArticleTask.execute();
		}
	}

	/**
	 * Loads one page of collections; the pull type decides whether onPostExecute prepends or
	 * appends it. Page and category are copied in the constructor, so later changes to the
	 * fragment's fields do not alter a running request.
	 */
	private class ListArticleTask extends
			AsyncTask<String, Integer, List<CollectionListInfo>> {

		private Context mContext;
		private int mTaskPage, type, category;

		public ListArticleTask(Context context, int pullType, int page, int category) {
			mContext = context;
			mTaskPage = page;
			type = pullType;
			this.category = category;
		}

		@Override
		protected List<CollectionListInfo> doInBackground(String... params) {
			// Asks the main thread to show the list as refreshing while the request runs.
			Message message = new Message();
			message.what = 0;
			autoRefreshHandler.sendMessage(message);

			String strResult = null;
			List<CollectionListInfo> listArticleInfo = new LinkedList<CollectionListInfo>();
			// Offline, nothing is sent and the empty list is returned, which onPostExecute reports
			// as a load failure.
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", mTaskPage);

					// For the all-categories value the body lists every category id whose ui is 1;
					// for a positive category it lists only that id; other values send no
					// category.
					if (category == CategoryInfo.CATEGORY_ALL) {
						JSONArray jsonCategoryArray = new JSONArray();
						@SuppressWarnings("unchecked")
						ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication
								.getListCategoryData().clone();
						for (CategoryDataInfo categoryDataInfo : listCategory) {
							if (categoryDataInfo.getUi() == 1) {
								jsonCategoryArray.put(categoryDataInfo.getId());
							}
						}
						jsonHttpBody.put("category", jsonCategoryArray);
					} else if (category > 0) {
						JSONArray jsonCategoryArray = new JSONArray();
						jsonCategoryArray.put(category);
						jsonHttpBody.put("category", jsonCategoryArray);
					}

					// The cookie is set as a header on HttpUtil before the request is made.
					SharedPreferences localSharedPreferences = mContext
							.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie",
							null);
					if (cookie != null) {
						// 设置cookie
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					// Only the my-favourites category issues a request; it rebuilds the body with
					// just the page and a resolution of 2 on HD screens or 1 otherwise, and sends
					// it URL-encoded in the value query parameter of a GET. For any other category
					// strResult stays null and an empty list is returned.
					if (category == CategoryInfo.CATEGORY_MY_FAV) {
						jsonHttpBody = new JSONObject();
						jsonHttpBody.put("page", mTaskPage);
						jsonHttpBody
								.put("resolution",
										Base.isHdScreen(mContext) ? 2 : 1);
						strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()
								+ LIST_MY_FAV_URL + "?value="
								+ Uri.encode(jsonHttpBody.toString()), null,
								"GET");
					}

					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// A false status yields a single item carrying the server's error text;
						// the status key must be present, because getBoolean throws otherwise and
						// the catch below returns what was collected so far.
						if (jsonObject.getBoolean("status") != true) {
							CollectionListInfo articleListInfo = new CollectionListInfo();
							articleListInfo.setStatus(jsonObject
									.isNull("status") ? false : jsonObject
									.getBoolean("status"));
							articleListInfo
									.setError(jsonObject.isNull("error") ? ""
											: jsonObject.getString("error"));
							listArticleInfo.add(articleListInfo);
						} else {
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("result"));
							// An empty result array becomes one item with a true status and no
							// group id set, which onPostExecute reads as the end of the data.
							if (jsonArray.length() == 0) {
								CollectionListInfo articleListInfo = new CollectionListInfo();
								articleListInfo.setStatus(jsonObject
										.isNull("status") ? false : jsonObject
										.getBoolean("status"));
								listArticleInfo.add(articleListInfo);
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									CollectionListInfo articleListInfo = new CollectionListInfo();
									JSONObject jsonArticle = jsonArray
											.getJSONObject(i);
									// Status, error and the whole result string come from the
									// top-level response and are repeated on every item; the other
									// fields come from the article, with "" or 0 for null values.
									articleListInfo
											.setStatus(jsonObject.isNull("status") ? false
													: jsonObject
															.getBoolean("status"));
									articleListInfo
											.setError(jsonObject.isNull("error") ? ""
													: jsonObject
															.getString("error"));
									articleListInfo
											.setResult(jsonObject.isNull("result") ? ""
													: jsonObject
															.getString("result"));
									articleListInfo
											.setTitle(jsonArticle
													.isNull("title") ? ""
													: jsonArticle
															.getString("title"));
									articleListInfo
											.setLike_count(jsonArticle
													.isNull("like_count") ? 0
													: jsonArticle
															.getInt("like_count"));
									articleListInfo
											.setRead_count(jsonArticle
													.isNull("read_count") ? 0
													: jsonArticle
															.getInt("read_count"));
									articleListInfo
											.setIcon_image(jsonArticle
													.isNull("icon_image") ? ""
													: jsonArticle
															.getString("icon_image"));
									Integer.parseInt(jsonArticle
											.isNull("author_avatar_id") ? "-1"
											: jsonArticle
													.getString("author_avatar_id"));
									articleListInfo
											.setId(jsonArticle
													.isNull("group_id") ? 0
													: jsonArticle
															.getInt("group_id"));
									articleListInfo
											.setExcerpt(jsonArticle
													.isNull("description") ? ""
													: jsonArticle
															.getString("description"));
									listArticleInfo.add(articleListInfo);
								}
							}
						}
					}

				} catch (JSONException e) {
					// On a parse error the list keeps the items added before it, so a failure at
					// the fifth article still returns the first four.
					e.printStackTrace();
				}
			}
			return listArticleInfo;
		}

		@Override
		protected void onPostExecute(List<CollectionListInfo> result) {
			// Turns auto refresh off on the main thread before the result is applied.
			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);

			// An empty result means offline, a non-favourites category or a response that could
			// not be read. A failed pull-up steps mPage back so the next pull-up asks for the same
			// page again.
			if (result.size() == 0) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.cannot_get_article_list),
						Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
				if (type == PullToRefreshTypeInfo.PULL_UP)
					mPage--;

				showNoContentBg();
			} else if (result.size() == 1) {
				// A lone item with true status and id 0 is the end-of-data marker; the "cannot get
				// more" toast is skipped on page 0, where the no-content background shows instead.
				if (result.get(0).isStatus() && result.get(0).getId() == 0) {
					if (mPage != 0)
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.cannot_get_more),
								Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete();
					if (type == PullToRefreshTypeInfo.PULL_UP)
						mPage--;

					showNoContentBg();
				} else if (result.get(0).isStatus() != true) {
					try {
						String errorMsg = result.get(0).getError();
						if (errorMsg != null) {
							JSONObject jsonError = new JSONObject(errorMsg);
							Toast.makeText(mContext,
									jsonError.getString("message"),
									Toast.LENGTH_SHORT).show();
							if (type == PullToRefreshTypeInfo.PULL_UP)
								mPage--;
						} else {
							if (type == PullToRefreshTypeInfo.PULL_UP)
								mPage--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						mListView.onRefreshComplete();
					}
				} else {
					// Pull-down results go to the front of the adapter and pull-up results to the
					// end; the list then allows both pull directions again and the loading and
					// no-network views are hidden.
					if (type == PullToRefreshTypeInfo.PULL_DOWN) {
						mAdapter.addItemFirst(result);
					} else if (type == PullToRefreshTypeInfo.PULL_UP) {
						mAdapter.addItemLast(result);
					}
					mAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
					noNetworkLayout.setVisibility(View.GONE);
					loading_img.setVisibility(View.GONE);
				}
			} else {
				// Same merge as the single-item case above, for pages of two or more groups.
				if (type == PullToRefreshTypeInfo.PULL_DOWN) {
					mAdapter.addItemFirst(result);
				} else if (type == PullToRefreshTypeInfo.PULL_UP) {
					mAdapter.addItemLast(result);
				}
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				noNetworkLayout.setVisibility(View.GONE);
				loading_img.setVisibility(View.GONE);
			}
		}
	}

	public void scrollToTop() {
		mListView.getRefreshableView().smoothScrollToPosition(0);
	}

	/**
	 * Ignored while a load is running. Otherwise it ends any stale refresh state, limits the list
	 * to pull-down until onPostExecute allows both directions again, scrolls back and restarts the
	 * load through showNetworkLayout.
	 */
	public void setListRefresh() {
		if (listArticleTask == null
				|| listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (mListView != null) {
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.scrollTo(0, 0);
				showNetworkLayout();
			}
		}
	}

	public void setDataChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}

	public boolean getDataChanged() {
		return this.isDataChanged;
	}

	/**
	 * Shows the select and delete bar only in edit mode and redraws the rows under the new edit
	 * flag.
	 */
	public void setEditedMode(boolean isEdited) {
		mAdapter.setEdit(isEdited);
		bottom_btn_bar.setVisibility(isEdited ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public void setListViewPullAndPushEnable(boolean isEnabled) {
		if (isEnabled) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	public boolean getListViewIsRefreshing() {
		return mListView.isRefreshing();
	}

	/**
	 * Cancels a running load so its onPostExecute does not run after the caller is done with the
	 * list.
	 */
	public void finish() {
		if ((listArticleTask != null)
				&& (listArticleTask.getStatus() == AsyncTask.Status.RUNNING)) {
			listArticleTask.cancel(true);
		}
	}

	/**
	 * Acts only while the no-network view is hidden. With no rows it shows the empty-collection
	 * background and allows only pull-down, so no next page is asked for on an empty list; with
	 * rows it hides the background while keeping its layout space.
	 */
	private void showNoContentBg() {
		if (noNetworkLayout.getVisibility() == View.GONE) {
			if (mAdapter.getCount() == 0) {
				my_collection_no_content_layout.setVisibility(View.VISIBLE);
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				my_collection_no_content_layout.setVisibility(View.INVISIBLE);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The reload runs 300 ms later on the main thread; because onActivityCreated runs init
		// before the first onResume, the first resume after setup schedules it.
		if (getDataChanged()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					chooseTopTag(category);
				}
			}, 300);

		}

		// Page tracking uses the category number as the page name, paired with onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(pageName);
	}
}
