/*
 * Shows a horizontally paging banner with a translucent bottom bar that holds the current title,
 * an interaction tag and one indicator dot per banner. The caller sets a BannerViewPagerAdapter,
 * then passes the banner list to setAdapterData. That builds the dots and a page listener, which
 * maps each pager position onto the list by modulo and updates the title, tag and dots. Pages
 * advance every 4 seconds in two ways: a background-thread loop driven by startBannerLoop and
 * stopBannerLoop, and one-shot delayed posts scheduled when the pager comes to rest, throttled
 * through scrollNextTime.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.adapter.BannerViewPagerAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CollectionBannerInfo;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;

public class BannerView extends FrameLayout
{
    /**
     * Values carried in each loop message. The handler advances the pager only on START_LOOP, so
     * switching msg_flag to STOP_LOOP ends the loop at its next tick.
     */
    private static final int STOP_LOOP = 0;
    private static final int START_LOOP = 1;
    private int msg_flag = STOP_LOOP;
    private Context mContext;
    private ViewPager mViewPager;
    private TextView titleLabel;
    private LinearLayout banner_point_group;
    private BannerViewPagerAdapter mAdapter;

    private LinearLayout title_ll;
    private TextView title_interaction;
    /**
     * Time in milliseconds when the last auto-advance was scheduled. setViewPagerDefaultPosition
     * and the page listener both update it, so idle events queue at most one advance per 4-second
     * window.
     */
    private Long scrollNextTime = 0L;

    /**
     * Created while the view is constructed, so it delivers messages on that thread's looper,
     * normally the main thread, where the ViewPager may be touched. On START_LOOP it moves one
     * page forward and starts a new thread for the next tick, which chains the loop; any other
     * value lets the chain end.
     */
    private Handler repeatHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == START_LOOP)
                {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    Thread t = new Thread(repeatRunnable);
                    t.start();
                }
                return false;
            }
        });

    /**
     * Runs off the main thread so the 4-second wait doesn't block the UI. msg_flag is read after
     * the sleep, so a stop requested during the wait takes effect on this tick.
     */
    private Runnable repeatRunnable = new Runnable(){
        public void run()
        {
            SystemClock.sleep(4000);
            Message msg = new Message();
            msg.what = msg_flag;
            repeatHandler.sendMessage(msg);
        }
    };

    public BannerView(Context context)
    {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public BannerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the whole view tree in code: the pager fills the frame, and a 30dip bar is layered
     * over it at the bottom with the title group on the left and the dot group on the right.
     */
    private void init(Context context)
    {
        mContext = context;


        int padding = Helper.dip2px(mContext, 5);

        mViewPager = new ViewPager(mContext);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params);

        // Installs a ViewPagerScroller with a 1500 ms duration on the pager before the pager is
        // added to the frame.
        ViewPagerScroller scroller = new ViewPagerScroller(mContext);
        scroller.setScrollDuration(1500);
        scroller.initViewPagerScroll(mViewPager);
        addView(mViewPager);

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // ARGB value: black at 0x44 alpha, a light shade laid over the banner image behind the
        // white title text.
        relativeLayout.setBackgroundColor(0x44000000);
        relativeLayout.setPadding(padding, 0, padding, 0);

        FrameLayout.LayoutParams paramsRelative = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Helper.dip2px(mContext, 30));
        paramsRelative.gravity = Gravity.BOTTOM;
        relativeLayout.setLayoutParams(paramsRelative);

        //标题内容
        titleLabel = new TextView(mContext);
        RelativeLayout.LayoutParams titleLLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLLParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        title_ll = new LinearLayout(mContext);
        title_ll.setLayoutParams(titleLLParams);
        title_ll.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);


        //创建label
        titleLabel.setTextColor(0xffffffff);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        // TextView applies its input filters in setText as well, so titles are cut to 20
        // characters; the ellipsis setting covers titles that still don't fit the width.
        titleLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        titleLabel.setSingleLine(true);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        titleLabel.setLayoutParams(titleParams);

        //互动漫画：文字标记
        title_interaction = new TextView(mContext);
        // Starts visible; onPageSelected later hides it for banners whose is_comic value is 0.
        title_interaction.setTextColor(getResources().getColor(R.color.y7dColor));
        title_interaction.setText("【互动漫画】");
        title_interaction.setSingleLine(true);
        title_interaction.setGravity(Gravity.CENTER_VERTICAL);
        title_interaction.setLayoutParams(titleParams);

        title_ll.addView(title_interaction);
        title_ll.addView(titleLabel);

        banner_point_group = new LinearLayout(mContext);
        RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pointParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        banner_point_group.setLayoutParams(pointParams);

        relativeLayout.addView(title_ll);
        relativeLayout.addView(banner_point_group);

        addView(relativeLayout);
    }


    /**
     * Must be called before setAdapterData and setViewPagerDefaultPosition, because both rely on
     * mAdapter.
     */
    public void setAdapter(BannerViewPagerAdapter adapter)
    {
        mAdapter = adapter;
        mViewPager.setAdapter(mAdapter);
    }

    public void updateAdapter(){
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Jumps to a page in the middle of the adapter's range that maps to the first banner, so the
     * user can swipe either way. When isAutoNext is true, a one-shot advance to the following page
     * is posted 4 seconds later.
     */
    public void setViewPagerDefaultPosition(boolean isAutoNext)
    {
        if(mAdapter != null)
        {
            // Example: getCount() 1000 and getRealSize() 3 give 500 - 500 % 3 = 498, and 498 % 3 =
            // 0. getRealSize() must be nonzero, or the modulo throws ArithmeticException.
            final int index = mAdapter.getCount() / 2 - mAdapter.getCount() / 2 % mAdapter.getRealSize();//保证所有的第一位都是从索引位置开始滚动
            mViewPager.setCurrentItem(index);
            // Recorded so the page listener's idle check counts this advance as just scheduled.
            scrollNextTime = System.currentTimeMillis();
            if(isAutoNext){
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        //execute the task
                        mViewPager.setCurrentItem(index + 1);
                    }
                }, 4000);
            }
        }
    }

    /**
     * Requires setAdapter first. The list must not be empty, because initPointGroup reads its
     * first element and enables its first dot.
     */
    public void setAdapterData(final ArrayList<CollectionBannerInfo> listBannerInfo)
    {
        mAdapter.setData(listBannerInfo);
        initPointGroup(listBannerInfo);
    }

    /**
     * Rebuilds one dot per banner, marks the first dot as current, and replaces the pager's page
     * listener with one bound to this list. A later call with a new list therefore replaces both
     * the dots and the listener.
     */
    private void initPointGroup(final ArrayList<CollectionBannerInfo> listBannerInfo)
    {
        banner_point_group.removeAllViews();
        //开始建立指示view
        for(int i = 0; i < listBannerInfo.size(); i ++)
        {
            View circleIndicatorView = new View(mContext);
            circleIndicatorView.setBackgroundResource(R.drawable.create_explain_point_bg);

            // Size and margin are raw pixels, not dip.
            LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(
                10, 10
            );
            layoutParams_indicator.leftMargin = 15;
            layoutParams_indicator.gravity = Gravity.CENTER_VERTICAL;

            // All dots start disabled. The enabled state marks the current banner, and its look
            // comes from the background resource.
            circleIndicatorView.setEnabled(false);
            circleIndicatorView.setLayoutParams(layoutParams_indicator);

            banner_point_group.addView(circleIndicatorView);
        }

        titleLabel.setText(listBannerInfo.get(0).getTitle());

        banner_point_group.getChildAt(0).setEnabled(true);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int p1, float p2, int p3)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    // Pager positions run past the list size so swiping can continue without end;
                    // modulo maps them back, e.g. position 498 with 3 banners gives banner 0. The
                    // dot count equals the list size, so the same index is valid for the dots.
                    int newPosition = position % listBannerInfo.size();
                    titleLabel.setText(listBannerInfo.get(newPosition).getTitle());
                    if(listBannerInfo.get(newPosition).getIs_comic() == 0){
                        title_interaction.setVisibility(GONE);//不是互动漫画的不展示提示信息
                    }else{
                        title_interaction.setVisibility(VISIBLE);
                    }
                    setAllPointUnselected();
                    banner_point_group.getChildAt(newPosition).setEnabled(true);


                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    //滚动停止状态重启滚动计时
                    Long delta_time = System.currentTimeMillis() - scrollNextTime;
                    // The 3900 ms threshold, just under the 4000 ms delay, lets only one advance
                    // be scheduled per window. If the pager goes idle 1500 ms after the last
                    // schedule, delta is 1500 and nothing is posted; at 3900 ms or more a new
                    // one-shot advance is queued.
                    if(state == ViewPager.SCROLL_STATE_IDLE && delta_time >= 3900){
                        //记录下次滑动时间
                        scrollNextTime = System.currentTimeMillis();
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                //execute the task
                                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                            }
                        }, 4000);
                    }


                }

            });
    }

    public void setViewPagerItem(int position){
        mViewPager.setCurrentItem(position);
    }

    private void setAllPointUnselected()
    {
        for(int i = 0; i < banner_point_group.getChildCount(); i ++)
        {
            banner_point_group.getChildAt(i).setEnabled(false);
        }
    }
    /**
     * Sets START_LOOP before starting the first thread so that its first tick advances; after
     * that, each tick starts the next thread from the handler.
     */
    public void startBannerLoop()
    {
        msg_flag = START_LOOP;
        //开始循环
        Thread t = new Thread(repeatRunnable);
        t.start();
    }
    /**
     * Only changes the flag. The pending thread still sleeps out its 4 seconds, then sends
     * STOP_LOOP, which the handler ignores, ending the chain. Delayed posts queued by the page
     * listener are not cancelled.
     */
    public void stopBannerLoop()
    {
        msg_flag = STOP_LOOP;
    }


}
