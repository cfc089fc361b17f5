/*
 * Feeds a list view whose rows each show up to three square thumbnails from one flat list of
 * UserDiyInfo entries, so row i covers entries 3i to 3i+2. getView walks through a row with the
 * squareIndex field, which showDiyInfo advances or resets as it fills the left, center and right
 * slots. Beside the flat list the adapter keeps two index-aligned lists of nonzero article ids and
 * their category. These lists go to FansPieShowTieTieActivity when a thumbnail is tapped outside
 * edit mode. In edit mode, taps instead toggle a checkbox and collect article ids in idList, which
 * updatePrivilege applies before checkoutEditStatus(false) clears it.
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
import android.widget.RelativeLayout;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.UserDiyInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SquareTopAdapter extends BaseAdapter {
	private final int screenWidth;
	private Context mContext;
	private int imgWidth;
	private int margin;
	/**
	 * Sizes are computed once in the constructor; rParams is a single LayoutParams object shared
	 * by every slot of every row, so all thumbnails get the same square size and left margin.
	 */
	private LinearLayout.LayoutParams rParams;
	private MyApplication myApplication;
	private SharedPreferences localLoginSP = null;
	/**
	 * Read both when a slot is bound and when it is tapped, so flipping it without
	 * notifyDataSetChanged leaves visible rows showing the old overlays while taps already follow
	 * the new mode.
	 */
	private boolean editStatus = false;
	/**
	 * Fixed per adapter; showDiyInfo and the tap handlers branch on the values 15 and 12, and
	 * every entry appended to mListCategories is this value.
	 */
	private int mCategory;

	private ArrayList<UserDiyInfo> mInfo;
	/**
	 * Article ids ticked in edit mode, in tap order; getIdList hands out this list itself, not a
	 * copy.
	 */
	private List<Integer> idList;
	private Drawable mDefaultDrawable;
	/**
	 * Offset within the current row of the next entry to draw: 0, 1 or 2. It is adapter-wide, so
	 * it must be 0 when getView starts a row; every path through getView leaves it at 0 when it
	 * returns.
	 */
	private int squareIndex = 0;

	/**
	 * Parallel to mListArticleId: entry k is the category of article id k. Both skip entries whose
	 * article id is 0, so a position here can be smaller than the same item's position in mInfo.
	 */
	private ArrayList<Integer> mListCategories;
	private ArrayList<Integer> mListArticleId;

	@SuppressWarnings("deprecation")
	public SquareTopAdapter(Context context, int category) {
		mContext = context;
		mCategory = category;
		myApplication = (MyApplication) mContext.getApplicationContext();
		screenWidth = Base.getScreenWidthPx(mContext);
		// 得到每个ImageView的宽高
		margin = Helper.dip2px(mContext, 5.0F);
		// Three squares and four margins share the width. The division is integer division done
		// before Math.round, so the result is already truncated; e.g. a 1080 px screen with 15 px
		// margins gives (1080 - 60) / 3 = 340 px.
		imgWidth = Math.round((screenWidth - margin * 4) / 3);
		rParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		rParams.setMargins(margin, 0, 0, 0);
		mInfo = new ArrayList<UserDiyInfo>();
		idList = new LinkedList<Integer>();

		mListCategories = new ArrayList<Integer>();
		mListArticleId = new ArrayList<Integer>();

		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
	}

	public ArrayList<UserDiyInfo> getData() {
		return mInfo;
	}

	public List<Integer> getIdList() {
		return idList;
	}

	@Override
	public int getCount() {
		// Number of rows, i.e. size divided by 3 rounded up, because the fractional part of
		// size/3.0 is positive only when size is not a multiple of 3. For 7 entries 2.33 - 2 > 0
		// gives 3 rows; 6 entries give 2; an empty list gives 0.
		return mInfo.size() / 3.0 - mInfo.size() / 3 > 0 ? mInfo.size() / 3 + 1
				: mInfo.size() / 3;
	}

	@Override
	public Object getItem(int i) {
		// Indexes the flat entry list directly with the value passed in.
		return mInfo.get(i);
	}

	@Override
	public long getItemId(int i) {
		// An empty list returns 0 without calling get; a non-empty list still needs i below its
		// size.
		return mInfo.size() > 0 ? mInfo.get(i).getArticle_id() : 0;
	}

	@Override
	public View getView(int i, View newView, ViewGroup viewGroup) {
		// On first use of a row view, inflate it and cache each child in a SquareHolder stored as
		// the view's tag, so recycled views skip findViewById.
		if (newView == null) {
			newView = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.person_diy_square_item, null);
			final SquareHolder sHolder = new SquareHolder();
			sHolder.person_diy_square_content = (LinearLayout) newView
					.findViewById(R.id.person_diy_square_content);
			sHolder.person_diy_left_layout = (RelativeLayout) newView
					.findViewById(R.id.person_diy_left_layout);
			sHolder.person_diy_img_left = (ImageView) newView
					.findViewById(R.id.person_diy_img_left);
			sHolder.person_diy_img_left_trans = (FrameLayout) newView
					.findViewById(R.id.person_diy_img_left_trans);
			sHolder.person_diy_img_left_checkbox = (ImageView) newView
					.findViewById(R.id.person_diy_img_left_checkbox);
			sHolder.person_diy_img_left_mask = (ImageView) newView
					.findViewById(R.id.person_diy_img_left_mask);
			sHolder.person_diy_center_layout = (RelativeLayout) newView
					.findViewById(R.id.person_diy_center_layout);
			sHolder.person_diy_img_center = (ImageView) newView
					.findViewById(R.id.person_diy_img_center);
			sHolder.person_diy_img_center_trans = (FrameLayout) newView
					.findViewById(R.id.person_diy_img_center_trans);
			sHolder.person_diy_img_center_checkbox = (ImageView) newView
					.findViewById(R.id.person_diy_img_center_checkbox);
			sHolder.person_diy_img_center_mask = (ImageView) newView
					.findViewById(R.id.person_diy_img_center_mask);
			sHolder.person_diy_right_layout = (RelativeLayout) newView
					.findViewById(R.id.person_diy_right_layout);
			sHolder.person_diy_img_right = (ImageView) newView
					.findViewById(R.id.person_diy_img_right);
			sHolder.person_diy_img_right_trans = (FrameLayout) newView
					.findViewById(R.id.person_diy_img_right_trans);
			sHolder.person_diy_img_right_checkbox = (ImageView) newView
					.findViewById(R.id.person_diy_img_right_checkbox);
			sHolder.person_diy_img_right_mask = (ImageView) newView
					.findViewById(R.id.person_diy_img_right_mask);
			newView.setTag(sHolder);
		}
		final SquareHolder squareHolder = (SquareHolder) newView.getTag();
		// A recycled view may have had its center and right slots hidden by a short final row, so
		// both are made visible again before the slots are filled.
		squareHolder.person_diy_center_layout.setVisibility(View.VISIBLE);
		squareHolder.person_diy_right_layout.setVisibility(View.VISIBLE);
		// Giving the row container an empty listener makes it clickable, so taps that land between
		// the thumbnails are taken here and do nothing.
		squareHolder.person_diy_square_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		//如果剩余集合中仍有单独的item，判断还可以显示几组Item
		// showDiyInfo advances squareIndex after the left and center items and resets it after the right one
			if (mInfo.size() > i*3 + squareIndex) {
				showDiyInfo(0, squareHolder, mInfo.get(i*3 + squareIndex));
				// Trace for 7 entries on row 2: the offset starts at 0, so entry 6 fills the left
				// slot and the offset becomes 1; 6 + 1 is not below 7, so center and right are
				// hidden and the offset goes back to 0 for the next row.
				if (mInfo.size() > i*3 + squareIndex) {
					showDiyInfo(1, squareHolder, mInfo.get(i*3 + squareIndex));
					if (mInfo.size() > i*3 + squareIndex) {
						showDiyInfo(2,squareHolder,mInfo.get(i*3+squareIndex));
					}else{
						squareIndex = 0;
						squareHolder.person_diy_right_layout.setVisibility(View.INVISIBLE);
					}
				}else{
					squareIndex = 0;
					squareHolder.person_diy_center_layout.setVisibility(View.INVISIBLE);
					squareHolder.person_diy_right_layout.setVisibility(View.INVISIBLE);
				}
			}else{
				squareIndex = 0;
			}

		return newView;
	}

	/**
	 * Appends entries and extends the two parallel id lists with their nonzero article ids. It
	 * does not call notifyDataSetChanged, so new rows appear only once the caller does.
	 */
	public void addItemLast(List<UserDiyInfo> datass) {
		for (UserDiyInfo info : datass) {
			mInfo.add(info);
		}
		squareIndex = 0;

		for (int i = 0; i < datass.size(); i++) {
			UserDiyInfo data = datass.get(i);
			// Entries with article id 0 stay in the grid but get no place in the id lists, which
			// matches the tap handlers: they only open entries whose id is above 0.
			if (data.getArticle_id() != 0) {
				mListArticleId.add(data.getArticle_id());
				mListCategories.add(mCategory);
			}
		}
	}

	/**
	 * Replaces the whole data set and rebuilds the id lists from scratch instead of appending;
	 * like addItemLast it leaves the refresh to the caller, and idList is left untouched.
	 */
	public void addItemFirst(List<UserDiyInfo> datas) {
		mInfo.clear();
		mInfo.addAll(datas);
		squareIndex = 0;

		mListArticleId.clear();
		mListCategories.clear();
		for (int i = 0; i < datas.size(); i++) {
			UserDiyInfo data = datas.get(i);
			if (data.getArticle_id() != 0) {
				mListArticleId.add(data.getArticle_id());
				mListCategories.add(mCategory);
			}
		}
	}

	//移除选择要删除或者取消置顶的图片信息
	public void removeSpecialItem(List<Integer> list) {
		// For each requested id, removes one matching entry from mInfo, searching from the end,
		// together with the last matching position in the id lists; ids with no match are ignored.
		for (Integer id : list){
			int remove_id;
			for (int i=mInfo.size()-1;i>=0;i--) {
				if (mInfo.get(i).getArticle_id()==id) {
					remove_id = mInfo.get(i).getArticle_id();
					for (int j=mListArticleId.size()-1;j>=0;j--) {
						// The Integer from the list is unboxed to compare with the int remove_id,
						// so equal values match regardless of object identity.
						if (mListArticleId.get(j)==remove_id) {
							// j is an int, so remove takes it as a position; removing position j
							// from both lists keeps each category paired with its id.
							mListArticleId.remove(j);
							mListCategories.remove(j);
							break;
						}
					}
					// remove(Object) drops the first entry in mInfo equal to the matched one; the
					// break then moves on to the next requested id.
					mInfo.remove(mInfo.get(i));
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Same removal as removeSpecialItem, except that mInfo is searched from the start, so with
	 * duplicate ids the earliest entry goes; both methods refresh the view themselves.
	 */
	public void removeSpecialTopItem(List<Integer> list) {

		for (Integer id : list){
			for (int i=0;i<mInfo.size();i++) {
				if (mInfo.get(i).getArticle_id()==id) {
					for (int j=mListArticleId.size()-1;j>=0;j--) {
						// intValue on both sides forces a numeric comparison; == between two
						// Integer objects would compare references.
						if (mListArticleId.get(j).intValue()==id.intValue()) {
							mListArticleId.remove(j);
							mListCategories.remove(j);
							break;
						}
					}
					mInfo.remove(mInfo.get(i));
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Switches selection mode. Leaving it empties idList and clears every entry's chosen flag, so
	 * re-entering starts with nothing ticked; the refresh redraws the overlays for the new mode.
	 */
	public void checkoutEditStatus(boolean isEditing) {
		editStatus = isEditing;
		if (!isEditing) {
			idList.clear();
			if (mInfo.size()>0) {
				for (UserDiyInfo info : mInfo) {
					info.setChosen(false);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets the given privilege on every entry whose id is in idList, duplicates included, then
	 * leaves edit mode. That call clears idList, so the update has to come first; the new value
	 * shows as the mask icon when rows rebind outside edit mode.
	 */
	public void updatePrivilege(int level) {

		for (int i=0;i<idList.size();i++) {
			int article_id = idList.get(i);
			for (int j=0;j<mInfo.size();j++) {
				if (article_id == mInfo.get(j).getArticle_id()) {
					mInfo.get(j).setPrivilege(level);
				}
			}
		}
		checkoutEditStatus(false);
	}

	/**
	 * Cached child views of one row: the container plus, for each of the left, center and right
	 * slots, its square layout, image, selection overlay, checkbox and privilege mask.
	 */
	private class SquareHolder {
		LinearLayout person_diy_square_content;
		RelativeLayout person_diy_left_layout;
		ImageView person_diy_img_left;
		FrameLayout person_diy_img_left_trans;
		ImageView person_diy_img_left_checkbox;
		ImageView person_diy_img_left_mask;
		RelativeLayout person_diy_center_layout;
		ImageView person_diy_img_center;
		FrameLayout person_diy_img_center_trans;
		ImageView person_diy_img_center_checkbox;
		ImageView person_diy_img_center_mask;
		RelativeLayout person_diy_right_layout;
		ImageView person_diy_img_right;
		FrameLayout person_diy_img_right_trans;
		ImageView person_diy_img_right_checkbox;
		ImageView person_diy_img_right_mask;
	}

	/**
	 * Binds one entry into slot 0, 1 or 2 of a row. Slots 0 and 1 advance squareIndex so getView
	 * reads the next entry; slot 2 resets it to 0 to close the row. Any other position does
	 * nothing and leaves squareIndex unchanged.
	 */
	private void showDiyInfo(int position, final SquareHolder squareHolder, final UserDiyInfo userDiyInfo) {
		String url = userDiyInfo.getThumb_path();
		switch (position){
			case 0:
				squareIndex++;
				squareHolder.person_diy_left_layout.setLayoutParams(rParams);
				// The image is tagged with its URL and loaded through ImageCacheManager, passing
				// the default drawable in both drawable arguments of the listener.
				squareHolder.person_diy_img_left.setTag(url);
				squareHolder.person_diy_img_left
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageCacheManager.loadImage(url, ImageCacheManager.getImageListener(squareHolder.person_diy_img_left,
						mDefaultDrawable, mDefaultDrawable, url));
				ImageCacheManager.getImageListener(squareHolder.person_diy_img_left,
						mDefaultDrawable, mDefaultDrawable, url);
				// The article id is kept on the overlay's tag; the tap handler reads it back from
				// there rather than from the entry.
				squareHolder.person_diy_img_left_trans.setTag(userDiyInfo.getArticle_id());
				// In edit mode the privilege mask is hidden, and the overlay and checkbox are
				// shown exactly when the entry is chosen, so ticks survive view recycling. Outside
				// edit mode, category 15 hides all three; any other category shows the friends or
				// private icon, or hides the mask for other privilege values.
				if (editStatus) {
					squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
					if (userDiyInfo.getChosen()) {
						squareHolder.person_diy_img_left_checkbox.setVisibility(View.VISIBLE);
						squareHolder.person_diy_img_left_trans.setVisibility(View.VISIBLE);
					}else{
						squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);
						squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
					}
				}else{
					if (mCategory != 15) {
						squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
						squareHolder.person_diy_img_left_mask.setVisibility(View.VISIBLE);
						squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);
						if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends) {
							squareHolder.person_diy_img_left_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
						}else if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
							squareHolder.person_diy_img_left_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
						}else{
							squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
						}
					}else{
						squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
						squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
						squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);
					}
				}

				// The listener closes over this holder and entry and is replaced on each bind, so
				// a recycled view always acts on the entry it currently shows.
				squareHolder.person_diy_img_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editStatus){
							squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
							//左图片是否处于勾选框编辑状态。
							if (squareHolder.person_diy_img_left_checkbox.getVisibility()==View.VISIBLE) {
								squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
								squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);
								if (idList.size() > 0) {
									Integer ids = userDiyInfo.getArticle_id();
									// ids is an Integer, so remove(Object) drops the first equal
									// value; passing an int would remove by position instead.
									idList.remove(ids);
									userDiyInfo.setChosen(false);
								}
								if (idList.size()==0) {
								}
							}else{
								squareHolder.person_diy_img_left_trans.setVisibility(View.VISIBLE);
								squareHolder.person_diy_img_left_checkbox.setVisibility(View.VISIBLE);
								// Ticking appends the id, and the now-visible checkbox sends the
								// next tap to the untick branch.
								idList.add(userDiyInfo.getArticle_id());
								userDiyInfo.setChosen(true);
								if (idList.size()>0) {
								}
							}
						}else{
							if (mCategory == 15) {
								squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
							}else if (mCategory == 12){
								squareHolder.person_diy_img_left_mask.setVisibility(View.VISIBLE);
							}
							// Only ids above 0 open the viewer; these are also the only ids held
							// in mListArticleId.
							if (squareHolder.person_diy_img_left_trans.getTag()!=null&&
									Integer.parseInt(squareHolder.person_diy_img_left_trans.getTag().toString())>0) {
								Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
								Bundle bundle = new Bundle(); // 建立Bundle
								int tag = Integer.parseInt(squareHolder.person_diy_img_left_trans.getTag().toString());
								// The position of the tapped id in mListArticleId becomes index;
								// e.g. with ids [41, 57, 63], a tap on 57 puts index 1. If the id
								// is absent, no index is put.
								for (int i=0;i<mListArticleId.size();i++){
									if (tag == mListArticleId.get(i)) {
										bundle.putInt("index", i);
										break;
									}
								}
								// The adapter's own lists go into the bundle along with index.
								bundle.putIntegerArrayList("article_ids",mListArticleId);
								bundle.putIntegerArrayList("categories",mListCategories);
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						}
					}
				});
				break;
			case 1:
				// Same binding as slot 0, for the center slot; squareIndex moves to 2 so getView
				// next checks the right slot.
				squareIndex++;
				squareHolder.person_diy_center_layout.setLayoutParams(rParams);
				squareHolder.person_diy_img_center.setTag(url);
				squareHolder.person_diy_img_center
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageCacheManager.loadImage(url, ImageCacheManager.getImageListener(squareHolder.person_diy_img_center,
						mDefaultDrawable, mDefaultDrawable, url));
				ImageCacheManager.getImageListener(squareHolder.person_diy_img_center,
						mDefaultDrawable, mDefaultDrawable, url);
				squareHolder.person_diy_img_center_trans.setTag(userDiyInfo.getArticle_id());
				if (editStatus) {
					squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
					if (userDiyInfo.getChosen()) {
						squareHolder.person_diy_img_center_checkbox.setVisibility(View.VISIBLE);
						squareHolder.person_diy_img_center_trans.setVisibility(View.VISIBLE);
					}else{
						squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
						squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
					}
				}else{
					if (mCategory != 15) {
						squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
						squareHolder.person_diy_img_center_mask.setVisibility(View.VISIBLE);
						squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
						if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends) {
							squareHolder.person_diy_img_center_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
						}else if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
							squareHolder.person_diy_img_center_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
						}else{
							squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
						}
					}else{
						squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
						squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
						squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
					}
				}
				// Center-slot taps mirror the left slot: in edit mode they toggle the tick,
				// otherwise they open the viewer at the tapped id's position.
				squareHolder.person_diy_img_center.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editStatus){
							squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
							if (squareHolder.person_diy_img_center_checkbox.getVisibility()==View.VISIBLE) {
								squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
								squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
								if (idList.size()>0) {
									Integer ids = userDiyInfo.getArticle_id();
									idList.remove(ids);
									userDiyInfo.setChosen(false);
								}
								if (idList.size()==0) {
								}
							}else{
								squareHolder.person_diy_img_center_trans.setVisibility(View.VISIBLE);
								squareHolder.person_diy_img_center_checkbox.setVisibility(View.VISIBLE);
								idList.add(userDiyInfo.getArticle_id());
								userDiyInfo.setChosen(true);
								if (idList.size()>0) {
								}
							}
						}else{
							if (mCategory == 15) {
								squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
							}else if (mCategory == 12){
								squareHolder.person_diy_img_center_mask.setVisibility(View.VISIBLE);
							}
							if (squareHolder.person_diy_img_center_trans.getTag()!=null&&
									Integer.parseInt(squareHolder.person_diy_img_center_trans.getTag().toString())>0) {
								Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
								Bundle bundle = new Bundle(); // 建立Bundle
								int tag = Integer.parseInt(squareHolder.person_diy_img_center_trans.getTag().toString());
								for (int i=0;i<mListArticleId.size();i++){
									if (tag == mListArticleId.get(i)) {
										bundle.putInt("index", i);
										break;
									}
								}
								bundle.putIntegerArrayList("article_ids",mListArticleId);
								bundle.putIntegerArrayList("categories",mListCategories);
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						}
					}
				});
				break;
			case 2:
				// The right slot ends the row, so squareIndex returns to 0 before binding, ready
				// for the next getView call.
				squareIndex = 0;
				squareHolder.person_diy_right_layout.setLayoutParams(rParams);
				squareHolder.person_diy_img_right.setTag(url);
				squareHolder.person_diy_img_right
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageCacheManager.loadImage(url, ImageCacheManager.getImageListener(squareHolder.person_diy_img_right,
						mDefaultDrawable, mDefaultDrawable, url));
				ImageCacheManager.getImageListener(squareHolder.person_diy_img_right,
						mDefaultDrawable, mDefaultDrawable, url);
				squareHolder.person_diy_img_right_trans.setTag(userDiyInfo.getArticle_id());
				if (editStatus) {
					squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
					if (userDiyInfo.getChosen()) {
						squareHolder.person_diy_img_right_checkbox.setVisibility(View.VISIBLE);
						squareHolder.person_diy_img_right_trans.setVisibility(View.VISIBLE);
					}else{
						squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
						squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
					}
				}else{
					if (mCategory != 15) {
						squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
						squareHolder.person_diy_img_right_mask.setVisibility(View.VISIBLE);
						squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
						if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends) {
							squareHolder.person_diy_img_right_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
						}else if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
							squareHolder.person_diy_img_right_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
						}else{
							squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
						}
					}else{
						squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
						squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
						squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
					}
				}
				// Right-slot taps mirror the left slot, reading the article id from this slot's
				// overlay tag.
				squareHolder.person_diy_img_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editStatus){
							squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
							if (squareHolder.person_diy_img_right_checkbox.getVisibility()==View.VISIBLE) {
								squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
								squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
								if (idList.size()>0) {
									Integer ids = userDiyInfo.getArticle_id();
									idList.remove(ids);
									userDiyInfo.setChosen(false);
								}
								if (idList.size()==0) {
								}
							}else{
								squareHolder.person_diy_img_right_trans.setVisibility(View.VISIBLE);
								squareHolder.person_diy_img_right_checkbox.setVisibility(View.VISIBLE);
								idList.add(userDiyInfo.getArticle_id());
								userDiyInfo.setChosen(true);
								if (idList.size()>0) {
								}
							}
						}else{
							if (mCategory == 15) {
								squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
							}else if (mCategory == 12){
								squareHolder.person_diy_img_right_mask.setVisibility(View.VISIBLE);
							}
							if (squareHolder.person_diy_img_right_trans.getTag()!=null&&
									Integer.parseInt(squareHolder.person_diy_img_right_trans.getTag().toString())>0){
								Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
								Bundle bundle = new Bundle(); // 建立Bundle
								int tag = Integer.parseInt(squareHolder.person_diy_img_right_trans.getTag().toString());
								// Searched from the start, so if an id appears twice the first
								// position is used.
								for (int i=0;i<mListArticleId.size();i++){
									if (tag == mListArticleId.get(i)) {
										bundle.putInt("index", i);
										break;
									}
								}
								bundle.putIntegerArrayList("article_ids",mListArticleId);
								bundle.putIntegerArrayList("categories",mListCategories);
								it.putExtras(bundle);
								mContext.startActivity(it);
							}
						}
					}
				});
				break;
		}
	}
}
