/*
 * Supplies image pages for the update banner from a list of URLs. It reports a fixed, large page
 * count so the pager can be swiped far in either direction, and it wraps each position to an image
 * by modulo. Each page is a round image view loaded through ImageCacheManager, and the view itself
 * serves as the page key.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bitmapfun.util.newUtil.ImageCacheManager;

import java.util.List;

public class UpdateBannerAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> images = null;

	// 设置图片的默认背景图
	private Drawable mDefaultDrawable;

	public UpdateBannerAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		// This virtual count is fixed and independent of the data; setViewPagerDefaultPosition
		// starts the pager in its middle.
		return 10000;
	}
	
	public int getRealSize(){
		// Gives the actual image count and requires setData to have been called first, since
		// images starts as null.
		return images.size();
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
		// Unset or empty data produces no page.
		if (images == null || images.size() == 0) {

			return null;
		}
		// Maps the virtual position to an image; for example, 4998 with 3 images gives image 0.
		position = position % images.size();
		RoundImageView roundImageView = null;
		roundImageView = new RoundImageView(mContext);
		roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The view is tagged with the same URL that is passed to the image listener.
		roundImageView.setTag(images.get(position));
		ImageCacheManager.loadImage(images.get(position),
				ImageCacheManager.getImageListener(roundImageView,
						mDefaultDrawable, mDefaultDrawable, images.get(position)));

		((ViewPager) container).addView(roundImageView);
		return roundImageView;
	}
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes notifyDataSetChanged discard and recreate every page, so
		// new data is shown at once.
		return POSITION_NONE;
	}

}
