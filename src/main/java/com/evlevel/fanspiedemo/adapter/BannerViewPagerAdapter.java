/*
 * Feeds a ViewPager of banner images that can be swiped almost endlessly: getCount reports a fixed
 * 10000 pages, and each page position maps onto the banner list by modulo. instantiateItem builds
 * one ImageView per page, loads its banner image and wires a tap to open either the interaction
 * comic screen or the collection screen. deleteItem and getArticleId use the same modulo mapping.
 * getItemPosition makes the pager rebuild its pages whenever the data changes.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CollectionBannerInfo;
import com.evlevel.fanspiedemo.task.CountInteractComicTask;
import com.evlevel.fanspiedemo.util.Base;

import java.util.ArrayList;

public class BannerViewPagerAdapter extends PagerAdapter {

    private ArrayList<CollectionBannerInfo> listInfo;
    private Context mContext;
    private Drawable mDefaultDrawable;

    public BannerViewPagerAdapter(Context mContext) {
        this.mContext = mContext;
        listInfo = new ArrayList<>();
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the pager.
     */
    public void setData(ArrayList<CollectionBannerInfo> listInfo) {
        this.listInfo.clear();
        for (CollectionBannerInfo info : listInfo) {
            this.listInfo.add(info);
        }
    }

    @Override
    public int getCount() {
        // Fixed page count, independent of the data; getRealSize gives the actual number of
        // banners.
        return 10000;
    }

    public int getRealSize() {
        return listInfo.size();
    }

    public void deleteItem(int instantiatePosition) {
        if (listInfo.size() != 0) {
            // Maps a pager position to a banner index: with 3 banners, position 4 removes banner
            // 1. An empty list is left untouched.
            int posistion = instantiatePosition % listInfo.size();
            listInfo.remove(posistion);
        }
    }

    public int getArticleId(int instantiatePosition) {
        // With no banners this returns 0, which also avoids taking a modulo by zero.
        if (listInfo.size() == 0) {
            return 0;
        }

        int posistion = instantiatePosition % listInfo.size();
        return listInfo.get(posistion).getId();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own ImageView.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (listInfo.size() == 0) {
            // With no banners, no view is added and null becomes the page's key.
            return null;
        } else {
            int posistion = position % listInfo.size();
            CollectionBannerInfo info = listInfo.get(posistion);
            final CollectionBannerInfo artinfo = info;
            ImageView iv = new ImageView(mContext);
            String path = info.getBanner_image();
            iv.setTag(path);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(iv, mDefaultDrawable, mDefaultDrawable, path));
            ImageCacheManager.getImageListener(iv, mDefaultDrawable, mDefaultDrawable, path);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A comic banner records an interaction through CountInteractComicTask and
                    // then opens the comic by id; any other banner opens the collection with the
                    // same id.
                    if (artinfo.getIs_comic() == 1) {

                        CountInteractComicTask clickTask = new CountInteractComicTask(mContext, artinfo.getId(),1);
                        clickTask.clickTaskExecute();

                        Intent intent = new Intent(mContext, FansPieInteractionShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("comic_id", artinfo.getId());
                        bundle.putInt("category", CategoryInfo.CATEGORY_INTERACT_COMIC_ALL);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("data_from", 2);
                        bundle.putInt("collection_id", artinfo.getId());
                        Intent intent = new Intent(mContext, FansPieCollectionShowActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });

            ((ViewPager) container).addView(iv);
            return iv;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged destroys and re-creates all
        // pages, which picks up deletions and new data.
        return POSITION_NONE;
    }


}
