/*
 * Shows a list of images in a swipeable pager, in one of three modes chosen by the load_type
 * extra. Mode 0 shows remote images with share and save actions, mode 1 lets the user pick local
 * images and returns the picks, and mode 2 shows images with share and save hidden. onCreate
 * copies the image list into urls (mode 0) or localPath (mode 1) and the incoming picks into
 * resultUrl, then builds the pager and wires the controls. In mode 1, changeCheckBox keeps
 * resultUrl and selectedImages in step and reports each change to EvleVelPhotoListActivity, and
 * chooseFinished hands selectedImages back as the activity result.
 */
package com.evlevel.fanspiedemo.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ImagePagerAdapter;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.task.DownloadImageNewTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelPhotoListActivity;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.MyImageViewPager;
import com.evlevel.fanspiedemo.widget.RetweetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖帖图片浏览页面
 */
public class FansPieImagePagerActivity extends FragmentActivity {

	private Context mContext;
	private MyImageViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private RelativeLayout preview_actionbar,preview_actionbar_back_btn,preview_actionbar_check_btn;
	private RelativeLayout preview_bottom_lay_0,preview_bottom_lay_1;
	private ImageView preview_actionbar_check_ico;
	private TextView preview_text,indicator,img_share_num;
	private LinearLayout img_save_ll,img_share_ll,preview_finish_btn;
	/**
	 * Holds 0, 1 or 2 from the LOAD_TYPE extra; any other value leaves every bar at its layout
	 * default.
	 */
	private int mLoadType;
	private static final String STATE_POSITION = "STATE_POSITION";
    //intent传递参数
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_DRAWABLES = "image_drawables";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_SHARE_COUNT = "share_count";
	public static final String LOAD_TYPE = "load_type";
	public static final String SELECTED_IMAGES = "select_img";
	
	/**
	 * ttImageInfoListS is the full list shown in the pager; selectedImages holds the current picks
	 * and is returned as the result in mode 1.
	 */
	private List<TTImageInfo>  ttImageInfoListS,selectedImages;
	private int shareCount;
	private int pagerPosition;

	/**
	 * Set in onCreate so code elsewhere can reach the live activity, for example to call
	 * refreshShareCount.
	 */
	public static FansPieImagePagerActivity instance; 
	
