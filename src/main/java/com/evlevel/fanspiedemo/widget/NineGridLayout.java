package com.evlevel.fanspiedemo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.app.FansPieImagePagerActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.util.Helper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.List;

/**
 * 多图贴贴的九宫格：最多 9 张缩略图，每行 3 张（4 张时每行 2 张）。
 * 点一张图打开图片浏览页，浏览的是大图列表。
 */
public class NineGridLayout extends ViewGroup {
	private static final int MAX_COUNT = 9;
	private final int gap;
	private int columns = 3;
	private int count;

	public NineGridLayout(Context context) {
		this(context, null);
	}

	public NineGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = Helper.dip2px(context, 3);
	}

	public void setImagesData(List<TTImageInfo> thumbList, final List<TTImageInfo> imageList, final int shareCount) {
		count = Math.min(thumbList.size(), MAX_COUNT);
		columns = count == 4 ? 2 : 3;
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		for (int i = 0; i < count; i++) {
			SimpleDraweeView image;
			if (i < getChildCount()) {
				image = (SimpleDraweeView) getChildAt(i);
			} else {
				image = new SimpleDraweeView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView(image);
			}
			image.setImageURI(Uri.parse(thumbList.get(i).getUrl()));
			final int index = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), FansPieImagePagerActivity.class);
					intent.putExtra("image_urls", (Serializable) imageList);
					intent.putExtra("image_index", index);
					intent.putExtra("share_count", shareCount);
					getContext().startActivity(intent);
					if (getContext() instanceof Activity) {
						((Activity) getContext()).overridePendingTransition(R.anim.zoom_in_new, 0);
					}
				}
			});
		}
		requestLayout();
	}

	private int cellSize(int width) {
		return (width - gap * 2) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		int rows = (count + columns - 1) / columns;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % columns) * (cell + gap);
			int top = (i / columns) * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
