/*
 * Feeds a ListView with dated groups of a user's items: each group is drawn as rows of square
 * thumbnails, three to a row, under a date, and only the first row also shows an author header.
 * Groups arrive through addItemFirst, which replaces everything, or addItemLast, which appends.
 * Both also fill two parallel lists holding every nonzero article id and its category, and a
 * thumbnail tap passes these to the viewer activity together with the tapped item's position in
 * them. getView builds each grid by calling createTimeLineImageList once per row, and the two
 * share the timelineIndex field as the cursor into the group's item list.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.UserDiyInfo;
import com.evlevel.fanspiedemo.data.UserDiyListInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter {

	private SharedPreferences localLoginSP = null;
	
	private Context mContext;
	private final int screenWidth;
	private int margin;
	private int tlMargin;
	/**
	 * mListArticleId and mListCategories are parallel lists: entry i of one pairs with entry i of
	 * the other, and every add or remove below touches both at the same index so they stay the
	 * same length.
	 */
	private ArrayList<Integer> mListArticleId;
	private ArrayList<Integer> mListCategories;
	private ArrayList<UserDiyListInfo> mInfo;
	private Drawable mDefaultDrawable;
	private int mCategory;
	/**
	 * Set by setUserAvatar; when non-null it is shown in the header instead of loading the avatar
	 * from the first group's path.
	 */
	private Bitmap mAvatar;
	private MyApplication myApplication;
	private boolean editStatus = false;
	
	/**
	 * Cursor into the current group's item list. getView sets it before each row, and
	 * createTimeLineImageList reads the item at it for each cell and then advances it.
	 */
	private int timelineIndex = 0;
	
	public TimeLineAdapter(Context context,int category) {
		super();
		mContext = context;
		mCategory = category;
		myApplication = (MyApplication) mContext.getApplicationContext();
		screenWidth = Base.getScreenWidthPx(mContext);
		margin = Helper.dip2px(mContext, 5); // the padding of the list_srcoll_view
		tlMargin = Helper.dip2px(mContext,57); //the width of the timeline composing.
		
		mInfo = new ArrayList<UserDiyListInfo>();
		mListCategories = new ArrayList<Integer>();
		mListArticleId = new ArrayList<Integer>();
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
	}
	 
	public ArrayList<UserDiyListInfo> getData(){
		return mInfo;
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
		// The row id is the group's last article id, not its position.
		return mInfo.get(position).getLastArticleId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserDiyListInfo userDiyInfo = mInfo.get(position);
		
		TimeLineHolder tlHolder;
		// Reset for every row so that a group with fewer than three items, which gets no full row,
		// starts its short row at item 0.
		timelineIndex = 0;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_diy_timeline_item, null);
			
			tlHolder = new TimeLineHolder();
			tlHolder.person_author_avatar = (ImageView) convertView.findViewById(R.id.person_author_avatar);
			tlHolder.person_author_nick_name = (TextView)convertView.findViewById(R.id.person_author_nick_name);
			tlHolder.person_diy_timeline_item = (LinearLayout)convertView.findViewById(R.id.person_diy_timeline_item);
			tlHolder.person_diy_timeline_header = (LinearLayout)convertView.findViewById(R.id.person_diy_timeline_header);
			tlHolder.person_diy_timeline_date = (TextView)convertView.findViewById(R.id.person_diy_timeline_date);
			tlHolder.person_diy_timeline_content = (LinearLayout)convertView.findViewById(R.id.person_diy_timeline_content);
			
			convertView.setTag(tlHolder);
		}
		
		tlHolder = (TimeLineHolder)convertView.getTag();
		
		// The header appears only on the first row; its avatar and nick name come from that row's
		// group.
		if(position == 0){
			tlHolder.person_diy_timeline_header.setVisibility(View.VISIBLE);
            if(mAvatar != null){
            	tlHolder.person_author_avatar.setImageBitmap(mAvatar);
            }else{
            	String path = userDiyInfo.getAvatar_path();
        		tlHolder.person_author_avatar.setTag(path);
        		// The avatar is loaded by path, with the default drawable passed for both drawable
        		// arguments of the listener.
        		ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(tlHolder.person_author_avatar, 
        				mDefaultDrawable, 
                		mDefaultDrawable,path));
            	
            	ImageCacheManager.getImageListener(tlHolder.person_author_avatar, 
                		mDefaultDrawable, 
                		mDefaultDrawable,path);
            	
            }
			
			tlHolder.person_author_nick_name.setText(userDiyInfo.getAuthor_name());
		}else{
			tlHolder.person_diy_timeline_header.setVisibility(View.GONE);
		}
		
		
		
		tlHolder.person_diy_timeline_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		tlHolder.person_diy_timeline_date.setText(userDiyInfo.getDatetime());
		// A recycled row still holds the image rows of the group it showed before, so they are
		// cleared first.
		tlHolder.person_diy_timeline_content.removeAllViews();
		int count = userDiyInfo.getDiyList().size();
		int column = 3;
		// The timeline strip and both side paddings are subtracted from the screen width, and the
		// rest is split into three. For example, if the screen is 1080 px and dip2px returns 15
		// and 171, then (1080 - 30 - 171) / 3 = 293 px per cell. The division is on ints, so the
		// result is already truncated before Math.round.
		int imgWidth = Math.round((screenWidth - margin * 2 - tlMargin) / column);
		// Adds one full row per complete set of three. With 7 items it runs twice, with the cursor
		// set to 0 and then to 3.
		for (int i = 0; i < count / column; i++) {
			timelineIndex = i * column;
			tlHolder.person_diy_timeline_content.addView(
					createTimeLineImageList(imgWidth,column,userDiyInfo.getDiyList()));
		}
		
		// Adds the leftover items as a shorter row. With 7 items, column becomes 1 and the cursor
		// is still 6 from the previous call, so this row shows item 6. With 2 items no full row
		// was built, so the cursor is still 0 and column is 2.
		if(count % column != 0){
			column = count % column;
			tlHolder.person_diy_timeline_content.addView(
					createTimeLineImageList(imgWidth,column,userDiyInfo.getDiyList()));
		}
		
		return convertView;
	}

	/**
	 * Appends groups and records each nonzero article id with the current category; ids of 0 are
	 * skipped. It does not refresh the list, so the caller must call notifyDataSetChanged.
	 */
	public void addItemLast(ArrayList<UserDiyListInfo> data) {
		for (UserDiyListInfo userDiyInfo : data) {
			mInfo.add(userDiyInfo);
			List<UserDiyInfo> list = userDiyInfo.getDiyList();
			for (int i = 0; i < list.size(); i++) {
				UserDiyInfo info = list.get(i);
				if (info.getArticle_id() != 0) {
					mListArticleId.add(info.getArticle_id());
					mListCategories.add(mCategory);
				}
			}
		}
	}

	/**
	 * Replaces all groups and rebuilds both parallel lists from scratch, with the same rule for
	 * zero ids. It also does not refresh the list.
	 */
	public void addItemFirst(List<UserDiyListInfo> data) {
		mInfo.clear();
		mInfo.addAll(data);
		
		mListArticleId.clear();
		mListCategories.clear();
		for (int i = 0; i < data.size(); i++) {
			List<UserDiyInfo> list = data.get(i).getDiyList();
			for (int j = 0; j < list.size(); j++) {
				UserDiyInfo info = list.get(j);
				if (info.getArticle_id() != 0) {
					mListArticleId.add(info.getArticle_id());
					mListCategories.add(mCategory);
				}
			}
		}
	}
	
	public void setUserAvatar(Bitmap bitmap){
		mAvatar = bitmap;
		// Redraws the list so the header picks up the new bitmap.
		notifyDataSetChanged();
	}
	
	private class TimeLineHolder{
		ImageView person_author_avatar;
		TextView person_author_nick_name;
		LinearLayout person_diy_timeline_item;
		LinearLayout person_diy_timeline_header;
		TextView person_diy_timeline_date;
		LinearLayout person_diy_timeline_content;
	}
	
	/**
	 * Builds one horizontal row of `column` square cells. It reads diyInfos starting at
	 * timelineIndex and leaves timelineIndex just past the last item it read. The caller must set
	 * the cursor first, and the list must have at least `column` items from that point.
	 */
	private LinearLayout createTimeLineImageList(int imgWidth,int column,List<UserDiyInfo> diyInfos){
		LinearLayout linearlayout;
		linearlayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		// Leaves a 10 px gap, in raw pixels, below each row.
		layoutParams.setMargins(0, 0, 0, 10);
		linearlayout.setLayoutParams(layoutParams);

		// rParams is one object shared by every non-last cell of the row, and each of those cells
		// sets a 10 px right margin on it. The last cell gets its own params with no margin, so
		// the row ends flush.
		LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		for (int j = 0; j < column; j++) {
			RelativeLayout relativeLayout = new RelativeLayout(mContext);
			relativeLayout.setLayoutParams(rParams);
			
			ImageView imageview = new ImageView(mContext);
			if (j == column - 1) {
				LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
				lastParams.setMargins(0, 0, 0, 0);
				relativeLayout.setLayoutParams(lastParams);
			} else {
				rParams.setMargins(0, 0, 10, 0);
				relativeLayout.setLayoutParams(rParams);
			}
			
			UserDiyInfo userDiyInfo = diyInfos.get(timelineIndex);
			//set image for every imagview.
			final ImageView mImageView = imageview;
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Type 1 items show a camera image that opens the editor screen instead of a
			// thumbnail, and they get no overlay and no badge.
			if(userDiyInfo.getType() == 1){
				mImageView.setImageResource(R.drawable.person_my_diy_camera);
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,JoshinMainActivity.class);
						mContext.startActivity(intent);
					}
				});
				
				relativeLayout.addView(mImageView);
				
			}else{
				String path = userDiyInfo.getThumb_path();
				mImageView.setTag(path);
	    		ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(mImageView, 
	    				mDefaultDrawable, 
	            		mDefaultDrawable,path));
	        	
	    		ImageCacheManager.getImageListener(mImageView, 
	            		mDefaultDrawable, 
	            		mDefaultDrawable,path);
	    		// The overlay keeps the item's article id in its tag, which the click handler
	    		// reads back. It starts hidden, with the trans_color background.
	    		final FrameLayout frameLayout = new FrameLayout(mContext);
	    		frameLayout.setTag(userDiyInfo.getArticle_id());
	    		frameLayout.setLayoutParams(fParams);
	    		frameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.trans_color));
	    		frameLayout.setVisibility(View.GONE);
	    		
	    		mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only a positive article id opens the viewer; a tap on any other item
						// does nothing.
						if(frameLayout.getTag() != null && Integer.parseInt(frameLayout.getTag().toString()) > 0){
							Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
							Bundle bundle = new Bundle();
							int article_id = Integer.parseInt(frameLayout.getTag().toString());
							// The index is the first position of this id in the parallel list. If
							// the id is not in the list, the bundle gets no "index" entry.
							for (int i = 0; i < mListArticleId.size(); i++) {
								if (article_id == mListArticleId.get(i)) {
									bundle.putInt("index", i);
									break;
								}
							}
							// The full id and category lists are passed so the viewer can page
							// through every item, not only the tapped one.
							bundle.putIntegerArrayList("article_ids", mListArticleId);
							bundle.putIntegerArrayList("categories", mListCategories);
							it.putExtras(bundle);
							mContext.startActivity(it);
						}
					}
				});
	    		// The badge is 40 by 40 raw pixels, not dp.
	    		RelativeLayout.LayoutParams mImgParams = new RelativeLayout.LayoutParams(40,40);
	    		
	    		final ImageView imgMake = new ImageView(mContext);
	    		imgMake.setLayoutParams(mImgParams);
	    		imgMake.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		// Only the friends and private privileges get a badge drawable; any other value
	    		// leaves imgMake empty.
	    		if(diyInfos.get(timelineIndex).getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends){
	    			imgMake.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
	    		}else if(diyInfos.get(timelineIndex).getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private){
	    			imgMake.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
	    		}

	    		
	    		
	    		// Order in which the children are added: the thumbnail first, then the overlay on
	    		// top of it, then the badge on top.
	    		relativeLayout.addView(mImageView);
	    		relativeLayout.addView(frameLayout);
	    		relativeLayout.addView(imgMake);
	    		
	    		// The params read back here are mImgParams; the two rules pin the badge to the
	    		// cell's bottom-right corner.
	    		RelativeLayout.LayoutParams makeParams = (RelativeLayout.LayoutParams)imgMake.getLayoutParams();
                makeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                makeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imgMake.setLayoutParams(makeParams);
			}
			
			linearlayout.addView(relativeLayout);
			timelineIndex ++ ;
		}
		return linearlayout;
	}
	
	/**
	 * For each id, removes matching entries from the groups and from the parallel lists, drops any
	 * group that becomes empty, then refreshes the list once at the end.
	 */
	public void removeSpecialItem(List<Integer> list){
		for (Integer id : list) {
			// iterate over a copy, groups may be removed from mInfo inside the loop
			for (UserDiyListInfo data : new ArrayList<UserDiyListInfo>(mInfo)) {
				// If an already empty group is met, it is removed along with the last occurrence
				// of the id in the parallel lists. Scanning for this id then stops at the break
				// below, so later groups are not checked for it.
				if (data.getDiyList().size() == 0) {
					mInfo.remove(data);
					for (int i = mListArticleId.size() - 1; i >= 0; i--) {
						if (mListArticleId.get(i).intValue() == id.intValue()) {
							mListArticleId.remove(i);
							mListCategories.remove(i);
							break;
						}
					}
					break;
				}
				// Scans the group from the end. On a match it removes the entry, drops the group
				// if it is now empty, and removes the last occurrence of the id together with its
				// category. Only one match per group is removed, but the later groups are still
				// scanned.
				for (int i = data.getDiyList().size() - 1; i >= 0; i--) {
					if (data.getDiyList().get(i).getArticle_id() == id.intValue()) {
						int remove_id = data.getDiyList().get(i).getArticle_id();
						data.getDiyList().remove(data.getDiyList().get(i));
						
						if (data.getDiyList().size() == 0) {
							mInfo.remove(data);
						}
						for (int j = mListArticleId.size() - 1; j >= 0; j--) {
							if (mListArticleId.get(j).intValue() == remove_id) {
								mListArticleId.remove(j);
								mListCategories.remove(j);
								break;
							}
						}
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * For each id, sets the new privilege on the last matching entry of every group that contains
	 * it, then redraws the list.
	 */
	public void updatePrivilege(List<Integer> list,int mPrivilege){
		for (Integer id : list) {
			for (UserDiyListInfo data : mInfo) {
				for (int i = data.getDiyList().size() - 1; i >= 0; i--) {
					if (data.getDiyList().get(i).getArticle_id() == id.intValue()) {
						data.getDiyList().get(i).setPrivilege(mPrivilege);
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}
}
