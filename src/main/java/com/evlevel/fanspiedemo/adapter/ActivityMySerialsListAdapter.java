/*
 * An Android list adapter that lays out a user's serials three to a row. Each list entry is a
 * three-slot SerialDataInfo array, and getView fills a left, middle and right cell with a cover
 * image, a title and a pending label. Callers fill rows with addItemFirst, which replaces
 * everything, or addItemLast, which appends; neither calls notifyDataSetChanged, so the caller has
 * to. Cover sizes come from the screen width read once in the constructor. A left cell with a
 * create marker or empty cover opens the creation screen; other cells open the author screen with
 * the serial's title, cover, id and pending state.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieSerialCreationNewActivity;
import com.evlevel.fanspiedemo.app.FansPieSerialForAuthorActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.SerialDataFlag;
import com.evlevel.fanspiedemo.data.SerialDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ActivityMySerialsListAdapter extends BaseAdapter{
	/**
	 * Tag for a cell that shows a serial; the click listeners only compare cell tags against
	 * "create", so this tag or any other sends the click to the author screen.
	 */
	private static final String IMAGE_FLAG = "image";
	
	private Context mContext;
	/**
	 * Each element is one row whose indexes 0, 1 and 2 are the left, middle and right cells.
	 * getView reads all three indexes directly, so every array needs length 3 or more; index 0 is
	 * never null-checked, while null at 1 or 2 hides that cell.
	 */
	private ArrayList<SerialDataInfo[]> mData;
	/**
	 * Pixels, measured once here, so a later change in width is not reflected until a new adapter
	 * is built.
	 */
	private int screenWidth;

	/**
	 * Shown for placeholder middle and right cells, and passed to ImageCacheManager as both the
	 * loading and the error image.
	 */
	private Drawable mDefaultDrawable;
	/**
	 * Only read for its CREATE_NEW marker, which is compared against cover strings.
	 */
	private SerialDataFlag serialNewFlag;
	public ActivityMySerialsListAdapter(Context context){
		mContext = context;
		mData = new ArrayList<SerialDataInfo[]>();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		serialNewFlag = new SerialDataFlag();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Appends in order without clearing, so duplicates are kept.
	 */
	public void addItemLast(List<SerialDataInfo[]> data){
		for (SerialDataInfo[] serial : data) {
			mData.add(serial);
		}
	}
	
	/**
	 * Despite the name, this does not prepend: it clears the list and replaces it with data.
	 */
	public void addItemFirst(List<SerialDataInfo[]> data){
		mData.clear();
		mData.addAll(data);
	} 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured by the click listeners below, so each row's listeners act on the serials of
		// this position.
		final SerialDataInfo[] infos = mData.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_fans_pie_serial_creation_item, null);
			ViewHolder holder = new ViewHolder();
			
			holder.serial_creation_item_linear = (LinearLayout)convertView.findViewById(R.id.serial_creation_item_linear);
			holder.left_layout = (RelativeLayout)convertView.findViewById(R.id.left_layout);
			holder.middle_layout = (RelativeLayout)convertView.findViewById(R.id.middle_layout);
            holder.right_layout = (RelativeLayout)convertView.findViewById(R.id.right_layout);
            
            holder.left_cover = (ImageView)convertView.findViewById(R.id.left_cover);
            holder.middle_cover = (ImageView)convertView.findViewById(R.id.middle_cover);
            holder.right_cover = (ImageView)convertView.findViewById(R.id.right_cover);
            
            holder.left_title = (TextView)convertView.findViewById(R.id.left_title);
            holder.middle_title = (TextView)convertView.findViewById(R.id.middle_title);
            holder.right_title = (TextView)convertView.findViewById(R.id.right_title);
            
            holder.left_cover_label = (TextView)convertView.findViewById(R.id.left_cover_label);
            holder.middle_cover_label = (TextView)convertView.findViewById(R.id.middle_cover_label);
            holder.right_cover_label = (TextView)convertView.findViewById(R.id.right_cover_label);
            
            // The holder is stored as the tag so recycled views skip the findViewById lookups.
            convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		// Three covers share the width left after 40dp of margins (10dp before each cell plus 10dp
		// after the last). Example: with screenWidth 1080 and dip2px returning 120, the width is
		// (1080 - 120) / 3 = 320 px, and the next line gives a 3:4 height of round(320 * 4 / 3) =
		// 427 px.
		int coverWidth = Math.round(((float)(screenWidth - Helper.dip2px(mContext, 40f))) / 3 );
		int coverHeight = Math.round(coverWidth * 4f / 3);
		
		// Width 0 with weight 1 makes the three cells split the row equally; the height adds 30dp
		// for the title under the cover. Left and middle share this one params object.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Helper.dip2px(mContext, 30f) + coverHeight,1.0f);
		params.leftMargin = Helper.dip2px(mContext, 10f);
		params.topMargin = Helper.dip2px(mContext, 10f);
		holder.left_layout.setLayoutParams(params);
		holder.middle_layout.setLayoutParams(params);
		
		// The right cell gets an extra right margin, which completes the 40dp subtracted when the
		// cover width was computed.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, Helper.dip2px(mContext, 30f) + coverHeight,1.0f);
		params2.leftMargin = Helper.dip2px(mContext, 10f);
		params2.rightMargin = Helper.dip2px(mContext, 10f);
		params2.topMargin = Helper.dip2px(mContext, 10f);
		holder.right_layout.setLayoutParams(params2);
		
		// Each label is sized to overlay its cover exactly, serving as the pending badge and as
		// the selector background.
		FrameLayout.LayoutParams rParamsImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, coverHeight);
		holder.left_cover.setLayoutParams(rParamsImage);
		holder.middle_cover.setLayoutParams(rParamsImage);
		holder.right_cover.setLayoutParams(rParamsImage);
		holder.left_cover_label.setLayoutParams(rParamsImage);
		holder.middle_cover_label.setLayoutParams(rParamsImage);
		holder.right_cover_label.setLayoutParams(rParamsImage);
		
		// Only the left cell can become the create tile: a CREATE_NEW or empty cover gives it the
		// "create" tag, a centered icon and a hidden title.
		if (infos[0].getCover().equals(serialNewFlag.CREATE_NEW) || infos[0].getCover().equals("")) {
			holder.left_layout.setTag("create");
			holder.left_cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.left_cover.setImageResource(R.drawable.create_new);
			holder.left_cover.setBackgroundResource(R.color.white);
			holder.left_cover_label.setText("");
			holder.left_cover_label.setBackgroundResource(R.drawable.serial_create_item_selector);
			holder.left_title.setVisibility(View.GONE);
		} else {
			// The title is made visible again because a recycled row may have hidden it in the
			// create branch.
			holder.left_title.setVisibility(View.VISIBLE);
			holder.left_layout.setTag(IMAGE_FLAG);
			holder.left_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.left_cover.setTag(infos[0].getCover());
			ImageCacheManager.loadImage(infos[0].getCover(),
	                    ImageCacheManager.getImageListener(holder.left_cover,
	                            mDefaultDrawable, mDefaultDrawable, infos[0].getCover()));
			holder.left_title.setText(infos[0].getTitle());
			// pending == 1 shows the approval label
			if (infos[0].getPending() == 1) {
				holder.left_cover_label.setText(mContext.getString(R.string.str_pprove));
				holder.left_cover_label.setBackgroundResource(R.drawable.shape_create_new_press);
			} else {
				holder.left_cover_label.setText("");
				holder.left_cover_label.setBackgroundResource(R.drawable.serial_nor_item_selector);
			}
		}
		// A null slot uses INVISIBLE rather than GONE, so the cell keeps its space and the
		// remaining cells keep their one-third width.
		if (infos[1] != null) {
			holder.middle_layout.setVisibility(View.VISIBLE);
			holder.middle_title.setVisibility(View.VISIBLE);
			// Unlike the left cell, a middle cell with a CREATE_NEW or empty cover is tagged
			// IMAGE_FLAG and just shows the default drawable, so a click takes the author-screen
			// branch. Its scale type is not set here, so it keeps whatever the recycled view last
			// had.
			if (infos[1].getCover().equals(serialNewFlag.CREATE_NEW) || infos[1].getCover().equals("")) {
				holder.middle_layout.setTag(IMAGE_FLAG);
				holder.middle_cover.setTag(infos[1].getCover());
				holder.middle_cover.setImageDrawable(mDefaultDrawable);
				holder.middle_title.setText(infos[1].getTitle());
				holder.middle_cover_label.setText("");
				holder.middle_cover_label.setBackgroundResource(R.drawable.serial_nor_item_selector);
				
			} else {
				holder.middle_layout.setTag(IMAGE_FLAG);
				holder.middle_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.middle_cover.setTag(infos[1].getCover());
				ImageCacheManager.loadImage(infos[1].getCover(),
		                    ImageCacheManager.getImageListener(holder.middle_cover,
		                            mDefaultDrawable, mDefaultDrawable, infos[1].getCover()));
				holder.middle_title.setText(infos[1].getTitle());
				// pending == 1 shows the approval label
				if (infos[1].getPending() == 1) {
					holder.middle_cover_label.setText(mContext.getString(R.string.str_pprove));
					holder.middle_cover_label.setBackgroundResource(R.drawable.shape_create_new_press);
				} else {
					holder.middle_cover_label.setText("");
					holder.middle_cover_label.setBackgroundResource(R.drawable.serial_nor_item_selector);
				}
			}
		} else {
			// Only the layout is hidden; the title visibility is set back to VISIBLE in the
			// non-null branch above.
			holder.middle_layout.setVisibility(View.INVISIBLE);
		}
		if (infos[2] != null) {
			holder.right_layout.setVisibility(View.VISIBLE);
			holder.right_title.setVisibility(View.VISIBLE);
			// Same placeholder handling as the middle cell: IMAGE_FLAG tag, default drawable, no
			// create tile.
			if (infos[2].getCover().equals(serialNewFlag.CREATE_NEW) || infos[2].getCover().equals("")) {
				holder.right_layout.setTag(IMAGE_FLAG);
				holder.right_cover.setTag(infos[2].getCover());
				holder.right_cover.setImageDrawable(mDefaultDrawable);
				holder.right_title.setText(infos[2].getTitle());
				holder.right_cover_label.setText("");
				holder.right_cover_label.setBackgroundResource(R.drawable.serial_nor_item_selector);
				
			} else {
				holder.right_layout.setTag(IMAGE_FLAG);
				holder.right_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.right_cover.setTag(infos[2].getCover());
				ImageCacheManager.loadImage(infos[2].getCover(),
		                    ImageCacheManager.getImageListener(holder.right_cover,
		                            mDefaultDrawable, mDefaultDrawable, infos[2].getCover()));
				holder.right_title.setText(infos[2].getTitle());
				// pending == 1 shows the approval label
				if (infos[2].getPending() == 1) {
					holder.right_cover_label.setText(mContext.getString(R.string.str_pprove));
					holder.right_cover_label.setBackgroundResource(R.drawable.shape_create_new_press);
				} else {
					holder.right_cover_label.setText("");
					holder.right_cover_label.setBackgroundResource(R.drawable.serial_nor_item_selector);
				}
			}
		} else {
			// The right cell hides the same way as the middle, keeping its share of the row.
			holder.right_layout.setVisibility(View.INVISIBLE);
		}
		/**
		 * setOnClick 
		 */
		holder.serial_creation_item_linear.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// swallow clicks on the row itself
			}
		});
		// Listeners are set again on every getView call, so a recycled view opens the serial of
		// its current position rather than of the row it was first built for.
		holder.left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a cell tagged "create" opens the new serial screen
				if (String.valueOf(v.getTag()).equals("create")) {
					Intent intent = new Intent(mContext, FansPieSerialCreationNewActivity.class);
					mContext.startActivity(intent);
				} else {
					// Extras passed to the author screen: the serial id goes under the key
					// "article_id", next to the title, cover and pending state.
					Intent intent = new Intent(mContext, FansPieSerialForAuthorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", infos[0].getTitle());
					bundle.putString("cover", infos[0].getCover());
					bundle.putInt("article_id", infos[0].getSerial_id());
					bundle.putInt("pending", infos[0].getPending());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		// The middle cell's tag is only ever set to IMAGE_FLAG in this adapter, so its "create"
		// branch is reached only if another tag is put on the view.
		holder.middle_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a cell tagged "create" opens the new serial screen
				if (String.valueOf(v.getTag()).equals("create")) {
					Intent intent = new Intent(mContext, FansPieSerialCreationNewActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, FansPieSerialForAuthorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", infos[1].getTitle());
					bundle.putString("cover", infos[1].getCover());
					bundle.putInt("article_id", infos[1].getSerial_id());
					bundle.putInt("pending", infos[1].getPending());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		// Reads infos[2] when clicked; when that slot is null the cell is invisible.
		holder.right_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a cell tagged "create" opens the new serial screen
				if (String.valueOf(v.getTag()).equals("create")) {
					Intent intent = new Intent(mContext, FansPieSerialCreationNewActivity.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, FansPieSerialForAuthorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", infos[2].getTitle());
					bundle.putString("cover", infos[2].getCover());
					bundle.putInt("article_id", infos[2].getSerial_id());
					bundle.putInt("pending", infos[2].getPending());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views per inflated convertView: a root linear layout, then a layout, cover,
	 * title and label for each of the three cells.
	 */
	private class ViewHolder {
		RelativeLayout left_layout;
		RelativeLayout middle_layout;
		RelativeLayout right_layout;
		ImageView left_cover;
		ImageView middle_cover;
		ImageView right_cover;
		LinearLayout serial_creation_item_linear;
		TextView left_title;
		TextView middle_title;
		TextView right_title;
		TextView left_cover_label;
		TextView middle_cover_label;
		TextView right_cover_label;
	}
}
