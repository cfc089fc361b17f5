/*
 * Runs the main screen's five bottom tabs. Tab 0 shows a four-page ViewPager of article lists, and
 * tabs 1 to 4 each show one fragment in home_content, created on first visit and then hidden or
 * shown. getCurrentFragment finds the list on screen; the refresh button, repeated tab taps and
 * network recovery act through it. A static instance lets other screens refresh the home lists and
 * open a shared comment box, whose send result goes back to the featured or following list.
 * HomePagerAdapter records each ViewPager fragment as it is instantiated so these calls can find
 * it.
 */
package com.evlevel.fanspiedemo.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.NoticeInfo;
import com.evlevel.fanspiedemo.data.SharePreferencesDefine;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMallFragment;
import com.evlevel.fanspiedemo.model.HomeAmazingFragment;
import com.evlevel.fanspiedemo.model.HomeCollectionFragment;
import com.evlevel.fanspiedemo.model.HomeFriendsFragment;
import com.evlevel.fanspiedemo.model.HomeHotFragment;
import com.evlevel.fanspiedemo.model.HomeMessageFragment;
import com.evlevel.fanspiedemo.model.HomeSuperFragment;
import com.evlevel.fanspiedemo.model.HomeTopTopicFragment;
import com.evlevel.fanspiedemo.model.HomeTopicFragment;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.task.GetFollowReasonTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.StartNoticeDialog;

import java.io.FileInputStream;

/**
 * FansPie 首页：底部导航五个标签（首页、话题、漫画、商城、消息）。
 * 首页标签是一个 ViewPager（精选、关注、热门、话题），其余标签各是一个 Fragment。
 * 顶部的刷新按钮刷新当前列表，再点一次当前标签回到列表顶部。
 */
