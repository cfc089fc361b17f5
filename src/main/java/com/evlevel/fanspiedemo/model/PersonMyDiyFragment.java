/*
 * Shows a pull-to-refresh list of the user's own articles, loaded page by page from a server
 * endpoint. init sets up the list, adapter and refresh listener; a pull down or pull up calls
 * AddItemToContainer, which starts a ListArticleTask unless one is already running. The task
 * builds a JSON query and fetches and parses the reply in the background, then onPostExecute
 * either adds the articles to the adapter or shows a toast and rolls mPage back. mPage, category
 * and listArticleTask are shared between the listener, chooseTopTag and the task, and
 * autoRefreshHandler switches the list's auto-refresh on when a task starts and off when it
 * finishes.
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

import com.evlevel.fanspiedemo.adapter.ListDiyAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Person center's my diy fragment class
 */
public class PersonMyDiyFragment extends Fragment {

	private static final String LIST_MY_ARTICLE_URL = "/app/list_my_article";
	private Context mContext;
	/**
	 * Set in onCreate, so it points to the most recently created fragment and, being static, keeps
	 * pointing to it until another onCreate replaces it.
	 */
	public static PersonMyDiyFragment instance = null;
	private static final String ARG_CATEGORY_NUMBER = "category_number";

	/**
	 * Its status is checked before each new fetch; init creates it without executing it, so those
	 * checks see PENDING rather than null.
	 */
	private ListArticleTask listArticleTask;
	
	/**
	 * Zero-based page sent to the server. It is reset to 0 on pull down and on a category change,
	 * incremented before a pull-up fetch, and decremented when that fetch brings nothing back, so
	 * the same page is asked for again next time: with page 2 loaded, a pull up asks for 3, and an
	 * empty reply sets it back to 2.
	 */
	private int mPage = 0;
	private PullToRefreshListView mListView;
	public ListDiyAdapter mAdapter;
	private PullToRefreshTypeInfo mType;
	private Drawable mDefaultDrawable;

	private MyApplication myApplication;

	private int category;

	private View rootView;
	private LayoutInflater inflater;
	private TextView noNetworkLayout;
	private ImageView loading_img;
	private String pageName;
	private boolean isDataChanged = false;

	/**
	 * Takes messages from the task: what 0 at the start of doInBackground and what 1 at the start
	 * of onPostExecute; the background thread reaches the list only through this handler's queue.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Switching back to both directions undoes the PULL_FROM_START mode set by
				// setListRefresh, so pull up works again once a fetch has begun.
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

			// Returning true marks the message as handled.
			return true;
		}
	});
	private boolean isNetWorkOK = false;

	private boolean byBtnRefresh = false;
	private RelativeLayout my_creation_no_content_layout;

	public PersonMyDiyFragment() {
	}

	/**
	 * category is stored in the arguments and also read straight away through initPageName, so the
	 * fragment has category and pageName before onCreate; onCreate reads them again when the
	 * system rebuilds the fragment from its arguments.
	 */
	public static PersonMyDiyFragment newInstance(int categoryNumber) {

		PersonMyDiyFragment fragment = new PersonMyDiyFragment();
		Bundle args = new Bundle();

		args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);

