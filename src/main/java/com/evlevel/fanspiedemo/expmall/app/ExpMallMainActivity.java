/*
 * Hosts a two-page ViewPager fed by ExpMallMainAdapter, with two title labels that switch pages
 * and a thin line under the titles that slides as the pager scrolls. onCreate reads the category
 * and back_page extras before init, which wires the views, the adapter and the listeners, and may
 * open on the second page. Scroll callbacks drive refreshNavigatorLine, which also shows the
 * settings button only on the second page. Back, from the button or the key, also finishes the
 * ShowExpressionsActivity held in its static instance field.
 */
package com.evlevel.fanspiedemo.expmall.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallMainAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

public class ExpMallMainActivity extends FragmentActivity {

	private FragmentManager fragmentManager;

	private RelativeLayout exp_mall_main_back_btn;
	private ViewPager em_viewpager;

	private TextView exp_mall_title_left;
	private TextView exp_mall_title_right;

	private FrameLayout exp_mall_navigator_line;

	private int screenWidth;
	// 标题占有的屏幕宽度
	private int viewWidth;
	// 两个标题之间的距离
	private int spaceWidth;

	private int mCategory;

	private Context mContext;

	/**
	 * Set in init to the most recently created instance of this activity.
	 */
	public static ExpMallMainActivity instance;

	private RelativeLayout exp_mall_main_setting_btn;

	private ExpMallMainAdapter expMallMainAdapter;

	private int back_page;// 当是106时打开到我的表情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exp_mall_main);

		Bundle bundle = getIntent().getExtras();

		// Without extras, both fields keep their default of 0.
		if (bundle != null) {
			mCategory = bundle.getInt("category");
			back_page = bundle.getInt("back_page");
		}

		init();
	}

	private void init() {
		mContext = this;
		instance = this;

		fragmentManager = getSupportFragmentManager();

		exp_mall_main_back_btn = (RelativeLayout) findViewById(R.id.exp_mall_main_back_btn);

		exp_mall_title_left = (TextView) findViewById(R.id.exp_mall_title_left);
		exp_mall_title_right = (TextView) findViewById(R.id.exp_mall_title_right);

		exp_mall_navigator_line = (FrameLayout) findViewById(R.id.exp_mall_navigator_line);

		exp_mall_main_setting_btn = (RelativeLayout) findViewById(R.id.exp_mall_main_setting_btn);

		expMallMainAdapter = new ExpMallMainAdapter(fragmentManager,
				mContext, mCategory);
		em_viewpager = (ViewPager) findViewById(R.id.exp_mall_viewpager);
		em_viewpager.setAdapter(expMallMainAdapter);

		// Pixel sizes used by refreshNavigatorLine to place the line under each title.
		screenWidth = Base.getScreenWidthPx(this);
		spaceWidth = Helper.dip2px(this, 20);
		viewWidth = Helper.dip2px(this, 40);

		initBtnClickListener();

		// Runs after setAdapter, so the pager has pages to move to.
		if (back_page == CategoryInfo.CATEGORY_EM_MINE) {
			em_viewpager.setCurrentItem(1);
		}
	}

	private void initBtnClickListener() {
		exp_mall_main_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShowExpressionsActivity.instance != null) {
					ShowExpressionsActivity.instance.finish();
				}
				finish();
			}
		});

		exp_mall_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each title moves the pager only when the other page is showing, so tapping the
				// current title does nothing.
				if (em_viewpager.getCurrentItem() == 1) {
					em_viewpager.setCurrentItem(0);
				}
			}
		});

		exp_mall_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = em_viewpager.getCurrentItem();
				if (position == 0) {
					em_viewpager.setCurrentItem(1);
				}
			}
		});

		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// position is the page at the left edge and positionOffsetPixels is how far it has
				// scrolled off, so the line follows the swipe continuously.
				refreshNavigatorLine(position, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
			}
		};

		em_viewpager.setOnPageChangeListener(listener);

		exp_mall_main_setting_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext,
						new String[] { "排序" });
				showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {

					@Override
					public void buttonEvent(int position) {
						// The dialog has a single option, so index 0 is the only case handled; it
						// opens ExpMallMyExpActivity.
						if (position == 0) {
							// 去我的表情
							Intent it = new Intent(ExpMallMainActivity.this, ExpMallMyExpActivity.class);
							startActivity(it);
						}
					}
				});
				showMoreDialog.showDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ShowExpressionsActivity.instance != null) {
				ShowExpressionsActivity.instance.finish();
			}
			finish();
		}
		// The key event still goes to the superclass after finish.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The line is viewWidth wide and moves from under the left title (margin 0) to under the right
	 * one (margin viewWidth + spaceWidth). Example: with screenWidth 1080, viewWidth 120 and
	 * spaceWidth 60, page 0 at toLeft 540 gives a margin of 540/1080 × 180 = 90. Once page 1
	 * settles, toLeft is 0 and the margin is 120 + 0 + 60 = 180, which matches the end of the
	 * page-0 swipe.
	 */
	private void refreshNavigatorLine(int position, int toLeft) {
		int lineHeight = Helper.dip2px(this, 1);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(viewWidth, lineHeight);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.bottomMargin = Helper.dip2px(this, 8);

		if (position == 0) {
			// Float division keeps the fraction; integer division would stay at 0 until the swipe
			// completed.
			param.leftMargin = (int) ((float) (toLeft) / (float) (screenWidth) * (viewWidth + spaceWidth));

			exp_mall_main_setting_btn.setVisibility(View.GONE);
		} else if (position == 1) {
			param.leftMargin = viewWidth + (int) ((float) (toLeft) / (float) (screenWidth) * (viewWidth + spaceWidth)) + spaceWidth;

			// The settings button is visible only while page 1 is the left page, that is, once the
			// scroll has reached it.
			exp_mall_main_setting_btn.setVisibility(View.VISIBLE);
		}

		exp_mall_navigator_line.setLayoutParams(param);
	}
}
