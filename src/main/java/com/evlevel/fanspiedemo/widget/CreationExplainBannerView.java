/*
 * Shows a horizontally paged set of explanation pages with a row of indicator dots along the
 * bottom edge. Callers wire it up in order: setAdapter, then setAdapterData, then optionally
 * updateAdapter and setViewPagerDefaultPosition. setAdapterData hands the int array to the
 * adapter, builds one dot per entry and keeps two external button rows. The page listener it
 * installs lights the dot for pages 0 to 3 and swaps which button row is visible: the first row
 * for pages 0 and 1, the second for pages 2 and 3.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.app.R;

/**
 * 引导页ViewPager的显示控制
 */
public class CreationExplainBannerView extends FrameLayout {

    private int msg_flag = STOP_LOOP;
    private ViewPager mViewPager;
    private CreationExplainAdapter mAdapter;
    /**
     * Holds one dot per data entry, and a dot's child index equals the page position it marks for
     * pages 0 to 3.
     */
    private LinearLayout banner_point_group;
    private Context mContext;
    private Long scrollNextTime = 0L;
    private static final int STOP_LOOP = 0;
    /**
     * Button rows supplied by setAdapterData. The page listener toggles both, so they must be
     * non-null before any page is selected.
     */
    private LinearLayout shareLL;
    private LinearLayout diyLL;
    private static final int START_LOOP = 1;

    public CreationExplainBannerView(Context context) {
        super(context);
        init(context);
    }

    public CreationExplainBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreationExplainBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mViewPager = new ViewPager(mContext);
        // The pager fills the frame, and the dot strip added after it is drawn on top of it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params);
        addView(mViewPager);

        //底部指示器容器
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // The left padding is scaled from dp, but the right padding of 10 is in raw pixels.
        relativeLayout.setPadding(dip2px(mContext, 5), 0, 10, 0);
        // The strip is 30 dp tall, and the gravity pins it to the frame's bottom edge.
        LayoutParams paramsRelative = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(mContext, 30));
        paramsRelative.gravity = Gravity.BOTTOM;
        relativeLayout.setLayoutParams(paramsRelative);
        banner_point_group = new LinearLayout(mContext);
        RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pointParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        banner_point_group.setLayoutParams(pointParams);
        relativeLayout.addView(banner_point_group);
        addView(relativeLayout);
    }

    public void setAdapter(CreationExplainAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(mAdapter);
    }

    public void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setViewPagerDefaultPosition(boolean isAutoNext) {
        if (mAdapter != null) {
            // Picks the page at or just below the middle that is a whole multiple of the real
            // size. For example, with getCount() 1002 and getRealSize() 4, this gives 501 - 501 %
            // 4 = 500. getRealSize() must be non-zero, or the modulo throws ArithmeticException.
            int index = mAdapter.getCount() / 2 - mAdapter.getCount() / 2 % mAdapter.getRealSize();
            mViewPager.setCurrentItem(index);
            scrollNextTime = System.currentTimeMillis();
        }
    }

    public void setAdapterData(int[] listBannerInfo, LinearLayout shareLL, LinearLayout diyLL) {
        // mAdapter must already be set by setAdapter. The data reaches the adapter before the dots
        // are built.
        mAdapter.setData(listBannerInfo);
        initPointGroup(listBannerInfo);
        this.shareLL = shareLL;
        this.diyLL = diyLL;
    }

    private void initPointGroup(int[] listBannerInfo) {
        banner_point_group.removeAllViews();
        for (int i = 0; i < listBannerInfo.length; i++) {
            View circleIndicatorView = new View(mContext);
            circleIndicatorView.setBackgroundResource(R.drawable.create_explain_point_bg);
            // Dots are 10 by 10 raw pixels with a 15 pixel left margin, so they do not scale with
            // screen density.
            LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(10, 10);
            layoutParams_indicator.leftMargin = 15;
            layoutParams_indicator.gravity = Gravity.CENTER_VERTICAL;
            // Every dot starts disabled. The enabled flag marks the current dot, and its look
            // comes from the background drawable.
            circleIndicatorView.setEnabled(false);
            circleIndicatorView.setLayoutParams(layoutParams_indicator);
            banner_point_group.addView(circleIndicatorView);
        }

        // Requires a non-empty array, because with no dots getChildAt(0) returns null.
        banner_point_group.getChildAt(0).setEnabled(true);


        // setOnPageChangeListener replaces any earlier listener, so calling setAdapterData again
        // does not stack listeners.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 3 update the dots and rows, and later positions leave the
                // last state in place. A dot must exist at each selected position, so at least
                // position + 1 entries are needed.
                if (position <= 3) {
                    setAllPointUnselected();
                    banner_point_group.getChildAt(position).setEnabled(true);
                    // INVISIBLE keeps the hidden row's space in the layout, so the visible row
                    // does not shift.
                    if (position == 0 || position == 1) {
                        CreationExplainBannerView.this.shareLL.setVisibility(View.VISIBLE);
                        CreationExplainBannerView.this.diyLL.setVisibility(View.INVISIBLE);
                    } else {
                        CreationExplainBannerView.this.shareLL.setVisibility(View.INVISIBLE);
                        CreationExplainBannerView.this.diyLL.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setViewPagerItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    //设置所有点为未选中
    private void setAllPointUnselected() {
        // Clearing every dot first leaves exactly one dot enabled once the listener enables the
        // selected one.
        for (int i = 0; i < banner_point_group.getChildCount(); i++) {
            banner_point_group.getChildAt(i).setEnabled(false);
        }
    }

    public void stopBannerLoop() {
        msg_flag = STOP_LOOP;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // density 1.5 and 5 dp gives 7.5 + 0.5 = 8.0, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
