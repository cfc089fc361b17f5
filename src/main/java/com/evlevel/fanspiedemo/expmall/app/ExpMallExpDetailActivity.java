/*
 * Shows one mall item, identified by exp_id and exp_cat_id, in an activity. The item's ids, theme
 * and category come from the launching intent. GetExpInfoTask then fetches the picture paths,
 * counts and favourite flag from the server into the shared expInfo and isFav fields, and the
 * click handlers later read that state to toggle the favourite, open the editor, or broadcast a
 * local copy of the picture. A local copy is downloaded first and recorded in a SQLite table when
 * none is cached. A two-page ViewPager hosts a top-list fragment and a person fragment. Other
 * components drive the comment bar through setShowAddCommentLayout and setShowReplyLayout, whose
 * stored article and reply ids are read when the user publishes.
 */
package com.evlevel.fanspiedemo.expmall.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallExpDetailViewPagerAdapter;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallExpDetailPersonFragment;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallExpDetailTopFragment;
import com.evlevel.fanspiedemo.expmall.task.DownloadExpPicTask;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.task.FavExpCatTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelEditBitmapActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.RoundImageView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods such as setShowReplyLayout, updateLeftAdapterForComment, showLayoutBar and
 * deal_with_umeng_share are the entry points for other components, and the static instance field
 * gives them a handle to the activity.
 */
public class ExpMallExpDetailActivity extends FragmentActivity {
	private ViewPager mExpDetailViewPager;
	private ExpMallExpDetailViewPagerAdapter expMallExpDetailViewPagerAdapter;

	private RoundImageView expDetail_portrait;
	private ImageView expDetail_person_ico;
	private ImageView expDetail_top_ico;
	private ImageView expDetail_collect_img;
	private RelativeLayout expDetail_collect_btn;
	private RelativeLayout expDetail_back_btn;
	private RelativeLayout expDetail_info_layout;
	private TextView expDetail_look_count;
	private TextView expDetail_use_count;
	private TextView expDetail_collection_count;

	private InputMethodManager imm;
	private RelativeLayout add_comment_parent_layout;
	private RelativeLayout add_comment_space_layout;
	private TextView add_comment_publish_btn;
	private EditText add_comment_content_edit;

	private RelativeLayout expDetail_camera;
	private LinearLayout expDetail_create_layout;

	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private HashMap<String, String> mapForUmengEvent = null;

	/**
	 * TOP and PERSON serve both as ViewPager page indices and as pageType values: 0 is the
	 * top-list page and 1 is the person page.
	 */
	private static int TOP = 0;
	private static int PERSON = 1;
	private int pageType = TOP;
	/**
	 * 1 means favourited and 0 means not. GetExpInfoTask sets it from the server, and
	 * deal_with_fav flips it before its request and flips it back if the request fails.
	 */
	private int isFav = 0;

	/**
	 * Holds the time of the last published comment. It starts at init time, so publishing within 3
	 * seconds of opening the screen is also rejected.
	 */
	private Long preCommentTime;
	/**
	 * The article the next comment goes to. The reply fields below are 0 for a plain comment, and
	 * a non-zero pair makes the comment a reply.
	 */
	private int pre_article_id;
	private int re_author_id;
	private int re_comment_id;

	private int exp_id;
	private int exp_cat_id;
	private int theme_id;
	private String theme_name;
	private int mCategory;

	private DBHelper dbHelper;

	private Context mContext;

	private GetExpInfoTask getExpInfoTask;
	private DownloadExpPicTask downloadExpTask;

	private MyApplication myApplication;

	/**
	 * GetExpInfoTask.doInBackground fills this. Until it finishes, the create and camera buttons
	 * pass whatever ExpSubData holds initially.
	 */
	private ExpSubData expInfo;

	private FragmentManager fragmentManager;
	/**
	 * Makes the person fragment load its first data only once, whether the page is reached by
	 * tapping the icon or by swiping.
	 */
	private boolean isFirstPerson = true;

	public static ExpMallExpDetailActivity instance = null;

