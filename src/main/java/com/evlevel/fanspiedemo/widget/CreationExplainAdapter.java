package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 新建说明的图片页，一张图一页
 */
public class CreationExplainAdapter extends PagerAdapter {

    private Context mContext;
    private int[] images = new int[0];

    public CreationExplainAdapter(Context context) {
        mContext = context;
    }

    public void setData(int[] images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    public int getRealSize() {
        return images.length;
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
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(images[position]);
        container.addView(imageView);
        return imageView;
    }
}
