/*
 * Hosts a ViewPager that fills this FrameLayout and updates a row of indicator dots and a caption
 * view from the selected page. The caller first sets an UpdateBannerAdapter, then passes the
 * images, captions, dot container and caption view through setAdapterData. It finally calls
 * setViewPagerDefaultPosition to start near the middle of the adapter's large virtual count, so
 * swiping works in both directions. Virtual page positions are folded back to real image indices
 * by modulo.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class UpdateAppBannerView extends FrameLayout {

	private UpdateBannerAdapter mAdapter;
	private ViewPager mViewPager;
	private Context mContext;

	private int msg_flag = STOP_LOOP;
	private static final int STOP_LOOP = 0;
	private static final int START_LOOP = 1;
	private LinearLayout banner_point_group;
	private TextView contextView;
	private List<String> contexts;

	private Long scrollNextTime = 0l;

	public UpdateAppBannerView(Context context) {
		super(context);
		init(context);
	}

	public UpdateAppBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public UpdateAppBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mViewPager = new ViewPager(mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(params);
		addView(mViewPager);
	}

	public void setAdapter(UpdateBannerAdapter adapter) {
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
			// Takes the middle of the virtual range, rounded down to a multiple of the real size,
			// so that the first page shown is image 0. With 10000 pages and 3 images: 5000 - 5000
			// % 3 = 4998, and 4998 % 3 = 0. At least one image is required, since the real size is
			// the divisor.
			int initPosition = mAdapter.getCount() / 2 - (mAdapter.getCount() / 2) % mAdapter.getRealSize();
			mViewPager.setCurrentItem(initPosition);
			scrollNextTime = System.currentTimeMillis();
		}
	}

	public void setAdapterData(List<String> images, List<String> contexts,
			LinearLayout point_ll, TextView contextView) {
		// setAdapter must have been called first, because mAdapter is used here without a null
		// check.
		mAdapter.setData(images);
		
		initPointGroup(images);
		
		// These fields are read only inside the page listener, which fires after this method
		// returns, so assigning them after the listener is installed is enough.
		this.banner_point_group = point_ll;
		this.contexts = contexts;
		this.contextView = contextView;
	}
	
	private void initPointGroup(final List<String> listBannerInfo){

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Maps a virtual position to an image index; for example, position 4999 with 3
				// images selects dot and caption 1.
				int index = position % listBannerInfo.size();
				
				// Every dot is disabled first and then only the current one is enabled, so the
				// enabled state marks the selected page.
				setAllPointUnselected();
				banner_point_group.getChildAt(index).setEnabled(true);
				// There may be fewer captions than images; pages without a caption show empty
				// text.
				if(contexts.size() > index){
					contextView.setText(contexts.get(index));
				}else{
					contextView.setText("");
				}
				

			}
		});

	}
	
	public void setViewPagerItem(int pos){
		mViewPager.setCurrentItem(pos);
	}
	
	private void setAllPointUnselected(){
		for (int i = 0; i < banner_point_group.getChildCount(); i++) {
			banner_point_group.getChildAt(i).setEnabled(false);
		}
	}
	
	public void stopBannerLoop(){
		msg_flag = STOP_LOOP;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
}
