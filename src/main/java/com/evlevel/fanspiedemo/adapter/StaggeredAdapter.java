/*
 * Feeds a staggered waterfall list of articles from one LinkedList of ArticleListInfo that callers
 * replace or extend. getView reuses row views through a ViewHolder kept as the view's tag, clears
 * the icon containers it refills, binds text, icons, the featured image and the author portrait,
 * and installs a click listener for the row. A click checks the network, then either opens the
 * serial screen for one article or copies the whole current list into parallel id, type, title,
 * image-URL and excerpt lists for the tabbed show screen. Neither reloadItemTop nor addItemLast
 * notifies observers, so callers must call notifyDataSetChanged afterwards.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.dodowaterfall.widget.ScaleImageView;
import com.evlevel.fanspiedemo.app.FansPieSerialShowActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.SerialArticleList;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Row order here is the order shown and the order copied into the lists sent to the tabbed
	 * screen on a click.
	 */
	private LinkedList<ArticleListInfo> mInfos;

	/**
	 * Placeholder shown while a picture loads and also passed as the error image.
	 */
	private Drawable mDefaultDrawable;

	public StaggeredAdapter(Context context) {
		mContext = context;
		mInfos = new LinkedList<ArticleListInfo>();
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
	}

	/**
	 * The row is bound from the article at this position, and both it and the position are
	 * captured by the click listener set below.
	 */
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final ArticleListInfo articleListInfo = mInfos.get(position);

		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated only when there is no view to reuse; each child view is looked
			// up once and cached in the holder.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.waterfall_column_item, null);

			holder = new ViewHolder();
			holder.imageView = (ScaleImageView) convertView
					.findViewById(R.id.waterfall_item_pic);
			holder.title = (TextView) convertView
					.findViewById(R.id.waterfall_item_title);
			holder.hot_topic_linear = (LinearLayout) convertView
					.findViewById(R.id.waterfall_item_hot_topic);
			holder.author_ico_linear = (LinearLayout) convertView
					.findViewById(R.id.waterfall_item_author_ico_linear);
			holder.author = (TextView) convertView
					.findViewById(R.id.waterfall_item_author);
			holder.date = (TextView) convertView
					.findViewById(R.id.waterfall_item_date);
			holder.portrait = (ImageView) convertView
					.findViewById(R.id.waterfall_item_portrait);
			holder.author_rank_linear = (LinearLayout) convertView
					.findViewById(R.id.waterfall_item_author_rank_linear);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.waterfall_item_linear);
			holder.read_count = (TextView) convertView
					.findViewById(R.id.waterfall_item_read_count);
			holder.column_update_flag = (ImageView) convertView
					.findViewById(R.id.column_update_flag);
			holder.waterfall_item_image_frame = (FrameLayout) convertView
					.findViewById(R.id.waterfall_item_image_frame);

			convertView.setTag(holder);

		} else {
			// A reused view still carries the previous article's content, so every field below is
			// set again on each call.
			holder = (ViewHolder) convertView.getTag();
		}

		// The featured image's stored width and height go to the ScaleImageView before any picture
		// is loaded.
		holder.imageView.setImageWidth(articleListInfo
				.getFeatured_image_w_info().getWidth());
		holder.imageView.setImageHeight(articleListInfo
				.getFeatured_image_w_info().getHeight());

		// Icons are added anew on each bind, so the containers are emptied first; without this a
		// reused row would pile up icons from earlier articles.
		holder.hot_topic_linear.removeAllViews();
		holder.author_ico_linear.removeAllViews();
		holder.author_rank_linear.removeAllViews();

		holder.title.setText(articleListInfo.getTitle());
		holder.date.setText(Helper.handleDateTime(articleListInfo
				.getDatetime()));
		holder.author.setText(articleListInfo.getAuthor());
		// The figure shown comes from Helper.getReadCount applied to the post time and the stored
		// read_count, not from read_count alone.
		holder.read_count.setText(String.valueOf(Helper.getReadCount(null,
				articleListInfo.getDatetime(),
				articleListInfo.getRead_count())));

		// Type 0 and all other types share most of the binding. Only the other types show the
		// column update flag and route type 3 to the serial screen.
		if (articleListInfo.getType() == 0) {
			// Rows of type 0 never show the column update flag.
			holder.column_update_flag.setVisibility(View.INVISIBLE);
			ImageView ico = new ImageView(mContext);
			ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ico.setAdjustViewBounds(true);

			// All three branches set the same name colour, and only the icon differs: gender 1
			// gets the male icon, 2 the female icon, and any other value the unknown icon.
			if (articleListInfo.getAuthor_gender() == 1) {
				holder.author.setTextColor(mContext.getResources().getColor(
						R.color.gender_unkown_name_color));
				ico.setImageResource(R.drawable.gender_male_ico);
				holder.author_ico_linear.addView(ico);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				holder.author.setTextColor(mContext.getResources().getColor(
						R.color.gender_unkown_name_color));
				ico.setImageResource(R.drawable.gender_female_ico);
				holder.author_ico_linear.addView(ico);
			} else {
				holder.author.setTextColor(mContext.getResources().getColor(
						R.color.gender_unkown_name_color));
				ico.setImageResource(R.drawable.gender_unknow_ico);
				holder.author_ico_linear.addView(ico);
			}

			if (articleListInfo.isHot_topic()) {
				ImageView topic_ico = new ImageView(mContext);
				topic_ico.setImageResource(R.drawable.hot_topic_small);
				topic_ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				topic_ico.setAdjustViewBounds(true);
				holder.hot_topic_linear.addView(topic_ico);
			}

			// Each rank check returns an int, and a non-zero result adds that rank's icon followed
			// by an empty 2-pixel-wide TextView that spaces it from the next one.
			AuthorRankInfo authorRank = new AuthorRankInfo();
			if (authorRank.hasRankWriter(articleListInfo.getAuthor_rank()) != 0) {
				ico = new ImageView(mContext);
				ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ico.setAdjustViewBounds(true);
				ico.setImageResource(R.drawable.rank_writer);
				holder.author_rank_linear.addView(ico);

				TextView dividerTextView = new TextView(mContext);
				dividerTextView.setWidth(2);
				holder.author_rank_linear.addView(dividerTextView);
			}
			if (authorRank.hasRankPainter(articleListInfo.getAuthor_rank()) != 0) {
				ico = new ImageView(mContext);
				ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ico.setAdjustViewBounds(true);
				ico.setImageResource(R.drawable.rank_painter);
				holder.author_rank_linear.addView(ico);

				TextView dividerTextView = new TextView(mContext);
				dividerTextView.setWidth(2);
				holder.author_rank_linear.addView(dividerTextView);
			}

			// An empty featured-image URL hides both the image and its frame, so the row has no
			// picture area at all.
			if (articleListInfo.getFeatured_image_w_info().getUrl().length() == 0) {
				holder.imageView.setVisibility(View.GONE);
				holder.waterfall_item_image_frame.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.waterfall_item_image_frame.setVisibility(View.VISIBLE);
				// The view's tag is set to the same URL that is handed to the image listener.
				holder.imageView
						.setTag(articleListInfo.getFeatured_image_w_info()
								.getUrl());
				ImageCacheManager.loadImage(
						articleListInfo.getFeatured_image_w_info().getUrl(),
						ImageCacheManager.getImageListener(holder.imageView,
								mDefaultDrawable, mDefaultDrawable,
								articleListInfo.getFeatured_image_w_info()
										.getUrl()));
			}

			if (!articleListInfo.getAuthor_avatar().startsWith("http://")) {

				// The bundled avatar is decoded at a third of the screen width; a 1080-pixel-wide
				// screen gives w = 360, so the bitmap is sampled for a 360 by 360 size.
				int w = Math.round(Base.getScreenWidthPx(mContext) / 3f);
				ImageResizer mImageResizer = new ImageResizer(mContext, w);
				holder.portrait.setTag(articleListInfo.getAuthor_avatar());
				// The placeholder is set first, so an avatar string that matches no index keeps
				// it.
				holder.portrait.setImageDrawable(mDefaultDrawable);
				for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
					if (articleListInfo.getAuthor_avatar().equals(
							String.valueOf(i))) {
						holder.portrait.setImageBitmap(mImageResizer
								.decodeSampledBitmapFromResource(
										mContext.getResources(),
										AvatarInfo.avatar_list[i], w, w));
						break;
					}
				}

			} else {
				// An http avatar is fetched through ImageCacheManager, with the placeholder used
				// while loading and on error.
				holder.portrait.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(
						articleListInfo.getAuthor_avatar(), ImageCacheManager
								.getImageListener(holder.portrait,
										mDefaultDrawable, mDefaultDrawable,
										articleListInfo.getAuthor_avatar()));
			}

			// A new listener is set on every bind, so a reused row never keeps the previous
			// article's click target.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Without a connection the click only shows a short noNetwork toast and no
					// screen opens.
					if (Helper.checkConnection(mContext)) {

						Bundle bundle = new Bundle();
						bundle.putInt("article_id", articleListInfo.getId());
						bundle.putInt("position", position);

						ArrayList<Integer> idList = new ArrayList<Integer>();
						ArrayList<Integer> typeList = new ArrayList<Integer>();
						ArrayList<String> imgUrlList = new ArrayList<String>();
						ArrayList<String> shareContentList = new ArrayList<String>();
						ArrayList<String> titleList = new ArrayList<String>();

						String img_url = "";
						String share_content = "";

						// The lists are built from all rows at the moment of the click, so index i
						// in each list refers to the same article and "position" selects the
						// clicked one among them.
						for (int i = 0; i < mInfos.size(); i++) {
							idList.add(mInfos.get(i).getId());
							typeList.add(mInfos.get(i).getType());
							titleList.add(mInfos.get(i).getTitle());

							img_url = mInfos.get(i).getFeatured_image();
							imgUrlList.add(img_url);
							share_content = mInfos.get(i).getExcerpt();
							shareContentList.add(share_content);
						}
						bundle.putIntegerArrayList("id_list", idList);
						bundle.putIntegerArrayList("type_list", typeList);

						bundle.putStringArrayList("title_list", titleList);

						bundle.putStringArrayList("share_image_urls",
								imgUrlList);
						bundle.putStringArrayList("share_contents",
								shareContentList);

						// The tabbed screen receives these keys; any change to a key name or list
						// order here has to match what that activity reads.
						Intent intent = new Intent(mContext,
								FansPieTabbedShowActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);

					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.noNetwork),
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		} else {
			// The branch for every type other than 0 repeats the gender, rank, avatar and image
			// binding above and adds the update flag and type-3 routing.
			ImageView ico = new ImageView(mContext);
			ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ico.setAdjustViewBounds(true);

			if (articleListInfo.getAuthor_gender() == 1) {
				holder.author.setTextColor(mContext.getResources().getColor(
						R.color.gender_unkown_name_color));
				ico.setImageResource(R.drawable.gender_male_ico);
				holder.author_ico_linear.addView(ico);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				holder.author.setTextColor(mContext.getResources().getColor(
						R.color.gender_unkown_name_color));
				ico.setImageResource(R.drawable.gender_female_ico);
				holder.author_ico_linear.addView(ico);
			} else {
				holder.author.setTextColor(mContext.getResources().getColor(
						R.color.gender_unkown_name_color));
				ico.setImageResource(R.drawable.gender_unknow_ico);
				holder.author_ico_linear.addView(ico);
			}

			if (articleListInfo.isHot_topic()) {
				ImageView topic_ico = new ImageView(mContext);
				topic_ico.setImageResource(R.drawable.hot_topic_small);
				topic_ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				topic_ico.setAdjustViewBounds(true);
				holder.hot_topic_linear.addView(topic_ico);
			}

			AuthorRankInfo authorRank = new AuthorRankInfo();
			if (authorRank.hasRankWriter(articleListInfo.getAuthor_rank()) != 0) {
				ico = new ImageView(mContext);
				ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ico.setAdjustViewBounds(true);
				ico.setImageResource(R.drawable.rank_writer);
				holder.author_rank_linear.addView(ico);

				TextView dividerTextView = new TextView(mContext);
				dividerTextView.setWidth(2);
				holder.author_rank_linear.addView(dividerTextView);
			}
			if (authorRank.hasRankPainter(articleListInfo.getAuthor_rank()) != 0) {
				ico = new ImageView(mContext);
				ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ico.setAdjustViewBounds(true);
				ico.setImageResource(R.drawable.rank_painter);
				holder.author_rank_linear.addView(ico);

				TextView dividerTextView = new TextView(mContext);
				dividerTextView.setWidth(2);
				holder.author_rank_linear.addView(dividerTextView);
			}

			if (!articleListInfo.getAuthor_avatar().startsWith("http://")) {
				ImageResizer mImageResizer;
				int w = Math.round(Base.getScreenWidthPx(mContext) / 3f);
				mImageResizer = new ImageResizer(mContext, w);
				holder.portrait.setTag(articleListInfo.getAuthor_avatar());
				holder.portrait.setImageDrawable(mDefaultDrawable);
				for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
					if (articleListInfo.getAuthor_avatar().equals(
							String.valueOf(i))) {
						holder.portrait.setImageBitmap(mImageResizer
								.decodeSampledBitmapFromResource(
										mContext.getResources(),
										AvatarInfo.avatar_list[i], w, w));
						break;
					}
				}

			} else {
				holder.portrait.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(
						articleListInfo.getAuthor_avatar(), ImageCacheManager
								.getImageListener(holder.portrait,
										mDefaultDrawable, mDefaultDrawable,
										articleListInfo.getAuthor_avatar()));
			}

			if (articleListInfo.getFeatured_image_w_info().getUrl().length() == 0) {
				holder.imageView.setVisibility(View.GONE);
				holder.waterfall_item_image_frame.setVisibility(View.GONE);

			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.waterfall_item_image_frame.setVisibility(View.VISIBLE);
				holder.imageView
						.setTag(articleListInfo.getFeatured_image_w_info()
								.getUrl());
				ImageCacheManager.loadImage(
						articleListInfo.getFeatured_image_w_info().getUrl(),
						ImageCacheManager.getImageListener(holder.imageView,
								mDefaultDrawable, mDefaultDrawable,
								articleListInfo.getFeatured_image_w_info()
										.getUrl()));

			}

			// The update flag appears only for articles in the CATEGORY_MY_FAV category whose
			// update info has a date that Helper.handleRecentlyDate accepts, and it stays hidden
			// for all others.
			if (articleListInfo.getCategory() == CategoryInfo.CATEGORY_MY_FAV) {
				SerialArticleList serialArticle = articleListInfo
						.getUpdate_info();
				if (Helper.handleRecentlyDate(serialArticle.getDate_time())) {
					holder.column_update_flag.setVisibility(View.VISIBLE);
				} else {
					holder.column_update_flag.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.column_update_flag.setVisibility(View.INVISIBLE);
			}

			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (Helper.checkConnection(mContext)) {

						// A type-3 article opens the serial screen with only its article_id,
						// without the list data the tabbed screen gets.
						if (articleListInfo.getType() == 3) {
							Bundle bundle = new Bundle();
							bundle.putInt("article_id", articleListInfo.getId());

							Intent intent = new Intent(mContext,
									FansPieSerialShowActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);

						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("article_id", articleListInfo.getId());
							bundle.putInt("position", position);

							ArrayList<Integer> idList = new ArrayList<Integer>();
							ArrayList<Integer> typeList = new ArrayList<Integer>();
							ArrayList<String> imgUrlList = new ArrayList<String>();
							ArrayList<String> shareContentList = new ArrayList<String>();
							ArrayList<String> titleList = new ArrayList<String>();
							String img_url = "";
							String share_content = "";

							for (int i = 0; i < mInfos.size(); i++) {
								idList.add(mInfos.get(i).getId());
								typeList.add(mInfos.get(i).getType());
								titleList.add(mInfos.get(i).getTitle());
								
								img_url = mInfos.get(i).getFeatured_image();
								imgUrlList.add(img_url);
								share_content = mInfos.get(i).getExcerpt();
								shareContentList.add(share_content);
							}
							bundle.putIntegerArrayList("id_list", idList);
							bundle.putIntegerArrayList("type_list", typeList);

							bundle.putStringArrayList("title_list", titleList);

							bundle.putStringArrayList("share_image_urls",
									imgUrlList);
							bundle.putStringArrayList("share_contents",
									shareContentList);

							Intent intent = new Intent(mContext,
									FansPieTabbedShowActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);

						}

					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.noNetwork),
								Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

		return convertView;
	}
	
	/**
	 * Replaces the whole list with data, keeping its order.
	 */
	public void reloadItemTop(List<ArticleListInfo> data) {
		mInfos.clear();
		mInfos.addAll(data);
	}

	public int getCount() {
		return mInfos.size();
	}

	public Object getItem(int position) {

		return mInfos.get(position);
	}

	/**
	 * Every row reports id 0, so the adapter offers no per-row ids.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Appends in the given order after the rows already held.
	 */
	public void addItemLast(List<ArticleListInfo> datas) {
		mInfos.addAll(datas);
	}

	/**
	 * Clears the list and then inserts each item at the front, which reverses it: [a, b, c] is
	 * stored as [c, b, a].
	 */
	@Deprecated
	public void addItemTop(List<ArticleListInfo> datas) {
		mInfos.clear();
		for (ArticleListInfo info : datas) {
			mInfos.addFirst(info);
		}
	}

	/**
	 * Per-row cache of child views, attached to the row view as its tag so findViewById runs only
	 * once for each inflated row.
	 */
	class ViewHolder {

		ScaleImageView imageView;

		TextView title;

		LinearLayout hot_topic_linear;

		LinearLayout item;

		TextView author;
		
		LinearLayout author_ico_linear;

		LinearLayout author_rank_linear;

		TextView date;

		ImageView portrait;

		TextView read_count;

		ImageView column_update_flag;

		FrameLayout waterfall_item_image_frame;
	}

}
