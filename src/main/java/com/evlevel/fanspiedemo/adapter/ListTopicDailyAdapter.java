/*
 * Feeds a list view with two row kinds: a single banner row holding a ViewPager backed by one
 * shared TopicInterestingBannerAdapter with like and dislike buttons, and topic rows showing a
 * tag, a scaled cover image, a join count and a description. Callers fill rows with addItemFirst,
 * which replaces them, or addItemLast, which appends. A like or dislike tap fades the buttons and
 * shrinks the current page, then restores the buttons, sends an AddLikeTask, deletes that page,
 * fetches more pages through ListTopicBannerTask when one is left, and collapses and removes the
 * banner row when none remain. currentIndex and lastID are shared between the pager listener,
 * addItemFirst, the removal steps and the fetch task.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieAllTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.InterestingTieTieInfo;
import com.evlevel.fanspiedemo.task.AddLikeTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTopicDailyAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Row data in display order; getItemId returns each entry's own id, not its position.
	 */
	private LinkedList<ArticleListInfo> mInfo;
	private Drawable mDefaultDrawable;
	private final int screenWidth;
	
	/**
	 * Set just before a refill fetch and handed to the banner adapter's addDataLast when the
	 * fetched pages arrive.
	 */
	private int lastID = 0;
	
	/**
	 * One pager adapter instance shared by every banner row this adapter inflates.
	 */
	private TopicInterestingBannerAdapter mBannerAdapter;
	private int bannerPadding;
	/**
	 * Banner frame size: full screen width, with the height reduced by twice the banner padding.
	 */
	private final RelativeLayout.LayoutParams bannerParams;
	
	/**
	 * Pager page to show when a banner row is bound; updated by onPageSelected and reset by
	 * addItemFirst.
	 */
	private int currentIndex=0;
	
	

	public ListTopicDailyAdapter(Context context){
		mContext = context;
		screenWidth = Base.getScreenWidthPx(mContext);
		mInfo = new LinkedList<ArticleListInfo>();
		
		mDefaultDrawable = Base.getDefaultImageDrawable();
		mBannerAdapter = new TopicInterestingBannerAdapter(mContext);


		bannerPadding = Base.getBannerPadding(mContext);
		bannerParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth - bannerPadding*2);
		
		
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
		return mInfo.get(position).getId();
	}
	
	public void addItemLast(List<ArticleListInfo> data){
		Iterator<ArticleListInfo> iter = data.iterator();
		while(iter.hasNext()){
			mInfo.addLast(iter.next());
		}

	}
	
	/**
	 * Replaces all rows with the given data rather than prepending.
	 */
	public void addItemFirst(List<ArticleListInfo> data) {
		mInfo.clear();
		
		Iterator<ArticleListInfo> iter = data.iterator();
		while (iter.hasNext()) {
			ArticleListInfo info = iter.next();
			
			mInfo.add(info);
			// type 7 is the banner entry; start the pager near the middle, aligned to the first item
			if (info.getType() == ArticleTypeInfo.INTERESTING_BANNER) {
				// Worked example: if the banner adapter reports 1000 pages and the list has 3
				// entries, 500 - 500 % 3 gives 498, a multiple of 3. The list must not be empty,
				// since a size of zero divides by zero.
				currentIndex = mBannerAdapter.getCount()/2 -  (mBannerAdapter.getCount()/2)%(info.getListInteresting().size());
			}
		}
	}
	
	/**
	 * Must agree with getItemViewType, which returns only 0 or 1, so recycled convertViews always
	 * carry the holder class for their row type.
	 */
	public int getViewTypeCount() {
		return 2;
	}
	
	public int getItemViewType(int position) {
		ArticleListInfo articleInfo = mInfo.get(position);
		if (articleInfo.getType() == ArticleTypeInfo.INTERESTING_BANNER) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * type is 1 for like and 0 for dislike, as passed by the button listeners in getView, and is
	 * later forwarded to AddLikeTask.
	 */
	private void addLike(int type, int position, View convertView) {
		
		BannerHolder bannerHolder = (BannerHolder) convertView.getTag();
		
		final View child = mBannerAdapter.getViewByPosition(bannerHolder.home_topic_banner.getCurrentItem());
		
		// Disabling both buttons blocks a second tap until deleteAnimFinish re-enables them;
		// fillAfter keeps them faded at 0.1 until then.
		bannerHolder.like_this_btn.setEnabled(false);
		bannerHolder.dislike_this_btn.setEnabled(false); 
		
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		bannerHolder.like_this_btn.startAnimation(alphaAnimation);
		bannerHolder.dislike_this_btn.startAnimation(alphaAnimation);
		
		// Shrinks the current page to nothing around its own centre over 500 ms; the page is
		// removed from the pager only when this animation ends.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setFillAfter(true);
		
		// Captured now so the page deleted at the end of the animation is the one that was tapped,
		// whatever the pager shows 500 ms later.
		final int deleteIndex = bannerHolder.home_topic_banner.getCurrentItem();
		
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				deleteAnimFinish(type, position, convertView, deleteIndex);
			}
		});
		
		child.startAnimation(scaleAnimation);
		
	}
	
	/**
	 * Runs as the shrink animation ends: brings the buttons back to full opacity over 200 ms,
	 * records the vote, removes the page, and refills or collapses the banner as needed.
	 */
	private void deleteAnimFinish(int type, int position, View convertView, int deleteIndex) { 
		
		BannerHolder bannerHolder = (BannerHolder) convertView.getTag();
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		bannerHolder.like_this_btn.startAnimation(alphaAnimation);
		bannerHolder.dislike_this_btn.startAnimation(alphaAnimation);
		
		bannerHolder.like_this_btn.setEnabled(true);
		bannerHolder.dislike_this_btn.setEnabled(true);
		
		// The article id comes from currentIndex, which onPageSelected updates, while the page
		// removed below is deleteIndex.
		int article_id = mBannerAdapter.getArticleId(currentIndex);
		
		// An id of 0, which ListTopicBannerTask stores when article_id is null, sends no vote.
		if (article_id != 0) {
		    AddLikeTask addLikeTask = new AddLikeTask(mContext, article_id, type);
		    addLikeTask.taskExecute();
		}
		
		mBannerAdapter.deleteItem(deleteIndex);
	    // With one page left, lastID is saved and more pages are fetched; onPostExecute passes
	    // lastID to addDataLast.
	    if (mBannerAdapter.getCount() == 1) {

	    	lastID = mBannerAdapter.getLastItemID();
	    	
	    	new ListTopicBannerTask(mContext, 0).execute(new String[0]);
	    }
	    mBannerAdapter.notifyDataSetChanged();
	    
	    // With no real pages left, the whole banner row is collapsed and then removed from the
	    // list.
	    if (mBannerAdapter.getRealSize() == 0) {
	    	deleteCell(convertView, position);
	    }
	}
	
	/**
	 * The break is required: removing through mInfo while the iterator is open would make the next
	 * call to next throw ConcurrentModificationException.
	 */
	private void deleteBannerData() {
		
		Iterator<ArticleListInfo> iter = mInfo.iterator();
		while (iter.hasNext()) {
			ArticleListInfo info = iter.next();
			
			if (info.getType() == ArticleTypeInfo.INTERESTING_BANNER) {
				mInfo.remove(info);
				ListTopicDailyAdapter.this.notifyDataSetChanged();
				break;
			}
		}
		
	}
	
	/**
	 * index is the list position captured when getView bound the button listeners; the row is
	 * removed from mInfo only after the collapse animation ends.
	 */
	private void deleteCell(final View v, final int index) {
		
		Animation.AnimationListener al = new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation arg0) {
				mInfo.remove(index);
				ListTopicDailyAdapter.this.notifyDataSetChanged();
			}
		};
		
		collapse(v, al);
		
	}
	
	/**
	 * Shrinks v from its measured height towards zero over 300 ms by rewriting its layout height
	 * on each frame, then lets the listener act.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation()
        {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: with initialHeight 400 and interpolatedTime 0.5 the height becomes 200;
                // on the final frame the height is left as set by the previous frame instead of
                // being set to zero.
                if(interpolatedTime != 1){
                        v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                        v.requestLayout();
                }
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
        };

        if(al!=null){
              anim.setAnimationListener(al);
        }
        anim.setDuration(300);
        v.startAnimation(anim);
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ArticleListInfo diyArticleInfo = mInfo.get(position);
		final int type = getItemViewType(position);
		
		// A new row is inflated only when no recycled view is given; the holder stored in its tag
		// is reused on later binds.
		if (convertView == null) {
			
			if (type == 1) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_item_banner, parent, false);
				BannerHolder bannerHolder = new BannerHolder();
			    bannerHolder.home_topic_banner_parent_view = (FrameLayout) convertView.findViewById(R.id.home_topic_banner_parent_view);
			    bannerHolder.home_topic_banner = (ViewPager) convertView.findViewById(R.id.home_topic_banner_view_pager);
			    bannerHolder.like_this_btn = (ImageView) convertView.findViewById(R.id.like_this_btn);
			    bannerHolder.dislike_this_btn = (ImageView) convertView.findViewById(R.id.dislike_this_btn);
				
			    // Every banner row is bound to the same pager adapter.
			    bannerHolder.home_topic_banner.setAdapter(mBannerAdapter);
			    
			    convertView.setTag(bannerHolder);
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_topic_item, parent, false);
			    TopicHolder topicHolder = new TopicHolder();
			    topicHolder.home_topic_item_layout = (LinearLayout) convertView.findViewById(R.id.home_topic_item_layout);
			    topicHolder.home_topic_tag_layout = (LinearLayout) convertView.findViewById(R.id.home_topic_tag_layout);
			    topicHolder.home_topic_tag_img = (ImageView) convertView.findViewById(R.id.home_topic_tag_img);
			    topicHolder.home_topic_tag_name = (TextView) convertView.findViewById(R.id.home_topic_tag_name);
			    
		        topicHolder.home_topic_item_head_img = (ImageView) convertView.findViewById(R.id.home_topic_item_head_img);
		        topicHolder.home_topic_join_count = (TextView) convertView.findViewById(R.id.home_topic_join_count);
		        topicHolder.home_topic_item_mask = (ImageView) convertView.findViewById(R.id.home_topic_item_mask);
		        topicHolder.home_topic_description = (TextView) convertView.findViewById(R.id.home_topic_description);
		        
		        topicHolder.home_hot_all_topic_ll =(LinearLayout) convertView.findViewById(R.id.home_hot_all_topic_ll);
		        topicHolder.home_hot_all_topic_btn =(Button) convertView.findViewById(R.id.home_hot_all_topic_btn);
			    
		        convertView.setTag(topicHolder);
			}

		    
		}
		if (type == 1) {

			// The row is 20dp taller than the banner frame. Example: width 1080 and padding 40
			// give a 1080x1000 frame and a row of 1000 plus 20dp. Setting fresh params on every
			// bind also undoes any height left by collapse on a recycled view.
			AbsListView.LayoutParams mListItemForBannerParam = new AbsListView.LayoutParams(screenWidth, screenWidth - bannerPadding*2 + Helper.dip2px(mContext, 20));
		    convertView.setLayoutParams(mListItemForBannerParam);
		    
		    BannerHolder mBannerHolder = (BannerHolder) convertView.getTag();
		    mBannerHolder.home_topic_banner_parent_view.setLayoutParams(bannerParams);
		    
		    // The pager adapter's data is replaced with this row's banner list on every bind, and
		    // the pager then jumps to currentIndex.
		    mBannerAdapter.setData(diyArticleInfo.getListInteresting());
		    mBannerAdapter.notifyDataSetChanged(); 
		    
		    mBannerHolder.home_topic_banner.setCurrentItem(currentIndex);
		    
		    // Keeps currentIndex on the visible page, so a rebind of the row returns to the same
		    // page.
		    mBannerHolder.home_topic_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				public void onPageSelected(int position) {
					currentIndex = position;
				}
				
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							
				}
				
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		    
		    // The anonymous listeners need a final reference to the row so the removal steps can
		    // reach its BannerHolder.
		    final View finalConvertView = convertView;
		    mBannerHolder.like_this_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing happens unless Helper.checkConnectionAndTips reports a connection.
					if (Helper.checkConnectionAndTips(mContext)) {
						addLike(1, position, finalConvertView);
					}
				}
			});
			
		    mBannerHolder.dislike_this_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Helper.checkConnectionAndTips(mContext)) {
						addLike(0, position, finalConvertView);
					}
				}
			});
		    
		} else {
			
			TopicHolder mTopicHolder = (TopicHolder) convertView.getTag();
			
			// The tag image path is stored as the view's tag and passed to the image listener
			// along with the view.
			if (diyArticleInfo.getIsTop()) {
				mTopicHolder.home_topic_tag_layout.setVisibility(View.VISIBLE);
				mTopicHolder.home_topic_tag_name.setText(diyArticleInfo.getTagName());
				
				mTopicHolder.home_topic_tag_img.setTag(diyArticleInfo.getTagPath());
		        ImageCacheManager.loadImage(diyArticleInfo.getTagPath(), ImageCacheManager.getImageListener(mTopicHolder.home_topic_tag_img, mDefaultDrawable, mDefaultDrawable, diyArticleInfo.getTagPath()));
			    
			} else {
				mTopicHolder.home_topic_tag_layout.setVisibility(View.GONE);
			}
			
			// The all-topics footer appears only in the last row; visibility is set on every bind
			// because rows are recycled.
			if (position == mInfo.size()-1) { 
				mTopicHolder.home_hot_all_topic_ll.setVisibility(View.VISIBLE);
			} else {
				mTopicHolder.home_hot_all_topic_ll.setVisibility(View.GONE);
			}

			mTopicHolder.home_hot_all_topic_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mContext.startActivity(new Intent(mContext, FansPieAllTopicActivity.class));
				}
			});
			
		    

	        if (diyArticleInfo.getThumb_path() != null && diyArticleInfo.getThumb_path().length() != 0) {

		        int margin = Helper.dip2px(mContext, 10);
		        // The cover is scaled to the screen width minus a 10dp margin on each side,
		        // keeping its aspect ratio. Example: width 1080, a 30px margin and a 510x340 image
		        // give scale 2.0 and a 1020x680 view.
		        float scale = (screenWidth - margin*2)*1.0f/diyArticleInfo.getFeatured_image_w_info().getWidth();
		        int width = Math.round(diyArticleInfo.getFeatured_image_w_info().getWidth()*scale);
		        int height = Math.round(diyArticleInfo.getFeatured_image_w_info().getHeight()*scale);

	        	FrameLayout.LayoutParams param= new FrameLayout.LayoutParams(width, height);

	        	mTopicHolder.home_topic_item_head_img.setLayoutParams(param);
	        	mTopicHolder.home_topic_item_mask.setLayoutParams(param);
	        	mTopicHolder.home_topic_item_head_img.setVisibility(View.VISIBLE);
	        	mTopicHolder.home_topic_item_mask.setVisibility(View.VISIBLE);
				mTopicHolder.home_topic_item_head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mTopicHolder.home_topic_item_head_img.setTag(diyArticleInfo.getThumb_path());
				
			    ImageCacheManager.loadImage(diyArticleInfo.getThumb_path(), ImageCacheManager.getImageListener(mTopicHolder.home_topic_item_head_img, mDefaultDrawable, mDefaultDrawable, diyArticleInfo.getThumb_path()));
	        } else {
	        	// Clearing the tag and drawable stops a recycled row from showing the previous
	        	// row's cover.
	        	mTopicHolder.home_topic_item_head_img.setTag(null);
	        	mTopicHolder.home_topic_item_head_img.setImageDrawable(null);
	        	mTopicHolder.home_topic_item_head_img.setVisibility(View.GONE);
	        	mTopicHolder.home_topic_item_mask.setVisibility(View.GONE);
	        }
	        
		    // Counts from 0 to 99 are hidden; negative counts and counts of 100 or more are shown.
		    if (diyArticleInfo.getJoined_count() >= 0 && diyArticleInfo.getJoined_count() < 100) {

		    	mTopicHolder.home_topic_join_count.setVisibility(View.GONE);
		    } else {

		    	mTopicHolder.home_topic_join_count.setVisibility(View.VISIBLE);
			    mTopicHolder.home_topic_join_count.setText(String.valueOf(diyArticleInfo.getJoined_count()));
			    
		    }
		    
		    if (diyArticleInfo.getDescription() != null && diyArticleInfo.getDescription().trim().length() > 0) {
		    	mTopicHolder.home_topic_description.setVisibility(View.VISIBLE);
		    	// The description is shown after two leading tab characters.
		    	mTopicHolder.home_topic_description.setText("\t\t" + diyArticleInfo.getDescription());
		    } else {
		    	mTopicHolder.home_topic_description.setVisibility(View.GONE);
		    }
		    
		    mTopicHolder.home_topic_item_layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Only rows of type 5 respond to taps, opening the topic screen with the row's
					// id under "topic_id".
					if (diyArticleInfo.getType() == 5) {

						Bundle bundle = new Bundle();
						bundle.putInt("topic_id", diyArticleInfo.getId());
						
						Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					
					}
				}
			});
			
		}

		return convertView;
	}

	
	private class TopicHolder {
		
		LinearLayout home_topic_item_layout;
		
		LinearLayout home_topic_tag_layout;
		ImageView home_topic_tag_img;
		TextView home_topic_tag_name;
		
		ImageView home_topic_item_head_img;
		TextView home_topic_join_count;
		ImageView home_topic_item_mask;
		TextView home_topic_description;
		
		LinearLayout home_hot_all_topic_ll;
		Button home_hot_all_topic_btn;
	}
	
	private class BannerHolder {

		FrameLayout home_topic_banner_parent_view;
		ViewPager home_topic_banner;
		ImageView like_this_btn;
		ImageView dislike_this_btn;
		
	}
	
	/**
	 * Fetches more banner pages in the background and appends them to the shared pager adapter;
	 * the String arguments are not read.
	 */
	private class ListTopicBannerTask extends AsyncTask<String, Integer, ArticleListInfo> {
		
        private Context mContext;
        private int mPage;
		
		public ListTopicBannerTask(Context context, int page){
			mContext = context;
			mPage = page;
		}
		
		@Override
		protected ArticleListInfo doInBackground(String... strings) {

			ArticleListInfo diyArticleList = new ArticleListInfo();
			
			// Without a connection, for any page other than 0, on a null response, a false status
			// or a JSON error, an ArticleListInfo with no banner data set is returned.
			if (Helper.checkConnection(mContext)) {
				// The saved login cookie, when present, is set as the Cookie header before the
				// request.
				SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				String cookie = sp.getString("cookie", null);
				if (cookie != null) {
					HttpUtil.setHttpHead("Cookie", cookie);
				}
				
				if (mPage == 0) {
					String strBannerResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_singlepic2_to_interest", null, "GET");
	                if (strBannerResult != null) {
	                	try {

	    					JSONObject jsonBanner = new JSONObject(strBannerResult);
		    				if (jsonBanner.getBoolean("status")) {
		    					JSONArray jsonArray = jsonBanner.getJSONArray("result");
		    					ArrayList<InterestingTieTieInfo> listInfo = new ArrayList<InterestingTieTieInfo>();
		    					for (int i=0; i<jsonArray.length(); i++) {
		    						JSONObject object = jsonArray.getJSONObject(i);
		    						InterestingTieTieInfo info = new InterestingTieTieInfo();
		    						// Null fields become 0 or an empty string; non-null image
		    						// paths are made absolute by prefixing the root URL and
		    						// "/app/".
		    						info.setArticle_id(object.isNull("article_id")? 0 : object.getInt("article_id"));
		    						info.setThumb(object.isNull("path_t")? "" : (Base.getRootUrl() + "/app/" + object.getString("path_t")));
		    						info.setPath(object.isNull("path")? "" : (Base.getRootUrl() + "/app/" + object.getString("path")));
		    						
		    						listInfo.add(info);
		    					}
		    					
		    					// Type and list are set only when at least one entry was parsed.
		    					if (listInfo.size() > 0) {
			                		diyArticleList.setListInteresting(listInfo);
			                		diyArticleList.setType(ArticleTypeInfo.INTERESTING_BANNER);
			                	}
		    				}
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    			}
	                }
	                
				}
			}
			return diyArticleList;
		}

		@Override
		protected void onPostExecute(ArticleListInfo result) {
			// Pages are appended only when the fetch produced any; otherwise the pager is left
			// unchanged.
			if (result.getListInteresting().size() != 0) {
				mBannerAdapter.addDataLast(lastID, result.getListInteresting());
			    mBannerAdapter.notifyDataSetChanged(); 
			}
		}
		
	}
    

}