	private boolean isUse_exp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans_pie_exp_detail);
		instance = this;
		init();
	}

	private void init() {
		expInfo = new ExpSubData();
		Bundle bundle = getIntent().getExtras();
		// When the intent has no extras, every id stays 0 and theme_name stays null.
		if (bundle != null) {
			exp_id = bundle.getInt("exp_id");
			exp_cat_id = bundle.getInt("exp_cat_id");
			theme_id = bundle.getInt("theme_id");
			theme_name = bundle.getString("theme_name");
			mCategory = bundle.getInt("category");
		}
		mContext = this;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		myApplication = (MyApplication) getApplication();
		fragmentManager = getSupportFragmentManager();

		preCommentTime = System.currentTimeMillis();

		add_comment_parent_layout = (RelativeLayout) findViewById(R.id.add_comment_parent_layout);
		add_comment_space_layout = (RelativeLayout) findViewById(R.id.add_comment_space_layout);
		add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);
		add_comment_content_edit = (EditText) findViewById(R.id.add_comment_content_edit);

		expDetail_info_layout = (RelativeLayout) findViewById(R.id.expDetail_info_layout);
		expDetail_look_count = (TextView) findViewById(R.id.expDetail_look_count);
		expDetail_use_count = (TextView) findViewById(R.id.expDetail_use_count);
		expDetail_collection_count = (TextView) findViewById(R.id.expDetail_collection_count);
		expDetail_portrait = (RoundImageView) findViewById(R.id.expDetail_portrait);
		expDetail_collect_btn = (RelativeLayout) findViewById(R.id.expDetail_collect_btn);
		expDetail_camera = (RelativeLayout) findViewById(R.id.exp_detail_btn_camera);
		expDetail_create_layout = (LinearLayout) findViewById(R.id.expDetail_create_layout);
		expDetail_back_btn = (RelativeLayout) findViewById(R.id.expDetail_back_btn);
		expDetail_person_ico = (ImageView) findViewById(R.id.expDetail_person_ico);
		expDetail_top_ico = (ImageView) findViewById(R.id.expDetail_top_ico);
		expDetail_collect_img = (ImageView) findViewById(R.id.expDetail_collect_img);
		mExpDetailViewPager = (ViewPager) findViewById(R.id.expDetail_viewPager);
		// The adapter is given exp_id so that both fragments work on the same item.
		expMallExpDetailViewPagerAdapter = new ExpMallExpDetailViewPagerAdapter(
				fragmentManager, exp_id);
		mExpDetailViewPager.setAdapter(expMallExpDetailViewPagerAdapter);
		mExpDetailViewPager.setCurrentItem(TOP);
		setCommentBtnClick();
		// showCameraAnimation is built here; the comment bar handlers wired just above only replay
		// it once it exists.
		creationBtnAnimation();
		initBtnClick();
		initViewPagerChange();
		// With no connection the info task never runs, so expInfo, the counts and the favourite
		// icon keep their initial state.
		if (Helper.checkConnection(mContext)) {
			getExpInfoTask = new GetExpInfoTask(exp_cat_id, exp_id);
			getExpInfoTask.execute();
		} else {
			Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
		}
		// TBL_ExpPaster records each downloaded picture by exp_id, together with its remote thumb
		// and big paths and the local folder_path. checkExpExist and useSubExpData read and write
		// it.
		dbHelper = new DBHelper(
				mContext,
				"DB_ExpPaster.db",
				" create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
				"TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
	}

	private void initBtnClick() {
		expDetail_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// quit_activity cancels the running tasks and hides the keyboard before the
				// activity finishes.
				quit_activity();
				finish();
			}
		});
		expDetail_person_ico.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageType = PERSON;
				mExpDetailViewPager.setCurrentItem(PERSON);
				setLayoutChangedIco(PERSON);
				// The first visit to the person page triggers its initial load; later visits reuse
				// what is already loaded.
				if (isFirstPerson) {
					getExpDetailPersonFragment().refreshFirstData();
					isFirstPerson = false;
				}
			}
		});
		expDetail_top_ico.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageType = TOP;
				mExpDetailViewPager.setCurrentItem(TOP);
				setLayoutChangedIco(TOP);
			}
		});
		expDetail_create_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a logged-in non-visitor may create. Everyone else gets a toast and is sent
				// to the login screen.
				if (myApplication.isLogin() && !myApplication.isVisitor()) {
					// In the creation category the picture is delivered to an already running
					// editor by broadcast, not by opening a new screen.
					if (mCategory == CategoryInfo.CATEGORY_EM_CREATION) {
						useSubExpData(expInfo);
					} else {
						// The editor is opened only when no EvleVelEditBitmapActivity instance is
						// live.
						if (EvleVelEditBitmapActivity.instance == null) {
							// When a theme is present, the bundle also carries topic_id and
							// topic_title alongside the item ids and big picture path.
							if (theme_id > 0 && theme_name != null) {
								Bundle bd = new Bundle();
								bd.putInt("topic_id", theme_id);
								bd.putString("topic_title", theme_name);
								bd.putInt("exp_id", expInfo.getId());
								bd.putInt("exp_cat_id", expInfo.getCat_id());
								bd.putString("exp_cat_path",
										expInfo.getPath_big());
								Intent intent = new Intent(mContext,
										JoshinMainActivity.class);
								intent.putExtras(bd);
								startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										JoshinMainActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("exp_id", expInfo.getId());
								bd.putInt("exp_cat_id", expInfo.getCat_id());
								bd.putString("exp_cat_path",
										expInfo.getPath_big());
								intent.putExtras(bd);
								startActivity(intent);
							}
						}
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.first_to_login), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,
							FansPieLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Behaves like the create layout, except that with no theme it opens JoshinMainActivity
		// with no extras at all.
		expDetail_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApplication.isLogin() && !myApplication.isVisitor()) {
					if (mCategory == CategoryInfo.CATEGORY_EM_CREATION) {
						useSubExpData(expInfo);
					} else {
						if (EvleVelEditBitmapActivity.instance == null) {
							if (theme_id > 0 && theme_name != null) {
								Bundle bd = new Bundle();
								bd.putInt("topic_id", theme_id);
								bd.putString("topic_title", theme_name);
								bd.putInt("exp_id", expInfo.getId());
								bd.putInt("exp_cat_id", expInfo.getCat_id());
								bd.putString("exp_cat_path",
										expInfo.getPath_big());
								Intent intent = new Intent(mContext,
										JoshinMainActivity.class);
								intent.putExtras(bd);
								startActivity(intent);
							} else {
								Intent intent = new Intent(mContext,
										JoshinMainActivity.class);
								startActivity(intent);
							}
						}
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.first_to_login), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,
							FansPieLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		expDetail_collect_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the favourite needs a connection, because the new state is sent to the
				// server at once.
				if (!Helper.checkConnection(mContext)) {
					Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT)
							.show();
				} else {
					deal_with_fav(exp_id);
				}
			}
		});
	}

	private void initViewPagerChange() {
		mExpDetailViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						if (position == TOP) {
							pageType = TOP;
							setLayoutChangedIco(TOP);
						} else if (position == PERSON) {
							pageType = PERSON;
							setLayoutChangedIco(PERSON);
							if (isFirstPerson) {
								getExpDetailPersonFragment().refreshFirstData();
								isFirstPerson = false;
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	public void setCameraVisibility(boolean isVisibility) {
		if (isVisibility) {
			expDetail_camera.setVisibility(View.VISIBLE);
		} else {
			expDetail_camera.setVisibility(View.GONE);
		}
	}

	/**
	 * The red list icon marks the top page as active; the plain friends icon marks the person
	 * page.
	 */
	private void setLayoutChangedIco(int pageIndex) {
		if (pageIndex == TOP) {
			expDetail_top_ico.setImageResource(R.drawable.details_top_list_red);
			expDetail_person_ico.setImageResource(R.drawable.friend_black);
		} else if (pageIndex == PERSON) {
			expDetail_top_ico
					.setImageResource(R.drawable.details_top_list_black);
			expDetail_person_ico.setImageResource(R.drawable.friends);
		}
	}

	/**
	 * A draft is kept when the same article is reopened and cleared when the article changes.
	 * Zeroing the reply ids makes the next publish a plain comment, and the forced soft input
	 * opens the keyboard straight away.
	 */
	public void setShowAddCommentLayout(int articleId) {
		setCameraVisibility(false);
		if (articleId != pre_article_id) {
			add_comment_content_edit.setText("");
		}
		add_comment_content_edit.setHint("添加评论");
		pre_article_id = articleId;
		re_author_id = 0;
		re_comment_id = 0;
		add_comment_parent_layout.setVisibility(View.VISIBLE);
		add_comment_parent_layout.requestFocus();
		imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The reply hint is set only when author_id > 0 and the name is non-empty; otherwise the
	 * previous hint stays. author_name must be non-null whenever author_id > 0. category is not
	 * read.
	 */
	public void setShowReplyLayout(int article_id, int comment_id,
			int author_id, String author_name, int category) {
		setCameraVisibility(false);
		if (article_id != pre_article_id) {
			add_comment_content_edit.setText("");
		}
		if (author_id > 0 && author_name.length() > 0) {
			add_comment_content_edit.setHint("回复" + author_name);
		}
		pre_article_id = article_id;
		re_author_id = author_id;
		re_comment_id = comment_id;
		add_comment_parent_layout.setVisibility(View.VISIBLE);
		add_comment_parent_layout.requestFocus();
		imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The article must be present in the top fragment's list. If its comment list is null, the
	 * count is left unchanged but the fragment is still refreshed.
	 */
	public void updateLeftAdapterForComment(int article_id,
			CommentsInfo commentsInfo) {
		ArticleListInfo info = getExpDetailTopFragment().getItemByArticleId(
				article_id);
		// For example, with comment_count 3 and 5 comments held, the new one goes to index 3; with
		// comment_count 3 and only 2 held, it goes to index 2, the end.
		List<CommentsInfo> listComments = info.getListComments();
		if (listComments != null) {
			// The new comment is inserted at index comment_count, right after the counted
			// comments, or at the end of the list when the list holds fewer comments.
			listComments.add(Math.min(info.getComment_count(), listComments.size()), commentsInfo);
			info.setComment_count(info.getComment_count() + 1);
		}
		getExpDetailTopFragment().refreshData();
	}

	private void setCommentBtnClick() {
		// Tapping outside the bar closes it and hides the keyboard. The camera animation then ends
		// by making the camera button visible again.
		add_comment_space_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_comment_parent_layout.setVisibility(View.GONE);
				add_comment_content_edit.clearFocus();
				imm.hideSoftInputFromWindow(
						add_comment_content_edit.getWindowToken(), 0);
				expDetail_camera.startAnimation(showCameraAnimation);
			}
		});
		add_comment_publish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so whitespace-only input counts as empty.
				String content = add_comment_content_edit.getText().toString()
						.trim();
				Long nowTime = System.currentTimeMillis();
				// The empty check comes first, then a 3000 ms rate limit. With the last publish at
				// 10000 ms, a try at 12500 is rejected (2500 < 3000) and one at 13000 is accepted.
				// preCommentTime moves only when a task actually starts, so a rejected try does
				// not extend the wait.
				if (content.length() == 0) {
					Toast.makeText(ExpMallExpDetailActivity.this,
							R.string.tips_input_is_empty, Toast.LENGTH_SHORT)
							.show();
				} else if (nowTime - preCommentTime < 3000) {
					Toast.makeText(ExpMallExpDetailActivity.this,
							R.string.tips_input_is_frequently,
							Toast.LENGTH_SHORT).show();
				} else {
					// The article and reply ids set by the show-layout methods go with the
					// content. The result comes back through mAddArticleCommentListener.
					AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(
							ExpMallExpDetailActivity.this, pre_article_id,
							re_comment_id, re_author_id, content);
					addArticleCommentTask
							.setOnResponseListener(mAddArticleCommentListener);
					addArticleCommentTask.taskExecute();
					preCommentTime = nowTime;
					TCAgent.onEvent(ExpMallExpDetailActivity.this,
							"EVENT_USER_COMMENT_TIETIE");
					MobclickAgent.onEvent(ExpMallExpDetailActivity.this,
							"EVENT_USER_COMMENT_TIETIE");
				}
			}
		});
	}

	/**
	 * On success the comment is inserted into the top fragment and the bar is reset to its default
	 * hint and empty text, then hidden with the keyboard. OnError does nothing, so the bar stays
	 * open with the typed text.
	 */
	private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {
		@Override
		public void OnResponse(CommentsInfo commentsInfo) {
			updateLeftAdapterForComment(pre_article_id, commentsInfo);
			add_comment_content_edit.setHint("添加评论");
			add_comment_content_edit.setText("");
			add_comment_parent_layout.setVisibility(View.GONE);
			add_comment_content_edit.clearFocus();
			imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
			expDetail_camera.startAnimation(showCameraAnimation);
		}

		@Override
		public void OnError(String errorMsg) {
		}
	};

	/**
	 * Both branches make the button visible; only the icon differs, with the white icon marking a
	 * favourited item.
	 */
	private void setIsFavIcon(int isFav) {
		if (isFav == 1) {
			expDetail_collect_img
					.setImageResource(R.drawable.home_topic_detail_collection_white);
			expDetail_collect_btn.setVisibility(View.VISIBLE);
		} else {
			expDetail_collect_img
					.setImageResource(R.drawable.home_topic_detail_collection);
			expDetail_collect_btn.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * The toggle is optimistic: isFav flips before the request and the new value is sent. For
	 * example, isFav 0 sends 1. On success the icon turns white, the count rises by one and exp_id
	 * is added to both preference sets; on failure isFav is set back to 0.
	 */
	private void deal_with_fav(int expDetail_ID) {
		if (myApplication.isLogin() && !myApplication.isVisitor()) {
			switch (isFav) {
			case 0:
				isFav = 1;
				break;
			case 1:
				isFav = 0;
				break;
			default:
				break;
			}
			FavExpCatTask faveExpTask = new FavExpCatTask(mContext, 0,
					expDetail_ID, isFav);
			faveExpTask
					.setOnResponseListener(new FavExpCatTask.OnResponseListener() {
						@Override
						public void OnResponse(Boolean result) {
							// When "my_fav_push_enable" is absent, it starts as a copy of the
							// my_fav set; each add or remove below is applied to both sets.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"user_info", MODE_PRIVATE);
							// The stored sets are copied before they are changed, since Android
							// does not allow modifying the instance returned by getStringSet.
							HashSet<String> myFavSet = new HashSet<String>(sharedPreferences
									.getStringSet("my_fav",
											new HashSet<String>()));
							HashSet<String> myFavPushEnableSet = new HashSet<String>(sharedPreferences
									.getStringSet("my_fav_push_enable",
											myFavSet));
							if (result) {
								// The analytics map is built once per activity and reused for both
								// favourite and unfavourite events.
								if (mapForUmengEvent == null) {
									mapForUmengEvent = new HashMap<String, String>();
									mapForUmengEvent.put("exp_id",
											String.valueOf(exp_id));
								}
								if (isFav == 1) {
									expDetail_collect_img
											.setImageResource(R.drawable.home_topic_detail_collection_white);
									Toast.makeText(mContext, "收藏成功",
											Toast.LENGTH_SHORT).show();
									myFavSet.add(String.valueOf(exp_id));
									myFavPushEnableSet
											.add(String.valueOf(exp_id));
									MobclickAgent.onEvent(mContext,
											"EVENT_USER_FAV", mapForUmengEvent);
									// The count is parsed back from the TextView, so its text must
									// be an integer, as GetExpInfoTask leaves it; any other text
									// throws NumberFormatException.
									int addCount = Integer
											.parseInt(expDetail_collection_count
													.getText().toString()
													.trim()) + 1;
									expDetail_collection_count.setText(""
											+ addCount);
								} else if (isFav == 0) {
									expDetail_collect_img
											.setImageResource(R.drawable.home_topic_detail_collection);
									Toast.makeText(mContext, "已取消收藏",
											Toast.LENGTH_SHORT).show();
									myFavSet.remove(String.valueOf(exp_id));
									myFavPushEnableSet.remove(String
											.valueOf(exp_id));
									MobclickAgent.onEvent(mContext,
											"EVENT_USER_CANCEL_FAV",
											mapForUmengEvent);
									// The decrement stops at zero: "1" becomes "0" and "0" stays
									// "0".
									if (Integer
											.parseInt(expDetail_collection_count
													.getText().toString()
													.trim()) > 0) {
										int decCount = Integer
												.parseInt(expDetail_collection_count
														.getText().toString()
														.trim()) - 1;
										expDetail_collection_count
												.setText("" + decCount);
									} else {
										expDetail_collection_count.setText("0");
									}
								}
							} else {
								// Request failed: revert the optimistic toggle
								switch (isFav) {
								case 0:
									isFav = 1;
									break;
								case 1:
									isFav = 0;
									break;
								default:
									break;
								}
							}
							// Both sets are written back after success and after failure alike.
							// After a failure they are unchanged, except that my_fav_push_enable
							// is stored for the first time if it was absent. commit writes
							// synchronously.
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putStringSet("my_fav_push_enable",
									myFavPushEnableSet);
							editor.putStringSet("my_fav", myFavSet);
							editor.commit();
						}

						@Override
						public void OnError(String errorMsg) {
						}
					});
			faveExpTask.taskExecute();
		} else {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.first_to_login),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, FansPieLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds the share link from the root URL as /webApp/forward.html?id=diyId, so diyId 42 gives
	 * ".../webApp/forward.html?id=42". A blank or null title is replaced by a fixed fallback
	 * before RetweetDialog is shown.
	 */
	public void deal_with_umeng_share(int diyId, String title, Drawable drawable) {
		String web_url = Base.getRootUrl() + "/webApp/forward.html" + "?id="
				+ String.valueOf(diyId);
		Bitmap bitmap = null;
		// For a TransitionDrawable, layer 1, the image faded in, is used and must be a
		// BitmapDrawable; if that layer is null the bitmap stays null. A drawable that is neither
		// type falls back to the share_icon resource.
		if (drawable instanceof TransitionDrawable) {
			Drawable d = ((TransitionDrawable) drawable).getDrawable(1);
			if (d != null) {
				bitmap = ((android.graphics.drawable.BitmapDrawable) d)
						.getBitmap();
			}
		} else if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
			android.graphics.drawable.BitmapDrawable bitmapDrawable = ((android.graphics.drawable.BitmapDrawable) drawable);
			bitmap = bitmapDrawable.getBitmap();
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_icon);
		}
		String s;
		if (title == null || title.trim().length() == 0) {
			s = "元气弹";
		} else {
			s = title;
		}
		RetweetDialog retweetDialog = new RetweetDialog(this);
		retweetDialog.setShareContent(diyId, s, web_url, bitmap);
		retweetDialog.showDialog();
	}

	/**
	 * Built once by creationBtnAnimation and replayed each time the comment bar closes.
	 */
	private AnimationSet showCameraAnimation;

	private void creationBtnAnimation() {
		AnimationSet cameraAnimation = new AnimationSet(true);
		// The button slides up from 150 px below its place while fading from 0 to 1 over 500 ms.
		// onAnimationEnd sets it VISIBLE, undoing the GONE set by setCameraVisibility(false).
		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0,
				150, 0);
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1.0f);
		cameraAnimation.setDuration(500);
		cameraAnimation.addAnimation(translateAnimation2);
		cameraAnimation.addAnimation(alphaAnimation2);
		cameraAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				expDetail_camera.clearAnimation();
				expDetail_camera.setVisibility(View.VISIBLE);
			}
		});
		showCameraAnimation = cameraAnimation;
	}

	/**
	 * Cancels only tasks whose status is RUNNING; a task still pending is left alone. Both
	 * fragment getters must return non-null fragments here, or this throws.
	 */
	private void quit_activity() {
		if (getExpDetailTopFragment().getListExpDetailTopTask() != null
				&& getExpDetailTopFragment().getListExpDetailTopTask()
						.getStatus() == Status.RUNNING) {
			getExpDetailTopFragment().getListExpDetailTopTask().cancel(true);
		}
		if (getExpDetailPersonFragment().getExpDetailPersonTask() != null
				&& getExpDetailPersonFragment().getExpDetailPersonTask()
						.getStatus() == Status.RUNNING) {
			getExpDetailPersonFragment().getExpDetailPersonTask().cancel(true);
		}
		if (getExpInfoTask != null && getExpInfoTask.getStatus() == Status.RUNNING) {
			getExpInfoTask.cancel(true);
		}
		if (downloadExpTask != null
				&& downloadExpTask.getStatus() == Status.RUNNING) {
			downloadExpTask.cancel(true);
		}

		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					add_comment_content_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			add_comment_content_edit.clearFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button: cancel the tasks, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit_activity();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts only when the bar is GONE. It slides the bar up from 30 px below with a slight
	 * overshoot, and it becomes VISIBLE only when the animation ends, so repeated calls during the
	 * animation start it again.
	 */
	public void showLayoutBar() {
		if (expDetail_info_layout != null
				&& expDetail_info_layout.getVisibility() == View.GONE) {
			Animation translateAnimation = new TranslateAnimation(
					expDetail_info_layout.getLeft(),
					expDetail_info_layout.getLeft(), 30, 0);
			translateAnimation.setDuration(500);
			translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));
			expDetail_info_layout.startAnimation(translateAnimation);
			translateAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					expDetail_info_layout.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * The reverse of showLayoutBar: it acts only when the bar is VISIBLE, slides it 30 px down,
	 * and sets it GONE at the end.
	 */
	public void hideLayoutBar() {
		if (expDetail_info_layout != null
				&& expDetail_info_layout.getVisibility() == View.VISIBLE) {
			Animation translateAnimation = new TranslateAnimation(
					expDetail_info_layout.getLeft(),
					expDetail_info_layout.getLeft(), 0, 30);
			translateAnimation.setDuration(500);
			translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));
			expDetail_info_layout.startAnimation(translateAnimation);
			translateAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					expDetail_info_layout.setVisibility(View.GONE);
				}
			});
		}
	}

	public boolean getExpInfoVisibility() {
		return expDetail_info_layout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns null when the server gives no response or a false status. It returns an empty map
	 * when there is no connection or a JSONException occurs before the entries are added.
	 * Otherwise the map holds isFav and the three counts as strings, and expInfo and isFav have
	 * already been set from this background thread.
	 */
	private class GetExpInfoTask extends
			AsyncTask<Void, String, HashMap<String, String>> {
		private int exp_cat_ID;
		private int exp_ID;

		private GetExpInfoTask(int cat_id, int exp_Id) {
			this.exp_cat_ID = cat_id;
			this.exp_ID = exp_Id;
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> expMap = new HashMap<String, String>();
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("exp_cat_id", exp_cat_ID);
					jsonHttpBody.put("exp_id", exp_ID);

					SharedPreferences sharedPreferences = mContext
							.getSharedPreferences("login_info", MODE_PRIVATE);
					String cookie = sharedPreferences
							.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					// The request is a GET carrying a JSON object with both ids, URI-encoded into
					// the value query parameter, with the saved login cookie attached when one
					// exists.
					String strResult = HttpUtil.getStringFromUrl(Base
							.getRootUrl()
							+ "/app/show_expression"
							+ "?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult == null) {
						return expMap = null;
					}
					if (!new JSONObject(strResult).getBoolean("status")) {
						return expMap = null;
					}
					JSONObject jsonResult = new JSONObject(strResult)
							.getJSONObject("result");
					expInfo.setCat_id(exp_cat_ID);
					expInfo.setId(exp_ID);
					// path_t feeds both the thumb path and the thumb URL. A missing or null key
					// becomes "", which keeps later equals calls on the thumb URL from receiving
					// null.
					expInfo.setPath_thumb(jsonResult.isNull("path_t") ? ""
							: jsonResult.getString("path_t"));
					expInfo.setPath_big(jsonResult.isNull("path") ? ""
							: jsonResult.getString("path"));
					expInfo.setPath_thumb_url(jsonResult.isNull("path_t") ? ""
							: jsonResult.getString("path_t"));
					// Missing or null counts and a missing collected flag all default to 0.
					int collected_count = jsonResult
							.isNull("collected_count") ? 0 : jsonResult
							.getInt("collected_count");
					int user_count = jsonResult.isNull("user_count") ? 0
							: jsonResult.getInt("user_count");
					int read_count = jsonResult.isNull("read_count") ? 0
							: jsonResult.getInt("read_count");
					isFav = jsonResult.isNull("collected") ? 0 : jsonResult
							.getInt("collected");
					expMap.put("isFav", "" + isFav);
					expMap.put("collected_count",
							String.valueOf(collected_count));
					expMap.put("user_count", String.valueOf(user_count));
					expMap.put("read_count", String.valueOf(read_count));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return expMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> userMap) {
			// setExpImage runs here on the main thread; its network fallback in getHttpBitmap runs
			// in a background task.
			if (userMap != null && !userMap.isEmpty()) {
				setExpImage(expInfo);
				// Any isFav value other than 1 shows the un-favourited icon.
				if (Integer.parseInt(userMap.get("isFav")) == 1) {
					setIsFavIcon(1);
				} else {
					setIsFavIcon(0);
				}
				expDetail_collection_count.setText((userMap.get("collected_count")));
				expDetail_use_count.setText((userMap.get("user_count")));
				expDetail_look_count.setText((userMap.get("read_count")));
			}
		}
	}

	/**
	 * The result is cast, so TOP and PERSON must match the adapter's page order.
	 */
	public ExpMallExpDetailTopFragment getExpDetailTopFragment() {
		return (ExpMallExpDetailTopFragment) expMallExpDetailViewPagerAdapter
				.getFragment(mExpDetailViewPager.getId(), TOP);
	}

	public ExpMallExpDetailPersonFragment getExpDetailPersonFragment() {
		return (ExpMallExpDetailPersonFragment) expMallExpDetailViewPagerAdapter
				.getFragment(mExpDetailViewPager.getId(), PERSON);
	}

	/**
	 * A cached copy counts only when a row for this exp_id exists, its thumb_path equals the
	 * current thumb URL, and folder_path passes FileUtil.checkFileExist. pic_path is then set to
	 * folder_path. Only the first matching row is consulted.
	 */
	private void checkExpExist(ExpSubData expInfo) {
		Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ?",
				new String[] { String.valueOf(expInfo.getId()) }, null, null,
				null);
		int exp_id = -1;
		String exp_thumbPath = null;
		String folder_path = null;
		if (cursor.moveToFirst()) {
			expInfo.setExist(true);
			exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
			exp_thumbPath = cursor.getString(cursor.getColumnIndex("thumb_path"));
			folder_path = cursor.getString(cursor.getColumnIndex(("folder_path")));
			if (expInfo.getId() == exp_id
					&& expInfo.getPath_thumb_url().equals(exp_thumbPath)) {
				if (FileUtil.checkFileExist(folder_path)) {
					expInfo.setExist(true);
					expInfo.setPic_path(folder_path);
				} else {
					expInfo.setExist(false);
				}
			} else {
				expInfo.setExist(false);
			}
		} else {
			expInfo.setExist(false);
		}
		cursor.close();
		// The helper is closed after each lookup, and later queries go through the same dbHelper.
		dbHelper.close();
	}

	/**
	 * A cached file is decoded directly, and if decoding fails nothing is shown. An uncached item
	 * has its big picture fetched in a background task and set on the portrait when the bitmap is
	 * non-null.
	 */
	private void setExpImage(ExpSubData expInfo) {
		checkExpExist(expInfo);
		if (expInfo.getExist()) {
			Bitmap bitmap = BitmapFactory.decodeFile(expInfo.getPic_path());
			if (bitmap != null) {
				expDetail_portrait.setImageBitmap(bitmap);
			}
		} else {
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... urls) {
					return getHttpBitmap(urls[0]);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null) {
						expDetail_portrait.setImageBitmap(bitmap);
					}
				}
			}.execute(expInfo.getPath_big());
		}
	}

	/**
	 * Blocking download that must run off the main thread, since Android rejects network access
	 * there. Any exception, such as a malformed URL or an IO failure, is printed and null is
	 * returned.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Applies the same cache rule as checkExpExist; useSubExpData uses it to decide whether a
	 * download is needed.
	 */
	private void checkExpCatExist(ExpSubData expInfo) {
		Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ?",
				new String[] { String.valueOf(expInfo.getId()) }, null, null,
				null);
		int exp_id = -1;
		String exp_thumbPath = null;
		String folder_path = null;
		if (cursor.moveToFirst()) {
			expInfo.setExist(true);
			exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
			exp_thumbPath = cursor.getString(cursor.getColumnIndex("thumb_path"));
			folder_path = cursor.getString(cursor.getColumnIndex(("folder_path")));
			if (expInfo.getId() == exp_id
					&& expInfo.getPath_thumb_url().equals(exp_thumbPath)) {
				if (FileUtil.checkFileExist(folder_path)) {
					expInfo.setExist(true);
					expInfo.setPic_path(folder_path);
				} else {
					expInfo.setExist(false);
				}
			} else {
				expInfo.setExist(false);
			}
		} else {
			expInfo.setExist(false);
		}
		cursor.close();
		dbHelper.close();
	}

	/**
	 * A cached picture is broadcast at once with the ExpMall_AddBitmap action, carrying the id,
	 * category and local path. Otherwise the big picture is downloaded first, recorded in
	 * TBL_ExpPaster, and then broadcast the same way. A failed download sends nothing.
	 */
	private void useSubExpData(final ExpSubData expInfo) {
		checkExpCatExist(expInfo);
		if (expInfo.getExist()) {
			Intent intent = new Intent(
					"com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
			intent.putExtra("exp_id", expInfo.getId());
			intent.putExtra("exp_cat_id", expInfo.getCat_id());
			intent.putExtra("exp_cat_path", expInfo.getPic_path());
			mContext.sendBroadcast(intent);
		} else {
			downloadExpTask = new DownloadExpPicTask(mContext,
					expInfo.getCat_id(), expInfo.getId(), expInfo.getPath_big());
			downloadExpTask
					.setOnResponseListener(new DownloadExpPicTask.OnResponseListener() {
						@Override
						public void OnResponse(Boolean result, String filePath,
								String fileName) {
							if (result) {
								// The task's filePath becomes the local path that is stored and
								// broadcast.
								expInfo.setPic_path(filePath);
								Cursor cursor = dbHelper.query(
										"TBL_ExpPaster",
										null,
										"exp_id = ?",
										new String[] { String.valueOf(expInfo
												.getId()) }, null, null, null);
								if (cursor.moveToFirst()) {
									String folder_path = cursor.getString(cursor
											.getColumnIndex(("folder_path")));
									int exp_id = cursor.getInt(cursor
											.getColumnIndex("exp_id"));
									String exp_big_path = cursor.getString(cursor
											.getColumnIndex("big_path"));
									// An existing row is rewritten only when its big_path differs
									// from the current one: the old local folder is deleted and
									// the paths and name are replaced, while exp_id and exp_cat_id
									// stay. When big_path matches, the row is left as it is.
									if (expInfo.getId() == exp_id
											&& !(expInfo.getPath_big()
													.equals(exp_big_path))) {
										FileUtil.deleteFile(folder_path);
										ContentValues cv = new ContentValues();
										cv.put("name", expInfo.getName());
										cv.put("path", expInfo.getPath());
										cv.put("thumb_path",
												expInfo.getPath_thumb_url());
										cv.put("big_path",
												expInfo.getPath_big());
										cv.put("folder_path",
												expInfo.getPic_path());
										dbHelper.update(
												"TBL_ExpPaster",
												cv,
												"exp_id = ?",
												new String[] { String
														.valueOf(expInfo
																.getId()) });
									}
								} else {
									// With no row for this item, a full row is inserted; user_id
									// is not set.
									ContentValues cv = new ContentValues();
									cv.put("exp_id", expInfo.getId());
									cv.put("exp_cat_id", expInfo.getCat_id());
									cv.put("name", expInfo.getName());
									cv.put("path", expInfo.getPath());
									cv.put("thumb_path",
											expInfo.getPath_thumb_url());
									cv.put("big_path", expInfo.getPath_big());
									cv.put("folder_path", expInfo.getPic_path());
									dbHelper.insert("TBL_ExpPaster", cv);
								}
								cursor.close();
								dbHelper.close();
								// Marks the item as cached so that later calls in this activity
								// see it as present, then broadcasts the same intent as the cached
								// branch.
								expInfo.setExist(true);
								Intent intent = new Intent(
										"com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
								intent.putExtra("exp_id", expInfo.getId());
								intent.putExtra("exp_cat_id", expInfo.getCat_id());
								intent.putExtra("exp_cat_path",
										expInfo.getPic_path());
								mContext.sendBroadcast(intent);
							}
						}

						@Override
						public void onUpdateProgress(Integer value) {
						}

						@Override
						public void OnError(String errorMsg) {
						}
					});
			downloadExpTask.taskExecute();
		}
	}
}
