/*
 * Robolectric tests cover the home screen: its title bar and navigator, the 精选 feed with
 * pull-to-refresh and load-more, the hot and topic pages, likes, banners and opening an item.
 * Every test starts with openHome, which waits until the newest public post from TieTieHandler is
 * on screen. Tests then change the shared TieTieHandler, TopicHandler or HomeHandler data and pull
 * a list so the app fetches it again. until wraps waitFor and moves the main looper forward on
 * each poll so delayed posts run, and RealSleepClock makes SystemClock.sleep block in real time.
 * Data added in a try block is removed in its finally block.
 */
package com.evlevel.fanspiedemo.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.model.HomeHotFragment;
import com.evlevel.fanspiedemo.model.HomeTopTopicFragment;
import com.evlevel.fanspiedemo.model.HomeTopicFragment;
import com.evlevel.fanspiedemo.widget.BannerViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.HomeHandler;
import standin.Store;
import standin.TieTieHandler;
import standin.TopicHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Installs RealSleepClock for every test in this class, in place of the paused clock's sleep.
 */
@Config(shadows = HomeTest.RealSleepClock.class)
public class HomeTest extends AppTestBase {

    /**
     * The feeds' banner threads loop on SystemClock.sleep(5000); Robolectric's clock only advances
     * there, so the threads would flood the main looper. Here sleep waits for real.
     */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                // Blocks the calling thread for ms of wall-clock time instead of only moving the
                // shadow clock.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Sets the thread's interrupt flag again rather than dropping the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** waitFor that also lets the app's delayed posts (list refresh after 1 s) come due. */
    private static void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll first runs main-looper tasks due in the next 200 ms, so a refresh delayed
            // by 1 s comes due after about five polls.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /** The newest public post, which the 精选 feed shows first. */
    private static TieTieHandler.Post newest() {
        // Keeps only posts with privilege 0 and takes the first; at least one public post must
        // exist.
        return TieTieHandler.newest(p -> p.privilege == 0).get(0);
    }

    private FansPieHomeActivity openHome() throws Exception {
        FansPieHomeActivity home = launch(FansPieHomeActivity.class, new Intent());
        String newest = newest().description;
        // Returns only once the newest public post's description is shown, so every test starts on
        // a loaded feed.
        until(() -> texts(home).contains(newest));
        return home;
    }

    private static ListView feed(FansPieHomeActivity home) {
        // The 精选 feed's PullToRefreshListView sits in the fragment getAmazingFragment returns; its
        // inner ListView holds the rows and the adapter.
        PullToRefreshListView ptr = home.getAmazingFragment().getView().findViewById(R.id.pull_to_refresh_list);
        return ptr.getRefreshableView();
    }

