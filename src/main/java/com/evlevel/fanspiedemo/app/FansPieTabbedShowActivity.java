/*
 * Hosts a pager of article pages built from the id, type and title lists passed in the launching
 * intent, opens it at a requested position, and routes menu, result and share actions to whichever
 * page is current. Selecting a page triggers a one-second delayed refresh of that fragment's like
 * icon, content task and action bar title. Sharing asks the current fragment for its share intent,
 * picks an image view by article type, extracts a bitmap from it and hands everything to a retweet
 * dialog. A registered post listener reports a retweet when sharing starts. The static instance
 * and comment fields are shared with other classes, and finish cancels every fragment's content
 * task before closing.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.adapter.SectionsPagerAdapter;
import com.evlevel.fanspiedemo.app.wxapi.SharePopup;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.TabbedArticleListInfo;
import com.evlevel.fanspiedemo.model.ShowFragment;
import com.evlevel.fanspiedemo.model.ShowFragmentNew;
import com.evlevel.fanspiedemo.model.TabbedArticleShowFragment;
import com.evlevel.fanspiedemo.model.TabbedNcTalkShowFragment;
import com.evlevel.fanspiedemo.model.TabbedTextPhotoShowFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.SignalArticleRetweetTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.evlevel.fanspiedemo.widget.ExtendViewPager;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.VerticalViewPager;
import com.gif.show.imageviewex.ImageViewNext;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FansPieTabbedShowActivity extends Activity {

	// 添加评论的请求码
	public static final int ADD_COMMENT = 0;
	// 评论数据
	public static List<CommentsInfo> listCommentsInfos;
	// 文章的主键 ID
	public static int articleID;
	/**
	 * Set in onCreate to the latest created activity; deal_with_umeng_share reaches the page image
	 * getters through it.
	 */
	public static FansPieTabbedShowActivity instance = null;
	/**
	 * Loaded from preferences in init; dismissing the tips mask stores true in preferences but
	 * does not change this field.
	 */
	public boolean isNcTipsRead = false; // 判断是否是新用户，是否是第一次进入该界面
	/**
	 * The page shown first; it stays 0 unless the bundle's type list has entries and its first
	 * entry is not -1.
	 */
	private int initPos;

	/**
	 * When true, finish replaces the exit animation with a slide out to the right.
	 */
	private boolean slideOutRightFlag;

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ExtendViewPager mViewPager;

	private MyApplication myApplication;
	private boolean isLike;
	private Menu optionMenu;

	/**
	 * actionbar
	 */
	private ActionBar actionbar;

	private boolean backKeyDown;

	/**
	 * 分享的平台
	 * 
	 */
	private IWXAPI api;
	private RelativeLayout share_back_layout;
	private RelativeLayout wx_scene_layout;

	/**
	 * Share service used both for SSO callbacks in onActivityResult and for registering the post
	 * listener.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	// 分享的展示的图片
	private ImageView iv;
	private int type;
	private String title;
	private OptionsMenuFontShadow optionsMenuFontShadow;
	private PopupWindow sharePopupWindow;

	// 分享的网址
	private String web_url;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String description;
	private String content;
	private int bannerId;

	private ArrayList<String> img_url_list;
	private ArrayList<String> shareContent_list;
	private ArrayList<String> content_list;
	private ArrayList<String> titleList;
	private ArrayList<Integer> typeList;
	private ArrayList<Integer> idList;

	private SharePopup sharePopup;

	/**
	 * Non-null only after a banner launch; it holds the first article id and is sent once as a
	 * read event on the next pause, then cleared.
	 */
	private HashMap<String, String> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_tabbed_article_show);
		// Assigned before init, so the static reference is already set by the time the pager is
		// built.
		instance = this;
		init();
	}

	private void init() {

		// The flag for the first-visit tips is read from this preferences file; the editor kept
		// here is committed when the tips mask is dismissed.
		sharedPreferences = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
		isNcTipsRead = sharedPreferences.getBoolean("isNcTipsRead", false);
		editor = sharedPreferences.edit();

		optionsMenuFontShadow = new OptionsMenuFontShadow(this);
		// 手动初始化
		actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true); // 显示返回箭头图标
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			optionsMenuFontShadow.setActionBarTitleShadow();
		}

		myApplication = (MyApplication) getApplication();

		CheckApplication cApp = new CheckApplication(this);
		// Passes the application's normal-state flag to restartApp before any pager setup.
		cApp.restartApp(myApplication.isNormal());

		final TabbedArticleListInfo articleListInfo = new TabbedArticleListInfo();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These defaults are used when no extras arrive: position 0 and empty id and type lists.
		initPos = 0;
		idList = new ArrayList<Integer>();
		typeList = new ArrayList<Integer>();

		if (bundle != null) {
			idList = bundle.getIntegerArrayList("id_list");
			typeList = bundle.getIntegerArrayList("type_list");
			titleList = bundle.getStringArrayList("title_list");
			// The requested position is used only when the first type is not -1; e.g. types [81,
			// 80] with position 1 open on page 1, while types [-1] stay on page 0.
			if (typeList.size() != 0 && typeList.get(0) != -1) {
				initPos = bundle.getInt("position");
			}
			String source = bundle.getString("source");
			// For banner launches the event map records the first id of the list; e.g. id list
			// [123] gives article_id "123".
			if (source != null && source.equals("banner")) {
				map = new HashMap<String, String>();
				map.put("article_id", String.valueOf(idList.get(0)));
			}
			img_url_list = bundle.getStringArrayList("share_image_urls");
			shareContent_list = bundle.getStringArrayList("share_contents");
			// The adapter's content list and the share-content list are one list object.
			content_list = shareContent_list;
		}

		// The adapter is built from the lists read above plus an empty TabbedArticleListInfo.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getFragmentManager(), typeList,
				idList, articleListInfo, img_url_list, content_list,
				titleList);
		mViewPager = (ExtendViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Set before the listener is attached, so the initial item does not pass through
		// onPageSelected.
		mViewPager.setCurrentItem(initPos);
		mViewPager
				.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						Log.d("onPageSelected", position + "");
						// The fragment is looked up by the pager's current item, not by the
						// position argument. Overscroll stays off until the delayed refresh runs,
						// and the cast requires every adapter fragment to be a ShowFragmentNew.
						final ShowFragment f = mSectionsPagerAdapter
								.getFragment(mViewPager.getCurrentItem());
						((ShowFragmentNew) f).setScrollViewOverScroll(false);

						// After one second the fragment refreshes its like icon, starts its
						// content task, updates the title and turns overscroll back on.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								
								f.refreshIsLikeIcon();
								f.startArticleShowTask();
								f.updateActionBarTitle();

								((ShowFragmentNew) f)
										.setScrollViewOverScroll(true);
							}
						}, 1000);

					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}
				});

		// The static comment list is reset to empty on every creation.
		listCommentsInfos = new ArrayList<CommentsInfo>();

	}

	/**
	 * Shows a full-screen tips mask dialog; its known button dismisses the dialog and commits
	 * isNcTipsRead as true.
	 */
	public void show_mask_operation_tips() {
		View dialog_layout = View.inflate(this,
				R.layout.nc_operation_tips_mask, null);
		final Dialog dialog = new Dialog(this, R.style.mask_operation_tips);
		dialog.getWindow().setWindowAnimations(R.anim.zoom_in); // 设置窗口弹出动画
		dialog.setContentView(dialog_layout);
		LinearLayout mask_operation_tips = (LinearLayout) dialog_layout
				.findViewById(R.id.nc_mask_operation_tips);
		// Stretches the mask layout to fill the dialog in both directions.
		FrameLayout.LayoutParams dialog_layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mask_operation_tips.setLayoutParams(dialog_layoutParams);
		// 给蒙版上的知道了按钮添加监听
		dialog_layout.findViewById(R.id.nc_operation_tips_mask_known)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.getWindow().setWindowAnimations(R.anim.zoom_in); // 设置窗口弹出动画
						dialog.dismiss();
						// 保存用户是否使用过操作的状态
						editor.putBoolean("isNcTipsRead", true);
						editor.commit();

					}
				});

		dialog.show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display; refreshIsLikeIcon has an empty body here.
		refreshIsLikeIcon();
		return super.onPrepareOptionsMenu(menu);
	}

	public void refreshIsLikeIcon() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_tabbed_article_show, menu);
		optionMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes like the back key; other items return the default handler's result.
		boolean rtnVal = true;
		mSectionsPagerAdapter.getFragment(mViewPager.getCurrentItem());
		switch (item.getItemId()) {
		case android.R.id.home:
			backKeyDown = true;
			finish();
			break;
		default:
			rtnVal = super.onOptionsItemSelected(item);
		}
		return rtnVal;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	private String buildTransaction(final String type) {
		// Appends the current time in ms to the type, or uses the time alone when type is null;
		// e.g. "img" at 1000 gives "img1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through the overridden finish; the method returns false for every key, back
		// included.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backKeyDown = true;
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO 授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		// A successful add-comment result goes to the page shown now, which updates its comment UI
		// from the returned intent.
		case ADD_COMMENT:
			if (resultCode == RESULT_OK) {
				ShowFragment f = mSectionsPagerAdapter
						.getFragment(mViewPager.getCurrentItem());
				f.refreshCommentUI(data);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// The banner read event fires once per opening, because the map is nulled after it is
		// sent.
		if (map != null) {
			MobclickAgent.onEvent(FansPieTabbedShowActivity.this,
					"EVENT_USER_READ_FROM_BANNER", map);
			map = null;
		}
		super.onPause();
		/** 友盟的统计 */
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Asks every fragment the adapter holds to cancel its content task; finish calls this first.
	 */
	public void cancelAllArticleShowTask() {
		Collection<ShowFragment> collection = mSectionsPagerAdapter
				.getFragments();
		for (ShowFragment f : collection) {
			f.cancelArticleShowTask();
		}
	}

	@Override
	public void finish() {
		cancelAllArticleShowTask();
		super.finish();
		// The transition override runs after super.finish so it applies to this exit; without the
		// flag the default animation is used.
		if (slideOutRightFlag)
			overridePendingTransition(R.anim.empty, R.anim.slide_out_right_750);
	}

	/**
	 * 获得当前的分享图片的控件
	 */
	public ImageView getCurrentShareView() {
		// Returns null unless the current page is an article fragment.
		ShowFragment f = mSectionsPagerAdapter
				.getFragment(mViewPager.getCurrentItem());
		if (f instanceof TabbedArticleShowFragment) {
			return ((TabbedArticleShowFragment) f).getShareView();
		}
		return null;
	}

	public ImageView getCurrentIv() {
		// Returns null unless the current page is a text-photo fragment.
		ShowFragment fsf = mSectionsPagerAdapter
				.getFragment(mViewPager.getCurrentItem());
		if (fsf instanceof TabbedTextPhotoShowFragment) {
			return ((TabbedTextPhotoShowFragment) fsf).getIv();
		}
		return null;
	}

	public int getViewPagerCurrentPos() {
		return mViewPager.getCurrentItem();
	}

	public void setActionBarTitle(String title) {
		// The action bar is fetched lazily if init found none; the title is dropped when there is
		// still no action bar.
		if (actionbar == null)
			actionbar = getActionBar();
		if (actionbar != null)
			actionbar.setTitle(title);
	}

	/**
	 * 获得当前的分享图片的控件（用于NC话题）
	 */
	public ImageView getCurrentNcShowContentImg() {
		// Returns null unless the current page is an NC talk fragment.
		ShowFragment f = mSectionsPagerAdapter
				.getFragment(mViewPager.getCurrentItem());
		if (f instanceof TabbedNcTalkShowFragment) {
			return ((TabbedNcTalkShowFragment) f).getNcShowContentImg();
		}
		return null;
	}

	/** 处理分享的方法 */
	public void deal_with_umeng_share() {
		// 注册分享事件监听
		mController.unregisterListener(snsPostListener);
		// The listener is removed and then added again on every share call.
		mController.registerListener(snsPostListener);

		ShowFragment showFragment = mSectionsPagerAdapter
				.getFragment(mViewPager.getCurrentItem());
		// The current fragment supplies the article id, title and type as extras, and the share
		// URL is built from the root URL and that id.
		Intent intent = showFragment.umeng_share();
		// 得到分享的网址
		web_url = Base.getRootUrl() + "/app/gen_html2?article_id="
				+ intent.getStringExtra("umeng_article_id");
		title = intent.getStringExtra("umeng_title");
		// Type 79, 80 or 81 chooses which page getter supplies the image view; any other value
		// leaves iv as it was.
		type = intent.getIntExtra("umeng_type", 0);
		Bitmap shareResponseBitmap = null;
		// 根据 类型来获取控件
		switch (type) {
		// 设置点击分享的类型 没有图片 不能分享
		case 79: // NC话题
			iv = FansPieTabbedShowActivity.instance
					.getCurrentNcShowContentImg();
			break;
		case 80: // 图文
			iv = FansPieTabbedShowActivity.instance
					.getCurrentIv();
			break;
		case 81: // 普通文章
			iv = FansPieTabbedShowActivity.instance
					.getCurrentShareView();
			break;
		default:
			break;
		}

		// The bitmap comes from the raw gif bytes, or the second layer of a transition, or a plain
		// bitmap drawable; failing all three it is the bundled share icon. Any exception leaves it
		// null.
		if (iv != null) {
			try {
				// 判断控件的类型
				if (iv instanceof ImageViewNext) { // 判断是否是 gif 图片
					ImageViewNext gif_iv = (ImageViewNext) iv;
					byte[] b = gif_iv.getImageByte();
					shareResponseBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				} else if (iv.getDrawable() instanceof TransitionDrawable) { // 判断是否是过渡过程的图片
					Drawable drawable = ((TransitionDrawable) iv.getDrawable())
							.getDrawable(1);
					if (drawable != null) {
						shareResponseBitmap = ((BitmapDrawable) drawable)
								.getBitmap();
					}
				} else if (iv.getDrawable() instanceof BitmapDrawable) {
					BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
					shareResponseBitmap = drawable.getBitmap();
				} else { // 想得到源图片
					shareResponseBitmap = BitmapFactory.decodeResource(
							this.getResources(), R.drawable.share_icon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A null title falls back to a fixed default before the dialog is filled.
		if (title == null) {
			title = "元气弹";
		}
		RetweetDialog rd = new RetweetDialog(this);
		// articleID here is the static field, not the id read from the share intent.
		rd.setShareContent(articleID, title, web_url, shareResponseBitmap);
		rd.showDialog();
	}

	public void scrollToPreviousPage() {
		int currItemIndex = mViewPager.getCurrentItem();
		// Resets the target page to its top before switching; on the first page nothing happens.
		if (currItemIndex > 0) {
			ShowFragment f = mSectionsPagerAdapter.getFragment(currItemIndex - 1);
			f.scrollToTop();
			mViewPager.setCurrentItem(currItemIndex - 1);
		}
	}

	public void scrollToNextPage() {
		int currItemIndex = mViewPager.getCurrentItem();
		// Bounded by count minus one; e.g. with 5 pages, index 4 stays put.
		if (currItemIndex < mSectionsPagerAdapter.getCount()-1) {
			ShowFragment f = mSectionsPagerAdapter.getFragment(currItemIndex + 1);
			f.scrollToTop();
			mViewPager.setCurrentItem(currItemIndex + 1);
		}
	}

	public void setSlideOutRightFlag(boolean slideOutRightFlag) {
		this.slideOutRightFlag = slideOutRightFlag;
	}

	/**
	 * 分享结果回调
	 */
	private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			// When a share starts, the current page's article id is reported through a retweet
			// task; completion is ignored.
			ShowFragmentNew showFragmentNew = (ShowFragmentNew) mSectionsPagerAdapter
					.getFragment(mViewPager.getCurrentItem());
			int articleId = showFragmentNew.getArticleId();
			SignalArticleRetweetTask task = new SignalArticleRetweetTask(
					FansPieTabbedShowActivity.this, articleId);
			task.taskExecute();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {

		}

	};

	@Override
	protected void onDestroy() {
		// Drops the share listener that deal_with_umeng_share registered.
		mController.unregisterListener(snsPostListener);
		super.onDestroy();
	}

}