		fragment.setArguments(args);
		fragment.initPageName(args);
		return fragment;
	}

	/**
	 * pageName is just the category number as text, e.g. "3", and is the page name given to
	 * MobclickAgent in onResume and onPause.
	 */
	private void initPageName(Bundle args) {
		category = args.getInt(ARG_CATEGORY_NUMBER);
		pageName = String.valueOf(category);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;
		if (getArguments() != null) {
			initPageName(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and kept, so coming back to the fragment reuses the same
		// hierarchy and adapter; this is what lets init skip its setup when rows are already
		// loaded.
		if ( rootView == null) {
			rootView = inflater.inflate(R.layout.home_nc_fragment, null);
		}
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init needs both getActivity() and rootView, which are both available by this point.
		init();
	}

	/**
	 * init pull loading view
	 */
	public void init() {
		// Setup runs only while there is no adapter or it holds no rows; a fragment that comes
		// back with rows keeps its list, listener and task as they are.
		if (mAdapter != null && mAdapter.getCount() > 0) {

		} else {
			mContext = getActivity();
			myApplication = (MyApplication) getActivity().getApplication();
			CheckApplication checkApplication = new CheckApplication(mContext);
			checkApplication.restartApp(myApplication.isNormal());
			mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
			mType = new PullToRefreshTypeInfo();
			my_creation_no_content_layout = (RelativeLayout) rootView.findViewById(R.id.my_creation_no_content_layout);
			mListView = (PullToRefreshListView) rootView.findViewById(R.id.nc_pull_to_refresh_list);
			
			mListView.getRefreshableView().setDividerHeight(0);
			mAdapter = new ListDiyAdapter( mContext, CategoryInfo.CATEGORY_MINE_DIY);
			mListView.setAdapter(mAdapter);
			// type 1: refresh from the top, type 2: load the next page
			listArticleTask = new ListArticleTask( mContext, PullToRefreshTypeInfo.PULL_DOWN, mPage, category);
			// setRefreshing puts the list into its refreshing state, which calls the pull-down
			// callback below and so loads the first page.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mListView.setRefreshing();
				}
			}, 300);
			// Set a listener to be invoked when the list should be refreshed.
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull down always asks for page 0, and onPostExecute hands the result to
					// addItemFirst.
					mPage = 0;
					AddItemToContainer( mContext, mPage, PullToRefreshTypeInfo.PULL_DOWN, category);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// mPage is incremented only when no fetch is running, so a pull up during a
					// fetch does not skip a page number.
					if (listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
						AddItemToContainer( mContext, ++mPage, PullToRefreshTypeInfo.PULL_UP, category);
					}
				}
			});

			noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);// 网络连接超时的布局
			loading_img = (ImageView) rootView.findViewById(R.id.loading_img);
			// Makes the next onResume reload the current category through chooseTopTag.
			isDataChanged = true;
		}
	}

	/**
	 * get AsyncTask and execute it
	 * 
	 * @param context
	 * @param pageIndex
	 * @param type
	 * @param category
	 */
	public void AddItemToContainer(Context context, int pageIndex, int type, int category) {
		// A request that arrives during a running fetch is dropped, not queued.
		if (listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {

		} else {
			// A new task each time, because an AsyncTask instance can be executed only once.
			listArticleTask = new ListArticleTask(context, type, pageIndex, category);
			listArticleTask.execute();
		}
	}

	/**
	 * Gives 0 until init has created the adapter.
	 */
	public int getAdapterLeftCount() {
		return (mAdapter == null) ? 0 : mAdapter.getCount();
	}

	/**
	 * choose the category
	 * 
	 * @param categoryId
	 *            category id
	 */
	public void chooseTopTag(int categoryId) {
		
		// Clearing the flag first stops onResume from starting this reload a second time.
		setDataChanged(false);
		category = categoryId;
		// An open refresh is closed and its task cancelled, so a cancelled task's onPostExecute
		// does not run and old-category rows do not reach the list; a task running without the
		// refresh indicator is not cancelled.
		if (mListView != null && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
			if (listArticleTask != null && listArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
				listArticleTask.cancel(true);
			}
		}
		// mAdapter is used without a check, so this method needs init to have run first.
		mAdapter.addItemFirst(new ArrayList<ArticleListInfo>());
		mAdapter.notifyDataSetChanged();
		// Offline, no task starts and the no-network view is shown; online, the fetch restarts
		// from page 0 and that view is hidden.
		if (Helper.checkConnection(mContext)) {
			mPage = 0;
			listArticleTask = new ListArticleTask( mContext, PullToRefreshTypeInfo.PULL_DOWN, mPage, category);
			listArticleTask.execute();
			noNetworkLayout.setVisibility(View.GONE);
		} else {
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * set the list refresh
	 */
	public void setListRefresh() {
		// Restricting the list to PULL_FROM_START and scrolling to the top makes setRefreshing act
		// as a pull down, so page 0 is reloaded; handler case 0 sets both directions again once
		// the task starts.
		if (listArticleTask != null && listArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
			byBtnRefresh = true;
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListView.scrollTo(0, 0);
			mListView.setRefreshing();

		}
	}

	/**
	 * update the list view
	 * 
	 * @param article_id
	 * @param commentsInfo
	 */
	@SuppressWarnings("unchecked")
	public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {
		// Assumes the adapter holds an article with this id; the lookup result is used without a
		// check.
		ArticleListInfo articleListInfo = mAdapter.getItemByArticleId(article_id);
		List<CommentsInfo> listComments = articleListInfo.getListComments();
		// The new comment goes first in the list, and the count grows only when the article has a
		// comment list; either way the list is redrawn.
		if (listComments != null) {
			listComments.add(0, commentsInfo);
			articleListInfo.setComment_count(articleListInfo.getComment_count() + 1);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * show the no content layout
	 */
	private void showNoContentBg() {
		// The empty-list placeholder changes only while the no-network view is hidden, so it never
		// shows together with the offline message.
		if (noNetworkLayout.getVisibility() == View.GONE) {
			if (mAdapter.getCount() == 0) {
				my_creation_no_content_layout.setVisibility(View.VISIBLE);
			} else {
				my_creation_no_content_layout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * scroll the listview to top
	 */
	public void scrollToTop() {
		// Selects the first row of the inner ListView rather than scrolling the pull-to-refresh
		// wrapper.
		mListView.getRefreshableView().setSelection(0);
	}

	/**
	 * Type, page and category are copied in when the task is built, so changing the fragment's
	 * mPage or category later does not alter a fetch that is already running.
	 */
	private class ListArticleTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
		private Context mContext;
		private int type;
		private int mTaskPage;
		private int category;

		public ListArticleTask(Context context, int type, int page, int category) {
			this.mContext = context;
			this.mTaskPage = page;
			this.type = type;
			this.category = category;
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... arg0) {
			// Sent from the background thread; the handler carries it out on its own looper
			// thread.
			Message message = new Message();
			message.what = 0;
			autoRefreshHandler.sendMessage(message);
			// What is returned tells onPostExecute what happened: empty for no network or a failed
			// request, one item with false status for a server error, one item with true status
			// and id 0 for no articles, otherwise the parsed articles.
			List<ArticleListInfo> listArticleInfo = new LinkedList<>();
			try {
				
				//check network, no connection then return the empty list
				if (!Helper.checkConnection(mContext)) {
					return listArticleInfo;
				}
				
				// The query goes as the URL-encoded value parameter of a GET; for page 0 and
				// category 5 it carries page 0, category [5] and type [4].
				JSONObject jsonHttpBody = new JSONObject();
				jsonHttpBody.put("page", mTaskPage);

				// CATEGORY_ALL sends the ids of every category whose getUi() is 1, read from a
				// clone of the application's list; any other category at or below 0 sends no
				// category key.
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

				// The saved login cookie is added to the request header only when one was stored.
				SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info",
						Context.MODE_PRIVATE);
				String cookie = localSharedPreferences.getString("cookie", null);
				if (cookie != null) {
					HttpUtil.setHttpHead("Cookie", cookie);
				}
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

				JSONArray jsonTypeArray = new JSONArray();
				jsonTypeArray.put(4);
				jsonHttpBody.put("type", jsonTypeArray);


				String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_ARTICLE_URL + "?value="
						+ Uri.encode(jsonHttpBody.toString()), null, "GET");

				// A null reply leaves the list empty, which onPostExecute treats as a failure.
				if (strResult != null) {

					JSONObject jsonObject = new JSONObject(strResult);
					// If status is missing, getBoolean throws JSONException and the task returns
					// the list as it stands.
					if (jsonObject.getBoolean("status") == false) {

						ArticleListInfo articleListInfo = new ArticleListInfo();

						articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
						// The error text is kept as it came; onPostExecute parses it as JSON and
						// shows its message field.
						articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));

						listArticleInfo.add(articleListInfo);
					} else {

						// result holds the article array as a string, so it is parsed a second
						// time.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
						// An empty page becomes a single status-only item; onPostExecute reads a
						// lone item with true status and id 0 as no more articles.
						if (jsonArray.length() == 0) {
							ArticleListInfo articleListInfo = new ArticleListInfo();
							articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject
									.getBoolean("status"));
							listArticleInfo.add(articleListInfo);
						}

						for (int i = 0; i < jsonArray.length(); i++) {

							ArticleListInfo articleListInfo = new ArticleListInfo();

							JSONObject jsonArticle = jsonArray.getJSONObject(i);

							// Each article also carries the reply's top-level status, error and
							// raw result.
							articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject
									.getBoolean("status"));
							articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
							articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));

							articleListInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
							articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle
									.getInt("comment_count"));
							articleListInfo.setDatetime(jsonArticle.isNull("datetime") ? "" : jsonArticle
									.getString("datetime"));
							articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle
									.getInt("like_count"));
							articleListInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle
									.getInt("read_count"));
							articleListInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle
									.getString("author"));
							articleListInfo.setThumb_path(jsonArticle.isNull("thumb_image") ? "" : jsonArticle
									.getString("thumb_image"));
							articleListInfo.setDescription(jsonArticle.isNull("description") ? "" : jsonArticle
									.getString("description"));
							articleListInfo.setIsLiked(jsonArticle.isNull("has_liked") ? false : jsonArticle
									.getBoolean("has_liked"));
							articleListInfo.setAuthor_id(jsonArticle.isNull("author_user_id") ? 0 : jsonArticle
									.getInt("author_user_id"));
							articleListInfo.setTheme_id(jsonArticle.isNull("theme_id") ? 0 : jsonArticle
									.getInt("theme_id"));

							// A built-in avatar number from 0 up to and including
							// avatar_list.length is stored as its number text; -1 or a larger
							// number uses the path instead. With a length of 10, id 3 gives "3"
							// and id 12 gives author_avatar_path. A non-numeric id throws
							// NumberFormatException, which the JSONException handler below does
							// not catch.
							int avatarId = Integer.parseInt(jsonArticle.isNull("author_avatar_id") ? "-1" : jsonArticle
									.getString("author_avatar_id"));
							if (avatarId != -1 && avatarId <= AvatarInfo.avatar_list.length) {
								articleListInfo.setAuthor_avatar(String.valueOf(avatarId));
							} else {
								articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? ""
										: jsonArticle.getString("author_avatar_path"));
							}

							JSONArray arrLiker = new JSONArray();

							// A missing liked_user array throws JSONException, which ends parsing
							// and keeps only the articles added before this one.
							arrLiker = jsonArticle.getJSONArray("liked_user");

							if (arrLiker.length() > 0) {
								HashMap<Integer, String> liker = new HashMap<>();
								ArrayList<Integer> liker_ids = new ArrayList<>();
								for (int j = 0; j < arrLiker.length(); j++) {
									JSONObject jsonLiker = arrLiker.getJSONObject(j);
									int liker_id = jsonLiker.isNull("user_id") ? 0 : jsonLiker.getInt("user_id");
									String s = jsonLiker.isNull("avatar_path") ? "" : jsonLiker
											.getString("avatar_path");
									// liker_ids keeps the server's order, and liker maps each user
									// id to the root URL plus "/app/" plus the avatar path; a
									// repeated user id appears twice in the list but keeps only
									// its last path in the map.
									liker_ids.add(j, liker_id);
									liker.put(liker_id, Base.getRootUrl() + "/app/" + s);
									articleListInfo.setLiker_ids(liker_ids);
									articleListInfo.setLiker(liker);
								}
							} else {
								articleListInfo.setLiker_ids( new ArrayList<Integer>());
								articleListInfo.setLiker( new HashMap<Integer, String>());
							}

							// Unlike the to_* fields, the other comment fields are required; a
							// missing one throws and ends parsing at this article.
							JSONArray jsonArrayComment = new JSONArray(jsonArticle.getString("comment_list"));
							List<CommentsInfo> listComments = new ArrayList<>();
							for (int j = 0; j < jsonArrayComment.length(); j++) {
								CommentsInfo commentsInfo = new CommentsInfo();
								JSONObject jsonComment = jsonArrayComment.getJSONObject(j);
								commentsInfo.setComment_id(jsonComment.getString("comment_id"));
								commentsInfo.setComments_author(jsonComment.getString("author"));
								commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
								commentsInfo.setAuthor_id(jsonComment.getInt("author_id"));
								commentsInfo.setComments_datetime(jsonComment.getString("datetime"));
								commentsInfo.setComments_content(jsonComment.getString("content"));
								commentsInfo.setGender(jsonComment.getInt("gender"));
								commentsInfo.setRank(jsonComment.getInt("rank"));
								commentsInfo.setTo_id(jsonComment.isNull("to_id") ? 0 : jsonComment.getInt("to_id"));
								commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment.getInt("to_user_id"));
								commentsInfo.setTo_UserName(jsonComment.isNull("to_user_name") ? "" : jsonComment.getString("to_user_name"));
								listComments.add(commentsInfo);
							}
							articleListInfo.setListComments(listComments);
							articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
							articleListInfo.setFeatured_image(jsonArticle.isNull("featured_image") ? "" : jsonArticle
									.getString("featured_image"));
							articleListInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle
									.getString("excerpt"));
							articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));
							articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender") ? 0 : jsonArticle
									.getInt("author_gender"));
							articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank") ? 0 : jsonArticle
									.getInt("author_rank"));
							articleListInfo.setHot_topic(jsonArticle.isNull("hot") ? false : jsonArticle
									.getBoolean("hot"));
							listArticleInfo.add(articleListInfo);

						}
					}
				}

			} catch (JSONException e) {
				// Any JSON error ends parsing, and the articles parsed so far are still returned.
				e.printStackTrace();
			} 
			return listArticleInfo;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {

			Message message = new Message();
			message.what = 1;
			autoRefreshHandler.sendMessage(message);
			// An empty result shows a load-failure toast, closes the refresh, undoes the pull-up
			// page step and updates the empty-list placeholder.
			if (result.size() == 0) {

				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT)
						.show();

				mListView.onRefreshComplete();
				if (type == PullToRefreshTypeInfo.PULL_UP) {
					mPage--;
				}
				showNoContentBg();
				return;

			} else if (result.size() == 1) {
				// The "no more" toast shows only when the fragment's page is not 0: a pull up from
				// page 0 to 1 that comes back empty shows it and sets mPage back to 0, while an
				// empty first page shows nothing.
				if (result.get(0).getStatus() && result.get(0).getId() == 0) {

					if (mPage != 0) {
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT)
								.show();
					}

					mListView.onRefreshComplete();
					if (type == PullToRefreshTypeInfo.PULL_UP) {
						mPage--;
					}
					showNoContentBg();
					return;
				} else {
					// For a server error the error text is parsed for its message and shown as a
					// toast, and the finally block closes the refresh on every path out of the
					// try. A lone article with true status and a non-zero id skips this block and
					// is added below like any other page.
					if (result.get(0).getStatus() == false) {
						try {
							String strResult = result.get(0).getError();
							if (strResult == null) {
								if (type == PullToRefreshTypeInfo.PULL_UP) {
									mPage--;
								}
								return;
							}

							JSONObject jsonObject = new JSONObject(strResult);
							String errorMessage = jsonObject.getString("message");

							Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();

							if (type == PullToRefreshTypeInfo.PULL_UP) {
								mPage--;
							}
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {

							mListView.onRefreshComplete();
						}
						return;
					}
				}
			}

			// A pull-down result goes to addItemFirst and a pull-up result to addItemLast; after
			// that the offline view and the loading image are hidden.
			if (type == PullToRefreshTypeInfo.PULL_DOWN) {
				mAdapter.addItemFirst(result);

			} else if (type == PullToRefreshTypeInfo.PULL_UP) {
				mAdapter.addItemLast(result);

			}
			mAdapter.notifyDataSetChanged();

			mListView.onRefreshComplete();
			noNetworkLayout.setVisibility(View.GONE);
			loading_img.setVisibility(View.GONE);
		}

	}

	public void setDataChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}

	public boolean getDataChanged() {
		return isDataChanged;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the flag is set, the current category is reloaded 300 ms later through
		// chooseTopTag, which also clears the flag.
		if (getDataChanged()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					chooseTopTag(category);
				}
			}, 300);
		}
		MobclickAgent.onPageStart(pageName); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started, using the same pageName.
		MobclickAgent.onPageEnd(pageName);
	}

}