    private static ListView feed(FansPieHomeActivity home, Class<?> page) {
        // Returns the inner list of the first attached fragment of the given page class, and fails
        // with the class name if there is none.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
            }
        }
        throw new AssertionError(page.getName());
    }

    /** The topics a topic page lists, in order. */
    private static List<Integer> topicIds(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only ArticleListInfo items of type 5 count as topics; their theme ids are collected
            // in adapter order.
            if (item instanceof ArticleListInfo && ((ArticleListInfo) item).getType() == 5) ids.add(((ArticleListInfo) item).getTheme_id());
        }
        return ids;
    }

    private static Intent started(Activity a) throws Exception {
        // A one-element array lets the lambda hand back the polled intent; getNextStartedActivity
        // removes each intent it returns, so the value has to be kept.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // A down at (100, 300) and an up dy lower 100 ms later, with no moves between: the tests
        // use positive dy to refresh at the top and negative dy to load more at the end.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    @Test
    public void homeOpensAndSwitchesTabs() throws Exception {
        FansPieHomeActivity home = openHome();
        // 顶部标题：选中的和未选中的都看得清，也分得开
        ViewGroup titles = home.findViewById(R.id.home_title_layout);
        // The bar's background must be a ColorDrawable for this cast; child 0 is the selected
        // title and child 1 an unselected one.
        int bar = ((ColorDrawable) home.findViewById(R.id.home_title_bar).getBackground()).getColor();
        int on = ((TextView) titles.getChildAt(0)).getCurrentTextColor(), off = ((TextView) titles.getChildAt(1)).getCurrentTextColor();
        // A ratio of at least 3 for each colour against the bar, and two different colours, pass.
        assertTrue(ColorUtils.calculateContrast(on, bar) >= 3 && ColorUtils.calculateContrast(off, bar) >= 3 && on != off);
        ViewGroup navigator = home.findViewById(R.id.home_navigator_layout);
        navigator.getChildAt(1).performClick();
        // Navigator item 1 shows the topic page with 每日打卡, and item 2 the comic page with 漫画单4,
        // where the feed's newest post isn't shown.
        until(() -> texts(home).contains("每日打卡"));
        navigator.getChildAt(2).performClick();
        until(() -> texts(home).contains("漫画单4"));
        String newest = newest().description;
        assertFalse(texts(home).contains(newest));
        navigator.getChildAt(0).performClick();
        // Not polled: the feed's text must already be back right after clicking the first
        // navigator item.
        assertTrue(texts(home).contains(newest));
    }

    @Test
    public void feedRefreshesWhenPulledAndLoadsMoreAtEnd() throws Exception {
        FansPieHomeActivity home = openHome();
        ListView list = feed(home);
        // Row count before the new post; load-more must push the count past it.
        int before = list.getAdapter().getCount();
        TieTieHandler.newPost(1, "刚发的贴贴", "日常");
        pull((View) list.getParent(), 300);
        // Pulling down at the top must bring in the post just added to TieTieHandler.
        until(() -> texts(home).contains("刚发的贴贴"));
        until(() -> {
            list.scrollListBy(list.getHeight()); // down to the end of the list
            pull((View) list.getParent(), -300);
            // Repeats the scroll and pull-up until the count grows, so the list may take several
            // scrolls to reach its end.
            return list.getAdapter().getCount() > before;
        });
    }

    /** The hot page (type 1) and the topic page (type 2) each list their own topics, and a new one when pulled. */
    @Test
    public void topicPagesListTheirTopicsAndRefreshWhenPulled() throws Exception {
        FansPieHomeActivity home = openHome();
        ViewGroup titles = home.findViewById(R.id.home_title_layout);
        ListView hot = feed(home, HomeHotFragment.class), top = feed(home, HomeTopTopicFragment.class);
        // At start the hot page lists topics 71 and 73, and the top-topic page 70 and 72.
        until(() -> topicIds(hot).equals(Arrays.asList(71, 73)) && topicIds(top).equals(Arrays.asList(70, 72)));
        for (ListView list : new ListView[] {hot, top}) {
            // type is 1 for the hot page and 2 for the top-topic page; it gives the new topic id
            // 91 or 92, its homeType, and title child 2 or 3 to click.
            int type = list == hot ? 1 : 2;
            TopicHandler.Topic t = new TopicHandler.Topic(90 + type, "新话题", "新话题：来画一张");
            t.tagName = "新鲜";
            t.homeType = type;
            TopicHandler.topics.add(t);
            titles.getChildAt(type + 1).performClick();
            pull((View) list.getParent(), 300);
            until(() -> topicIds(list).contains(90 + type));
            // Scrolling to the last row makes the last visible child that row, whose description
            // must hold the new topic's text.
            list.setSelection(list.getAdapter().getCount() - 1);
            until(() -> ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.home_topic_description))
                    .getText().toString().contains("新话题：来画一张"));
        }
    }

    /** A like given on the hot page's interesting posts counts on the post, as the feed then shows. */
    @Test
    public void interestingPostLiked() throws Exception {
        signInAs("13800000002");
        FansPieHomeActivity home = openHome();
        ((ViewGroup) home.findViewById(R.id.home_title_layout)).getChildAt(2).performClick();
        ListView hot = feed(home, HomeHotFragment.class);
        // Waits until the hot list's first row has a like button.
        until(() -> hot.getChildAt(0).findViewById(R.id.like_this_btn) != null);
        View row = hot.getChildAt(0);
        // the second of others' most liked posts: the newest post, which no one has liked yet
        ((ViewPager) row.findViewById(R.id.home_topic_banner_view_pager)).setCurrentItem(1);
        row.findViewById(R.id.like_this_btn).performClick();
        // Waits until the like button is enabled again after the click.
        until(() -> row.findViewById(R.id.like_this_btn).isEnabled());
        ((ViewGroup) home.findViewById(R.id.home_title_layout)).getChildAt(0).performClick();
        ListView list = feed(home);
        until(() -> {
            pull((View) list.getParent(), 300);
            // Back on 精选, pulls until the first row after the headers, the newest post, shows a
            // like count of 1.
            return "1".contentEquals(((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.home_diy_like_count)).getText());
        });
    }

    @Test
    public void bannerOpensItsTarget() throws Exception {
        FansPieHomeActivity home = openHome();
        BannerViewPager banner = home.getAmazingFragment().getView().findViewById(R.id.banner_viewpager);
        // The pager gets its adapter once banner data has loaded; only then does a click open the
        // current banner's target.
        until(() -> banner.getAdapter() != null);
        banner.performClick();
        Intent next = started(home);
        assertEquals(FansPieTTDetailActivity.class.getName(), next.getComponent().getClassName());
        // The banner shown first opens FansPieTTDetailActivity for article 512.
        assertEquals(512, next.getIntExtra("article_id", 0));
    }

    /** A banner the server adds later comes with the next pull, and swiping to it opens its target. */
    @Test
    public void bannerAddedLaterOpensAfterPull() throws Exception {
        FansPieHomeActivity home = openHome();
        BannerViewPager banner = home.getAmazingFragment().getView().findViewById(R.id.banner_viewpager);
        until(() -> banner.getAdapter() != null);
        // The added banner, id 4 pointing at article 505, is appended as the fourth.
        HomeHandler.banners.put(new JSONObject().put("id", 4).put("type", 4).put("article_id", 505)
                .put("path", Store.picture("banner4")).put("share_title", "新贴贴"));
        try {
            PullToRefreshListView ptr = home.getAmazingFragment().getView().findViewById(R.id.pull_to_refresh_list);
            pull((View) ptr.getRefreshableView().getParent(), 300);
            // The pull must start a refresh at once; once refreshing stops, the new banner list is
            // in.
            assertTrue(ptr.isRefreshing());
            until(() -> !ptr.isRefreshing());
            // Pager indexes repeat every 4 banners: from current 5, item goes 6 then 7, and 7 % 4
            // == 3 is the fourth banner.
            int item = banner.getCurrentItem() + 1;
            while (item % 4 != 3) item++; // swipe on to the fourth banner
            banner.setCurrentItem(item);
            banner.performClick();
            Intent next = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(FansPieTTDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(505, next.getIntExtra("article_id", 0));
        } finally {
            // Removes the banner added above, the last entry, so later tests see the original
            // list.
            HomeHandler.banners.remove(HomeHandler.banners.length() - 1);
            // the feed's banner thread stops when its page is destroyed
            home.getSupportFragmentManager().beginTransaction().remove(home.getAmazingFragment()).commitNow();
        }
    }

    /** A topic the server puts on top later shows in the topic page's header after a pull. */
    @Test
    public void topicHeaderShowsNewTopTopicAfterPull() throws Exception {
        FansPieHomeActivity home = openHome();
        ((ViewGroup) home.findViewById(R.id.home_navigator_layout)).getChildAt(1).performClick();
        until(() -> texts(home).contains("每日打卡"));
        TopicHandler.Topic t = new TopicHandler.Topic(95, "置顶新话题", "");
        // top marks the topic for the page's header rather than its list.
        t.top = true;
        TopicHandler.topics.add(t);
        try {
            ListView list = feed(home, HomeTopicFragment.class);
            pull((View) list.getParent(), 300);
            until(() -> texts(home).contains("置顶新话题"));
        } finally {
            // Takes the topic out again so later tests see the original topics.
            TopicHandler.topics.remove(t);
        }
    }

    @Test
    public void itemOpensItsDetail() throws Exception {
        FansPieHomeActivity home = openHome();
        ListView list = feed(home);
        // The child at the header count is the first real row, the newest post.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Activity detail = follow(home);
        assertEquals(FansPieTTDetailActivity.class, detail.getClass());
        String text = newest().description;
        // The detail screen must load the same post's description.
        until(() -> texts(detail).contains(text));
    }
}