public class FansPieHomeActivity extends FragmentActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, but only if it still refers to this object.
	 */
	public static FansPieHomeActivity instance = null;

	private static final int TAB_FIRST = 0;

	private Context mContext;
	private MyApplication myApplication;
	private FragmentManager fragmentManager;

	private ViewPager home_viewpager;
	private FrameLayout home_content;
	private LinearLayout home_title_layout;
	private FrameLayout home_title_line;
	private TextView home_title_txt;
	private ImageView refresh_btn;
	private LinearLayout home_navigator_layout;

	private HomePagerAdapter homePagerAdapter;
	// 首页 ViewPager 的页面：分类与标题
	private final int[] pageCategories = { CategoryInfo.CATEGORY_AMAZING, CategoryInfo.CATEGORY_FRIENDS,
			CategoryInfo.CATEGORY_HOT, CategoryInfo.CATEGORY_TOP_TOPIC };
	private final String[] pageTitles = { CategoryInfo.CATEGORY_AMAZING_NAME, CategoryInfo.CATEGORY_FRIENDS_NAME,
			CategoryInfo.CATEGORY_HOT_NAME, CategoryInfo.CATEGORY_TOP_TOPIC_NAME };
	// 其余底部标签的 Fragment（按需创建）
	private final HomeSuperFragment[] tabFragments = new HomeSuperFragment[5];
	private final String[] tabTitles = { "", CategoryInfo.CATEGORY_73_NAME, CategoryInfo.CATEGORY_SQUARE_NAME,
			CategoryInfo.CATEGORY_EM_MALL_NAME, CategoryInfo.CATEGORY_MESSAGE_NAME };
	/**
	 * Stays -1 until the first selectTab, so getCurrentFragment returns null before then and the
	 * first tap on any tab counts as a switch.
	 */
	private int currentTab = -1;
	private int mCurrentCategory = CategoryInfo.CATEGORY_AMAZING;
	private int screenWidth;

	// 评论输入
	private RelativeLayout add_comment_parent_layout, add_comment_space_layout;
	private TextView add_comment_publish_btn;
	private EditText add_comment_content_edit;
	/**
	 * Target of the open comment box: the article, the comment and author being replied to (0 for
	 * a plain comment), and the list category that receives the result.
	 */
	private int pre_article_id, re_author_id, re_comment_id, mDiycategory;
	private Long preCommentTime;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans_pie_home);
		instance = this;
		mContext = this;
		init();
	}

	private void init() {
		myApplication = (MyApplication) getApplication();
		fragmentManager = getSupportFragmentManager();
		for (int i = 0; i < tabFragments.length; i++) {
			// After recreation the FragmentManager still holds the tab fragments under the tags
			// tab0 to tab4. Reusing them keeps selectTab from adding duplicates.
			tabFragments[i] = (HomeSuperFragment) fragmentManager.findFragmentByTag("tab" + i);
		}
		screenWidth = Base.getScreenWidthPx(mContext);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		home_viewpager = (ViewPager) findViewById(R.id.home_viewpager);
		home_content = (FrameLayout) findViewById(R.id.home_content);
		home_title_layout = (LinearLayout) findViewById(R.id.home_title_layout);
		home_title_line = (FrameLayout) findViewById(R.id.home_title_line);
		home_title_txt = (TextView) findViewById(R.id.home_title_txt);
		refresh_btn = (ImageView) findViewById(R.id.refresh_btn);
		home_navigator_layout = (LinearLayout) findViewById(R.id.home_navigator_layout);

		add_comment_parent_layout = (RelativeLayout) findViewById(R.id.add_comment_parent_layout);
		add_comment_space_layout = (RelativeLayout) findViewById(R.id.add_comment_space_layout);
		add_comment_content_edit = (EditText) findViewById(R.id.add_comment_content_edit);
		add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);

		initViewPager();
		initNavigator();
		// Because the throttle starts at launch, a comment sent within three seconds of opening
		// the screen is also refused.
		preCommentTime = System.currentTimeMillis();
		setCommentBtnClick();

		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes whichever list is on screen: the current ViewPager page on tab 0,
				// otherwise the visible tab's fragment.
				HomeSuperFragment fragment = getCurrentFragment();
				if (fragment != null) {
					fragment.setListRefresh();
				}
			}
		});

		// Opening on tab 0 sets currentTab, which getCurrentFragment and refreshNavigatorBar rely
		// on.
		selectTab(TAB_FIRST);
		// 关注理由列表，关注时的理由对话框从中选择
		new GetFollowReasonTask(mContext).taskExecute();
		showStartNotice();
	}

	// 欢迎页保存的开屏公告（notice_info 与图片 start_notice_pic）
	private void showStartNotice() {
		SharedPreferences sp = getSharedPreferences(SharePreferencesDefine.START_NOTICE_INFO, MODE_PRIVATE);
		// The notice appears only when the welcome screen stored notice_show as true. A missing or
		// unreadable picture leaves bitmap null, and the dialog is shown anyway.
		if (!sp.getBoolean("notice_show", false)) {
			return;
		}
		NoticeInfo info = new NoticeInfo();
		info.setNotice_id(sp.getInt("notice_id", 0));
		info.setPic_path(sp.getString("notice_path", ""));
		info.setAction_type(sp.getInt("action_type", 0));
		info.setAction_id(sp.getInt("action_id", 0));
		info.setAction_data(sp.getString("action_data", ""));
		Bitmap bitmap = null;
		try {
			FileInputStream in = openFileInput("start_notice_pic");
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new StartNoticeDialog(mContext).showDialog(info, bitmap);
	}

	private void initViewPager() {
		for (int i = 0; i < pageTitles.length; i++) {
			TextView title = new TextView(mContext);
			title.setText(pageTitles[i]);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(getResources().getColorStateList(R.color.home_title_text_color_selector));
			final int page = i;
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					home_viewpager.setCurrentItem(page);
				}
			});
			// Width 0 with weight 1 gives each title an equal share of the row, which
			// refreshNavigatorBar relies on when it multiplies the position by one title's width.
			home_title_layout.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		homePagerAdapter = new HomePagerAdapter(fragmentManager);
		// With the limit equal to the page count, every page stays within range, so all four are
		// instantiated and recorded by HomePagerAdapter.
		home_viewpager.setOffscreenPageLimit(pageTitles.length);
		home_viewpager.setAdapter(homePagerAdapter);
		home_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Always reports as tab 0, so refreshNavigatorBar moves the underline only while
				// the home tab is current.
				refreshNavigatorBar(TAB_FIRST, position, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				setTitleSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setTitleSelected(0);
	}

	private void setTitleSelected(int position) {
		for (int i = 0; i < home_title_layout.getChildCount(); i++) {
			home_title_layout.getChildAt(i).setSelected(i == position);
		}
	}

	private void initNavigator() {
		for (int i = 0; i < home_navigator_layout.getChildCount(); i++) {
			final int tab = i;
			home_navigator_layout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tab == currentTab) {
						// 再点一次当前标签：回到顶部
						HomeSuperFragment fragment = getCurrentFragment();
						if (fragment != null) {
							fragment.scrollToTop();
						}
					} else {
						selectTab(tab);
					}
				}
			});
		}
	}

	/**
	 * 切换底部标签：首页标签显示 ViewPager，其余标签在 home_content 里显示各自的 Fragment。
	 */
	private void selectTab(int tab) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < tabFragments.length; i++) {
			// Every created tab fragment other than the target is hidden, which means all of them
			// when going to tab 0.
			if (tabFragments[i] != null && i != tab) {
				transaction.hide(tabFragments[i]);
			}
		}
		if (tab != TAB_FIRST) {
			// The fragment is added with the tag tab plus its index, the same tag that init looks
			// up after recreation.
			if (tabFragments[tab] == null) {
				tabFragments[tab] = newTabFragment(tab);
				transaction.add(R.id.home_content, tabFragments[tab], "tab" + tab);
			} else {
				transaction.show(tabFragments[tab]);
			}
		}
		// Allowing state loss lets a tab switch made after onSaveInstanceState go through instead
		// of throwing.
		transaction.commitAllowingStateLoss();

		currentTab = tab;
		// Tab 0 shows the ViewPager with its page titles and underline; any other tab shows
		// home_content with a single title text taken from tabTitles.
		home_viewpager.setVisibility(tab == TAB_FIRST ? View.VISIBLE : View.GONE);
		home_content.setVisibility(tab == TAB_FIRST ? View.GONE : View.VISIBLE);
		home_title_layout.setVisibility(tab == TAB_FIRST ? View.VISIBLE : View.GONE);
		home_title_line.setVisibility(tab == TAB_FIRST ? View.VISIBLE : View.GONE);
		home_title_txt.setVisibility(tab == TAB_FIRST ? View.GONE : View.VISIBLE);
		home_title_txt.setText(tabTitles[tab]);
		for (int i = 0; i < home_navigator_layout.getChildCount(); i++) {
			home_navigator_layout.getChildAt(i).setSelected(i == tab);
		}
	}

	private HomeSuperFragment newTabFragment(int tab) {
		switch (tab) {
		case 1:
			return HomeTopicFragment.newInstance(CategoryInfo.CATEGORY_73);
		case 2:
			return HomeCollectionFragment.newInstance(CategoryInfo.CATEGORY_SQUARE);
		case 3:
			return ExpMallMallFragment.newInstance(CategoryInfo.CATEGORY_EM_MALL);
		// Tab 4, and any index not listed, gets the message fragment.
		default:
			return HomeMessageFragment.newInstance(CategoryInfo.CATEGORY_MESSAGE);
		}
	}

	private HomeSuperFragment getCurrentFragment() {
		if (currentTab == TAB_FIRST) {
			// On tab 0 this is the fragment on the current ViewPager page, or null if that page
			// has not been instantiated yet.
			return homePagerAdapter.getFragment(home_viewpager.getCurrentItem());
		}
		return currentTab >= 0 ? tabFragments[currentTab] : null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fans_pie_home, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 刷新按钮旋转动画
	 * true:开启; false:关闭
	 */
	public void setRefreshBtnAnim(boolean flag) {
		// Clearing first means false stops any running spin and true restarts it from the
		// beginning.
		refresh_btn.clearAnimation();
		if (flag) {
			Animation cicle_anim = AnimationUtils.loadAnimation(this, R.anim.cicle_anim);
			cicle_anim.setInterpolator(new LinearInterpolator());
			refresh_btn.startAnimation(cicle_anim);
		}
	}

	/**
	 * 刷新导航栏下方线条：tab 是底部标签，只有当前标签的标题栏跟着移动。
	 */
	public void refreshNavigatorBar(int tab, int position, int positionOffsetPixels) {
		// Ignores calls for a tab that is not current, and positions past the last title.
		if (tab != currentTab || home_title_layout.getChildCount() <= position) {
			return;
		}
		int width = home_title_layout.getChildAt(position).getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, Helper.dip2px(mContext, 2));
		// The underline is one title wide and slides by the scrolled fraction of the screen.
		// Example: titles 270 px wide on a 1080 px screen, at position 1 with 540 px scrolled,
		// give a left margin of 270 + 0.5 * 270 = 405.
		params.leftMargin = position * width + (int) ((float) positionOffsetPixels / screenWidth * width);
		home_title_line.setLayoutParams(params);
	}

	public void setCurrentCategory(int category) {
		mCurrentCategory = category;
	}

	public HomeAmazingFragment getAmazingFragment() {
		// Returns null until page 0 has been instantiated; the callers below check for that.
		return (HomeAmazingFragment) homePagerAdapter.getFragment(0);
	}

	public HomeFriendsFragment getFriendsFragment() {
		return (HomeFriendsFragment) homePagerAdapter.getFragment(1);
	}

	/** 网络恢复：所有已创建的列表没有数据时重新加载 */
	public void reloadHomePageData() {
		for (int i = 0; i < pageTitles.length; i++) {
			// Pages and tabs not yet created are skipped.
			if (homePagerAdapter.getFragment(i) != null) {
				homePagerAdapter.getFragment(i).reloadData();
			}
		}
		for (HomeSuperFragment fragment : tabFragments) {
			if (fragment != null) {
				fragment.reloadData();
			}
		}
	}

	/** 分类没有变化而网络恢复：当前列表没有数据时重新加载 */
	public void executeWhenNetworkOK() {
		HomeSuperFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.reloadData();
		}
	}

	/** 删除了贴贴：首页两个贴贴列表重新刷新 */
	public void setRefreshViewPager() {
		// Both post lists refresh, since a deleted post may appear in either.
		if (getAmazingFragment() != null) {
			getAmazingFragment().setListRefresh();
		}
		if (getFriendsFragment() != null) {
			getFriendsFragment().setListRefresh();
		}
	}

	/** 发布了贴贴：回到首页的关注列表并刷新 */
	public void setTieTieClick() {
		// Switching to tab 0 first makes the ViewPager visible before page 1, the following list,
		// is selected.
		selectTab(TAB_FIRST);
		home_viewpager.setCurrentItem(1);
		if (getFriendsFragment() != null) {
			getFriendsFragment().setListRefresh();
		}
	}

	public void deal_with_umeng_share(Context context, int article_id, String title, String desc, String imgUrl, int type) {
		// The context passed in, not this activity, owns the share dialog, and the activity's own
		// state is left alone.
		RetweetDialog retweetDialog = new RetweetDialog(context);
		retweetDialog.setArticleShare(article_id, title, desc, imgUrl, type);
	}

	public void refreshShareCount(int article_id) {
		// Each list that exists is told, so whichever one shows the article can update it.
		if (getAmazingFragment() != null) {
			getAmazingFragment().refreshShareCount(article_id);
		}
		if (getFriendsFragment() != null) {
			getFriendsFragment().refreshShareCount(article_id);
		}
	}

	public void refreshCommentCount(int article_id, int commentCount) {
		if (getAmazingFragment() != null) {
			getAmazingFragment().refreshCommentCount(article_id, commentCount);
		}
		if (getFriendsFragment() != null) {
			getFriendsFragment().refreshCommentCount(article_id, commentCount);
		}
	}

	public void refreshLikeOrDisLike(int article_id, int like) {
		if (getAmazingFragment() != null) {
			getAmazingFragment().refreshLikeOrDisLike(article_id, like);
		}
		if (getFriendsFragment() != null) {
			getFriendsFragment().refreshLikeOrDisLike(article_id, like);
		}
	}

	public void refreshGodComment(int article_id, int like) {
		if (getAmazingFragment() != null) {
			getAmazingFragment().refreshGodCommentLike(article_id, like);
		}
		if (getFriendsFragment() != null) {
			getFriendsFragment().refreshGodCommentLike(article_id, like);
		}
	}

	private void setCommentBtnClick() {
		add_comment_space_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCommentLayout();
			}
		});

		add_comment_publish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = add_comment_content_edit.getText().toString().trim();
				Long nowTime = System.currentTimeMillis();
				if (content.length() == 0) {
					Toast.makeText(mContext, R.string.tips_input_is_empty, Toast.LENGTH_SHORT).show();
				} else if (nowTime - preCommentTime < 3000L) {
					Toast.makeText(mContext, R.string.tips_input_is_frequently, Toast.LENGTH_SHORT).show();
				} else {
					AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(mContext,
							pre_article_id, re_comment_id, re_author_id, content);
					addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
					addArticleCommentTask.taskExecute();
					// The time is recorded on sending, not on success, so a failed send still
					// starts the wait.
					preCommentTime = nowTime;
				}
			}
		});
	}

	private void hideCommentLayout() {
		add_comment_parent_layout.setVisibility(View.GONE);
		add_comment_content_edit.clearFocus();
		imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
	}

	/** 打开评论输入（精选 103、关注 104 的列表调用） */
	public void setShowAddCommentLayout(int article_id, int category) {
		// A plain comment is a reply to comment 0 by author 0 with no name, so setShowReplyLayout
		// leaves the hint alone and it is set here afterwards.
		setShowReplyLayout(article_id, 0, 0, "", category);
		add_comment_content_edit.setHint("添加评论");
	}

	public void setShowReplyLayout(int article_id, int comment_id, int author_id, String author_name, int category) {
		// A user who is neither logged in nor a visitor gets no comment box at all.
		if (myApplication.isLogin() || myApplication.isVisitor()) {
			mDiycategory = category;
			// A draft survives closing and reopening the box for the same article, but is cleared
			// when the article changes.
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
			add_comment_content_edit.requestFocus();
			imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
		}
	}

	private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {
		@Override
		public void OnResponse(CommentsInfo commentsInfo) {
			// The category saved by setShowReplyLayout chooses the list: the following list for
			// CATEGORY_FRIENDS, the featured list for anything else.
			HomeSuperFragment fragment = mDiycategory == CategoryInfo.CATEGORY_FRIENDS ? getFriendsFragment()
					: getAmazingFragment();
			if (fragment != null) {
				fragment.updateAdapterForComment(pre_article_id, commentsInfo);
			}
			add_comment_content_edit.setHint("添加评论");
			add_comment_content_edit.setText("");
			// After success the box is reset to a blank plain comment and closed; on error it
			// stays open with the text.
			hideCommentLayout();
		}

		@Override
		public void OnError(String errorMsg) {
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 首页 ViewPager 的 Adapter：按位置记住已创建的 Fragment。
	 */
	private class HomePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Filled by instantiateItem rather than getItem, because FragmentPagerAdapter reuses
		 * fragments it finds in the FragmentManager without calling getItem, as after recreation.
		 */
		private final HomeSuperFragment[] fragments = new HomeSuperFragment[pageCategories.length];

		HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Switching on the category, not the index, lets pageCategories alone set the page
			// order.
			switch (pageCategories[position]) {
			case CategoryInfo.CATEGORY_AMAZING:
				return HomeAmazingFragment.newInstance(CategoryInfo.CATEGORY_AMAZING);
			case CategoryInfo.CATEGORY_FRIENDS:
				return HomeFriendsFragment.newInstance(CategoryInfo.CATEGORY_FRIENDS);
			case CategoryInfo.CATEGORY_HOT:
				return HomeHotFragment.newInstance(CategoryInfo.CATEGORY_HOT);
			default:
				return HomeTopTopicFragment.newInstance(CategoryInfo.CATEGORY_TOP_TOPIC);
			}
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			HomeSuperFragment fragment = (HomeSuperFragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			return pageCategories.length;
		}

		HomeSuperFragment getFragment(int position) {
			return fragments[position];
		}
	}
}
