/*
 * Shows network images in their views in an order chosen by the caller, with at most maxShownCount
 * loads in flight at once. addItemToLoad appends items and starts a loader thread, which asks the
 * GetNextShownIndexImplementation for the next index, records it in shownFlagList and recordList
 * and posts LOAD_IMAGE. The handler then shows the progress bar and starts the load;
 * ENABLE_NEXT_IMAGE_SHOWN marks the position done and drops it from recordList, freeing a slot.
 * The thread stops when stopAllThreads is called or when the first count positions set by setCount
 * are all done.
 */
package com.zalratec.load;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.util.Base;
import com.gif.show.imageviewex.ImageViewNext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 此工具类实现的功能为按照顺序显示网络图片
 *
 */
public class PicShownInSeqUtil {
    private static final int LOAD_IMAGE = -2;
    private static final int ENABLE_NEXT_IMAGE_SHOWN = -1;
    /**
     * 顺序显示时允许连续显示的最大数量
     */
    private final int maxShownCount = 2;
    private GetNextShownIndexImplementation mGetNextShownIndexImplementation;
    private Context mContext;
    private PicShownInSeqUtil instance;
    private ArrayList<String> imageUrlArrayList;
    private ArrayList<View> viewArrayList;
    private ArrayList<ProgressBar> progressBarList;
    /**
     * One entry per added item, set true when the loader thread picks that index; its size bounds
     * the indexes the thread accepts.
     */
    private ArrayList<Boolean> shownFlagList;
    /**
     * Position to true once ENABLE_NEXT_IMAGE_SHOWN arrives for it; unfinished positions have no
     * entry.
     */
    private HashMap<Integer, Boolean> doneFlagMap;
    /**
     * Positions whose loads are in flight; its size caps concurrent loads at maxShownCount. The
     * loader thread adds and the handler removes, both under this util's lock.
     */
    private ArrayList<Integer> recordList;
    private int currImageShownIndex;
    private Drawable mDefaultDrawable;
    /**
     * Handler() binds to the Looper of the constructing thread, so the util must be built on a
     * thread with a Looper, such as the main thread; all view work below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLE_NEXT_IMAGE_SHOWN: {
                    int position = msg.arg1;
                    hideProgressBar(position);
                    synchronized (PicShownInSeqUtil.this) {
                        doneFlagMap.put(position, true);
                        // remove(Integer) removes by value; remove(int) would treat position as an
                        // index.
                        recordList.remove(new Integer(position));
                    }
                    break;
                }
                case LOAD_IMAGE: {
                    int position = msg.arg1;
                    showProgressBar(position);
                    loadImage(position);
                    break;
                }
            }
            // count starts at -1, so the stop check runs only after setCount. With count 3,
            // positions 0, 1 and 2 must all be done; with count 0 the first message stops the
            // loader.
            if (count >= 0) {
                if (isAllCompleted()) {
                    isStop = true;
                }
            }
        }
    };
    private Thread loadImageThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (isStop) {
                    return;
                }
                synchronized (PicShownInSeqUtil.this) {
                // Each pass starts at most one load, and only while fewer than maxShownCount are
                // pending; the loop does not wait between passes.
                if (recordList.size() < maxShownCount) {
                    if (mGetNextShownIndexImplementation != null) {
                        currImageShownIndex = mGetNextShownIndexImplementation.action(instance);
                        if (currImageShownIndex >= 0 && currImageShownIndex < shownFlagList.size()) {
                            shownFlagList.set(currImageShownIndex, true);
                            recordList.add(currImageShownIndex);
                            Message message = new Message();
                            message.what = LOAD_IMAGE;
                            message.arg1 = currImageShownIndex;
                            handler.sendMessage(message);
                        }
                    }
                }
                }
            }
        }
    });
    private volatile boolean isStop = false;
    private int count = -1;

    public PicShownInSeqUtil(Context context) {
        mContext = context;
        instance = this;
        imageUrlArrayList = new ArrayList<>();
        viewArrayList = new ArrayList<>();
        progressBarList = new ArrayList<>();
        shownFlagList = new ArrayList<>();
        doneFlagMap = new HashMap<>();
        recordList = new ArrayList<>();
        mDefaultDrawable = Base.getDefaultImageDrawable(context);

    }

    /**
     * 设置设置需要加载的图片数量
     *
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }

    private boolean isAllCompleted() {
        for (int i = 0; i < count; i++) {
            if (!isLoadComplete(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置用于获取下一张待显示图片下标的实现，加载线程会反复调用其action方法
     *
     * @param mGetNextShownIndexImplementation 返回下一张待显示图片的下标
     */
    public void setmGetNextShownIndexImplementation(GetNextShownIndexImplementation mGetNextShownIndexImplementation) {
        this.mGetNextShownIndexImplementation = mGetNextShownIndexImplementation;
    }

