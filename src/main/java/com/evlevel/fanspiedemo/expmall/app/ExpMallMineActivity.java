/*
 * Shows the user's expression kinds as a bottom tab bar over a ViewPager, with a left column of
 * sub-category titles taken from the fragment on the current page. On create it reads the user id
 * and any kind/category page to restore, binds the views, and starts an async task. The task's
 * result builds the bottom tabs and the adapter's pages, and puts a history tab (key -2) first
 * when the local history table has a row for this user. The pager listener moves the tab highlight
 * and the bottom indicator. The fragments call back through OnViewPagerSelectedListener to
 * rebuild, scroll and highlight the left column and to toggle the loading overlay. A one-time tip
 * mask, controlled by a SharedPreferences flag, is laid over the frame after a short delay.
 */
package com.evlevel.fanspiedemo.expmall.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallMineDetailAdapter;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMineFragment;
import com.evlevel.fanspiedemo.expmall.task.ExpMallGetMyExpKindTask;
import com.evlevel.fanspiedemo.expmall.widget.FixedSpeedScroller;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the fragment callback interface so each page's fragment can drive the left column and
 * the loading overlay of this activity.
 */
@Deprecated
public class ExpMallMineActivity extends FragmentActivity implements ExpMallMineFragment.OnViewPagerSelectedListener{
	
	/**
	 * Handed to the detail adapter's constructor in init as its mode argument; it is static and
	 * non-final, so it is shared by every instance.
	 */
	private static int MINE = 0; // 当前页是""我的使用过""
	
	private Context mContext;
	private SharedPreferences localLoginSP = null;
	private Drawable mDefaultDrawable;
	private FragmentManager fragmentManager;
	private int screenWidth;

	private DBHelper dbHistoryHelper;

	private LinearLayout em_mine_left_lay, em_mine_bottom_lay;
	private LinearLayout em_mine_name_left_layout;
	private ScrollView em_mine_name_scrollview;
	private FrameLayout em_exp_all_frame;
	private ImageView em_mine_bottom_img, em_mine_left_img;
	private HorizontalScrollView em_mine_type_horizontalScrollView;
	private TextView em_mine_title_name;
	private RelativeLayout em_mine_back_btn, em_mine_type_exp_mall_btn, em_mine_loading_layout;

	/**
	 * Holds a copy of the current fragment's titles; selectCatPage and onCatSelected loop over its
	 * size to recolour the left column, so its size must match the number of rows in
	 * em_mine_left_lay.
	 */
	private List<DataDict> leftTitles = new LinkedList<DataDict>();
	/**
	 * Replaced by the task's result list rather than copied into; entry i matches bottom tab i and
	 * adapter page i.
	 */
	private List<DataDict> bottomTitles = new LinkedList<DataDict>();
	private ExpMallMineDetailAdapter emMineDetailAdapter;
	private ViewPager em_mine_viewpager;
	private RefreshKindBroadcastReceiver refreshKindBR;
	private ExpMallGetMyExpKindTask emGetMyExpKindTask;

	/**
	 * Index of the highlighted bottom tab; onPageSelected uses it to clear the old highlight
	 * before moving it.
	 */
	private int currentIndex;
	private int exp_count;
	private int mUserId;

	/**
	 * Set to the running activity in init so other code can reach it without a reference.
	 */
	public static ExpMallMineActivity instance = null;
	
	/**
	 * Makes sure the delayed runnable adds the tip mask at most once for this instance.
	 */
	private boolean isAddMasked = false;
	
	private int mineKindPage = 0;	//默认0为上次没浏览,否则为上次浏览的top分类的page 
	private int mineCatPage = 0;	//默认从0开始往上数.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exp_mall_mine);
		
