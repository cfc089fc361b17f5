/*
 * Backs a grid of interaction articles held in an in-memory list. Callers fill the list with
 * addItemFirst, which replaces it, or addItemLast, which appends without repeating ids, and
 * getView binds each entry to a recycled cell through a cached view holder. A tap on the avatar
 * opens a profile. A tap on the thumbnail either hands the whole list to an open show screen or
 * starts a detail screen, depending on the category given at construction. A tap on a grey like
 * button sends an AddInteractionLikeTask, whose success marks the entry liked and redraws the
 * grid.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieInteractionDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieInteractionTTActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.task.AddInteractionLikeTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class InteractionAllTTAdapter extends BaseAdapter {

	private ArrayList<ArticleListInfo> mInfo;
	private Context mContext;
	/**
	 * Ids already appended by addItemLast, used only to skip repeats; addItemFirst rebuilds it and
	 * clearItems leaves it untouched.
	 */
	private ArrayList<Integer> idList;
	private int mComicId;
	private MyApplication myApplication;
	private Drawable mDefaultDrawable;
	private int mCategory;
	/**
	 * Read once in the constructor, so startIntent does not see a login or logout that happens
	 * after the adapter is built.
	 */
	private int userId;
	private SharedPreferences localLoginSP = null;

	public InteractionAllTTAdapter(Context context, int category, int comicId) {
		mContext = context;
		mComicId = comicId;
		mInfo = new ArrayList<ArticleListInfo>();
		mCategory = category;
		idList = new ArrayList<Integer>();
		myApplication = (MyApplication) mContext.getApplicationContext();
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// A missing uid falls back to "0"; Integer.parseInt throws NumberFormatException if the
		// stored value is not a decimal number.
		userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
	}

	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mInfo.get(position).getArticle_id();
	}

	/**
	 * Linear scan comparing each entry's getId with the argument; returns the first match, or null
	 * if nothing matches.
	 */
	public ArticleListInfo getItemByArticleId(int article_id) {
		for (ArticleListInfo item : mInfo) {
			if (item.getId() == article_id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Appends only entries whose id is not yet in idList, which also drops repeats inside the same
	 * batch: with idList [5, 7] and data [7, 9, 9], a single 9 is added. The grid is not refreshed
	 * here, so callers must call notifyDataSetChanged afterwards.
	 */
	public void addItemLast(List<ArticleListInfo> data) {
		for (ArticleListInfo item : data) {
			if (!idList.contains(item.getId())) {
				mInfo.add(item);
				idList.add(item.getId());
			}
		}
	}

	/**
	 * Replaces the whole list and rebuilds idList from the new data without removing repeats, so
	 * later addItemLast calls skip every id in this batch; the refresh is again left to the
	 * caller.
	 */
	public void addItemFirst(List<ArticleListInfo> data) {
		mInfo.clear();
		mInfo.addAll(data);
		idList.clear();
		for (int i = 0; i < data.size(); i++) {
			idList.add(data.get(i).getId());
		}
	}

	/**
	 * Empties the entries but keeps idList, so an addItemLast after this still skips ids seen
	 * before; only addItemFirst resets both.
	 */
	public void clearItems() {
		mInfo.clear();
	}

	@SuppressWarnings("unused")
	private void removeSpecialData(int id) {
		for (ArticleListInfo data : mInfo) {
			if (data.getId() == id) {
				mInfo.remove(data);
				// Leaving the loop right after the remove matters, because continuing a for-each
				// over an ArrayList after remove throws ConcurrentModificationException.
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks the first entry with this id as liked and redraws the grid; the like count is not
	 * changed here.
	 */
	private void updateLike(int article_id) {
		for (ArticleListInfo data : mInfo) {
			if (data.getId() == article_id) {
				data.setIsLiked(true);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleListInfo articleListInfo = mInfo.get(position);
		// Only a fresh cell is inflated and given a DiyHolder; recycled cells reuse the holder
		// stored in their tag, so a view that is not set below keeps the previous row's value.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interaction_tt_gridview_item, null);

			DiyHolder diyHolder = new DiyHolder();
			diyHolder.home_diy_list_thumb_image = (ImageView) convertView.findViewById(R.id.home_diy_list_thumb_image);
			diyHolder.author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
			diyHolder.author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
			diyHolder.home_diy_list_title = (LinearLayout) convertView.findViewById(R.id.home_diy_list_title);
			diyHolder.home_diy_list_author = (TextView) convertView.findViewById(R.id.home_diy_list_author);
			diyHolder.home_diy_list_date = (TextView) convertView.findViewById(R.id.home_diy_list_date);
			diyHolder.portrait_layout = (FrameLayout) convertView.findViewById(R.id.portrait_layout);
			diyHolder.home_diy_list_portrait = (ImageView) convertView.findViewById(R.id.home_diy_list_portrait);
			diyHolder.interaction_tt_gv_top = convertView.findViewById(R.id.interaction_tt_gv_top);
			diyHolder.interaction_like_ll = (LinearLayout) convertView.findViewById(R.id.interaction_like_ll);
			diyHolder.interaction_tt_like_count = (TextView) convertView.findViewById(R.id.interaction_tt_like_count);
			convertView.setTag(diyHolder);
		}

		final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();

		mDiyHolder.home_diy_list_date.setVisibility(View.GONE);
		if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().startsWith("http://")) {
			mDiyHolder.home_diy_list_portrait.setTag(articleListInfo.getAuthor_avatar());
			ImageCacheManager.loadImage(articleListInfo.getAuthor_avatar(), 
					ImageCacheManager.getImageListener(mDiyHolder.home_diy_list_portrait, mDefaultDrawable, mDefaultDrawable, articleListInfo.getAuthor_avatar()));
		} 
		mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
		mDiyHolder.portrait_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (Helper.checkConnectionAndTips(mContext)) {
					startIntent(articleListInfo.getAuthor_id());
				}
			}
		});

		mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());
		ImageView genderView = new ImageView(mContext);
		// Cleared first because a recycled cell still holds the icon added on its last bind; a new
		// ImageView is created on each bind and added in every branch below.
		mDiyHolder.author_ico_linear.removeAllViews();
		
		genderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		genderView.setAdjustViewBounds(true);

		// Gender 1 shows the male icon, 2 the female icon, and any other value the unknown icon;
		// the name colour is the same in all three branches.
		if (articleListInfo.getAuthor_gender() == 1) {
			mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_male_ico);
			mDiyHolder.author_ico_linear.addView(genderView);
		} else if (articleListInfo.getAuthor_gender() == 2) {
			mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_female_ico);
			mDiyHolder.author_ico_linear.addView(genderView);
		} else {
			mDiyHolder.home_diy_list_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_unknow_ico);
			mDiyHolder.author_ico_linear.addView(genderView);
		}

		if (articleListInfo.getThumb_path().length() != 0) {
			mDiyHolder.home_diy_list_thumb_image.setTag(articleListInfo.getThumb_path());
			ImageCacheManager.loadImage(articleListInfo.getThumb_path(),
					ImageCacheManager.getImageListener(mDiyHolder.home_diy_list_thumb_image, mDefaultDrawable, mDefaultDrawable, articleListInfo.getThumb_path()));
		}

		mDiyHolder.home_diy_list_thumb_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In the all-comics category the tap goes through static instances of the two
				// activities and does nothing unless both are set. The show screen receives the
				// current page, this adapter's live list and the tapped article's id.
				if(mCategory==CategoryInfo.CATEGORY_INTERACT_COMIC_ALL){
					if(FansPieInteractionTTActivity.instance!=null&&FansPieInteractionShowActivity.instance!=null){
						
						int page=FansPieInteractionTTActivity.instance.getCurrentPage();
						FansPieInteractionShowActivity.instance.selectedChosenItem(page,mInfo,articleListInfo.getId());
						
					}
				}else if(mCategory==CategoryInfo.CATEGORY_INTERACT_COMIC_MINE){
						Intent it = new Intent(mContext, FansPieInteractionDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("comic_id", mComicId);
						
						bundle.putInt("position", position);
						bundle.putInt("category", CategoryInfo.CATEGORY_INTERACT_COMIC_ALL);
						bundle.putInt("from_activity", 14);
						it.putExtras(bundle);
						mContext.startActivity(it);
					}
				
			}
		});

		// The counter is shown only for counts above zero, so a count of 0 hides it.
		if (articleListInfo.getLike_count() > 0) {
			mDiyHolder.interaction_tt_like_count.setVisibility(View.VISIBLE);
            mDiyHolder.interaction_tt_like_count.setText(""+articleListInfo.getLike_count());
		} else {
			mDiyHolder.interaction_tt_like_count.setVisibility(View.GONE);
		}
		// The liked state is kept in the button's tag as a Boolean that the click handler reads
		// back, so a red (liked) button ignores taps.
		if (articleListInfo.getIsLiked()) {
			mDiyHolder.interaction_like_ll.setBackgroundResource(R.drawable.round_bg_red_shape);
			mDiyHolder.interaction_like_ll.setTag(true);
		} else {
			mDiyHolder.interaction_like_ll.setBackgroundResource(R.drawable.round_bg_grey_shape);
			mDiyHolder.interaction_like_ll.setTag(false);
		}
		mDiyHolder.interaction_like_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(Boolean) v.getTag()) {
					if (!Helper.checkConnection(mContext)) {
						Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					} else {
						// Only a logged-in user who is not a visitor may like; anyone else gets a
						// tip and is sent to the login screen.
						if (myApplication.isLogin() && !myApplication.isVisitor()) {
							// The button's tag stays false until a successful response triggers a
							// rebind, so repeated taps before then each send their own task.
							AddInteractionLikeTask addInteractionLikeTask = new AddInteractionLikeTask(mContext, mComicId, articleListInfo.getId(),
									articleListInfo.getAuthor_id());
							addInteractionLikeTask.setOnResponseListener(new AddInteractionLikeTask.OnResponseListener() {
								@Override
								public void OnResponse(Boolean isSuccess) {
									if (isSuccess) {
										// The liked state is checked again on response, so when several
										// taps each succeed, only the first one counts.
										if (!articleListInfo.getIsLiked()) {
											articleListInfo.setLike_count(articleListInfo.getLike_count() + 1);
											
											articleListInfo.setIsLiked(true);
											InteractionAllTTAdapter.this.notifyDataSetChanged();
											Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
										}
									}
								}

								@Override
								public void OnError(String errorMsg) {
									// On error only the message is shown; the entry stays unliked.
									Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
								}
							});
							addInteractionLikeTask.taskExecute();
						} else {
							Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							mContext.startActivity(intent);
						}
					}
				}

			}

		});

		return convertView;
	}
	
	/**
	 * Compares the author id with the userId read at construction. A different id opens the user
	 * centre with that id under "user_id"; a match opens the own-profile screen. With no stored
	 * uid, userId is 0, so only an author id of 0 would open the own-profile screen.
	 */
	private void startIntent(int uId) {
		Intent it;
		if (uId != userId) {
			it = new Intent(mContext, FansPieUserCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", uId);
			it.putExtras(bundle);
			mContext.startActivity(it);
		} else {
			it = new Intent(mContext, FansPiePersonActivity.class);
			mContext.startActivity(it);
		}
	}

	/**
	 * Holds the views found once per inflated cell, so that getView can skip findViewById on
	 * recycled cells.
	 */
	private class DiyHolder {

		ImageView home_diy_list_thumb_image;
		LinearLayout author_rank_linear;
		LinearLayout author_ico_linear;
		LinearLayout home_diy_list_title;
		TextView home_diy_list_author;
		TextView home_diy_list_date;
		FrameLayout portrait_layout;
		ImageView home_diy_list_portrait;
		View interaction_tt_gv_top;

		LinearLayout interaction_like_ll;
		TextView interaction_tt_like_count;
	}
	
	public int getInteractionAllTTSize(){
		return mInfo.size();
	}
	
	/**
	 * Returns the adapter's own list rather than a copy. Changes made through it bypass idList and
	 * appear in the grid only after notifyDataSetChanged.
	 */
	public ArrayList<ArticleListInfo> getInteractionInfo(){
		return mInfo;
	}
}
