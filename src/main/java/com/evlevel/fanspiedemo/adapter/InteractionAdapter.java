/*
 * Feeds a ViewPager of article featured images. Each ArticleListInfo gets its own ImageView when
 * the data arrives, stored in mImages at the same index as in mInfo. idList holds article ids used
 * to skip duplicates when appending. instantiateItem reduces the position modulo the article
 * count, so larger positions wrap around, then loads the image into that view and adds it. Because
 * getItemPosition always answers POSITION_NONE, notifyDataSetChanged makes the pager rebuild every
 * page.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.util.Base;

import java.util.ArrayList;

public class InteractionAdapter extends PagerAdapter {

    private Context mContext;
    private Drawable mDefaultDrawable;

    /**
     * Parallel to mInfo: the view at index i shows the image of article i.
     */
    private ArrayList<ImageView> mImages;
    private ArrayList<ArticleListInfo> mInfo;
    /**
     * Read only by addDataLast's duplicate check.
     */
    private ArrayList<Integer> idList;

    public InteractionAdapter(Context context) {
        mContext = context;
        mInfo = new ArrayList<ArticleListInfo>();
        mImages = new ArrayList<ImageView>();
        idList = new ArrayList<Integer>();
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
    }

    /**
     * Replaces all three lists; duplicates inside data itself are kept because this path does no
     * id check.
     */
    public void setData(ArrayList<ArticleListInfo> data) {
        mInfo.clear();
        mImages.clear();
        idList.clear();
        for (ArticleListInfo info : data) {
            mInfo.add(info);
            idList.add(info.getArticle_id());
            ImageView imageView = new ImageView(mContext);
            mImages.add(imageView);
        }
    }

    /**
     * Appends only unseen ids; for example, ids [3, 5] plus new [5, 7] give [3, 5, 7].
     */
    public void addDataLast(ArrayList<ArticleListInfo> data) {
        for (ArticleListInfo info : data) {
            if (!idList.contains(info.getArticle_id())) {
                mInfo.add(info);
                idList.add(info.getArticle_id());
                ImageView imageView = new ImageView(mContext);
                mImages.add(imageView);
            }
        }
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    public int getRealSize() {
        return mImages.size();
    }

    public ImageView getViewByPosition(int position) {
        return mImages.get(position);
    }

    /**
     * Wraps the pager index; with 4 items, index 6 removes item 2. The empty check avoids a modulo
     * by zero.
     */
    public void deleteItem(int currentItem) {
        if (mImages.size() == 0) {
            return;
        }

        int position = currentItem % mInfo.size();
        mInfo.remove(position);
        mImages.remove(position);
    }

    public ImageView getImageViewItem(int position) {
        return mImages.get(position);
    }

    public int getArticleId(int position) {
        // Returns 0 when empty; otherwise wraps like instantiateItem, so any pager index maps to
        // an article.
        return mInfo.size() == 0 ? 0 : mInfo.get(position % mInfo.size()).getArticle_id();
    }

    public int getLastItemID(){
        // The id of the first item in the list, or 0 when empty.
        return mInfo.size() == 0 ? 0 : mInfo.get(0).getArticle_id();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as stale, so each data change re-creates the pages.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Returns no page when there is nothing to show.
        if (mInfo.size() == 0) {
            return null;
        }

        // Wraps the pager position; with 3 articles, position 7 shows article 1.
        position = position % mInfo.size();
        final ImageView itemImage = mImages.get(position);
        String path = mInfo.get(position).getFeatured_image();
        // Tags the view with its image path, the same path given to the image listener.
        itemImage.setTag(path);
        itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(itemImage, mDefaultDrawable, mDefaultDrawable, path));
        ImageCacheManager.getImageListener(itemImage, mDefaultDrawable, mDefaultDrawable, path);
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ((ViewPager) container).addView(itemImage);

        // The ImageView itself is the page key that isViewFromObject and destroyItem work with.
        return itemImage;
    }

}