    /**
     * Appends at the next position, keeping the four lists index-aligned under the lock the loader
     * thread also holds. The progress bar stays hidden until its load starts; the first call
     * starts the loader thread.
     */
    public void addItemToLoad(ProgressBar progressBar, String url, View viewToShowPic) {
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        synchronized (this) {
            shownFlagList.add(false);
            progressBarList.add(progressBar);
            imageUrlArrayList.add(url);
            viewArrayList.add(viewToShowPic);
        }
        if (!loadImageThread.isAlive()) {
            loadImageThread.start();
        }
    }

    /**
     * @param position 下标
     * @return 某一张图片现在是否加载完毕，true代表加载完毕，否则没有加载完毕
     */
    public boolean isLoadComplete(int position) {
        if (doneFlagMap == null) {
            return false;
        }
        Object flag = doneFlagMap.get(position);
        if (flag == null) {
            return false;
        }
        return (boolean) flag;
    }

    /**
     * Only the loader thread stops; loads already started still post to the handler.
     */
    public void stopAllThreads() {
        isStop = true;
    }

    private void showProgressBar(final int position) {
        final ProgressBar progressBar = progressBarList.get(position);
        progressBar.setAlpha(0f);
        progressBar.setVisibility(View.VISIBLE);
        // setListener(null) clears the listener hideProgressBar may have left on this view's
        // animator, which would otherwise hide the bar again when the fade-in ends.
        progressBar.animate().alpha(1f).setDuration(500).setListener(null);
    }

    private void hideProgressBar(int position) {
        final ProgressBar progressBar = progressBarList.get(position);

        progressBar
                .animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void loadImage(final int position) {
        View viewToShowPic = viewArrayList.get(position);
        String image_url = imageUrlArrayList.get(position);
        // ImageViewNext reports completion through its listener. onLoadError sends the same
        // message, so a failed position also frees its slot in recordList.
        if (viewToShowPic instanceof ImageViewNext) {

            ImageViewNext viewToShowImage = (ImageViewNext) viewToShowPic;
            viewToShowImage.setImageLoadCallbacks(new ImageViewNext.ImageLoadCompletionListener() {
                @Override
                public void onLoadStarted(ImageViewNext view, ImageViewNext.CacheLevel level) {

                }

                @Override
                public void onLoadCompleted(ImageViewNext view, ImageViewNext.CacheLevel level) {
                    Message message = new Message();
                    message.what = ENABLE_NEXT_IMAGE_SHOWN;
                    message.arg1 = position;
                    handler.sendMessage(message);

                }

                @Override
                public void onLoadError(ImageViewNext view, ImageViewNext.CacheLevel level) {
                    Message message = new Message();
                    message.what = ENABLE_NEXT_IMAGE_SHOWN;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });
            viewToShowImage.setUrl(image_url);
        } else if (viewToShowPic instanceof ImageView) {
            // The tag is set to the URL and the default drawable fills both drawable arguments;
            // ImageCacheManager's listener receives handler and position. Any other view type
            // starts no load and sends no message, so its position stays in recordList.
            ImageView viewToShowImage = (ImageView) viewToShowPic;
            viewToShowImage.setTag(image_url);
            ImageCacheManager.loadImage(image_url, ImageCacheManager.getImageListener(viewToShowImage, mDefaultDrawable, mDefaultDrawable, image_url, handler, position));
        }

    }

    public ArrayList<Boolean> getShownFlagList() {
        return shownFlagList;
    }

    public ArrayList<Integer> getRecordList() {
        return recordList;
    }

    /**
     * Called on the loader thread under this util's lock whenever a slot is free; an index outside
     * shownFlagList is ignored, so -1 means nothing to load now. getShownFlagList and
     * getRecordList return the live lists it can consult.
     */
    public interface GetNextShownIndexImplementation {
        int action(PicShownInSeqUtil instance);
    }
}