		init();
	}

	/**
	 * Order matters: the extras are read before getExpKind so mineKindPage is known when the
	 * response arrives, and dbHistoryHelper and the adapter are created before it because the
	 * response calls checkUseExpHistory and setFragmentItem.
	 */
	private void init() {
		mContext = ExpMallMineActivity.this;
		ExpMallMineActivity.instance = this;
		
		fragmentManager = getSupportFragmentManager();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable();
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// The stored uid string is parsed as a decimal int; when the key is missing it becomes 0,
		// and a non-numeric value makes parseInt throw NumberFormatException.
		mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		
		
		Bundle bundle = getIntent().getExtras();
		// When the extras are missing or lack these keys, both pages stay 0, which means there is
		// no page to restore.
		if(bundle != null){
			mineKindPage = bundle.getInt("mine_kind_page", 0);
			mineCatPage = bundle.getInt("mine_cat_page", 0);
		}
		
		em_exp_all_frame = (FrameLayout) findViewById(R.id.em_exp_all_frame);
		em_mine_back_btn = (RelativeLayout) findViewById(R.id.em_mine_back_btn);
		em_mine_name_left_layout = (LinearLayout) findViewById(R.id.em_mine_name_left_layout);
		em_mine_name_scrollview = (ScrollView) findViewById(R.id.em_mine_name_scrollview);
		em_mine_left_lay = (LinearLayout) findViewById(R.id.em_mine_left_lay);
		em_mine_left_img = (ImageView) findViewById(R.id.em_mine_left_img);
		em_mine_type_exp_mall_btn = (RelativeLayout) findViewById(R.id.em_mine_type_exp_mall_btn);
		em_mine_type_horizontalScrollView = (HorizontalScrollView) findViewById(R.id.em_mine_type_horizontalScrollView);
		em_mine_viewpager = (ViewPager) findViewById(R.id.em_mine_viewpager);
		em_mine_bottom_lay = (LinearLayout) findViewById(R.id.em_mine_bottom_lay);
		em_mine_bottom_img = (ImageView) findViewById(R.id.em_mine_bottom_img);
		em_mine_loading_layout = (RelativeLayout) findViewById(R.id.em_mine_loading_layout);
		
		// The listener only logs and returns false, so the scroll view still handles every touch
		// itself.
		em_mine_name_scrollview.setOnTouchListener(new TouchListenerImpl());
		
		// Starts with no pages; the pages are supplied when the kind task responds.
		emMineDetailAdapter = new ExpMallMineDetailAdapter(fragmentManager, MINE);
		em_mine_viewpager.setAdapter(emMineDetailAdapter);

		// The create statement defines the TBL_ExpHistory columns; checkUseExpHistory queries them
		// by user_id.
		dbHistoryHelper = new DBHelper(mContext, "DB_ExpHistory.db",
				" create table " + "TBL_ExpHistory"
						+ "(_id integer primary key AUTOINCREMENT, "
						+ "user_id integer, exp_id integer, exp_cat_id integer, "
						+ "name text, path text, thumb_path text, big_path text, "
						+ "folder_path text)", "TBL_ExpHistory", DataBaseInfo.DB_ExpHistory_Ver);

		initBtnClickListener();

		getExpKind();
		
		showMaskTipsView();
	}
	

	/**
	 * Each call builds a new task, and the broadcast receiver calls it again to rebuild everything
	 * from a fresh result.
	 */
	private void getExpKind() {
		emGetMyExpKindTask = new ExpMallGetMyExpKindTask(mContext);
		emGetMyExpKindTask.setOnResponseListener(new ExpMallGetMyExpKindTask.OnResponseListener() {
			public void OnResponse(List<DataDict> result) {
				// The old list is emptied and then dropped; afterwards bottomTitles is the task's
				// own result list, so the history entry is inserted into that list.
				bottomTitles.clear();
				bottomTitles = result;
				// Key -2 marks the history tab; initBottomNavigatorBar and onPageSelected test for
				// this value.
				if (checkUseExpHistory()) {
					DataDict dataDict = new DataDict();
					dataDict.setKey(-2);
					dataDict.setValue("历史");
					bottomTitles.add(0, dataDict);
				}
				initBottomNavigatorBar(bottomTitles);
				emMineDetailAdapter.setFragmentItem(bottomTitles);
				emMineDetailAdapter.notifyDataSetChanged();

				// The listener is attached only after the tabs exist, because its callbacks index
				// the children of em_mine_bottom_lay.
				initViewPagerListener();
				
				//在跳转后定位到上次没浏览的位置
				if(mineKindPage > 0){
					// Runs 500 ms after the adapter is notified; with mineKindPage 0 no jump is
					// scheduled and the first tab stays selected.
					new Handler().postDelayed(new Runnable(){
						
						public void run(){
							setLastPageSelected();
						}
					}, 500l);
				}
			}

			// On error nothing changes: the tabs and pages keep whatever they showed before.
			public void OnError(String errorMsg) {
			}
		});
		emGetMyExpKindTask.taskExecute();
	}

	private void initBtnClickListener() {
		em_mine_back_btn.setOnClickListener(new View.OnClickListener() {
			// Cancels a running kind task before finishing, in the same way as the back key in
			// onKeyDown.
			public void onClick(View v) {
				if (emGetMyExpKindTask != null
						&& emGetMyExpKindTask.getTaskStatus() == AsyncTask.Status.RUNNING) {
					emGetMyExpKindTask.cancelTask();
				}
				ExpMallMineActivity.this.finish();
			}
		});

		em_mine_type_exp_mall_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the main mall on the creation category, with the same extras the tip
				// mask's round button sends.
				Intent it = new Intent(ExpMallMineActivity.this,
						ExpMallMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
	}

	private void initViewPagerListener() {
		em_mine_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Rebuilds the left column from the newly selected fragment before the tab colours
				// are changed.
				onPageInitTitles(position);
				// Un-highlights the previous tab: white icon shown, red icon hidden, text white.
				if (currentIndex != position) {
					View v = em_mine_bottom_lay.getChildAt(currentIndex);
					// Looking up a child by id currentIndex works because initBottomNavigatorBar
					// gives each tab button its index as its view id.
					RelativeLayout title_btn = (RelativeLayout) v
							.findViewById(currentIndex);
					FrameLayout title_img_lay = (FrameLayout) title_btn
							.findViewById(R.id.exp_mall_type_lay);
					ImageView title_img_w = (ImageView) title_btn
							.findViewById(R.id.exp_mall_type_img_white);
					ImageView title_img_r = (ImageView) title_btn
							.findViewById(R.id.exp_mall_type_img_red);
					TextView title_font = (TextView) title_btn
							.findViewById(R.id.exp_mall_type_text);

					// 判断当前item是否历史分类
					boolean isUsedExpHistory = ((Integer) v.getTag())
							.equals(-2);
					if (isUsedExpHistory) {
						title_img_w.setVisibility(View.VISIBLE);
						title_img_r.setVisibility(View.GONE);
					} else {
						title_img_w.setVisibility(View.VISIBLE);
						title_img_r.setVisibility(View.GONE);
					}
					title_font.setTextColor(mContext.getResources().getColor(
							R.color.white));
				}

				// Highlights the new tab: y7dColor text, red icon shown, and its new-item marker
				// hidden.
				View v = em_mine_bottom_lay.getChildAt(position);
				RelativeLayout title_btn = (RelativeLayout) v
						.findViewById(position);
				FrameLayout title_img_lay = (FrameLayout) title_btn
						.findViewById(R.id.exp_mall_type_lay);
				ImageView title_img_w = (ImageView) title_btn
						.findViewById(R.id.exp_mall_type_img_white);
				ImageView title_img_r = (ImageView) title_btn
						.findViewById(R.id.exp_mall_type_img_red);
				TextView title_font = (TextView) title_btn
						.findViewById(R.id.exp_mall_type_text);
				FrameLayout title_new = (FrameLayout) v
						.findViewById(R.id.exp_mall_new_layout);
				title_font.setTextColor(mContext.getResources().getColor(
						R.color.y7dColor));

				// 判断当前item是否历史分类
				boolean isUsedExpHistory = ((Integer) v.getTag()).equals(-2);
				if (isUsedExpHistory) {
					title_img_w.setVisibility(View.GONE);
					title_img_r.setVisibility(View.VISIBLE);
				} else {
					title_img_w.setVisibility(View.GONE);
					title_img_r.setVisibility(View.VISIBLE);
				}
				setBottomNavigatorBarNewVisibility(title_new, false);
				// Updated last, so the next selection knows which tab to reset.
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Feeds the pixel offset of the page being scrolled to the bottom indicator, which
				// moves while the user swipes.
				refreshBottomNavigatorBar(position, positionOffsetPixels);
			}
		});
	}

	/**
	 * Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller; if the
	 * field is missing or not accessible, the exception is caught and the default scroller stays.
	 */
	private void setViewPagerScrollSpeed() {
		FixedSpeedScroller mScroller = null;
		try {
			Field mField;
			// 取得ViewPaget的私有属性mScroller
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(em_mine_viewpager.getContext());
			// 把ViewPager的私有属性mScroller设为我们新建的类对象FixedSpeedScroller
			mField.set(em_mine_viewpager, mScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels a running kind task and finishes; the true return value stops the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emGetMyExpKindTask != null
					&& emGetMyExpKindTask.getTaskStatus() == AsyncTask.Status.RUNNING) {
				emGetMyExpKindTask.cancelTask();
			}
			ExpMallMineActivity.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Purpose: 跳到上次没浏览页面的TopKind和SubKind
	 */
	private void setLastPageSelected(){
		// Example: with extras mine_kind_page 2 and mine_cat_page 3, the pager moves to page 2
		// after 500 ms, and 1000 ms later that page's fragment gets setCatSelected(3).
		em_mine_viewpager.setCurrentItem(mineKindPage, true);
		
		if(mineCatPage > 0){
			new Handler().postDelayed(new Runnable(){
				public void run(){
					ExpMallMineFragment fragment = (ExpMallMineFragment) emMineDetailAdapter.getFragment(em_mine_viewpager.getId(), em_mine_viewpager.getCurrentItem());
					// If the adapter has no fragment for the current item yet, the category
					// restore is skipped.
					if(fragment != null){
						fragment.setCatSelected(mineCatPage);
					}
				}
			}, 1000l);
		}
	}
	
	private void initLeftNavigatorBar(List<DataDict> titles) {
		// An empty list returns at once, leaving the previous left column and leftTitles as they
		// were.
		if (titles.size() == 0) {
			return;
		} else {
			leftTitles.clear();
			leftTitles.addAll(titles);
			em_mine_left_lay.setVisibility(View.VISIBLE);
			em_mine_left_lay.removeAllViews();
			// The same params object is shared by every row: content width and a 40 dp height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Helper.dip2px(mContext, 40));

			for (int i = 0; i < titles.size(); i++) {
				DataDict dict = titles.get(i);
				final TextView expName = new TextView(mContext);
				// The row's id is its index, so the click handler can pass it straight to
				// selectCatPage as the category position.
				expName.setId(i);
				expName.setLayoutParams(params);
				expName.setText(dict.getValue());
				expName.setGravity(Gravity.LEFT);
				expName.setEllipsize(TextUtils.TruncateAt.END);
				expName.setSingleLine(true);
				expName.setMaxLines(4);
				expName.setTextSize(13f);
				expName.setTextColor(mContext.getResources().getColor(
						R.color.f1Color));
				expName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectCatPage(v.getId());
					}
				});
				// The first row starts highlighted, and the indicator is sized 5 px wide and one
				// row (40 dp) tall.
				if (i == 0) {
					expName.setTextColor(mContext.getResources().getColor(
							R.color.y7dColor));
					int offsetTextWidth = (int) expName.getPaint().measureText(
							dict.getValue());
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							5,
							Helper.dip2px(mContext, 40));
					// 选中位置标色
					em_mine_left_img.setLayoutParams(params2);
				}
				em_mine_left_lay.addView(expName);
			}
		}
	}

	private void initBottomNavigatorBar(List<DataDict> titles) {
		// An empty list returns without touching the existing tabs.
		if (titles.size() == 0) {
			return;
		} else {
			em_mine_bottom_lay.setVisibility(View.VISIBLE);
			em_mine_bottom_lay.removeAllViews();
			for (int i = 0; i < titles.size(); i++) {
				DataDict dict = titles.get(i);
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.exp_mall_mine_title_item, null);
				RelativeLayout title_btn = (RelativeLayout) v
						.findViewById(R.id.exp_mall_type_title_btn);
				FrameLayout title_img_lay = (FrameLayout) v
						.findViewById(R.id.exp_mall_type_lay);
				ImageView title_img_w = (ImageView) v
						.findViewById(R.id.exp_mall_type_img_white);
				ImageView title_img_r = (ImageView) v
						.findViewById(R.id.exp_mall_type_img_red);
				TextView title_font = (TextView) v
						.findViewById(R.id.exp_mall_type_text);
				FrameLayout title_new = (FrameLayout) v
						.findViewById(R.id.exp_mall_new_layout);

				// The history tab uses local drawables and starts with the red icon shown, unlike
				// the other tabs, which start white.
				if (dict.getKey() == -2) {
					title_img_lay.setTag(dict.getKey());
					title_img_w.setVisibility(View.GONE);
					title_img_w.setImageDrawable(mContext.getResources()
							.getDrawable(
									R.drawable.exp_mall_mine_history_white));
					title_img_r.setVisibility(View.VISIBLE);
					title_img_r.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.exp_mall_mine_history_red));
				} else {
					// The other tabs load their white and red icons from the dict's paths, using
					// mDefaultDrawable until they load and when they fail.
					title_img_w.setTag(dict.getPath_w());
					ImageCacheManager.loadImage(
							dict.getPath_w(),
							ImageCacheManager.getImageListener(title_img_w,
									mDefaultDrawable, mDefaultDrawable,
									dict.getPath_w()));
					ImageCacheManager.getImageListener(title_img_w,
							mDefaultDrawable, mDefaultDrawable,
							dict.getPath_w());
					title_img_w.setVisibility(View.VISIBLE);
					title_img_r.setVisibility(View.GONE);

					title_img_r.setTag(dict.getPath_r());
					ImageCacheManager.loadImage(
							dict.getPath_r(),
							ImageCacheManager.getImageListener(title_img_r,
									mDefaultDrawable, mDefaultDrawable,
									dict.getPath_r()));
					ImageCacheManager.getImageListener(title_img_r,
							mDefaultDrawable, mDefaultDrawable,
							dict.getPath_r());
				}
				// Stores the key on the root view and the index as the button's id; onPageSelected
				// relies on both.
				v.setTag(dict.getKey());
				title_btn.setId(i);
				title_font.setText(dict.getValue());
				title_font.setTextColor(mContext.getResources().getColor(
						R.color.white));
				title_font.setGravity(Gravity.CENTER);
				title_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						em_mine_viewpager.setCurrentItem(v.getId());
						currentIndex = v.getId();
						// A manual tab tap clears both restore pages, so a later restore does not
						// jump back to the saved position.
						mineKindPage = 0;
						mineCatPage = 0;
					}
				});
				em_mine_bottom_lay.addView(v);
			}
		}
	}

	private void setBottomNavigatorBarNewVisibility(FrameLayout titlePoint,
			boolean bool) {
		if (bool) {
			titlePoint.setVisibility(View.VISIBLE);
		} else {
			titlePoint.setVisibility(View.GONE);
		}
	}
	
	@Deprecated
	private void setLeftNavigatorBarVisibility(boolean bool) {
		
	}

	/**
	 * Called from the fragment's onPageScrolled callback; a position at or past the row count is
	 * ignored.
	 */
	private void refreshLeftNavigatorBar(int position, int toLeft) {
		int space = Helper.dip2px(mContext, 1);

		if (position < em_mine_left_lay.getChildCount() ) {
			final View v = em_mine_left_lay.getChildAt(position);
			int offsetHeight = v.getHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					5,
					offsetHeight);
			// For the first page the indicator slides with the swipe: with screenWidth 1080,
			// toLeft 540 and row height 80, topMargin = 540/1080*80 = 40; any other page snaps to
			// position*height, such as 3*80 = 240.
			if (position == 0) {
				params.topMargin = (int) ((toLeft / (float) (screenWidth)) * (offsetHeight));
			} else {
				params.topMargin = position * offsetHeight;
			}
			// Scrolls the column so that the indicator sits exp_mall_main_activity_dimen below the
			// top edge.
			em_mine_name_scrollview
					.smoothScrollTo(0,
							params.topMargin
									- (int) getResources()
											.getDimension(
													R.dimen.exp_mall_main_activity_dimen));
			em_mine_left_img.setLayoutParams(params);
		}
	}

	private void refreshBottomNavigatorBar(int position, int toLeft) {
		int space = Helper.dip2px(mContext, 1);

		// position must index an existing tab, because v is dereferenced without a check.
		final View v = em_mine_bottom_lay.getChildAt(position);
		int offsetWidth = v.getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				offsetWidth, 5);
		// Example: tab width 200, screen 1080 and 65 dp equal to 195 px; page 0 with toLeft 442
		// gives 442/885*200 = 99, and page 2 with toLeft 540 gives 400 + 540/1080*200 = 500.
		if (position == 0) {
			params.leftMargin = (int) ((toLeft / (float) (screenWidth - Helper
					.dip2px(mContext, 65))) * (offsetWidth));
		} else {
			params.leftMargin = position * offsetWidth+ (int) ((toLeft / (float)(screenWidth))* (offsetWidth));
		}
		// Keeps the tab strip scrolled so that the indicator sits exp_mall_main_activity_dimen
		// from the left edge.
		em_mine_type_horizontalScrollView.smoothScrollTo(params.leftMargin
				- (int) getResources().getDimension(
						R.dimen.exp_mall_main_activity_dimen), 0);
		em_mine_bottom_img.setLayoutParams(params);
	}

	/**
	 * Selects the category in the current fragment first, then sets every left row to f1Color and
	 * the chosen row to y7dColor; if there is no fragment, nothing changes.
	 */
	private void selectCatPage(int position) {
		ExpMallMineFragment fragment = (ExpMallMineFragment) emMineDetailAdapter
				.getFragment(em_mine_viewpager.getId(),
						em_mine_viewpager.getCurrentItem());
		if (fragment != null) {
			fragment.setCatSelected(position);
			for (int i = 0; i < leftTitles.size(); i++) {
				TextView v = (TextView) em_mine_left_lay.getChildAt(i);
				v.setTextColor(mContext.getResources().getColor(
						R.color.f1Color));
			}
			TextView v = (TextView) em_mine_left_lay.getChildAt(position);
			v.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
		}
	}

	@Override
	public void onPageScrolled(int position, int toLeft) {
		refreshLeftNavigatorBar(position, toLeft);
	}

	@Override
	public void onCatSelected(int position) {
		for (int i = 0; i < leftTitles.size(); i++) {
			TextView v = (TextView) em_mine_left_lay.getChildAt(i);
			v.setTextColor(mContext.getResources().getColor(
					R.color.f1Color));
		}
		TextView v = (TextView) em_mine_left_lay.getChildAt(position);
		v.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
		
		em_mine_name_scrollview.smoothScrollTo(0, v.getBottom());
	}

	@Override
	public void onPageInitTitles(int position) {
		ExpMallMineFragment fragment = (ExpMallMineFragment) emMineDetailAdapter
				.getFragment(em_mine_viewpager.getId(),
						em_mine_viewpager.getCurrentItem());
		if (fragment != null) {
			fragment.getTitleList();
			initLeftNavigatorBar(fragment.getTitleList());
			exp_count = fragment.getTitleList().size();
		}
	}

	@Override
	public void onPageInitFinished(Boolean isFinished,
			Boolean isHistory) {
		// Shows the loading overlay until the fragment reports that it has finished.
		if (isFinished) {
			em_mine_loading_layout.setVisibility(View.GONE);
		} else {
			em_mine_loading_layout.setVisibility(View.VISIBLE);
		}
		setLeftNavigatorBarVisibility(isHistory);
	}

	/**
	 * Returns true when the query gives back any row for this user; the cursor and the helper are
	 * both closed before returning.
	 */
	private boolean checkUseExpHistory() {
		boolean isHave = false;
		Cursor cur = dbHistoryHelper.query("TBL_ExpHistory", null,
				"user_id = ?", new String[] { String.valueOf(mUserId) }, null,
				null, null, "1");
		if (cur.getCount() > 0) {
			isHave = true;
		}
		cur.close();
		dbHistoryHelper.close();
		return isHave;
	}

	/**
	 * Reruns getExpKind for the refresh action; a broadcast without extras is ignored even when
	 * its action matches.
	 */
	private class RefreshKindBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				final String action = intent.getAction();
				if ("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyPageKind".equals(action)) {
					@SuppressWarnings("unused")
					final int kindId = bundle.getInt("kind_id");
					@SuppressWarnings("unused")
					final String kindName = bundle.getString("kind_name");
					getExpKind();
				}
			}
		}
	}

	/**
	 * Logs when the name column is at its top (scrollY 0) or its bottom (scrollY plus view height
	 * equals the content height) while the finger moves.
	 */
	private class TouchListenerImpl implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
	            case MotionEvent.ACTION_MOVE:
	                int scrollY = view.getScrollY();
	                int height = view.getHeight();
	                int maxHeight = em_mine_name_scrollview
						.getChildAt(0).getMeasuredHeight();
	                if(scrollY == 0){
	                	Log.i("scrollY", ""+scrollY);
	                }
	                if((scrollY + height) == maxHeight){
	                	Log.i("scrollY", ""+scrollY);
	    				Log.i("scroll height", ""+height);
	                	Log.i("scroll MeasuredHeight", ""+maxHeight);
	                }
	                break;
            }
			return false;
		}
		
	}
	
	private void showMaskTipsView() {
		// A missing flag reads as true, so the mask shows until one of the two click handlers
		// stores false.
		Boolean use_goods_first = mContext.getSharedPreferences("is_first_time_6100",Context.MODE_PRIVATE).getBoolean("is_first_goods_mask_start",true);
		if ( use_goods_first )
		{
			final View tipView = LayoutInflater.from(mContext).inflate(
					R.layout.my_exp_mask_goods,null);
			// MATCH_PARENT in both directions, so the mask covers the whole frame.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			tipView.setLayoutParams(params);
			
			View icon_view = tipView.findViewById(R.id.roundView);

			// The round button opens the main mall on the creation category, then clears the flag
			// and removes the mask.
			icon_view.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					Intent it = new Intent(ExpMallMineActivity.this,ExpMallMainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
					it.putExtras(bundle);
					startActivity(it);
					SharedPreferences settings = mContext.getSharedPreferences("is_first_time_6100",Context.MODE_PRIVATE);
					// commit writes the flag synchronously, so later launches skip the mask.
					settings.edit().putBoolean("is_first_goods_mask_start", false).commit();
					em_exp_all_frame.removeView(tipView);
				}
			});
			 // A tap anywhere else on the mask only clears the flag and removes the mask.
			 tipView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedPreferences settings = mContext.getSharedPreferences("is_first_time_6100",Context.MODE_PRIVATE);
					settings.edit().putBoolean("is_first_goods_mask_start", false).commit();
					em_exp_all_frame.removeView(tipView);
				}
			});
			 
			 
			 Handler handler = new Handler();
			 // Adds the mask into em_exp_all_frame 200 ms later; the isAddMasked check keeps the
			 // same view from being added twice.
			 handler.postDelayed(new Runnable() {
				
					@Override
					public void run() {
						if(!isAddMasked){
							em_exp_all_frame.addView(tipView);
							isAddMasked = true;
						}
					
					}
				}, 200l);
			}
	}
	
	/**
	 * Returns the pager's current index, or 0 when the pager has not been bound yet.
	 */
	public int getKindPage(){
		if(em_mine_viewpager != null){
			return em_mine_viewpager.getCurrentItem();
		}else{
			return 0;
		}
	}
}