	/**
	 * urls is filled only in mode 0 and localPath only in mode 1, each in pager order. resultUrl
	 * holds the paths of selectedImages so membership checks can compare plain strings.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<String> localPath = new ArrayList<String>();
	private ArrayList<String> resultUrl = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		
		instance = this;	
		mContext = this;
		
			pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
			ttImageInfoListS = (List<TTImageInfo>)getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
			selectedImages = (List<TTImageInfo>)getIntent().getSerializableExtra(SELECTED_IMAGES);
			shareCount = getIntent().getIntExtra(EXTRA_SHARE_COUNT, 0);
			mLoadType = getIntent().getIntExtra(LOAD_TYPE, 0);
			
			// A missing or empty list leaves both path lists empty.
			if(ttImageInfoListS != null && ttImageInfoListS.size() > 0){
				if(mLoadType == 0){
					for(int i = 0; i < ttImageInfoListS.size(); i++){
						urls.add(ttImageInfoListS.get(i).getUrl());
					}
				}else if(mLoadType == 1){
					for(int i = 0; i < ttImageInfoListS.size(); i++){
						localPath.add(ttImageInfoListS.get(i).getPath());
					}
				}
			}
			
			if(selectedImages != null && selectedImages.size() > 0){
				for(int i = 0; i < selectedImages.size(); i++){
					resultUrl.add(selectedImages.get(i).getPath());
				}
				
			}

		mPager = (MyImageViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mLoadType,ttImageInfoListS);
		mPager.setAdapter(mAdapter);
		
		preview_actionbar = (RelativeLayout) findViewById(R.id.preview_actionbar);
		preview_actionbar_back_btn = (RelativeLayout) findViewById(R.id.preview_actionbar_back_btn);
		preview_actionbar_check_btn = (RelativeLayout) findViewById(R.id.preview_actionbar_check_btn);
		preview_actionbar_check_ico = (ImageView)findViewById(R.id.preview_actionbar_check_ico);
		preview_bottom_lay_0 = (RelativeLayout) findViewById(R.id.preview_bottom_lay_0);
		preview_bottom_lay_1 = (RelativeLayout) findViewById(R.id.preview_bottom_lay_1);
		preview_text = (TextView) findViewById(R.id.preview_text);
		preview_finish_btn = (LinearLayout) findViewById(R.id.preview_finish_btn);
		indicator = (TextView) findViewById(R.id.indicator);
		img_share_num = (TextView) findViewById(R.id.img_share_num);
		
		img_save_ll = (LinearLayout) findViewById(R.id.img_save_ll);
		img_share_ll = (LinearLayout) findViewById(R.id.img_share_ll);
		
		// Mode 1 shows the top bar with the pick toggle and the bottom bar with the count and
		// finish button; modes 0 and 2 show the other bottom bar instead.
		if(mLoadType == 1){
			preview_actionbar.setVisibility(View.VISIBLE);
			preview_bottom_lay_0.setVisibility(View.VISIBLE);
			preview_bottom_lay_1.setVisibility(View.GONE);
			preview_actionbar_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseFinished(0);
				}
			});
			preview_actionbar_check_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeCheckBox(1, mPager.getCurrentItem());
				}
			});
			
			preview_finish_btn.setOnClickListener(new View.OnClickListener() {
				@Override	public void onClick(View v) {
					// The toast only informs the user; chooseFinished(1) still runs and returns
					// the empty list.
					if(selectedImages.size() == 0){
						Toast.makeText(mContext, R.string.tips_choose_one_picture, Toast.LENGTH_SHORT).show();
					}
					chooseFinished(1);
				}
			});
			
		}else if(mLoadType == 0){
			preview_actionbar.setVisibility(View.GONE);
			preview_bottom_lay_0.setVisibility(View.GONE);
			preview_bottom_lay_1.setVisibility(View.VISIBLE);
		}else if(mLoadType == 2){
			preview_actionbar.setVisibility(View.GONE);
			preview_bottom_lay_0.setVisibility(View.GONE);
			preview_bottom_lay_1.setVisibility(View.VISIBLE);
			img_share_ll.setVisibility(View.GONE);
			img_save_ll.setVisibility(View.GONE);
		}
		img_share_num.setText(shareCount+"");

		 // 显示照片个数的布局
		 CharSequence text = getString(R.string.viewpager_indicator, 1,
		 mPager.getAdapter().getCount());
		 indicator.setText(text);

		 // Update image counter
		 mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1,
						 						mPager.getAdapter().getCount());
				indicator.setText(text);
				changeCheckBox(0, arg0);
				// pagerPosition tracks the visible page so the save action downloads the image
				// being shown.
				pagerPosition = arg0;
			}

		});

		// Set current item
		if(savedInstanceState != null){
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
		// changeCheckBox is called directly because no page-change callback fires when the pager
		// is already on the starting page, such as index 0.
		if(mPager.getAdapter().getCount() > 0){
			changeCheckBox(0, mPager.getCurrentItem());
		}
		
		//start share image
		img_share_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!Helper.checkConnectionAndTips(mContext)){// 没有网络直接返回		
					Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				}else{
		    		// Share details come from the current page's entry in ttImageInfoListS.
		    		deal_with_umeng_share(ttImageInfoListS.get(mPager.getCurrentItem()).getArticleId(),
		    				ttImageInfoListS.get(mPager.getCurrentItem()).getTopicTitle(),ttImageInfoListS.get(mPager.getCurrentItem()).getUrl());
				}
			}
		});
		
		//start save image
		img_save_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// urls is filled only in mode 0, which is also the only mode where the save button
				// is visible.
				DownloadImageNewTask downloadImageInBackgroundTask = new DownloadImageNewTask(mContext,urls.get(pagerPosition));
				downloadImageInBackgroundTask
						.setOnResponseListener(new DownloadImageNewTask.OnResponseListener() {
							@Override
							public void OnResponse(Boolean result, String saveFilePath) {
								if (result) {
									Toast.makeText(mContext, "已保存到" + saveFilePath, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void OnError(String errorMsg) {
							}

						});				
				downloadImageInBackgroundTask.taskExecute();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the current page is saved, and onCreate reads it back in place of
		// EXTRA_IMAGE_INDEX.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back goes through chooseFinished(0) so mode 1 still returns its picks, with finish set
		// to 0, and the key is reported as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			chooseFinished(0);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	 //********************************************start share image
     private void deal_with_umeng_share(int aid,String aTitle,String aImg) {
     	RetweetDialog retweetDialog = new RetweetDialog(this);
     	retweetDialog.setArticleShare(aid,aTitle,"",aImg, 4);
     }
     
     /**
      * flag 0 only refreshes the check icon and pick count for the page at position, while flag 1
      * toggles the pick for that page's path. Both do nothing outside mode 1, the only mode where
      * localPath is filled.
      */
     private void changeCheckBox(int flag,int position){
    	 if (mLoadType == 1) {
    		 String imgPath = localPath.get(position);
			switch (flag) {
			case 0:
				  if(resultUrl.contains(imgPath)){
				     preview_actionbar_check_ico.setImageResource(R.drawable.pl_selected);
				  }else{
					 preview_actionbar_check_ico.setImageResource(R.drawable.pl_unselected);
				   }
				  preview_text.setText(selectedImages.size()+"");
				break;
			case 1:
				if(resultUrl.contains(imgPath)){  //已选中
					preview_actionbar_check_ico.setImageResource(R.drawable.pl_unselected);
					resultUrl.remove(imgPath);
					// The loop stops right after the first match, so removing from the list being
					// iterated ends the loop before the iterator is used again.
					for (TTImageInfo tti : selectedImages) {
						if (tti.getPath().equals(imgPath)) {
							selectedImages.remove(tti);
							break;
						}
					}
					// The list screen receives a new TTImageInfo carrying only the local flag and
					// path, not the removed object.
					if(EvleVelPhotoListActivity.instance != null){	//调用父级的刷新机制
						TTImageInfo tti = new TTImageInfo();
						tti.setIsLocal(true);
						tti.setPath(imgPath);
						EvleVelPhotoListActivity.instance.initNum(tti);
					}
				}else{   //未选中
					// Nine picks is the cap. At the cap, break leaves the switch, so the icon and
					// count stay as they were.
					if (9 == selectedImages.size()) {
						Toast.makeText(mContext, "不能再选择啦！", Toast.LENGTH_SHORT).show();
						break;
					} else {
						preview_actionbar_check_ico.setImageResource(R.drawable.pl_selected);
						resultUrl.add(imgPath);
						TTImageInfo tti = new TTImageInfo();
						tti.setIsLocal(true);
						tti.setPath(imgPath);
						selectedImages.add(tti);
						if(EvleVelPhotoListActivity.instance != null){	//调用父级的刷新机制
							EvleVelPhotoListActivity.instance.initNum(tti);
						}
					}
				}
				preview_text.setText(selectedImages.size()+"");
				break;
			}
		}
     }
     
     /**
      * finish is sent back as the "finish" extra: 0 from back, 1 from the finish button. Other
      * modes close without setting a result.
      */
     public void chooseFinished(int finish) {
 		if(mLoadType == 1) {
			//传递选中图片集合
			Intent intent = new Intent();
			intent.putExtra(FansPieImagePagerActivity.SELECTED_IMAGES,(Serializable)selectedImages);
			intent.putExtra("finish", finish);
			this.setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}

 	}
     
     
 	@Override
 	public void finish() {
 		super.finish();
 		// Every exit, including those from chooseFinished and back, plays the zoom_out_new exit
 		// animation with no enter animation.
 		overridePendingTransition(0, R.anim.zoom_out_new);
 	}
     
     /**
      * 刷新分享数
      */
     public void refreshShareCount(){
    	 if(img_share_num != null){
    		 // Adds one to the number shown, which onCreate set from shareCount; for example, 12
    		 // becomes 13. The null check skips the update until onCreate has found the view.
    		 img_share_num.setText((Integer.parseInt(img_share_num.getText().toString().trim()) + 1)+"");
    	 }
     }
}
