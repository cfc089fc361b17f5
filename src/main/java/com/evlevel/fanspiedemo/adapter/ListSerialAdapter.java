/*
 * Binds serialized-article entries to list rows for one of two list kinds, chosen once by the
 * category given to the constructor: the general serial listing or the user's own serials. getView
 * inflates that kind's row layout when no recycled view is passed, caches its child views in a
 * ViewHolder stored as the view's tag, then fills title, date, read count and cover and attaches a
 * click handler. All entries live in one list that addItemLast appends to and reloadItemTop or
 * addItemTop replace, and getCount and getItem read that same list. None of these methods notify
 * the list view, so callers must call notifyDataSetChanged after changing the data.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieSerialShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ListSerialAdapter extends BaseAdapter {
	/**
	 * Fixed at construction and checked in both the inflate step and the bind step, so one adapter
	 * instance never mixes the two row layouts.
	 */
	private int mCategory;
	private Context mContext;
	private ArrayList<ArticleListInfo> mInfos;

	public ListSerialAdapter(Context context, int category) {
		this.mContext = context;
		this.mCategory = category;
		this.mInfos = new ArrayList<ArticleListInfo>();
		this.mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before the view is prepared so the click listeners below can capture this entry as
		// a final variable.
		final ArticleListInfo articleListInfo = mInfos.get(position);
		if (convertView == null) {
			if (mCategory == CategoryInfo.CATEGORY_SERIAL) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_serial_item_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.list_serial_item_layout = (RelativeLayout) convertView
						.findViewById(R.id.list_serial_item_layout);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_serial_title);
				holder.author_gender_img = (ImageView) convertView
						.findViewById(R.id.list_serial_author_sex);
				holder.list_serial_author_label = (TextView) convertView
						.findViewById(R.id.list_serial_author_label);
				holder.author = (TextView) convertView
						.findViewById(R.id.list_serial_author);
				holder.date = (TextView) convertView
						.findViewById(R.id.list_serial_datetime);
				holder.list_serial_cover = (ImageView) convertView
						.findViewById(R.id.list_serial_cover_img);
				holder.list_serial_read_count_img = (ImageView) convertView
						.findViewById(R.id.list_serial_read_count_img);
				holder.read_count = (TextView) convertView
						.findViewById(R.id.list_serial_read_count);
				holder.list_serial_update_round = (TextView) convertView
						.findViewById(R.id.list_serial_update_round);

				// Storing the holder as the tag lets the bind step below recover the child views
				// the same way for fresh and recycled rows.
				convertView.setTag(holder);
			} else if (mCategory == CategoryInfo.CATEGORY_MINE_SERIAL) {
				// 我的连载
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.person_my_serial_item, null);
				// The my-serials layout has no author, gender or update-round views, so those
				// holder fields stay null and only the serial branch may use them.
				ViewHolder holder = new ViewHolder();
				holder.list_serial_item_layout = (RelativeLayout) convertView
						.findViewById(R.id.list_serial_item_layout);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_serial_title);
				holder.date = (TextView) convertView
						.findViewById(R.id.list_serial_datetime);
				holder.list_serial_cover = (ImageView) convertView
						.findViewById(R.id.list_serial_cover_img);
				holder.list_serial_read_count_img = (ImageView) convertView
						.findViewById(R.id.list_serial_read_count_img);
				holder.read_count = (TextView) convertView
						.findViewById(R.id.list_serial_read_count);

				convertView.setTag(holder);
			}

		} else {
			ViewHolder holder = new ViewHolder();
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding is kept apart from inflation so that a recycled row is refilled with the current
		// entry's data every time.
		if (mCategory == CategoryInfo.CATEGORY_SERIAL) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.title.setText(articleListInfo.getTitle());
			holder.date.setText(Helper.handleDateTime(articleListInfo
					.getDatetime()));
			holder.author.setText(articleListInfo.getAuthor());
			holder.read_count.setText(String.valueOf(articleListInfo
					.getRead_count()));
			// A round count of 0 clears the label rather than keeping text from a recycled row; a
			// count of 5 puts 5 between the fixed prefix and suffix.
			if (articleListInfo.getRound_count() == 0) {
				holder.list_serial_update_round.setText("");
			} else {
				holder.list_serial_update_round
						.setText("更新至第"
								+ String.valueOf(articleListInfo
										.getRound_count()) + "回");
			}
			if (articleListInfo.getAuthor_gender() == 1) {
				holder.author
						.setTextColor(mContext
								.getResources()
								.getColor(
										R.color.gender_unkown_name_color));
				holder.author_gender_img
						.setImageResource(R.drawable.gender_male_ico);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				holder.author
						.setTextColor(mContext
								.getResources()
								.getColor(
										R.color.gender_unkown_name_color));
				holder.author_gender_img
						.setImageResource(R.drawable.gender_female_ico);
			} else {
				holder.author
						.setTextColor(mContext
								.getResources()
								.getColor(
										R.color.gender_unkown_name_color));
				holder.author_gender_img
						.setImageResource(R.drawable.gender_unknow_ico);
			}

			final String url = articleListInfo.getThumb_path();
			// An empty or null thumbnail path hides the cover, and a non-empty one makes it
			// visible again, since a recycled row may have had it hidden.
			if (url == null || url.length() == 0) {
				holder.list_serial_cover.setVisibility(View.GONE);
			} else {
				holder.list_serial_cover.setVisibility(View.VISIBLE);

				// Tags the image view with the same URL that is passed to the listener, so the
				// view records which image it is currently meant to show.
				holder.list_serial_cover.setTag(url);
				ImageCacheManager.loadImage(url, ImageCacheManager
						.getImageListener(holder.list_serial_cover,
								mDefaultDrawable, mDefaultDrawable, url));
			}
			holder.list_serial_item_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Connectivity is checked at tap time, not at bind time; only entries
							// of type 3 open the reader, and any other type does nothing when
							// tapped.
							if (Helper.checkConnection(mContext)) {
								if (articleListInfo.getType() == 3) {
									Bundle bundle = new Bundle();
									// The reader screen receives the entry's id under the key
									// "article_id".
									bundle.putInt("article_id",
											articleListInfo.getId());
									Intent intent = new Intent(
											mContext,
											FansPieSerialShowActivity.class);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}

							} 
							else {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		} else if (mCategory == CategoryInfo.CATEGORY_MINE_SERIAL) {
			// 个人中心--我的连载
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.title.setText(articleListInfo.getTitle());
			holder.date.setText(Helper.handleDateTime(articleListInfo
					.getDatetime()));
			holder.read_count.setText(String.valueOf(articleListInfo
					.getRead_count()));

			final String url = articleListInfo.getThumb_path();
			if (url == null || url.length() == 0) {
				holder.list_serial_cover.setVisibility(View.GONE);
			} else {
				holder.list_serial_cover.setVisibility(View.VISIBLE);

				holder.list_serial_cover.setTag(url);
				ImageCacheManager.loadImage(url, ImageCacheManager
						.getImageListener(holder.list_serial_cover,
								mDefaultDrawable, mDefaultDrawable, url));
			}
			holder.list_serial_item_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Helper.checkConnection(mContext)) {
								if (articleListInfo.getType() == 3) {
									Bundle bundle = new Bundle();
									bundle.putInt("article_id",
											articleListInfo.getId());
									Intent intent = new Intent(
											mContext,
											FansPieSerialShowActivity.class);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							} 
							else {
								Toast.makeText(mContext,
										mContext.getString(R.string.noNetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		}

		return convertView;
	}

	/**
	 * Loaded once in the constructor and passed twice to each image listener, so every cover load
	 * uses this one drawable for both of those arguments.
	 */
	private Drawable mDefaultDrawable;

	/**
	 * Caches findViewById results for one row; fields a layout lacks remain null.
	 */
	private class ViewHolder {
		RelativeLayout list_serial_item_layout;
		TextView title;
		ImageView author_gender_img;
		TextView list_serial_author_label;
		TextView author;
		TextView date;
		ImageView list_serial_cover;
		ImageView list_serial_read_count_img;
		TextView read_count;
		TextView list_serial_update_round;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so ids cannot tell rows apart.
		return 0;
	}

	public void addItemLast(List<ArticleListInfo> datas) {
		// Keeps the existing entries and adds the new page after them; a null list throws
		// NullPointerException.
		mInfos.addAll(datas);
	}

	// 将最新的信息替换原先的信息。
	@Deprecated
	public void addItemTop(List<ArticleListInfo> datas) {
		mInfos.clear();
		for (ArticleListInfo articleinfos : datas) {
			mInfos.add(articleinfos);
		}
	}

	/**
	 * Clears first, so after the call the adapter holds exactly the given entries in their order;
	 * this behaves the same as addItemTop.
	 */
	public void reloadItemTop(List<ArticleListInfo> datas) {
		mInfos.clear();
		for (ArticleListInfo articleinfos : datas) {
			mInfos.add(articleinfos);
		}
	}

}
