/*
 * Backs a scrolling list of article rows and draws each row with one of three layouts, picked by
 * the article's type. Rows are kept in mInfo: addItemLast appends to it and addItemFirst replaces
 * it, and getView reads it by position. getView inflates a layout and caches its views in a holder
 * tag only when no recycled row is given. It then rebinds every text, badge and image from the
 * article on each call. Images come through ImageCacheManager or are decoded from the built-in
 * AvatarInfo.avatar_list. Tapping a row opens FansPieTabbedShowActivity with parallel lists that
 * describe every row. Type-1 rows also show a strip of liker avatars sized to the screen width,
 * and any random filler avatars are remembered per position in the avatars map.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class ListNcTalkAdapter extends BaseAdapter {

	/**
	 * View references for the home_column_item layout, looked up once at inflation and stored as
	 * the row's tag so that rebinding a recycled row needs no findViewById calls.
	 */
	private class ColumnHolder {
		LinearLayout home_column_list_linear;
		LinearLayout home_column_list_title;
		TextView home_column_list_excerpt;
		LinearLayout home_column_list_hot_topic;
		TextView home_column_list_title_content;
		ImageView home_column_list_feature;
		LinearLayout author_ico_linear;
		LinearLayout author_rank_linear;
		TextView home_column_list_author;
		TextView home_column_list_date;
		ImageView home_column_list_portrait;
		TextView home_column_list_comment_count;
		TextView home_column_list_like_count;
		TextView home_column_list_read_count;
	}

	/**
	 * View references for the home_nc_item layout. Besides the title, author and count views
	 * shared with the other holders, it keeps the like and share buttons and the liker avatar
	 * strip.
	 */
	private class NcHolder {
		ImageView home_nc_list_feature;
		LinearLayout author_rank_linear;
		LinearLayout author_ico_linear;
		LinearLayout home_nc_list_title;
		TextView home_nc_list_excerpt;
		LinearLayout home_nc_list_linear;
		LinearLayout home_nc_list_hot_topic;
		TextView home_nc_list_title_content;
		TextView home_nc_list_author;
		TextView home_nc_list_date;
		TextView home_nc_list_comment_count;
		TextView home_nc_list_like_count;
		ImageView home_nc_list_portrait;
		TextView home_nc_list_read_count;

		LinearLayout home_topic_btn_like;
		LinearLayout home_topic_btn_share;
		/**
		 * Cleared and refilled on each binding with liker avatars followed by a label, or hidden
		 * when the article has no liker ids.
		 */
		LinearLayout home_nc_avatar_img_list;
	}

	/**
	 * View references for the home_text_photo_item layout, whose feature_linear row holds up to
	 * three feature images side by side.
	 */
	private class TextPhotoHolder {
		LinearLayout home_textphoto_list_title;
		LinearLayout home_textphoto_list_linear;
		LinearLayout home_textphoto_list_hot_topic;
		TextView home_textphoto_list_title_content;
		TextView home_textphoto_list_excerpt;
		LinearLayout author_rank_linear;
		LinearLayout author_ico_linear;
		LinearLayout feature_linear;
		ImageView home_textphoto_list_feature_left;
		ImageView home_textphoto_list_feature_middle;
		ImageView home_textphoto_list_feature_right;
		TextView home_textphoto_list_author;
		TextView home_textphoto_list_date;
		ImageView home_textphoto_list_portrait;
		TextView home_textphoto_list_comment_count;
		TextView home_textphoto_list_like_count;
		TextView home_textphoto_list_read_count;
	}

	/**
	 * Rows in display order. The position passed to getView, getItem and getItemViewType indexes
	 * this list directly.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	private Context mContext;
	/**
	 * Screen width in pixels from Base.getScreenWidthPx, fixed at construction. It is the basis of
	 * the feature image sizes and of the avatar strip fitting in type-1 rows.
	 */
	private final int screenWidth;
	/**
	 * Passed as both the loading image and the error image to every ImageCacheManager load in this
	 * adapter.
	 */
	private Drawable mDefaultDrawable;
	/**
	 * Kept at the same length as mInfo by both add methods, with each entry added as false.
	 */
	private ArrayList<Boolean> likeList;
	/**
	 * Selects how the type-1 feature image is sized: a zoomed width centered in the row when true,
	 * or the full-width height formula when false.
	 */
	private boolean isHdScreen;
	/**
	 * How many avatars fit in the strip next to the label that includes the like count, capped at
	 * 10. Recomputed on every type-1 binding.
	 */
	private int imgCount;
	/**
	 * How many avatars fit in the strip next to the two-word label, capped at 10. Recomputed on
	 * every type-1 binding.
	 */
	private int imgCount_twoWord;
	/**
	 * Maps a row position to the indexes of the random built-in avatars chosen for it, so that
	 * rebinding the same position repeats them instead of drawing new ones. A null value means no
	 * choice has been made yet.
	 */
	private HashMap<Integer, ArrayList<Integer>> avatars;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ListNcTalkAdapter(Context context) {
		super();
		mContext = context;
		mInfo = new LinkedList<ArticleListInfo>();
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		likeList = new ArrayList<Boolean>();
		// This local screenWidth shadows the pixel-based field and comes from Base.getScreenWidth
		// instead. The row counts as HD only when this value is strictly greater than
		// Base.getScreenOverWidth().
		int screenWidth = Base.getScreenWidth(mContext);
		if (screenWidth > Base.getScreenOverWidth()) {
			isHdScreen = true;
		} else {
			isHdScreen = false;
		}
	}

	@Override
	public int getItemViewType(int position) {
		ArticleListInfo listInfo = mInfo.get(position);
		switch (listInfo.getType()) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value returned by getItemViewType (0 to 2). ListView keeps a separate
		// recycle pool per type, so a type-1 row never receives a convertView inflated for type 0
		// and the holder casts in getView hold.
		return 3;
	}

	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public Object getItem(int i) {
		return mInfo.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * 添加新数据
	 * 
	 * @param data
	 */
	public void addItemLast(List<ArticleListInfo> data) {
		// Appends in the given order, keeping duplicates, and adds one false entry to likeList per
		// article. This method does not call notifyDataSetChanged, so the caller must do so for
		// the list to redraw.
		for (ArticleListInfo article : data) {
			mInfo.addLast(article);
			likeList.add(false);
		}
	}

	/**
	 * 添加新数据
	 * 
	 * @param data
	 */
	public void addItemFirst(List<ArticleListInfo> data) {
		// Replaces the whole content rather than prepending: both lists are cleared, the new data
		// is copied in, and likeList is rebuilt with one false per article. An empty list leaves
		// the adapter empty. No notifyDataSetChanged is called here.
		mInfo.clear();
		mInfo.addAll(data);
		likeList.clear();
		for (int i = 0; i < data.size(); i++) {
			likeList.add(false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ArticleListInfo articleListInfo = mInfo.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_column_item, null);
				ColumnHolder ch = new ColumnHolder();
				ch.home_column_list_title = (LinearLayout) convertView.findViewById(R.id.home_column_list_title);
				ch.home_column_list_excerpt = (TextView) convertView.findViewById(R.id.home_column_list_excerpt);
				ch.home_column_list_hot_topic = (LinearLayout) convertView.findViewById(R.id.home_columu_list_hot_topic);
				ch.home_column_list_title_content = (TextView) convertView.findViewById(R.id.home_column_list_title_content);
				// Excerpt visibility set during inflation is set again by the binding phase, which
				// is what decides it for recycled rows as well.
				if (articleListInfo.getExcerpt().length() == 0) {
					ch.home_column_list_excerpt.setVisibility(View.GONE);
				} else {
					ch.home_column_list_excerpt.setVisibility(View.VISIBLE);
					ch.home_column_list_excerpt.setText(articleListInfo.getExcerpt());
				}

				ch.home_column_list_feature = (ImageView) convertView.findViewById(R.id.home_column_list_feature);
				ch.author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
				ch.author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
				ch.home_column_list_linear = (LinearLayout) convertView.findViewById(R.id.home_column_list_linear);
				ch.home_column_list_author = (TextView) convertView.findViewById(R.id.home_column_list_author);
				ch.home_column_list_date = (TextView) convertView.findViewById(R.id.home_column_list_date);
				ch.home_column_list_comment_count = (TextView) convertView.findViewById(R.id.home_column_list_comment_count);
				ch.home_column_list_like_count = (TextView) convertView.findViewById(R.id.home_column_list_like_count);
				ch.home_column_list_read_count = (TextView) convertView.findViewById(R.id.home_column_list_read_count);
				ch.home_column_list_portrait = (ImageView) convertView.findViewById(R.id.home_column_list_portrait);
				if (articleListInfo.getFeatured_image().length() == 0) {
					ch.home_column_list_feature.setVisibility(View.GONE);
				} else {
					ch.home_column_list_feature.setVisibility(View.VISIBLE);
				}
				convertView.setTag(ch);
			} else if (type == 1) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_nc_item, null);
				NcHolder mNcHolder = new NcHolder();
				mNcHolder.home_nc_list_feature = (ImageView) convertView.findViewById(R.id.home_nc_list_feature);
				mNcHolder.author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
				mNcHolder.author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
				mNcHolder.home_nc_list_title = (LinearLayout) convertView.findViewById(R.id.home_nc_list_title);
				mNcHolder.home_nc_list_hot_topic = (LinearLayout) convertView.findViewById(R.id.home_nc_list_hot_topic);
				mNcHolder.home_nc_list_title_content = (TextView) convertView.findViewById(R.id.home_nc_list_title_content);
				mNcHolder.home_nc_list_excerpt = (TextView) convertView.findViewById(R.id.home_nc_list_excerpt);
				mNcHolder.home_nc_list_linear = (LinearLayout) convertView.findViewById(R.id.home_nc_list_linear);
				mNcHolder.home_nc_list_author = (TextView) convertView.findViewById(R.id.home_nc_list_author);
				mNcHolder.home_nc_list_date = (TextView) convertView.findViewById(R.id.home_nc_list_date);
				mNcHolder.home_nc_list_comment_count = (TextView) convertView.findViewById(R.id.home_nc_list_comment_count);
				mNcHolder.home_nc_list_like_count = (TextView) convertView.findViewById(R.id.home_nc_list_like_count);
				mNcHolder.home_nc_list_portrait = (ImageView) convertView.findViewById(R.id.home_nc_list_portrait);
				mNcHolder.home_nc_list_read_count = (TextView) convertView.findViewById(R.id.home_nc_list_read_count);
				mNcHolder.home_topic_btn_like = (LinearLayout) convertView.findViewById(R.id.home_topic_btn_like);
				mNcHolder.home_topic_btn_share = (LinearLayout) convertView.findViewById(R.id.home_topic_btn_share);
				mNcHolder.home_nc_avatar_img_list = (LinearLayout) convertView.findViewById(R.id.home_nc_avatar_img_list);
				// A new map is created whenever a type-1 row is inflated, holding only this
				// position mapped to null. The avatar code below reads the null as "no random
				// avatars chosen yet".
				avatars = new HashMap<Integer, ArrayList<Integer>>();
				avatars.put(position, null);
				if (articleListInfo.getExcerpt().length() == 0) {
					mNcHolder.home_nc_list_excerpt.setVisibility(View.GONE);
				} else {
					mNcHolder.home_nc_list_excerpt.setVisibility(View.VISIBLE);
				}

				if (articleListInfo.getFeatured_image().length() == 0) {
					mNcHolder.home_nc_list_feature.setVisibility(View.GONE);
				} else {
					mNcHolder.home_nc_list_feature.setVisibility(View.VISIBLE);
				}
				convertView.setTag(mNcHolder);
			} else if (type == 2) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_text_photo_item, null);
				TextPhotoHolder mTextPhotoHolder = new TextPhotoHolder();
				mTextPhotoHolder.feature_linear = (LinearLayout) convertView.findViewById(R.id.feature_linear);
				mTextPhotoHolder.home_textphoto_list_feature_left = (ImageView) convertView.findViewById(R.id.home_text_photo_list_feature_left);
				mTextPhotoHolder.home_textphoto_list_feature_middle = (ImageView) convertView.findViewById(R.id.home_text_photo_list_feature_middle);
				mTextPhotoHolder.home_textphoto_list_feature_right = (ImageView) convertView.findViewById(R.id.home_text_photo_list_feature_right);
				mTextPhotoHolder.author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
				mTextPhotoHolder.author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
				mTextPhotoHolder.home_textphoto_list_title = (LinearLayout) convertView.findViewById(R.id.home_text_photo_list_title);
				mTextPhotoHolder.home_textphoto_list_hot_topic = (LinearLayout) convertView.findViewById(R.id.home_text_photo_list_hot_topic);
				mTextPhotoHolder.home_textphoto_list_title_content = (TextView) convertView.findViewById(R.id.home_text_photo_list_title_content);
				mTextPhotoHolder.home_textphoto_list_excerpt = (TextView) convertView.findViewById(R.id.home_text_photo_list_excerpt);
				mTextPhotoHolder.home_textphoto_list_linear = (LinearLayout) convertView.findViewById(R.id.home_text_photo_list_linear);
				mTextPhotoHolder.home_textphoto_list_author = (TextView) convertView.findViewById(R.id.home_text_photo_list_author);
				mTextPhotoHolder.home_textphoto_list_date = (TextView) convertView.findViewById(R.id.home_text_photo_list_date);
				mTextPhotoHolder.home_textphoto_list_comment_count = (TextView) convertView.findViewById(R.id.home_text_photo_list_comment_count);
				mTextPhotoHolder.home_textphoto_list_like_count = (TextView) convertView.findViewById(R.id.home_text_photo_list_like_count);
				mTextPhotoHolder.home_textphoto_list_portrait = (ImageView) convertView.findViewById(R.id.home_text_photo_list_portrait);
				mTextPhotoHolder.home_textphoto_list_read_count = (TextView) convertView.findViewById(R.id.home_text_photo_list_read_count);
				if (articleListInfo.getExcerpt().length() == 0) {
					mTextPhotoHolder.home_textphoto_list_excerpt.setVisibility(View.GONE);
				} else {
					mTextPhotoHolder.home_textphoto_list_excerpt.setVisibility(View.VISIBLE);
				}
				convertView.setTag(mTextPhotoHolder);
			}
		}

		// Binding for type 0, the column layout. It runs on every call, including when the holder
		// was just created above.
		if (type == 0) {
			ColumnHolder mColumnHolder = (ColumnHolder) convertView.getTag();

			// The feature image is half the screen wide and three eighths of it high, using
			// integer division. For example, 1080 px gives 540 × 405 (1080 / 8 = 135, times 3).
			mColumnHolder.home_column_list_feature.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 8 * 3));
			mColumnHolder.home_column_list_feature.setScaleType(ScaleType.CENTER_CROP);
			mColumnHolder.home_column_list_feature.setAdjustViewBounds(true);
			mColumnHolder.home_column_list_title_content.setText(articleListInfo.getTitle());
			// Cleared before the hot-topic icon may be added below, so a recycled row does not
			// pile up icons from earlier bindings.
			mColumnHolder.home_column_list_hot_topic.removeAllViews();

			mColumnHolder.home_column_list_author.setText(articleListInfo.getAuthor());
			mColumnHolder.home_column_list_comment_count.setText(String.valueOf(articleListInfo.getComment_count()));
			mColumnHolder.home_column_list_like_count.setText(String.valueOf(articleListInfo.getLike_count()));
			// The shown read count is derived by Helper.getReadCount from the article's datetime
			// and stored read count, with null passed as the first argument.
			mColumnHolder.home_column_list_read_count.setText(String.valueOf(Helper.getReadCount(null, articleListInfo.getDatetime(), articleListInfo.getRead_count())));
			mColumnHolder.home_column_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));
			if (articleListInfo.getExcerpt().length() != 0) {
				mColumnHolder.home_column_list_excerpt.setVisibility(View.VISIBLE);
				mColumnHolder.home_column_list_excerpt.setText(articleListInfo.getExcerpt());
			} else {
				mColumnHolder.home_column_list_excerpt.setVisibility(View.GONE);
			}
			// A new gender icon is created on each binding after the container is cleared. All
			// three branches apply the same name color, and only the icon differs: 1 is male, 2 is
			// female, and any other value is unknown.
			ImageView av_iv_gender = new ImageView(mContext);
			mColumnHolder.author_ico_linear.removeAllViews();
			av_iv_gender.setScaleType(ScaleType.CENTER_INSIDE);
			av_iv_gender.setAdjustViewBounds(true);
			if (articleListInfo.getAuthor_gender() == 1) {
				mColumnHolder.home_column_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_male_ico);
				mColumnHolder.author_ico_linear.addView(av_iv_gender);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				mColumnHolder.home_column_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_female_ico);
				mColumnHolder.author_ico_linear.addView(av_iv_gender);
			} else {
				mColumnHolder.home_column_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_unknow_ico);
				mColumnHolder.author_ico_linear.addView(av_iv_gender);
			}

			if (articleListInfo.isHot_topic()) {
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.hot_topic_big);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				mColumnHolder.home_column_list_hot_topic.addView(imageView);
			}

			// Each rank reported nonzero by AuthorRankInfo adds its badge and then a 2 px wide
			// empty TextView as a spacer. The container is cleared first so badges from the
			// previous row do not remain.
			AuthorRankInfo mAuthorRankInfo = new AuthorRankInfo();
			mColumnHolder.author_rank_linear.removeAllViews();
			if (mAuthorRankInfo.hasRankWriter(articleListInfo.getAuthor_rank()) != 0) {
				ImageView imageView_writer = new ImageView(mContext);
				imageView_writer.setScaleType(ScaleType.CENTER_INSIDE);
				imageView_writer.setAdjustViewBounds(true);
				imageView_writer.setImageResource(R.drawable.rank_writer);
				mColumnHolder.author_rank_linear.addView(imageView_writer);
				TextView tv = new TextView(mContext);
				tv.setWidth(2);
				mColumnHolder.author_rank_linear.addView(tv);
			}

			if (mAuthorRankInfo.hasRankPainter(articleListInfo.getAuthor_rank()) != 0) {
				ImageView imageView_painter = new ImageView(mContext);
				imageView_painter.setScaleType(ScaleType.CENTER_INSIDE);
				imageView_painter.setAdjustViewBounds(true);
				imageView_painter.setImageResource(R.drawable.rank_painter);
				mColumnHolder.author_rank_linear.addView(imageView_painter);
				TextView tv = new TextView(mContext);
				tv.setWidth(2);
				mColumnHolder.author_rank_linear.addView(tv);
			}

			// With an empty URL no load is started, and the feature ImageView is hidden.
			if (articleListInfo.getFeatured_image().length() != 0) {
				mColumnHolder.home_column_list_feature.setVisibility(View.VISIBLE);
				// The view's tag is set to the URL being requested, and the same URL is given to
				// the listener that will receive the loaded image.
				mColumnHolder.home_column_list_feature.setTag(articleListInfo.getFeatured_image());
				ImageCacheManager.loadImage(articleListInfo.getFeatured_image(), ImageCacheManager.getImageListener(mColumnHolder.home_column_list_feature, mDefaultDrawable,
						mDefaultDrawable, articleListInfo.getFeatured_image()));
			} else {
				mColumnHolder.home_column_list_feature.setVisibility(View.GONE);
			}

			if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().startsWith("http://")) {
				mColumnHolder.home_column_list_portrait.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(articleListInfo.getAuthor_avatar(), ImageCacheManager.getImageListener(mColumnHolder.home_column_list_portrait, mDefaultDrawable,
						mDefaultDrawable, articleListInfo.getAuthor_avatar()));
			} else {
				// Built-in avatars are decoded at a third of the screen width in both dimensions:
				// for example, 720 px gives round(240.0) = 240. The loop matches the string
				// against "0", "1", and so on, so "3" selects avatar_list[3]. A value that matches
				// no index, such as "" or an "https" URL, sets no bitmap and leaves the portrait
				// as it was.
				int a_width = Math.round(Base.getScreenWidthPx(mContext) / 3.0f);
				ImageResizer imageResizer = new ImageResizer(mContext, a_width);
				for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
					if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().equals(String.valueOf(i))) {
						mColumnHolder.home_column_list_portrait.setImageBitmap(imageResizer.decodeSampledBitmapFromResource(mContext.getResources(),
								AvatarInfo.avatar_list[i], a_width, a_width));
						break;
					}
				}
			}

			// The listener is replaced on every binding because it captures this call's final
			// position and articleListInfo. Without the replacement, a recycled row would open the
			// article it showed before.
			mColumnHolder.home_column_list_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Helper.checkConnection(mContext)) {

						// Type-0 rows send this row's share image URL and excerpt. The other two
						// types send "article_id" instead, and all three send the tapped position.
						Bundle bundle = new Bundle();
						bundle.putString("share_image_url", articleListInfo.getFeatured_image());
						bundle.putString("share_content", articleListInfo.getExcerpt());
						bundle.putInt("position", position);
						ArrayList<Integer> id_list = new ArrayList<Integer>();
						ArrayList<Integer> type_list = new ArrayList<Integer>();
						ArrayList<String> title_list = new ArrayList<String>();
						ArrayList<String> share_image_urls = new ArrayList<String>();
						ArrayList<String> share_contents = new ArrayList<String>();
						// The five lists are filled in step, so index i in each one describes row
						// i of mInfo, and "position" indexes into all of them.
						for (int i = 0; i < mInfo.size(); i++) {
							id_list.add(mInfo.get(i).getId());
							type_list.add(mInfo.get(i).getType());
							title_list.add(mInfo.get(i).getTitle());
							share_image_urls.add(mInfo.get(i).getFeatured_image());
							share_contents.add(mInfo.get(i).getExcerpt());
						}
						bundle.putIntegerArrayList("id_list", id_list);
						bundle.putIntegerArrayList("type_list", type_list);
						bundle.putStringArrayList("title_list", title_list);
						bundle.putStringArrayList("share_image_urls", share_image_urls);
						bundle.putStringArrayList("share_contents", share_contents);
						Intent intent = new Intent(mContext, FansPieTabbedShowActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						// Without a connection, only a short toast is shown and no activity is
						// started.
						Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					}
				}
			});

		} else if (type == 1) {
			NcHolder mNcHolder = (NcHolder) convertView.getTag();
			// On an HD screen the width comes from Base.getImageZoomWidth at factor 0.6, and the
			// height is three quarters of that width minus 10, rounded. For example, a width of
			// 600 gives round(590 / 4 × 3) = round(442.5) = 443. The image is centered
			// horizontally.
			if (isHdScreen) {
				int mTempWidth = Base.getImageZoomWidth(mContext, 0.6f);
				int mTempHeight = Math.round((((float) mTempWidth - 10) / 4) * 3);
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mTempWidth, mTempHeight);
				mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mNcHolder.home_nc_list_feature.setLayoutParams(mLayoutParams);
			} else {
				// Otherwise only the height of the layout params from the XML is changed, which
				// requires the feature image's parent to be a RelativeLayout. The integer division
				// truncates before the multiply: 720 px gives 710 / 4 = 177, times 3 = 531.
				RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mNcHolder.home_nc_list_feature.getLayoutParams();
				mLayoutParams.height = (screenWidth - 10) / 4 * 3;
				mNcHolder.home_nc_list_feature.setLayoutParams(mLayoutParams);
			}

			mNcHolder.home_nc_list_title_content.setText(articleListInfo.getTitle());
			mNcHolder.home_nc_list_hot_topic.removeAllViews();

			mNcHolder.home_nc_list_author.setText(articleListInfo.getAuthor());
			mNcHolder.home_nc_list_comment_count.setText(String.valueOf(articleListInfo.getComment_count()));
			mNcHolder.home_nc_list_like_count.setText(String.valueOf(articleListInfo.getLike_count()));
			mNcHolder.home_nc_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));
			mNcHolder.home_nc_list_read_count.setText(String.valueOf(Helper.getReadCount(null, articleListInfo.getDatetime(), articleListInfo.getRead_count())));
			ImageView av_iv_gender = new ImageView(mContext);
			mNcHolder.author_ico_linear.removeAllViews();
			av_iv_gender.setScaleType(ScaleType.CENTER_INSIDE);
			av_iv_gender.setAdjustViewBounds(true);
			if (articleListInfo.getAuthor_gender() == 1) {
				mNcHolder.home_nc_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_male_ico);
				mNcHolder.author_ico_linear.addView(av_iv_gender);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				mNcHolder.home_nc_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_female_ico);
				mNcHolder.author_ico_linear.addView(av_iv_gender);
			} else {
				mNcHolder.home_nc_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_unknow_ico);
				mNcHolder.author_ico_linear.addView(av_iv_gender);
			}

			if (articleListInfo.isHot_topic()) {
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.hot_topic_big);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				mNcHolder.home_nc_list_hot_topic.addView(imageView);
			}

			AuthorRankInfo mAuthorRankInfo = new AuthorRankInfo();
			mNcHolder.author_rank_linear.removeAllViews();
			if (mAuthorRankInfo.hasRankWriter(articleListInfo.getAuthor_rank()) != 0) {
				ImageView imageView_writer = new ImageView(mContext);
				imageView_writer.setScaleType(ScaleType.CENTER_INSIDE);
				imageView_writer.setAdjustViewBounds(true);
				imageView_writer.setImageResource(R.drawable.rank_writer);
				mNcHolder.author_rank_linear.addView(imageView_writer);
				TextView tv = new TextView(mContext);
				tv.setWidth(2);
				mNcHolder.author_rank_linear.addView(tv);
			}

			if (mAuthorRankInfo.hasRankPainter(articleListInfo.getAuthor_rank()) != 0) {
				ImageView imageView_painter = new ImageView(mContext);
				imageView_painter.setScaleType(ScaleType.CENTER_INSIDE);
				imageView_painter.setAdjustViewBounds(true);
				imageView_painter.setImageResource(R.drawable.rank_painter);
				mNcHolder.author_rank_linear.addView(imageView_painter);
				TextView tv = new TextView(mContext);
				tv.setWidth(2);
				mNcHolder.author_rank_linear.addView(tv);
			}

			if (articleListInfo.getExcerpt().length() != 0) {
				mNcHolder.home_nc_list_excerpt.setVisibility(View.VISIBLE);
				mNcHolder.home_nc_list_excerpt.setText(articleListInfo.getExcerpt());
			} else {
				mNcHolder.home_nc_list_excerpt.setVisibility(View.GONE);
			}

			if (articleListInfo.getFeatured_image().length() != 0) {
				mNcHolder.home_nc_list_feature.setVisibility(View.VISIBLE);
				mNcHolder.home_nc_list_feature.setTag(articleListInfo.getFeatured_image());
				ImageCacheManager.loadImage(articleListInfo.getFeatured_image(), ImageCacheManager.getImageListener(mNcHolder.home_nc_list_feature, mDefaultDrawable, mDefaultDrawable,
						articleListInfo.getFeatured_image()));
			} else {
				mNcHolder.home_nc_list_feature.setVisibility(View.GONE);
			}

			if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().startsWith("http://")) {
				mNcHolder.home_nc_list_portrait.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(articleListInfo.getAuthor_avatar(), ImageCacheManager.getImageListener(mNcHolder.home_nc_list_portrait, mDefaultDrawable, mDefaultDrawable,
						articleListInfo.getAuthor_avatar()));
			} else {
				int a_width = Math.round(Base.getScreenWidthPx(mContext) / 3.0f);
				ImageResizer imageResizer = new ImageResizer(mContext, a_width);
				for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
					if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().equals(String.valueOf(i))) {
						mNcHolder.home_nc_list_portrait.setImageBitmap(imageResizer.decodeSampledBitmapFromResource(mContext.getResources(), AvatarInfo.avatar_list[i],
								a_width, a_width));
						break;
					}
				}
			}

			mNcHolder.home_topic_btn_like.setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View arg0) {

				}
			});

			mNcHolder.home_topic_btn_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});

			// Label widths are measured with a fresh Paint using default text settings, not the
			// label TextView's own. The result is used only to estimate how many avatars fit
			// beside each label.
			Paint p = new Paint();

			float w_f = p.measureText(String.format("等%s人赞过", articleListInfo.getLike_count()));
			int width = (int) w_f;
			float tw_f = p.measureText("赞过");
			int twoWordWidth = (int) tw_f;
			// The label height, the gap between avatars and the avatar size are converted with
			// Helper.dip2px from 30, 10 and 30 respectively.
			int h = Helper.dip2px(mContext, 30);
			int w = Helper.dip2px(mContext, 10);
			int iw = Helper.dip2px(mContext, 30);
			int ih = Helper.dip2px(mContext, 30);

			int list_size = articleListInfo.getLiker_ids().size();

			// Slots = (screen width − label width − one gap) / (avatar + gap), using integer
			// division. With screenWidth 720, w = 20, iw = 60, a label width of 100 and a two-word
			// width of 24: imgCount = 600 / 80 = 7 and imgCount_twoWord = 676 / 80 = 8. Both are
			// then capped at 10.
			imgCount = (screenWidth - width - w) / (iw + w);
			imgCount_twoWord = (screenWidth - twoWordWidth - w) / (iw + w);
			imgCount = imgCount > 10 ? 10 : imgCount;
			imgCount_twoWord = imgCount_twoWord > 10 ? 10 : imgCount_twoWord;
			// The number of real liker avatars is capped at the two-word slot count, so with 8
			// slots an article with 12 liker ids uses 8.
			list_size = list_size > imgCount_twoWord ? imgCount_twoWord : list_size;
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
			// Three outcomes: no likers hides the strip; fewer likers than slots shows real
			// avatars, padded with random built-in ones, and the two-word label; a full strip
			// shows imgCount real avatars and the label with the count.
			if (list_size == 0) {
				mNcHolder.home_nc_avatar_img_list.setVisibility(View.GONE);
			} else if (list_size < imgCount_twoWord) {
				// series is the number of likes without a real avatar. A negative value, where
				// like_count is below list_size, makes the later loops run zero times.
				int series = articleListInfo.getLike_count() - list_size;
				String avatar_like;
				mNcHolder.home_nc_avatar_img_list.setVisibility(View.VISIBLE);
				mNcHolder.home_nc_avatar_img_list.removeAllViews();
				// When the likes without an avatar would fill the strip on their own, the padding
				// is cut to the free slots. With 8 slots, 3 likers and 20 likes, series becomes 8
				// − 3 = 5, so 3 real and 5 random avatars show.
				if (series >= imgCount_twoWord) {
					series = imgCount_twoWord - list_size;
					for (int i = 0; i < list_size; i++) {
						int art_id;
						art_id = articleListInfo.getLiker_ids().get(i);
						avatar_like = articleListInfo.getLiker().get(art_id);
						if (avatar_like.length() > 0) {
							FrameLayout mImageView = createImageView(1, 0, avatar_like, iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						} else {
							FrameLayout mImageView = createImageView(0, 0, "", iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						}
					}
					// Random avatars are drawn only on the first binding of this position, and
					// their indexes are saved in avatars. Later bindings reuse the saved list,
					// whose size decides the padding count instead of series.
					if (avatars.get(position) == null) {
						ArrayList<Integer> avatar_index = new ArrayList<Integer>();
						for (int i = 0; i < series; i++) {
							int index = getRandomIndex();
							avatar_index.add(index);
							FrameLayout mImageView = createImageView(0, index, "", iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						}
						avatars.remove(position);
						avatars.put(position, avatar_index);
					} else {
						ArrayList<Integer> arrAvatar = avatars.get(position);
						for (int i = 0; i < arrAvatar.size(); i++) {
							FrameLayout mImageView = createImageView(0, arrAvatar.get(i), "", iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						}
					}
					TextView like_count = new TextView(mContext);
					like_count.setLayoutParams(layoutParams);
					like_count.setGravity(Gravity.BOTTOM);
					// The format string has no placeholder, so only the two-word label appears,
					// which matches the width reserved by imgCount_twoWord.
					like_count.setText(String.format("赞过", articleListInfo.getLike_count()));
					like_count.setTextColor(mContext.getResources().getColor(R.color.grey));
					mNcHolder.home_nc_avatar_img_list.addView(like_count);
				} else if (series < imgCount_twoWord) {
					// The padding is clipped so that real plus random avatars do not exceed the
					// slots. With 8 slots, 3 likers and 10 likes, series 7 gives 3 + 7 = 10 > 8,
					// so 7 − 2 = 5. With 6 likes, series 3 stays at 3 because 6 ≤ 8.
					series = (series + list_size) > imgCount_twoWord ? (series - (series + list_size - imgCount_twoWord)) : (series);
					for (int i = 0; i < list_size; i++) {
						int art_id;
						art_id = articleListInfo.getLiker_ids().get(i);
						avatar_like = articleListInfo.getLiker().get(art_id);
						if (avatar_like.length() > 0) {
							FrameLayout mImageView = createImageView(1, 0, avatar_like, iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						} else {
							FrameLayout mImageView = createImageView(0, 0, "", iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						}
					}
					if (avatars.get(position) == null) {
						ArrayList<Integer> avatar_index = new ArrayList<Integer>();
						for (int i = 0; i < series; i++) {
							int index = getRandomIndex();
							avatar_index.add(index);
							FrameLayout mImageView = createImageView(0, index, "", iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						}
						avatars.remove(position);
						avatars.put(position, avatar_index);
					} else {
						ArrayList<Integer> arrAvatar = avatars.get(position);
						for (int i = 0; i < arrAvatar.size(); i++) {
							FrameLayout mImageView = createImageView(0, arrAvatar.get(i), "", iw, ih);
							mNcHolder.home_nc_avatar_img_list.addView(mImageView);
						}
					}
					TextView like_count = new TextView(mContext);
					like_count.setLayoutParams(layoutParams);
					like_count.setGravity(Gravity.BOTTOM);
					like_count.setText(String.format("赞过", articleListInfo.getLike_count()));
					like_count.setTextColor(mContext.getResources().getColor(R.color.grey));
					mNcHolder.home_nc_avatar_img_list.addView(like_count);
				}
			} else if (list_size >= imgCount) {
				mNcHolder.home_nc_avatar_img_list.setVisibility(View.VISIBLE);
				mNcHolder.home_nc_avatar_img_list.removeAllViews();
				for (int i = 0; i < imgCount; i++) {
					int id;
					id = articleListInfo.getLiker_ids().get(i);
					// A liker whose mapped avatar string is empty is drawn with built-in avatar 0;
					// otherwise the string is loaded as an image path.
					String avatar_like = articleListInfo.getLiker().get(id);
					if (avatar_like.length() > 0) {
						FrameLayout mImageView = createImageView(1, 0, avatar_like, iw, ih);
						mNcHolder.home_nc_avatar_img_list.addView(mImageView);
					} else {
						FrameLayout mImageView = createImageView(0, 0, "", iw, ih);
						mNcHolder.home_nc_avatar_img_list.addView(mImageView);
					}
				}
				TextView like_count = new TextView(mContext);
				like_count.setLayoutParams(layoutParams);
				like_count.setGravity(Gravity.BOTTOM);
				// The like count fills the %s, so this label is wider than the two-word one and is
				// why imgCount, not imgCount_twoWord, limits this loop.
				like_count.setText(String.format("等%s人赞过", articleListInfo.getLike_count()));
				like_count.setTextColor(mContext.getResources().getColor(R.color.grey));
				mNcHolder.home_nc_avatar_img_list.addView(like_count);
			}

			// Same as the column click handler, except that it sends this row's article_id instead
			// of the single share fields.
			mNcHolder.home_nc_list_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Helper.checkConnection(mContext)) {
						Bundle bundle = new Bundle();
						bundle.putInt("article_id", articleListInfo.getId());
						bundle.putInt("position", position);
						ArrayList<Integer> id_list = new ArrayList<Integer>();
						ArrayList<Integer> type_list = new ArrayList<Integer>();
						ArrayList<String> title_list = new ArrayList<String>();
						ArrayList<String> share_image_urls = new ArrayList<String>();
						ArrayList<String> share_contents = new ArrayList<String>();
						for (int i = 0; i < mInfo.size(); i++) {
							id_list.add(mInfo.get(i).getId());
							type_list.add(mInfo.get(i).getType());
							title_list.add(mInfo.get(i).getTitle());
							share_image_urls.add(mInfo.get(i).getFeatured_image());
							share_contents.add(mInfo.get(i).getExcerpt());
						}
						bundle.putIntegerArrayList("id_list", id_list);
						bundle.putIntegerArrayList("type_list", type_list);
						bundle.putStringArrayList("title_list", title_list);
						bundle.putStringArrayList("share_image_urls", share_image_urls);
						bundle.putStringArrayList("share_contents", share_contents);

						Intent intent = new Intent(mContext, FansPieTabbedShowActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					}

				}
			});
		} else if (type == 2) {
			TextPhotoHolder mTextPhotoHolder = (TextPhotoHolder) convertView.getTag();
			// The feature row and each image are a quarter of the screen width high: 720 px gives
			// round(180.0) = 180. The row has a 10 dp margin on each side. These params are
			// rebuilt on every binding, which undoes the zero sizes that case 0 below may have
			// left on a recycled row.
			RelativeLayout.LayoutParams featureParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Math.round(screenWidth / 4.0f));
			featureParams.leftMargin = Helper.dip2px(mContext, 10);
			featureParams.rightMargin = Helper.dip2px(mContext, 10);
			mTextPhotoHolder.feature_linear.setLayoutParams(featureParams);
			// The middle and right images share this one params object, with weight 1, zero width
			// and a 3 dp left margin. The left image gets its own params without a margin, so the
			// three images split the row evenly with gaps only between them.
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, Math.round(screenWidth / 4.0f), 1);
			itemParams.leftMargin = Helper.dip2px(mContext, 3);
			mTextPhotoHolder.home_textphoto_list_feature_left.setLayoutParams(new LinearLayout.LayoutParams(0, Math.round(screenWidth / 4.0f), 1));
			mTextPhotoHolder.home_textphoto_list_feature_middle.setLayoutParams(itemParams);
			mTextPhotoHolder.home_textphoto_list_feature_right.setLayoutParams(itemParams);
			mTextPhotoHolder.home_textphoto_list_feature_left.setAdjustViewBounds(true);
			mTextPhotoHolder.home_textphoto_list_feature_middle.setAdjustViewBounds(true);
			mTextPhotoHolder.home_textphoto_list_feature_right.setAdjustViewBounds(true);
			mTextPhotoHolder.home_textphoto_list_feature_left.setScaleType(ScaleType.CENTER_CROP);
			mTextPhotoHolder.home_textphoto_list_feature_middle.setScaleType(ScaleType.CENTER_CROP);
			mTextPhotoHolder.home_textphoto_list_feature_right.setScaleType(ScaleType.CENTER_CROP);

			mTextPhotoHolder.home_textphoto_list_title_content.setText(articleListInfo.getTitle());
			mTextPhotoHolder.home_textphoto_list_hot_topic.removeAllViews();

			mTextPhotoHolder.home_textphoto_list_author.setText(articleListInfo.getAuthor());
			mTextPhotoHolder.home_textphoto_list_comment_count.setText(String.valueOf(articleListInfo.getComment_count()));
			mTextPhotoHolder.home_textphoto_list_like_count.setText(String.valueOf(articleListInfo.getLike_count()));
			mTextPhotoHolder.home_textphoto_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));

			mTextPhotoHolder.home_textphoto_list_read_count.setText(String.valueOf(Helper.getReadCount(null, articleListInfo.getDatetime(), articleListInfo.getRead_count())));
			ImageView av_iv_gender = new ImageView(mContext);
			mTextPhotoHolder.author_ico_linear.removeAllViews();
			av_iv_gender.setScaleType(ScaleType.CENTER_INSIDE);
			av_iv_gender.setAdjustViewBounds(true);
			if (articleListInfo.getAuthor_gender() == 1) {
				mTextPhotoHolder.home_textphoto_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_male_ico);
				mTextPhotoHolder.author_ico_linear.addView(av_iv_gender);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				mTextPhotoHolder.home_textphoto_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_female_ico);
				mTextPhotoHolder.author_ico_linear.addView(av_iv_gender);
			} else {
				mTextPhotoHolder.home_textphoto_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
				av_iv_gender.setImageResource(R.drawable.gender_unknow_ico);
				mTextPhotoHolder.author_ico_linear.addView(av_iv_gender);
			}

			if (articleListInfo.isHot_topic()) {
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.hot_topic_big);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				mTextPhotoHolder.home_textphoto_list_hot_topic.addView(imageView);
			}

			AuthorRankInfo mAuthorRankInfo = new AuthorRankInfo();
			mTextPhotoHolder.author_rank_linear.removeAllViews();
			if (mAuthorRankInfo.hasRankWriter(articleListInfo.getAuthor_rank()) != 0) {
				ImageView imageView_writer = new ImageView(mContext);
				imageView_writer.setScaleType(ScaleType.CENTER_INSIDE);
				imageView_writer.setAdjustViewBounds(true);
				imageView_writer.setImageResource(R.drawable.rank_writer);
				mTextPhotoHolder.author_rank_linear.addView(imageView_writer);
				TextView tv = new TextView(mContext);
				tv.setWidth(2);
				mTextPhotoHolder.author_rank_linear.addView(tv);
			}

			if (mAuthorRankInfo.hasRankPainter(articleListInfo.getAuthor_rank()) != 0) {
				ImageView imageView_painter = new ImageView(mContext);
				imageView_painter.setScaleType(ScaleType.CENTER_INSIDE);
				imageView_painter.setAdjustViewBounds(true);
				imageView_painter.setImageResource(R.drawable.rank_painter);
				mTextPhotoHolder.author_rank_linear.addView(imageView_painter);
				TextView tv = new TextView(mContext);
				tv.setWidth(2);
				mTextPhotoHolder.author_rank_linear.addView(tv);
			}

			if (articleListInfo.getExcerpt().length() != 0) {
				mTextPhotoHolder.home_textphoto_list_excerpt.setVisibility(View.VISIBLE);
				mTextPhotoHolder.home_textphoto_list_excerpt.setText(articleListInfo.getExcerpt());
			} else {
				mTextPhotoHolder.home_textphoto_list_excerpt.setVisibility(View.GONE);
			}

			try {
				// For this type the featured image field holds a JSON array of image URLs. If the
				// string does not parse, the catch below prints the stack trace and none of the
				// visibility changes in this block run.
				JSONArray mJsonArray = new JSONArray(articleListInfo.getFeatured_image());
				int length = mJsonArray.length();
				// At most three images are shown. Any URLs beyond the third are ignored.
				length = length > 3 ? 3 : length;
				// All three slots start invisible, so that the chosen case below needs only to
				// reveal the slots it fills.
				mTextPhotoHolder.home_textphoto_list_feature_left.setVisibility(View.INVISIBLE);
				mTextPhotoHolder.home_textphoto_list_feature_middle.setVisibility(View.INVISIBLE);
				mTextPhotoHolder.home_textphoto_list_feature_right.setVisibility(View.INVISIBLE);
				switch (length) {
				default:
				// No images: the row and all three slots are collapsed to 0 × 0 so they take no
				// space. The sizing at the top of this branch restores them on the next binding.
				case 0:
					mTextPhotoHolder.feature_linear.setVisibility(View.INVISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_left.setVisibility(View.INVISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_middle.setVisibility(View.INVISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_right.setVisibility(View.INVISIBLE);
					mTextPhotoHolder.feature_linear.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
					mTextPhotoHolder.home_textphoto_list_feature_left.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
					mTextPhotoHolder.home_textphoto_list_feature_middle.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
					mTextPhotoHolder.home_textphoto_list_feature_right.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
					break;
				// Each filled slot is made visible, tagged with its URL and loaded; unused slots
				// stay invisible but keep their width, so one image takes a third of the row.
				case 1:
					mTextPhotoHolder.home_textphoto_list_feature_left.setVisibility(View.VISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_left.setTag(mJsonArray.getString(0));
					ImageCacheManager.loadImage(mJsonArray.getString(0), ImageCacheManager.getImageListener(mTextPhotoHolder.home_textphoto_list_feature_left,
							mDefaultDrawable, mDefaultDrawable, mJsonArray.getString(0)));
					mTextPhotoHolder.feature_linear.setVisibility(View.VISIBLE);
					break;
				case 2:
					mTextPhotoHolder.home_textphoto_list_feature_left.setVisibility(View.VISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_left.setTag(mJsonArray.getString(0));
					ImageCacheManager.loadImage(mJsonArray.getString(0), ImageCacheManager.getImageListener(mTextPhotoHolder.home_textphoto_list_feature_left,
							mDefaultDrawable, mDefaultDrawable, mJsonArray.getString(0)));
					mTextPhotoHolder.home_textphoto_list_feature_middle.setVisibility(View.VISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_middle.setTag(mJsonArray.getString(1));
					ImageCacheManager.loadImage(mJsonArray.getString(1), ImageCacheManager.getImageListener(mTextPhotoHolder.home_textphoto_list_feature_middle,
							mDefaultDrawable, mDefaultDrawable, mJsonArray.getString(1)));
					mTextPhotoHolder.feature_linear.setVisibility(View.VISIBLE);
					break;
				case 3:
					mTextPhotoHolder.home_textphoto_list_feature_left.setVisibility(View.VISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_left.setTag(mJsonArray.getString(0));
					ImageCacheManager.loadImage(mJsonArray.getString(0), ImageCacheManager.getImageListener(mTextPhotoHolder.home_textphoto_list_feature_left,
							mDefaultDrawable, mDefaultDrawable, mJsonArray.getString(0)));
					mTextPhotoHolder.home_textphoto_list_feature_middle.setVisibility(View.VISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_middle.setTag(mJsonArray.getString(1));
					ImageCacheManager.loadImage(mJsonArray.getString(1), ImageCacheManager.getImageListener(mTextPhotoHolder.home_textphoto_list_feature_middle,
							mDefaultDrawable, mDefaultDrawable, mJsonArray.getString(1)));
					mTextPhotoHolder.home_textphoto_list_feature_right.setVisibility(View.VISIBLE);
					mTextPhotoHolder.home_textphoto_list_feature_right.setTag(mJsonArray.getString(2));
					ImageCacheManager.loadImage(mJsonArray.getString(2), ImageCacheManager.getImageListener(mTextPhotoHolder.home_textphoto_list_feature_right,
							mDefaultDrawable, mDefaultDrawable, mJsonArray.getString(2)));
					mTextPhotoHolder.feature_linear.setVisibility(View.VISIBLE);
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().startsWith("http://")) {
				mTextPhotoHolder.home_textphoto_list_portrait.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(articleListInfo.getAuthor_avatar(), ImageCacheManager.getImageListener(mTextPhotoHolder.home_textphoto_list_portrait, mDefaultDrawable,
						mDefaultDrawable, articleListInfo.getAuthor_avatar()));
			} else {
				int a_width = Math.round(Base.getScreenWidthPx(mContext) / 3.0f);
				ImageResizer imageResizer = new ImageResizer(mContext, a_width);
				for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
					if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().equals(String.valueOf(i))) {
						mTextPhotoHolder.home_textphoto_list_portrait.setImageBitmap(imageResizer.decodeSampledBitmapFromResource(mContext.getResources(),
								AvatarInfo.avatar_list[i], a_width, a_width));
						break;
					}
				}
			}

			// Same as the type-1 click handler, sending article_id, position and the five parallel
			// lists built from all of mInfo.
			mTextPhotoHolder.home_textphoto_list_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Helper.checkConnection(mContext)) {
						Bundle bundle = new Bundle();
						bundle.putInt("article_id", articleListInfo.getId());
						bundle.putInt("position", position);
						ArrayList<Integer> id_list = new ArrayList<Integer>();
						ArrayList<Integer> type_list = new ArrayList<Integer>();
						ArrayList<String> title_list = new ArrayList<String>();
						ArrayList<String> share_image_urls = new ArrayList<String>();
						ArrayList<String> share_contents = new ArrayList<String>();
						for (int i = 0; i < mInfo.size(); i++) {
							id_list.add(mInfo.get(i).getId());
							type_list.add(mInfo.get(i).getType());
							title_list.add(mInfo.get(i).getTitle());
							share_image_urls.add(mInfo.get(i).getFeatured_image());
							share_contents.add(mInfo.get(i).getExcerpt());
						}
						bundle.putIntegerArrayList("id_list", id_list);
						bundle.putIntegerArrayList("type_list", type_list);
						bundle.putStringArrayList("title_list", title_list);
						bundle.putStringArrayList("share_image_urls", share_image_urls);
						bundle.putStringArrayList("share_contents", share_contents);

						Intent intent = new Intent(mContext, FansPieTabbedShowActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 创建Image
	 */
	private FrameLayout createImageView(int type, int imgId, String path, int iw, int ih) {
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		FrameLayout frame = new FrameLayout(mContext);
		frame.setLayoutParams(mLayoutParams);

		// Both stacked images share these params: iw × ih with a 10 px right margin, which spaces
		// consecutive avatars in the strip.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iw, ih);
		layoutParams.setMargins(0, 0, 10, 0);

		ImageView avatar_img = new ImageView(mContext);
		avatar_img.setLayoutParams(layoutParams);
		avatar_img.setScaleType(ScaleType.CENTER_CROP);

		ImageView avatar_img_frame = new ImageView(mContext);
		avatar_img_frame.setLayoutParams(layoutParams);
		avatar_img_frame.setImageResource(R.drawable.portrait_shadow_new);
		// imgId must be a valid index into AvatarInfo.avatar_list; the callers pass 0 or a value
		// from getRandomIndex.
		if (type == 0) {
			avatar_img.setImageResource(AvatarInfo.avatar_list[imgId]);
		} else {
			avatar_img.setTag(path);
			ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(avatar_img, mDefaultDrawable, mDefaultDrawable, path));
			ImageCacheManager.getImageListener(avatar_img, mDefaultDrawable, mDefaultDrawable, path);
		}
		frame.addView(avatar_img);
		frame.addView(avatar_img_frame);
		return frame;
	}

	/**
	 * Returns 0 to 8 inclusive, using a new Random on each call. It is used as a built-in avatar
	 * index for the filler slots in type-1 rows.
	 */
	private int getRandomIndex() {
		Random random = new Random();
		return random.nextInt(9);
	}
}
