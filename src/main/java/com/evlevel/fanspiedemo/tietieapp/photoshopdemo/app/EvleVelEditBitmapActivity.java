/*
 * Activity that loads one or more picked photos, lets the user choose one at a time for editing,
 * and layers stickers, text widgets and an optional frame over it. It also runs the TuSdk cropper
 * and filter editor, then flattens every photo with its overlays into beans stored on the
 * application object before opening the publish screen. photoList, imageBeans, the thumbnail
 * children of edit_img_lay and the overlay frames of edit_square_super_frame are kept
 * index-aligned. Photo i owns overlay frame child i+2, and mEditIndex chooses which photo, bean
 * and frame are current. Bitmaps load asynchronously in InitBackgroundImageTask, whose result sets
 * the frame size and can open the cropper or add a pending sticker. Stickers arrive from a
 * broadcast, from the application's pending ExpSubData or from the picker pager, and each is
 * tagged "cat_id,exp_id" for later export.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieShowTTExpActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMainActivity;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMineFragment;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMinePageFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter.ExpViewPagerAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ImageBean;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.LocalExpData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.PhotoFromFlag;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ExpressionsImageListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.ui.EvleVelTuEditCuterFragment;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.ui.EvleVelTuEditMultipleFragment;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.BackPhotoImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.BlurImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ExpressionImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.FrameImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package003Edit.ContainPackage003EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package004Edit.ContainPackage004EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package005Edit.ContainPackage005EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package006Edit.ContainPackage006EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package007Edit.ContainPackage007EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package008Edit.ContainPackage008EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowAllFrameDialog;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowAllTextDialog;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.ContainEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.transEdit.ContainTransEditFrameLayout;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.edit.TuEditCuterFragment;
import org.lasque.tusdk.impl.components.edit.TuEditCuterOption;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.impl.components.filter.TuEditFilterOption;
import org.lasque.tusdk.impl.view.widget.TuProgressHub;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * Hosts the "my expressions" page fragment and forwards that fragment's paging callbacks to it
 * through the OnViewPagerSelectedListener methods at the end of the class.
 */
public class EvleVelEditBitmapActivity extends FragmentActivity implements ExpMallMineFragment.OnViewPagerSelectedListener {

	/**
	 * Login preferences; init reads the numeric user id from the "uid" entry.
	 */
	private SharedPreferences localLoginSP = null;//登录SP
	private Context mContext;//上下文对象
	private RelativeLayout edit_bitmap_back_btn,exp_mall_mine_fragment_back_btn;
	private LinearLayout edit_img_lay,expression_children_views_linear,expressions_viewpager_navigator;
	private FrameLayout next_btn;
	private BlurImageView blur_image;
	private BackPhotoImageView new_photo;
	private ImageView exp_has_new;
	private FrameLayout edit_square_super_frame,bitmap_edit_background_layout,edit_bitmap_mask,edit_bitmap_parent_layout,
	expressions_add_category_btn;
	private ImageView camera_interact_comic_frame;
	private RelativeLayout add_expression,add_text,add_filter;//功能按钮 添加表情 文字 滤镜
	private RelativeLayout edit_photo_tips;//图片大图裁剪提示 默认隐藏
	private RelativeLayout add_expression_layout,show_all_expression_layout,add_expressions_space_layout,editbitmap_loading_layout;
	private RelativeLayout exp_mall_mine_fragment_layout;//我的表情页容器
	private LinearLayout edit_bitmap_btn_layout;//承载三个功能按钮的容器
	private FrameImageView frame_contain_view;//边框承载的容器
	/**
	 * Paths of the photos being edited, in thumbnail order; index i matches imageBeans[i] and
	 * overlay frame child i+2.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();//照片列表
	private ExpMallMinePageFragment exp_mall_mine_fragment;//我的表情Fragment
	private int mUserId;//用户id
	private HorizontalScrollView edit_img_h_scrollview;//图片展示栏横向滚动布局
	/**
	 * Prefix joined to the frame id in add_frame_bitmap to form the frame view's tag, for example
	 * "f100" + "003".
	 */
	private static final String FRAME_FLAG = "f100";//边框
	private int screenWidth,screenHeight;//屏幕宽高
	private int exp_ID,topic_exp_id,topic_exp_kind_id;//表情id,专题边框id,专题边框分类id
	/**
	 * IntentExpID is written from the broadcast's category id and IntentShowExpID from createExp;
	 * clearCacheExpCatId resets both to 0.
	 */
	private int IntentExpID = 0,IntentShowExpID = 0;//使用表情id.跳转页面id
	private boolean isClickMallExp = false;//是否点击表情
	private int topic_id;//专题id
	/**
	 * Values read back by the "my expressions" fragment through getKindPage, getKindId and
	 * getCatId; topicExp, createExp and the broadcast receiver set them so the page opens on a
	 * chosen category.
	 */
	private int mineKindPage = 0,mineCatPage = 0,mineKindId = 0,mineCatId = 0;//我的表情页分类
	private String topic_title;//专题标题
	
	private ArrayList<ExpData> expList;//展示列表数据
	
	/**
	 * Static handle set in onCreate so other screens can reach the running editor; it is never
	 * cleared in the shown code.
	 */
	public static EvleVelEditBitmapActivity instance = null;
	/**
	 * Written by InitBackgroundImageTask (1 = long image, 2 = normal) and set to 2 after a crop;
	 * createExp only places the pending sticker when it is 2.
	 */
	private int addStatus = 0;//1：长图 2：非长图
	
	/**
	 * Index of the photo being edited; the overlay frame for it is edit_square_super_frame child
	 * mEditIndex+2.
	 */
	private int mEditIndex = 0;//当前编辑的图片所在list的下标
	
	/**
	 * Set once the user taps the large-photo tip away, after which showIsBigPhotoTips keeps the
	 * tip hidden even for later long images.
	 */
	private boolean isGone = false;
	
	/**
	 * isTopicExpExist is set by topicExp when the user already has a paster row for the topic
	 * category; checkUserKind is filled in later by CheckUserExpKind.
	 */
	private boolean isTopicExpExist = false,checkUserKind = false;
	private MyApplication myApp;
	/**
	 * True when the application already held a pending sticker (ExpSubData) at start-up; it
	 * decides whether loading or cropping a photo ends with createExp.
	 */
	private boolean isAddExp = false;
	
	private AddBitmapToFrameBroadcastReceiver addBitmapToFrameBR;
	
	/**
	 * Path of the photo last passed to InitBackgroundImageTask, cleared and refilled in place on
	 * the worker thread and reused by removeAllAddedView.
	 */
	private StringBuffer ori_photo_path;//原始图片路径
	/**
	 * Source flag of that photo; deleteTempFile compares it with FROM_CAMERA.
	 */
	private int ori_photo_from;//原始图片来源
	
	/**
	 * Placeholder drawable passed to ImageCacheManager as both loading and error image for the
	 * interaction frame.
	 */
	private Drawable mDefaultDrawable;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evlevel_activity_edit_bitmap);
		// Published before init runs, so instance is already set when init closes other screens or
		// starts async work.
		instance = this;
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		
		// The activity serves as its own context for preferences, inflation and receivers.
		mContext = this;//初始化当前上下文对象
		myApp = (MyApplication)getApplication();
		
		CheckApplication ca = new CheckApplication(this);
		ca.restartApp(myApp.isNormal());
		
		// Captured once here; later clearing of the pending data does not reset this flag.
		isAddExp = myApp.getExpSubData() == null ? false : true;

		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);//实例化SP
		// A missing uid becomes 0; a stored value that is not a number would make parseInt throw
		// and abort init.
		mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));//获取用户id
		
		screenWidth = Base.getScreenWidthPx(EvleVelEditBitmapActivity.this);
		screenHeight = Base.getScreenHeightPx(EvleVelEditBitmapActivity.this);
		
		// Must exist before CheckExpExistTask or removeExp touch it; it records the category ids
		// already shown in the category strip.
		hasLoadedId = new ArrayList<Integer>();
		
		// The receiver stays registered for the activity's whole life and is removed in onDestroy;
		// it adds stickers sent from the expression mall.
		addBitmapToFrameBR = new AddBitmapToFrameBroadcastReceiver();
		IntentFilter filter_01 = new IntentFilter();
		filter_01.addAction("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
		mContext.registerReceiver(addBitmapToFrameBR, filter_01);

		edit_bitmap_mask = (FrameLayout)findViewById(R.id.edit_bitmap_mask);//加载蒙版
		editbitmap_loading_layout = (RelativeLayout)findViewById(R.id.editbitmap_loading_layout);//等待框
		bitmap_edit_background_layout = (FrameLayout)findViewById(R.id.bitmap_edit_background_layout);
		edit_bitmap_back_btn = (RelativeLayout)findViewById(R.id.edit_bitmap_back_btn);//返回按钮
		
		edit_img_lay = (LinearLayout)findViewById(R.id.edit_img_lay);//进入编辑页照片展示容器
		next_btn = (FrameLayout)findViewById(R.id.next_btn);//下一步按钮
		
		blur_image = (BlurImageView)findViewById(R.id.blur_image);//图片模糊背景
		edit_square_super_frame = (FrameLayout)findViewById(R.id.edit_square_super_frame);//父相框容器
		new_photo = (BackPhotoImageView)findViewById(R.id.new_photo);//前景图片
		
		edit_photo_tips = (RelativeLayout)findViewById(R.id.edit_photo_tips);//大图提示
		
		add_expression = (RelativeLayout)findViewById(R.id.add_expression_btn);
		add_text = (RelativeLayout)findViewById(R.id.add_text_btn);
		add_filter = (RelativeLayout)findViewById(R.id.add_filter_btn);
		add_expression_layout = (RelativeLayout)findViewById(R.id.add_expressions_layout);
		show_all_expression_layout = (RelativeLayout)findViewById(R.id.show_all_expressions_layout);
		add_expressions_space_layout = (RelativeLayout)findViewById(R.id.add_expressions_space_layout);
		expression_children_views_linear = (LinearLayout)findViewById(R.id.expressions_children_views_linear);
		expressions_add_category_btn = (FrameLayout)findViewById(R.id.expressions_add_category_btn);
		expressions_content_viewpager = (ViewPager)findViewById(R.id.expressions_content_viewpager);
		expressions_viewpager_navigator = (LinearLayout)findViewById(R.id.expressions_viewpager_navigator);
		expressions_name_label = (TextView)findViewById(R.id.expressions_name_label);
		exp_has_new = (ImageView)findViewById(R.id.exp_has_new);
		edit_bitmap_parent_layout = (FrameLayout)findViewById(R.id.edit_bitmap_parent_layout);
		edit_bitmap_btn_layout = (LinearLayout)findViewById(R.id.edit_bitmap_btn_layout);
		frame_contain_view = (FrameImageView)findViewById(R.id.frame_contain_view);
		camera_interact_comic_frame = (ImageView)findViewById(R.id.camera_interact_comic_frame);
		
		exp_mall_mine_fragment_layout = (RelativeLayout)findViewById(R.id.exp_mall_mine_fragment_layout);
		exp_mall_mine_fragment_back_btn = (RelativeLayout)findViewById(R.id.exp_mall_mine_fragment_back_btn);
		// The "my expressions" page is a fragment declared in the layout, so it is looked up
		// instead of being created here.
		exp_mall_mine_fragment = (ExpMallMinePageFragment) getSupportFragmentManager().findFragmentById(R.id.exp_mall_mine_fragment);
		
		mDefaultDrawable = Base.getDefaultImageDrawable(EvleVelEditBitmapActivity.this);
		
		expList = new ArrayList<ExpData>();
		
		ori_photo_path = new StringBuffer();
		
		Bundle bundle = this.getIntent().getExtras();
		/**接收前一活动传入的照片路径等数据*/
		if (bundle != null) {
			// Batch paths become photoList and are turned into thumbnails by initPhotoList below;
			// the list can be null when the extra is absent.
			photoList = bundle.getStringArrayList("select_result");//批量照片路径列表
			String photo_path = bundle.getString("path");//单张照片路径
			int photo_from = bundle.getInt("from");//照片来源
			// With a single path the bitmap is loaded asynchronously; its onPostExecute runs on
			// the main thread only after init returns, by then initPhotoList has filled
			// imageBeans.
			if(photo_path != null){
				/**设置图片，并传入照片来源*/
				setBackgroundBitmap(photo_path,photo_from);
				
				if(myApp.getInteractionInfo() != null){
					InteractionInfo interInfo = myApp.getInteractionInfo();
					// The interaction frame is scaled to screen width keeping its ratio, for
					// example a 540x720 frame on a 1080-pixel-wide screen gives scale 2.0 and a
					// 1080x1440 view.
					float scale = screenWidth * 1.0f/interInfo.getWidth();
					int width = Math.round(interInfo.getWidth()*scale);
					int height = Math.round(interInfo.getHeight()*scale);
					FrameLayout.LayoutParams params_interaction_frame = new FrameLayout.LayoutParams(width,height);
					camera_interact_comic_frame.setVisibility(View.VISIBLE);
					camera_interact_comic_frame.setLayoutParams(params_interaction_frame);
					// The frame address is stored as the view tag and also passed to the
					// ImageCacheManager listener together with the placeholder drawables.
					camera_interact_comic_frame.setTag(interInfo.getFrame());
					ImageCacheManager.loadImage(interInfo.getFrame(),ImageCacheManager.getImageListener(camera_interact_comic_frame,mDefaultDrawable,mDefaultDrawable,interInfo.getFrame()));
				}
				
			}
		}
		// Callbacks from sticker views; they always act on the overlay frame of the current photo
		// (child mEditIndex+2).
		expressionsImageListener = new ExpressionsImageListener() {

			@Override
			public void deleteTouch(ExpressionImageView expressionImageView) {
				// Deleting a sticker also drops any pending application sticker data so createExp
				// will not add it again.
				FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
				frameView.removeView(expressionImageView);
				
				if(myApp != null && myApp.getExpSubData() != null){
					myApp.setExpSubData(null);
				}
			
			}

			@Override
			public void checkTouch(ExpressionImageView expressionImageView) {
				// Keeps a single selection: every other sticker and every text widget in the
				// current frame is deselected, and the touched one is left as it is.
				FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
				for(int i=0;i<frameView.getChildCount();i++){
					View view = frameView.getChildAt(i);
					if(view instanceof ExpressionImageView){
						if(view != expressionImageView){
							((ExpressionImageView)view).setBitmapUnselected();
						}
					}else if(view instanceof SuperEditFrameLayout){
						((SuperEditFrameLayout)view).setBitmapUnselected();
					}
				}
			}
		};

		// Same pair of callbacks for text widgets; deletion here does not touch the pending
		// sticker data.
		containEditListener = new ContainEditListener() {

			@Override
			public void deleteEdit(SuperEditFrameLayout superEditFrameLayout) {
				FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
				frameView.removeView(superEditFrameLayout);
			}

			@Override
			public void checkTouch(SuperEditFrameLayout superEditFrameLayout) {
				// Mirror of the sticker rule: other text widgets and all stickers are deselected.
				FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
				for(int i=0;i<frameView.getChildCount();i++){
					View view = frameView.getChildAt(i);
					if(view instanceof SuperEditFrameLayout){
						if(view != superEditFrameLayout){
							((SuperEditFrameLayout)view).setBitmapUnselected();
						}
					}else if(view instanceof ExpressionImageView){
						((ExpressionImageView)view).setBitmapUnselected();
					}
				}
			}

		};
		
		// Runs in the background; until it finishes checkUserKind stays false, so an early tap on
		// the sticker button may open the mall instead of the user's page.
		new CheckUserExpKind(mContext).execute();
		
		// initPhotoList must run before createExp, because addExpImageView needs the overlay frame
		// child mEditIndex+2 that initPhotoList creates.
		initBtnClickListener();//初始化点击事件
		initPhotoList(0,photoList);//初始化照片列表
		initExpViewPager();//初始化表情Viewpager
		initAllTextDialog();
		
		// Its effect depends on addStatus, which the loading task writes; a sticker still pending
		// after this call is added later from onPostExecute or the crop callback.
		createExp();//跳转新建表情
		topicExp();//专题表情
		
		// The progress hub shows an "initialising" status until mFilterManagerDelegate reports
		// that the filter manager is ready and replaces it with a success message.
		TuProgressHub.setStatus(this, TuSdkContext.getString("lsq_initing"));
		TuSdk.checkFilterManager(this.mFilterManagerDelegate);
		//编辑页引导提示
		showMaskTipsView();
		
	}

	/**
	 * 初始化照片列表 
	 * @param type:
	 * 	1.新增
	 * 	0.新建
	 * @param list
	 */
	private void initPhotoList(final int type, final ArrayList<String> list) {
		// A null or empty list does nothing at all, so no thumbnails, overlay frames or add button
		// are created.
		if(list != null && list.size() > 0){
			/**照片属性*/
			int margin_top = Helper.dip2px(mContext, 5);//上间距
			int margin_left = Helper.dip2px(mContext, 4);//左间距
			int all_photo_width = Helper.dip2px(mContext, 40);//照片宽度
			int all_photo_height = Helper.dip2px(mContext, 38);//照片高度
			// One layout-params object is shared by every thumbnail image and mask built in this
			// call.
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(all_photo_width,all_photo_height);//照片布局属性
			params.setMargins(margin_left, margin_top, margin_left, margin_top);//照片布局外边距
			
			for(int i=0;i<list.size();i++)
			{
				final View view = LayoutInflater.from(mContext).inflate(R.layout.evlevel_creation_thumb_item, null);//照片布局
				final ImageView imageView = (ImageView)view.findViewById(R.id.creation_thumb_item_img);//照片
				final FrameLayout imageMask = (FrameLayout)view.findViewById(R.id.creation_thumb_item_mask);//照片遮罩层
				final RelativeLayout deleteBtn = (RelativeLayout)view.findViewById(R.id.creation_thumb_item_delete_btn);//照片删除按钮
				
				// Tag 1 marks a photo thumbnail and tag 0 marks the add button; the click handler
				// checks this before treating a child as a photo.
				view.setTag(1);//照片布局标签 1:已选照片 0:添加按钮

				// Only on the first build does the first thumbnail start with its selection mask
				// shown, matching mEditIndex 0.
				if(type == 0 && i == 0)//初始照片列表 并且为照片列表第一张图片
				{
					imageMask.setVisibility(View.VISIBLE);//显示遮罩层
				}
				// Stores the position at build time; the delete handler recomputes the position
				// from the view instead, since earlier deletions shift it.
				deleteBtn.setTag(i);//照片删除按钮标签 为照片所在list下标
				final String path = list.get(i);//照片路径

				ImageBean imageBean = new ImageBean();
				imageBean.setPath(path);
				// Beans are appended in list order, so for an added batch the new beans land at
				// the end, just as photoList.addAll does below.
				imageBeans.add(imageBean);
				imageView.setTag(path);
				imageView.setLayoutParams(params);//照片布局属性
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageMask.setLayoutParams(params);//照片遮罩层布局属性
				
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pl_default_load_new) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.pl_default_load_new)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pl_default_load_new)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();//构建完成
				// Thumbnails load from the local file through Universal Image Loader with RGB_565,
				// memory and disk caching and EXIF rotation.
				ImageLoader.getInstance().displayImage("file://"+path, imageView, options,new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {//开始加载
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {//加载失败
						// Maps the loader's failure type to a short user message shown in a toast.
						String message = null;
						switch (failReason.getType()) {
							case IO_ERROR:
								message = "下载错误";
								break;
							case DECODING_ERROR:
								message = "图片无法显示";
								break;
							case NETWORK_DENIED:
								message = "网络有问题，无法下载";
								break;
							case OUT_OF_MEMORY:
								message = "图片太大无法显示";
								break;
							case UNKNOWN:
								message = "未知的错误";
								break;
						}
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();			
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {//加载成功
	                    // Sets the bitmap only when the view's tag still equals this path, so a
	                    // late result never lands on a reused view.
	                    if (path.equals(view.getTag())) {
	                    	imageView.setImageBitmap(loadedImage);	
	                    }
					}});
				
				// One full-size overlay frame per photo is appended to edit_square_super_frame;
				// stickers and text for that photo are added inside it.
				FrameLayout frameView = new FrameLayout(mContext);
				frameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				// Within one call only the first new frame stays visible; a thumbnail click later
				// shows only the selected photo's frame.
				if(i > 0){
					frameView.setVisibility(View.GONE);
				}
				edit_square_super_frame.addView(frameView);
				
				/**图片点击事件*/
				view.setOnClickListener(new OnClickListener() {
			
					/**点击图片时触发*/
					public void onClick(View v) {

						// The loading cover shows until the selected photo's bitmap is on screen,
						// either at once below or in InitBackgroundImageTask.onPostExecute.
						editbitmap_loading_layout.setVisibility(View.VISIBLE);
						
						// The thumbnail's position equals its photoList index because photo
						// thumbnails precede the add button.
						int index = edit_img_lay.indexOfChild(view);
						
						// Hides the mask of the previously selected thumbnail, and its delete
						// button when another thumbnail was tapped; the add button (tag 0) is
						// skipped.
						if(mEditIndex < edit_img_lay.getChildCount()){
							FrameLayout temp = (FrameLayout)edit_img_lay.getChildAt(mEditIndex);
							/**首先判断是否为添加图片按钮*/
							if(!temp.getTag().equals(0)){
								FrameLayout temp_mask = (FrameLayout)temp.findViewById(R.id.creation_thumb_item_mask);
								temp_mask.setVisibility(View.GONE);
								
								if(index != mEditIndex){
									RelativeLayout temp_delete_btn = (RelativeLayout)temp.findViewById(R.id.creation_thumb_item_delete_btn);//照片删除按钮
									temp_delete_btn.setVisibility(View.GONE);
								}
								
							}
						}
						
						imageMask.setVisibility(View.VISIBLE);//显示遮罩层

						// A bitmap already cached in the bean is shown at once; otherwise the file
						// is decoded asynchronously.
						if(imageBeans.size()>0 && imageBeans.size()>index && imageBeans.get(index).getBitmap() != null){
							
							/**设置前景框属性*/
							setFrameLayoutParams(imageBeans.get(index).getBitmap());

							// Frames start at child 2, so photo index k maps to child k+2; for
							// example index 1 shows child 3 and hides every other frame.
							mEditIndex = index;
							
							for(int i=2;i<edit_square_super_frame.getChildCount();i++){
								if(i == index+2){
									edit_square_super_frame.getChildAt(i).setVisibility(View.VISIBLE);
								}else{
									edit_square_super_frame.getChildAt(i).setVisibility(View.GONE);
								}
							}
							new_photo.setBitmap(imageBeans.get(index).getBitmap());
							editbitmap_loading_layout.setVisibility(View.GONE);
						}else{
							// mEditIndex is set right after starting the task and before its
							// onPostExecute runs, so the decoded bitmap is stored in the tapped
							// photo's bean.
							setBackgroundBitmap(photoList.get(index), PhotoFromFlag.FROM_ALBUM);
							mEditIndex = index;
							for(int i=2;i<edit_square_super_frame.getChildCount();i++){
								if(i == index+2){
									edit_square_super_frame.getChildAt(i).setVisibility(View.VISIBLE);
								}else{
									edit_square_super_frame.getChildAt(i).setVisibility(View.GONE);
								}
							}
						}
					}
				});
				
				// Long press shakes the thumbnail and reveals its delete button; returning false
				// leaves the press unconsumed.
				view.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.fb_creation_shake);
						v.startAnimation(shake);
						
						deleteBtn.setVisibility(View.VISIBLE);
						return false;
					}
				});
				
				deleteBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(mContext).setMessage("是否删除作品?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Position is read again at confirm time because deleting other
								// photos may have moved this thumbnail.
								int index = edit_img_lay.indexOfChild(view);
								// Only one photo is left. Deleting that photo leaves nothing to
								// edit, so the editor is closed.
								if(photoList.size() == 1){
									photoList.remove(0);
									imageBeans.remove(0);
									edit_img_lay.removeView(view);
									quit();
									return;
								}else{
									// Deleting the first of several photos removes its path, bean,
									// overlay frame (child 2) and thumbnail, then selects the new
									// first photo.
									if(index == 0 && photoList.size() > 1){
										photoList.remove(index);
										imageBeans.remove(index);
										edit_square_super_frame.removeViewAt(index+2);
										edit_img_lay.removeView(view);
										edit_img_lay.getChildAt(0).performClick();
										mEditIndex = 0;
									}else if(index == photoList.size()-1){
										photoList.remove(index);
										imageBeans.remove(index);
										edit_square_super_frame.removeViewAt(index+2);
										edit_img_lay.removeView(view);
										edit_img_lay.getChildAt(index-1).performClick();
										mEditIndex = index-1;
									}else if(index < photoList.size()){
										photoList.remove(index);
										imageBeans.remove(index);
										edit_square_super_frame.removeViewAt(index+2);
										edit_img_lay.removeView(view);
										
										edit_img_lay.getChildAt(index).performClick();
										mEditIndex = index;
									}
								}
								
								// Below the limit the add button, always the last child of
								// edit_img_lay, is shown again.
								if(photoList.size()<EvleVelPhotoListActivity.MAX_COUNT){
									View thumbAddLay = edit_img_lay.getChildAt(edit_img_lay.getChildCount()-1);
									thumbAddLay.setVisibility(View.VISIBLE);
								}
							}
						})
						.setNegativeButton("否", 
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {
								// Declining only hides the delete button; nothing is removed.
								changedDeleteState();
							}
					    }).show();
					}
				});
				
				if(type == 0)
				{
					// The first build appends thumbnails; an added batch is inserted before the
					// last child so the add button stays at the end.
					edit_img_lay.addView(view);
				}
				else if(type == 1)
				{
					edit_img_lay.addView(view,edit_img_lay.getChildCount()-1);
				}
			}//end for
			
			if(type == 0){
				// The add button is only built on the first build and only when fewer than
				// MAX_COUNT photos were passed in.
				if(list.size() < EvleVelPhotoListActivity.MAX_COUNT){
					/**照片功能属性 - 加号*/
					FrameLayout.LayoutParams addParams = new FrameLayout.LayoutParams(Helper.dip2px(mContext, 50),FrameLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(margin_left, margin_top, margin_left, margin_top);
					
					View view_add = LayoutInflater.from(mContext).inflate(R.layout.evlevel_creation_thumb_add_item, null);
					view_add.setTag(0);
					view_add.setLayoutParams(addParams);
					RelativeLayout add_btn = (RelativeLayout)view_add.findViewById(R.id.creation_thumb_item_add_btn);
					
					add_btn.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Opens the picker in add mode with the current count; the chosen
							// paths come back in onActivityResult under Add_Photo.
							changedDeleteState();
							Intent it = new Intent(mContext, EvleVelPhotoListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("add", true);
							bundle.putInt("currentCount", photoList.size());
							it.putExtras(bundle);
							startActivityForResult(it, Add_Photo);
						}
					});
					edit_img_lay.addView(view_add);
				}
			}else if(type == 1){
				
				// Paths are appended after their thumbnails and beans, which keeps the three lists
				// the same length.
				photoList.addAll(list);
				
				// Reaching exactly MAX_COUNT hides the add button.
				if(photoList.size() == EvleVelPhotoListActivity.MAX_COUNT){
					View thumbAddLay = edit_img_lay.getChildAt(edit_img_lay.getChildCount()-1);
					thumbAddLay.setVisibility(View.GONE);
				}
				
			}

		}
	}
	
	/**照片删除按钮消失*/
	private void changedDeleteState() {
		// The bound check avoids reading past the last thumbnail; the cast assumes the child at
		// mEditIndex is a photo thumbnail.
		if(mEditIndex < edit_img_lay.getChildCount()){
			FrameLayout temp = (FrameLayout)edit_img_lay.getChildAt(mEditIndex);
			RelativeLayout temp_delete_btn = (RelativeLayout)temp.findViewById(R.id.creation_thumb_item_delete_btn);//照片删除按钮
			temp_delete_btn.setVisibility(View.GONE);
		}
	}

	/**显示大图裁剪提示*/
	private void showIsBigPhotoTips(boolean bool){
		// The tip shows for a long image only while the user has not dismissed it before.
		if(bool && !isGone){
			edit_photo_tips.setVisibility(View.VISIBLE);
		}else{
			edit_photo_tips.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置相框属性
	 * @param bitmap
	 */
	private void setFrameLayoutParams(Bitmap bitmap){
		
		// Sizes the edit area to the bitmap's shape; a null bitmap changes nothing.
		if(bitmap != null){
			
			if(ImgUtil.checkIsLongImage(bitmap)){//长图
				
				showIsBigPhotoTips(true);
				// A tall long image is fitted to screen height, for example 1000x5000 on a
				// 1920-pixel screen gives scale 0.384 and a 384x1920 area.
				if(bitmap.getHeight()>bitmap.getWidth()){
					float scale = screenHeight*1.0f/bitmap.getHeight();
					int width = Math.round(bitmap.getWidth()*scale);
					int height = Math.round(bitmap.getHeight()*scale);
					FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(width,height);
					photoParams.gravity = Gravity.CENTER;
					edit_square_super_frame.setLayoutParams(photoParams);
				}else{
					// A wide long image is fitted to screen width, and the photo view is also
					// capped to that size with adjusted bounds.
					float scale = screenWidth*1.0f/bitmap.getWidth();
					int width = Math.round(bitmap.getWidth()*scale);
					int height = Math.round(bitmap.getHeight()*scale);
					FrameLayout.LayoutParams paramsForEditSquare = new FrameLayout.LayoutParams(width,height);
					paramsForEditSquare.gravity = Gravity.CENTER;
					new_photo.setMaxHeight(height);
					new_photo.setMaxWidth(width);
					new_photo.setAdjustViewBounds(true);
					edit_square_super_frame.setLayoutParams(paramsForEditSquare);
				}

			}else{

				// A normal image is fitted to screen width, for example 3000x2000 on a 1080-pixel
				// screen gives scale 0.36 and a 1080x720 area, and the tip is hidden.
				float scale = screenWidth*1.0f/bitmap.getWidth();
				int width = Math.round(bitmap.getWidth()*scale);
				int height = Math.round(bitmap.getHeight()*scale);
				
				FrameLayout.LayoutParams paramsForEditSquare = new FrameLayout.LayoutParams(width,height);
				paramsForEditSquare.gravity = Gravity.CENTER;
				edit_square_super_frame.setLayoutParams(paramsForEditSquare);
				
				showIsBigPhotoTips(false);
			}
		}
	}
//-----------------------------------------------------------------------------------------------------------------------表情开始
	
	/**
	 *专题表情 
	 */
	private void topicExp(){
		// Only runs when a topic category was set; it checks whether the user already has a paster
		// row for it.
		if(topic_exp_id > 0){
			DBHelper dbHelper = new DBHelper(mContext,"DB_ExpPaster.db"," create table TBL_ExpPaster"
					+"(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
					"TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
			// The query is limited to one row, and the while loop breaks on its first pass, so it
			// acts as a single if-check.
			Cursor c = dbHelper.query("TBL_ExpPaster", null, "user_id = ? and exp_cat_id=?",new String[]{String.valueOf(mUserId),String.valueOf(topic_exp_id)},null, null, null,"1");
			while(c.moveToFirst()){
				// Pointing the page ids at the topic category makes the "my expressions" page open
				// there; exp_jump reads isTopicExpExist.
				mineKindId = topic_exp_kind_id;
				mineCatId = topic_exp_id;
				mineKindPage = 0;
				isTopicExpExist = true;
				break;
			}
			c.close();
			dbHelper.close();
		}
	}
	
	/**
	 *新建表情 
	 */
	private void createExp(){
		// Acts only while the application holds a pending sticker.
		if(myApp != null && myApp.getExpSubData() != null){
			// With a normal (or just cropped) image the sticker is placed now, tagged
			// "cat_id,exp_id" in the form drawNineBitmaps splits on the comma.
			if(addStatus == 2){
				int exp_id = myApp.getExpSubData().getId();
				int cat_id = myApp.getExpSubData().getCat_id();
				String path = myApp.getExpSubData().getPic_path();
				IntentShowExpID = cat_id;
				mineKindId = myApp.getExpSubData().getKind_id();
				mineCatId = cat_id;
				Boolean success = addExpImageView(path,cat_id + "," + exp_id);
				// On success the browsing screens that led here are closed if they are still open.
				if(success){
					if(ShowExpressionsActivity.instance != null){
						ShowExpressionsActivity.instance.finish();
					}
					if(FansPieShowTTExpActivity.instance != null){
						FansPieShowTTExpActivity.instance.finish();
					}
					if(ExpMallMainActivity.instance != null){
						ExpMallMainActivity.instance.finish();	
					}
				}else{
					// A failed add (limit of 20 stickers reached or decode failure) sets the kind
					// page to 1.
					mineKindPage = 1;
				}
				// Pending data is cleared whether or not the add succeeded, so this branch runs at
				// most once per pending sticker.
				myApp.setExpSubData(null);	
			}else{
				// With any other addStatus the screens are closed but the pending data is kept for
				// a later call.
				if(ShowExpressionsActivity.instance != null){
					ShowExpressionsActivity.instance.finish();
				}
				if(FansPieShowTTExpActivity.instance != null){
					FansPieShowTTExpActivity.instance.finish();
				}
				if(ExpMallMainActivity.instance != null){
					ExpMallMainActivity.instance.finish();	
				}
			}
		}
	}
	
	/**按钮监听*/
	private void initBtnClickListener(){
		// An empty listener makes the full-screen mask swallow taps while images are being
		// processed.
		edit_bitmap_mask.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {}
		});
		
		/**顶部后退按钮*/
		edit_bitmap_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quit_edited();
			}
		});
		
		/**关闭大图剪切提示*/
		edit_photo_tips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showIsBigPhotoTips(false);
				isGone = true;
			}
		});
		
		/**加入表情*/
		add_expression.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changedDeleteState();
				// A long image must be cropped first; the sticker picker opens only for normal
				// images or when no bitmap is cached yet.
				if(imageBeans.get(mEditIndex).getBitmap() != null && ImgUtil.checkIsLongImage(imageBeans.get(mEditIndex).getBitmap())){
					openCustomCuter();
				}else{
					exp_jump();
				}
			}
		});
		
		/**加入表情 - 输出图片按钮*/
		next_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Shows the blocking mask and posts a progress status while every photo is
				// flattened.
				edit_bitmap_mask.setVisibility(View.VISIBLE);
				ThreadHelper.post(new Runnable() {

					@Override
					public void run() {
						TuProgressHub.setStatus(mContext, "图片处理中");
					}
				});
				
				changedDeleteState();
				// The application's bean list is cleared first so drawNineBitmaps appends one bean
				// per photo, in photo order.
				myApp.clearImageBean();
				for(int i=0;i<imageBeans.size();i++){
					drawNineBitmaps(i);	
				}
				
				Handler handler = new Handler();
		    	// After 500 ms the publish screen opens with expList, which drawNineBitmaps filled
		    	// with each photo's sticker positions; expList is then cleared so the next tap
		    	// starts empty.
		    	handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						edit_bitmap_mask.setVisibility(View.GONE);
						TuProgressHub.dismiss();
						Intent intent = new Intent(EvleVelEditBitmapActivity.this, EvleVelNinePicsPublishActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("creation_type",ToActivityInfo.NINE_PICTURE_ACTIVITY_PHOTO_FLAG);
						bundle.putSerializable("exp_info", expList);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						expList.clear();
					}
				},500);

			}
		});
		
		
		/**点击编辑区域*/
		edit_square_super_frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changedDeleteState();
			}
		});
		
		/**文字*/
		add_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changedDeleteState();
				// Same long-image rule as the sticker button: crop first, otherwise open the text
				// style dialog.
				if(imageBeans.get(mEditIndex).getBitmap() != null && ImgUtil.checkIsLongImage(imageBeans.get(mEditIndex).getBitmap())){
					openCustomCuter();
				}else{
					showAllTextDialog();
				}
			}
		});
		
		/**表情选择界面全屏蒙版*/
		show_all_expression_layout.setOnClickListener(new OnClickListener() {
			
			// Empty listener so taps on the full-screen sticker layer do not reach views below it.
			@Override
			public void onClick(View v) {
			}
		});
		
		/**编辑照片*/
		add_filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changedDeleteState();
				// Same long-image rule again, here in front of the filter and adjustment editor.
				if(imageBeans.get(mEditIndex).getBitmap() != null && ImgUtil.checkIsLongImage(imageBeans.get(mEditIndex).getBitmap())){
					openCustomCuter();
				}else{
					openCustomEditAdvanced();
				}

			}
		});

		/***我的表情页返回*/
		exp_mall_mine_fragment_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back on the "my expressions" page first leaves delete mode, and only a second
				// back hides the page.
				if(exp_mall_mine_fragment.isShowDelExp()){
					exp_mall_mine_fragment.delListViewVisible(false);
				}else{
					setExpMallMineVisibility(false);
				}
			}
		});
	}
	
	/**
	 * Offers changing the background photo (index 0) or removing all added views (index 1).
	 */
	@Deprecated
	private void showMore(){
		final ShowMoreDialog showMore = new ShowMoreDialog(this, new String[]{"更换照片","移除全部"});
		showMore.setClickListener(new ShowMoreDialog.ClickListener() {
			
			@Override
			public void buttonEvent(int index) {
				if(index == 0){
					changeBackImage();
				}else if(index == 1){
					removeAllAddedView();
				}
			}
		});
		showMore.showDialog();
	}

	/**
	 * Negative or zero topic ids are reported as 0.
	 */
	public int getTopicExpID(){
		if(topic_exp_id > 0){
			return topic_exp_id;
		}else{
			return 0;
		}
	}
	
	/**
	 * One-time hint: shown while the "is_first_start_tietie" preference is true, and tapping it
	 * removes the hint and stores false.
	 */
	private void showTipsView(){
	    final SharedPreferences setting = this.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
	    final Boolean user_first = setting.getBoolean("is_first_start_tietie", true);
	    if(user_first){
	    		final FrameLayout tipFrame = new FrameLayout(this);
	        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	        tipFrame.setLayoutParams(pa);

	        ImageView tipImage = new ImageView(this);
	        tipImage.setImageResource(R.drawable.new_edittext_tips_img);
	        tipImage.setAdjustViewBounds(true);
	        // Hint width is half the screen minus 20dp; its bottom margin is half the sum of the
	        // button bar and text button heights.
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	                Math.round(screenWidth / 2.0f - Helper.dip2px(this, 20)),
	                FrameLayout.LayoutParams.WRAP_CONTENT);
	        params.gravity = (Gravity.RIGHT | Gravity.BOTTOM);
	        params.bottomMargin = (edit_bitmap_btn_layout.getHeight() + add_text.getHeight()) / 2;
	        tipImage.setLayoutParams(params);
	        tipFrame.addView(tipImage);
	        edit_bitmap_parent_layout.addView(tipFrame);
	        
	        tipFrame.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					edit_bitmap_parent_layout.removeView(v);
					setting.edit().putBoolean("is_first_start_tietie", false).commit();
				}
			});
	    }
	}
	
	/**
	 * Builds the text style dialog once; each id from "001" to "008" maps to one text widget
	 * class, and any other id adds nothing.
	 */
	private void initAllTextDialog(){
		showAllTextDialog = new ShowAllTextDialog(this);
		showAllTextDialog.setClickListener(new ShowAllTextDialog.ClickListener() {

			@Override
			public void buttonEvent(String id) {
				// Stops at 10 counted text widgets in the current frame before adding a new one.
				if(checkAddChildrenTextCount()){
					if(id.equals("001")){
						// Every widget gets the shared containEditListener, a tag of TEXT_FLAG
						// plus its id, and goes into the current photo's overlay frame.
						ContainTransEditFrameLayout containTransEditFrameLayout = new ContainTransEditFrameLayout(EvleVelEditBitmapActivity.this);
						containTransEditFrameLayout.setContainEditListener(containEditListener);
						containTransEditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containTransEditFrameLayout);
					}else if(id.equals("002")){
						ContainEditFrameLayout containEditFrameLayout = new ContainEditFrameLayout(EvleVelEditBitmapActivity.this);
						containEditFrameLayout.setContainEditListener(containEditListener);
						containEditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containEditFrameLayout);
					}else if(id.equals("003")){
						ContainPackage003EditFrameLayout containPackage003EditFrameLayout = new ContainPackage003EditFrameLayout(EvleVelEditBitmapActivity.this);
						containPackage003EditFrameLayout.setContainEditListener(containEditListener);
						containPackage003EditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containPackage003EditFrameLayout);
					}else if(id.equals("004")){
						ContainPackage004EditFrameLayout containPackage004EditFrameLayout = new ContainPackage004EditFrameLayout(EvleVelEditBitmapActivity.this);
						containPackage004EditFrameLayout.setContainEditListener(containEditListener);
						containPackage004EditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containPackage004EditFrameLayout);
					}else if(id.equals("005")){
						ContainPackage005EditFrameLayout containPackage005EditFrameLayout = new ContainPackage005EditFrameLayout(EvleVelEditBitmapActivity.this);
						containPackage005EditFrameLayout.setContainEditListener(containEditListener);
						containPackage005EditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containPackage005EditFrameLayout);
					}else if(id.equals("006")){
						ContainPackage006EditFrameLayout containPackage006EditFrameLayout = new ContainPackage006EditFrameLayout(EvleVelEditBitmapActivity.this);
						containPackage006EditFrameLayout.setContainEditListener(containEditListener);
						containPackage006EditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containPackage006EditFrameLayout);
					}else if(id.equals("007")){
						ContainPackage007EditFrameLayout containPackage007EditFrameLayout = new ContainPackage007EditFrameLayout(EvleVelEditBitmapActivity.this);
						containPackage007EditFrameLayout.setContainEditListener(containEditListener);
						containPackage007EditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containPackage007EditFrameLayout);
					}else if(id.equals("008")){
						ContainPackage008EditFrameLayout containPackage008EditFrameLayout = new ContainPackage008EditFrameLayout(EvleVelEditBitmapActivity.this);
						containPackage008EditFrameLayout.setContainEditListener(containEditListener);
						containPackage008EditFrameLayout.setTag(TEXT_FLAG+id);
						FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
						frameView.addView(containPackage008EditFrameLayout);
					}
				}
			}
		});
	}
	
	private void showAllTextDialog(){
		// Does nothing if the dialog was not created.
		if(showAllTextDialog != null){
			showAllTextDialog.showDialog();
		}
	}
	
	private void removeAllAddedView(){
		
		// Walks backwards because removing a child shifts the indexes of later children; only
		// direct children of edit_square_super_frame are tested.
		for(int i=edit_square_super_frame.getChildCount()-1;i>=0;i--){
			View view = edit_square_super_frame.getChildAt(i);
			if(view instanceof ExpressionImageView || view instanceof SuperEditFrameLayout){
				edit_square_super_frame.removeView(view);
			}
		}
		// Clears the frame and reloads the original photo from the stored path and source.
		frame_contain_view.setTag("");
		frame_contain_view.clearBitmap();
		setBackgroundBitmap(ori_photo_path.toString(),ori_photo_from);
	}
	
	/**
	 * Opens the stock multi-edit component; its result replaces only the displayed bitmap and is
	 * not written to imageBeans.
	 */
	private void openEditAdvanced(){

		TuEditMultipleComponent component = TuEditMultipleComponent.component(this,
				  new TuSdkComponent.TuSdkComponentDelegate(){
			        @Override
			        public void onComponentFinished(TuSdkResult result, Error error, final TuFragment lastFragment)
			        {
						// A null result or image leaves the displayed photo unchanged.
						if(result != null && result.image != null){
							new_photo.setBitmap(result.image);
							if(result.filterWrap != null)
								Log.i("openEditAdvanced", "filter code = " + result.filterWrap.getOption().code);
						}
			        }
		      });
		TuSdkResult result = new TuSdkResult();
		result.image = new_photo.getImageBitmap();
		
		/////////编辑器参数
		TuEditMultipleOption option = component.componentOption().editMultipleOption();
      option.setComponentClazz(TuEditMultipleFragment.class);
      option.disableModule(TuEditActionType.TypeSticker);
   //组件处理完成后默认保存到相册
      option.setSaveToAlbum(false);
      ///////////剪裁参数
      TuEditCuterOption cuterOption = component.componentOption().editCuterOption();
   		  cuterOption.setRatioType(2);
		component.setImage(result.image).setImageSqlInfo(result.imageSqlInfo)
		.setTempFilePath(result.imageFile).setAutoDismissWhenCompleted(true).showComponent();
	}
	
	/**
	 * Opens the custom multi-edit component with sticker, skin, wipe-filter, aperture, holy-light,
	 * sharpness and vignette modules disabled and saving to the album turned off.
	 */
	private void openCustomEditAdvanced(){
		TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {

			@Override
			public void onComponentFinished(TuSdkResult result, Error resultError, TuFragment lastFragment) {
	            // A result resizes the edit area, replaces the current bean's bitmap, marks it
	            // edited and shows it; a null result changes nothing.
	            if (result != null && result.image != null){

	            	setFrameLayoutParams(result.image);
	            	
	            	imageBeans.get(mEditIndex).setBitmap(result.image);
	            	imageBeans.get(mEditIndex).setIsEdited(true);
	            	
					new_photo.setBitmap(result.image);
                }
				// Logs on every finish, including when result is null.
				TLog.d("onEditMultipleComponentReaded: %s | %s", result, resultError);

			}
		};
		TuSdkResult result = new TuSdkResult();
		result.image = new_photo.getImageBitmap();
		TuEditMultipleComponent component =TuSdkGeeV1.editMultipleCommponent(this, delegate);
		component.componentOption().editMultipleOption().setComponentClazz(EvleVelTuEditMultipleFragment.class);
		component.componentOption().editMultipleOption().setRootViewLayoutId(R.layout.evlevel_component_edit_multiple_fragment);
		component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSticker);
		component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSkin);
		component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeWipeFilter);
		component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeAperture);
		component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeHolyLight);
		component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSharpness);
		component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeVignette);
		component.componentOption().editMultipleOption().setSaveToAlbum(false);
		TuEditFilterOption filterOption = component.componentOption().editFilterOption();
		filterOption.setEnableFilterConfig(true);
		filterOption.setSaveToAlbum(false);
		filterOption.setGroupFilterCellWidthDP(60);
		filterOption.setFilterBarHeightDP(60);
		filterOption.setFilterTableCellLayoutId(R.layout.evlevel_creation_camera_base_filter_item_cell);
		  // Filter codes shown in the filter bar, in this order, passed to setFilterGroup below.
		  String[] codes = new String[] {"Relaxed", "Rough", "SkinPink", "SkinRuddy", "Nostalgic", "Forest", "Thick", 
				"Leica", "Psychedelic", "WarmSunshine", "NaturalWhitening", "Hollywood", "RomanHoliday", "Tivoli", "AmericaPast", "Nan"};
		filterOption.setFilterGroup(Arrays.asList(codes));
		component.setImage(result.image).setImageSqlInfo(result.imageSqlInfo)
		.setTempFilePath(result.imageFile).setAutoDismissWhenCompleted(true).showComponent();
	}
	
	/**
	 * Opens the custom cropper on the displayed bitmap; a long image must pass through it before
	 * stickers, text or filters.
	 */
	private void openCustomCuter(){
		
		TuEditCuterFragment.TuEditCuterFragmentDelegate editCuterDelegate = new TuEditCuterFragment.TuEditCuterFragmentDelegate(){

			@Override
			public boolean onTuEditCuterFragmentEditedAsync(
					TuEditCuterFragment fragment, TuSdkResult result) {
				// Returning true here lets the editor run its async edit step.
				return true;
			}

			@Override
			public void onTuEditCuterFragmentEdited(
					TuEditCuterFragment fragment, TuSdkResult result) {
				// When the fragment shows no result preview, it is closed here with its progress
				// hub dismissed at once.
				if(!fragment.isShowResultPreview()){
					fragment.hubDismissRightNow();
					fragment.dismissActivityWithAnim();
				}
				// The cropped image replaces the bean's bitmap, is marked edited and resizes the
				// edit area.
				if(result != null && result.image != null){
					
					imageBeans.get(mEditIndex).setBitmap(result.image);
					imageBeans.get(mEditIndex).setIsEdited(true);
					
					new_photo.setBitmap(result.image);
					setFrameLayoutParams(result.image);
				
					// A pending sticker waits for the crop; setting addStatus to 2 lets createExp
					// place it on the cropped image.
					if(isAddExp){
						addStatus = 2;
						createExp();
					}
				}
			}

			@Override
			public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {

			}
		};
		
		TuEditCuterOption option = new TuEditCuterOption();
		option.setRatioType(31);
		option.setEnableTrun(true);
		option.setEnableMirror(true);
		option.setComponentClazz(EvleVelTuEditCuterFragment.class);
		option.setRootViewLayoutId(R.layout.evlevel_component_edit_cuter_fragment);
		option.setAutoRemoveTemp(true);
	    // The cast relies on setComponentClazz above making option.fragment() build an
	    // EvleVelTuEditCuterFragment.
	    EvleVelTuEditCuterFragment cuterFragment  = (EvleVelTuEditCuterFragment) option.fragment();
		cuterFragment.setImage(new_photo.getImageBitmap());
		cuterFragment.setDelegate(editCuterDelegate);
		TuSdkHelperComponent componentHelper = new TuSdkHelperComponent(this);
		componentHelper.presentModalNavigationActivity(cuterFragment);
		componentHelper.setAutoDismissWhenCompleted(true);
		componentHelper.showComponent();
	}
	
	/**更换背景照片*/
	private void changeBackImage(){
		// The new photo comes back through onActivityResult with EditReqCode.
		Intent it = new Intent(this,JoshinMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", EditReqCode);
		it.putExtras(bundle);
		startActivityForResult(it,EditReqCode);
		overridePendingTransition(R.anim.push_bottom_in, 0);
	}
	
	/**新建单张照片*/
    private void drawNewBitmap(){

		// Flattens the displayed photo with the frame bitmap and with any stickers or text that
		// are direct children of edit_square_super_frame, then stores the result on the
		// application.
		if(new_photo != null){
			
			Bitmap srcBitmap = new_photo.getImageBitmap();

			if(srcBitmap != null){
				// Scales the photo to the edit width from Base; for example a width of 720 and a
				// 1440-pixel photo give scale 0.5.
				float scale = Base.getEditPhotoZoomWidth()*1.0f/srcBitmap.getWidth();
				Matrix matrixScale = new Matrix();
				matrixScale.postScale(scale, scale);
				Bitmap cloneSrcBitmapTemp = Bitmap.createBitmap(srcBitmap,0,0,srcBitmap.getWidth(),srcBitmap.getHeight(),matrixScale, true);
				// copy makes a mutable bitmap, which a Canvas needs in order to draw on it.
				Bitmap cloneSrcBitmap = cloneSrcBitmapTemp.copy(Bitmap.Config.RGB_565, true);
			
				Paint paint = new Paint(); 
				paint.setFilterBitmap(true); 
				paint.setAntiAlias(true);
				
				Bitmap frameBm = null;

				if(frame_contain_view.getFrameBitmap() != null){
					frameBm = frame_contain_view.getFrameBitmap();
				}
				
				String frameInternalName = String.valueOf(frame_contain_view.getTag()== null ? "" : frame_contain_view.getTag());

				if(frameBm != null){
					Canvas frameCanvas = new Canvas(cloneSrcBitmap);
					frameCanvas.drawBitmap(frameBm, 0, 0, paint);
					frameCanvas.save(Canvas.ALL_SAVE_FLAG);
					frameCanvas.restore();
				}
				
				// Overlays are drawn onto a screen-width square before being scaled onto the
				// photo.
				Bitmap bgBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.RGB_565);
		         Canvas canvas = new Canvas(bgBitmap);
		 		 canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		 		 
		         for (int i = 0; i < edit_square_super_frame.getChildCount(); i++) {
		        	 	View view = edit_square_super_frame.getChildAt(i);
			         if (view instanceof ExpressionImageView) {  
			        	 	String internal_name = String.valueOf(view.getTag());

			        	 	if(!internal_name.equals("")){

			        	 		String[] exp = internal_name.split(",");
			        	 		if(exp.length == 2){
			        	 			
			        	 		}	        	 		
			        	 	}
			        	 	((ExpressionImageView) view).setBitmapUnselected();
			         } else if(view instanceof SuperEditFrameLayout){  
		        		 ((SuperEditFrameLayout) view).setBitmapUnselected();

		        		 String internal_name = String.valueOf(view.getTag());
				     }
			         view.draw(canvas);  
			     }

		 		 canvas.save(Canvas.ALL_SAVE_FLAG);
				 canvas.restore();
				 
				 // Scales the overlay canvas to the photo's width, for example 720 / 1080 ≈ 0.667.
				 float zoomSize = cloneSrcBitmap.getWidth()*1.0f/bgBitmap.getWidth();
				 Matrix scaleMatrix = new Matrix();
				 scaleMatrix.postScale(zoomSize, zoomSize);
				 Bitmap scaleBmp = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), scaleMatrix, true);
				 
				 Canvas canvas2 = new Canvas(cloneSrcBitmap);
				 canvas2.drawBitmap(scaleBmp, 0, 0,paint);
				 canvas2.save(Canvas.ALL_SAVE_FLAG);
				 canvas2.restore();
				 scaleBmp.recycle();
				 bgBitmap.recycle();

				 myApp.setIntentBitmap(cloneSrcBitmap);
			}	
		}
	}
    
    /**
     * Exports photo index into a flattened bean on the application and an ExpData in expList whose
     * id is the photo index.
     */
    private void drawNineBitmaps(int index){

		if(new_photo != null){
			ExpData expData = new ExpData();
	        ArrayList<ExpSubData> subList = new ArrayList<ExpSubData>();
			expData.setId(index);
			
			FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(index+2);
			Bitmap srcBitmap = imageBeans.get(index).getBitmap();
			
			// A photo never opened for editing has no cached bitmap, so it is decoded full size
			// from its path.
			if(srcBitmap == null){
				srcBitmap = BitmapFactory.decodeFile(imageBeans.get(index).getPath());
			}

			// A photo with no overlays keeps its own bitmap and edited flag and gets an empty
			// sticker list.
			if(frameView.getChildCount() == 0){
			
				ImageBean imageBean = new ImageBean();
				imageBean.setPath(imageBeans.get(index).getPath());
				imageBean.setIsEdited(imageBeans.get(index).isEdited());
				imageBean.setBitmap(srcBitmap);
				myApp.setImageBean(imageBean);

				expData.setListSub(subList);
			    expList.add(expData);
			}else{
				// Otherwise the photo is scaled to the edit width and copied as a mutable
				// ARGB_8888 bitmap for drawing.
				float scale = Base.getEditPhotoZoomWidth()*1.0f/srcBitmap.getWidth();
				Matrix matrixScale = new Matrix();
				matrixScale.postScale(scale, scale);
				Bitmap cloneSrcBitmapTemp = Bitmap.createBitmap(srcBitmap,0,0,srcBitmap.getWidth(),srcBitmap.getHeight(),matrixScale, true);
				Bitmap cloneSrcBitmap = cloneSrcBitmapTemp.copy(Bitmap.Config.ARGB_8888, true);
			
				Paint paint = new Paint(); 
				paint.setFilterBitmap(true); 
				paint.setAntiAlias(true);
				paint.setDither(true);
				
				// The overlay canvas has the screen-width size of the photo, the same as the edit
				// area for a normal image; for example 2000x1500 on a 1080 screen gives 1080x810.
				float bg_scale = screenWidth*1.0f/srcBitmap.getWidth();
				int bg_width = Math.round(srcBitmap.getWidth()*bg_scale);
				int bg_height = Math.round(srcBitmap.getHeight()*bg_scale);
				
				Bitmap bgBitmap = Bitmap.createBitmap(bg_width, bg_height, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(bgBitmap);
		 		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		 		 
		        for (int i = 0; i < frameView.getChildCount(); i++) {
		        	 View view = frameView.getChildAt(i);
			         if (view instanceof ExpressionImageView) {  
			        	 	String internal_name = String.valueOf(view.getTag());
		        	 		ExpressionImageView tImageView = (ExpressionImageView)view;

			        	 	if(!internal_name.equals("")){
			        	 		// A tag like "12,345" is split into category 12 and sticker id
			        	 		// 345, with the view's x and y recorded as its position; tags
			        	 		// without exactly two parts are not recorded.
			        	 		String[] exp = internal_name.split(",");
			        	 		if(exp.length == 2){
			        	 			final ExpSubData expSubData = new ExpSubData();
			        	 			expSubData.setCat_id(Integer.parseInt(exp[0]));
			        	 			expSubData.setId(Integer.parseInt(exp[1]));
			        	 			expSubData.setPoint_x(tImageView.getX());
			        	 			expSubData.setPoint_y(tImageView.getY());
			        	 			subList.add(expSubData);
			        	 		}	        	 		
			        	 	}
		        	 		// Deselecting before view.draw keeps selection handles out of the
		        	 		// exported image.
		        	 		tImageView.setBitmapUnselected();
			         } else if(view instanceof SuperEditFrameLayout){
		        		 ((SuperEditFrameLayout) view).setBitmapUnselected();
		        		 String internal_name = String.valueOf(view.getTag());
				     }
			         view.draw(canvas);
			     }
		        expData.setListSub(subList);
			    expList.add(expData);
			    
		 		canvas.save(Canvas.ALL_SAVE_FLAG);
				 canvas.restore();
				 
				 // Scales the overlay canvas to the scaled photo width and draws it at the origin,
				 // so overlays line up with the photo.
				 float zoomSize = cloneSrcBitmap.getWidth()*1.0f/bgBitmap.getWidth();
				 Matrix scaleMatrix = new Matrix();
				 scaleMatrix.postScale(zoomSize, zoomSize);
				 Bitmap scaleBmp = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), scaleMatrix, true);
				 
				 Canvas canvas2 = new Canvas(cloneSrcBitmap);
				 canvas2.drawBitmap(scaleBmp, 0, 0,paint);
				 canvas2.save(Canvas.ALL_SAVE_FLAG);
				 canvas2.restore();
				 
				 ImageBean imageBean = new ImageBean();
				 imageBean.setPath(imageBeans.get(index).getPath());
				 // A photo with overlays is always marked edited.
				 imageBean.setIsEdited(true);
				 imageBean.setBitmap(cloneSrcBitmap);
				 myApp.setImageBean(imageBean);
				 scaleBmp.recycle();
				 bgBitmap.recycle();
			}	
		}
	}
    
    /**
	 * 响应手机上的按键处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the sticker layer first, then the "my expressions" page (leaving delete mode
		// first), and otherwise asks to leave the editor.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && add_expression_layout.getVisibility() == View.VISIBLE)
		{
			addExpressionsLayoutDisappear();
		}else if(keyCode == KeyEvent.KEYCODE_BACK && exp_mall_mine_fragment_layout.getVisibility() == View.VISIBLE)
		{
			if(exp_mall_mine_fragment.isShowDelExp()){
				exp_mall_mine_fragment.delListViewVisible(false);
			}else{
				setExpMallMineVisibility(false);
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			quit_edited();
		}
		else
		{
			// Any other key keeps the framework's default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
    
	/**
	 * 退出编辑
	 */
	private void quit_edited(){
		// Confirming calls quit; declining only closes the dialog.
		new AlertDialog.Builder(this).setMessage("是否放弃编辑?")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
			
				quit();
			}
		})
		.setNegativeButton("否", 
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(
					DialogInterface arg0,
					int arg1) {

			}
	    }).show();
	}
	
	/**
	 * 退出编辑
	 */
	private void quit(){
		// Returns to the photo list, then after 500 ms clears the application's beans and
		// finishes, which also deletes camera temp files.
		Intent it = new Intent(mContext, EvleVelPhotoListActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, 0);
		Handler handler = new Handler();
    	handler.postDelayed(new Runnable(){
			@Override
			public void run() {				
				myApp.clearImageBean();// 清除bean对象所有图片地址和二进制数据
				finish();
			}
		},500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_bitmap, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Menu selection is left to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 异步设置前景图片&前景图片背景
	 * @param photo_path 图片路径
	 * @param photo_from 图片来源 1:相机返回 2:图集获取
	 */
	public void setBackgroundBitmap(String photo_path,int photo_from){
		// Starts a new loading task each call; the result goes to the bean at mEditIndex when it
		// arrives.
		InitBackgroundImageTask task = new InitBackgroundImageTask(photo_path, photo_from);
		task.execute();
	}
	/**
	 * Decodes a photo off the main thread, records its path, source and long-image status, and
	 * shows it on the main thread.
	 */
	private class InitBackgroundImageTask extends AsyncTask<String, Void, Bitmap> {  
		
		int photo_from;
		String photo_path;
		
		private InitBackgroundImageTask(String p_path,int p_from) {
			this.photo_from = p_from;
		    this.photo_path = p_path;
		}

		@Override  
		protected Bitmap doInBackground(String... params) {  
			try {

				// The shared path buffer is rewritten in place from the worker thread.
				ori_photo_path.delete(0, ori_photo_path.length());
				ori_photo_path.append(photo_path);
				
				ori_photo_from = photo_from;
				
				Bitmap edit_photo = null;
				
				// Both branches decode the same way; only addStatus differs, 1 for a long image
				// and 2 otherwise.
				if(ImgUtil.checkIsLongImage(photo_path)){
					
				   addStatus = 1;
				   edit_photo = createBitmap(photo_path);
					
				}else{
					
					addStatus = 2;
                    edit_photo = createBitmap(photo_path);
					
				}
                
			    ExifInterface exif = new ExifInterface(photo_path);
			    // The EXIF orientation is read for every source but used only for camera photos.
			    int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				
			    if(photo_from == PhotoFromFlag.FROM_CAMERA){//相机拍摄
			    	
					// Only ROTATE_90 gets a rotation; with a null matrix createBitmap returns the
					// image without a transform.
					Matrix matrix = null; 
				    if(ori == ExifInterface.ORIENTATION_ROTATE_90){ 
						matrix = new Matrix();
						matrix.postRotate(90);  
				    }
		
					return android.graphics.Bitmap.createBitmap(edit_photo, 0, 0,  
					edit_photo.getWidth(), edit_photo.getHeight(), matrix, true);//系统自带方法创建Bitmap
					
			    }else if(photo_from == PhotoFromFlag.FROM_ALBUM){//相册选取
			    	
					// Album photos are returned as decoded; any other source value falls through
					// and the task yields null.
					return edit_photo;
			    }
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On null (unknown source or an EXIF read error) onPostExecute does nothing and the
			// loading cover stays visible.
			return null;
		}  
		  
		@Override  
		protected void onPostExecute(Bitmap result) {
            if (result != null){
            	
            	// Sizes the edit area before the bitmap is shown.
            	setFrameLayoutParams(result);
            	
            	File picFile = new File(photo_path);
            	// The file name is stored in the current bean only when the file exists.
            	if(picFile != null && picFile.exists()){
            		imageBeans.get(mEditIndex).setName(picFile.getName());
            	}
            	
            	imageBeans.get(mEditIndex).setBitmap(result);
				new_photo.setBitmap(result);
				editbitmap_loading_layout.setVisibility(View.GONE);
				
				// A pending expression on a long image opens the cropper first. The crop callback
				// then sets addStatus to 2 and adds the expression; on a normal image it is added now.
				if(isAddExp && addStatus == 1){
					openCustomCuter();
				}else if(isAddExp && addStatus == 2){
					createExp();
				}
            }
		}  
	}  
	
	/**
	 * Built once in initAllTextDialog and reused.
	 */
	private ShowAllTextDialog showAllTextDialog;
	/**
	 * Pager pages, one per group of up to 15 stickers.
	 */
	private ArrayList<View> listExpViews;
	/**
	 * Rebuilt on every showAllFrameDialog so its preview matches the current photo.
	 */
	private ShowAllFrameDialog showAllFrameDialog;
	/**
	 * Prefix of text widget tags, followed by the style id.
	 */
	private static final String TEXT_FLAG = "t100";//文字
	
	/**
	 * Result code the child screens are expected to return; onActivityResult ignores every other
	 * code.
	 */
	public static final int Result_OK = 102;
	public static final int Result_Cancel = 103;
	/**
	 * Request code for adding photos from the add button.
	 */
	public static final int Add_Photo = 104;
	/**
	 * Request code for replacing the background photo.
	 */
	public static final int EditReqCode = 101;
	public static final int NormalReqCode = 100;
	
	private ExpViewPagerAdapter expViewPagerAdapter;
	private ExpressionsImageListener expressionsImageListener;
	private ContainEditListener containEditListener;
	private boolean isFirstShowExp = true;
	private int currentExpId = 0;
	private ViewPager expressions_content_viewpager;
	private TextView expressions_name_label;
	/**
	 * Category ids already shown in the category strip; CheckExpExistTask skips them and removeExp
	 * takes them out.
	 */
	private	ArrayList<Integer> hasLoadedId;
	
	/**
	 * One bean per photo holding its path, name, cached bitmap and edited flag.
	 */
	private ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results without data or with any code other than Result_OK are ignored.
		if(data != null && resultCode == Result_OK){
			if(requestCode == EditReqCode){
				
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String photo_path = bundle.getString("path");//单张照片路径
					int photo_from = bundle.getInt("from");//照片来源
					if(photo_path != null){
						/**设置图片，并传入照片来源*/
						setBackgroundBitmap(photo_path,photo_from);
					}
				}

			}else if(requestCode == Add_Photo){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					ArrayList<String> photoList = bundle.getStringArrayList("add_result");///批量照片路径列表
					if(photoList != null){
						// Added paths are appended as thumbnails, beans and overlay frames by
						// initPhotoList in add mode.
						initPhotoList(1,photoList);
					}
				}
			}
		}
	}
	
	private void initExpViewPager(){
		
		listExpViews = new ArrayList<View>();

		// Pager height is three rows of cells plus 30dp; with a 1080-pixel screen and 40dp = 120
		// pixels, each cell is 192, so the height is 576 + 90 = 666.
		RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round((screenWidth-Helper.dip2px(this,40))/5.0f)*3+Helper.dip2px(this,30));
		expressions_content_viewpager.setLayoutParams(viewPagerParams);
	}

	/**
	 * 新表情viewpager
	 * @param listPath
	 * @param listThumb
	 * @param listInternalName
	 */
	private void setViewPagerContent(final ArrayList<String> listPath,final ArrayList<Bitmap> listThumb,final ArrayList<String> listInternalName){
		
		// A fresh adapter replaces the old pages each time a category is opened.
		expViewPagerAdapter = new ExpViewPagerAdapter();
		expressions_content_viewpager.setAdapter(expViewPagerAdapter);
		listExpViews.clear();
		// Five cells share the screen width minus 40dp; the first column gets 10dp left margin,
		// the last column also 10dp right margin, and the rest 5dp.
		final int imageWidth = Math.round((screenWidth-Helper.dip2px(this,40))/5.0f);
		LinearLayout.LayoutParams imageLeftParams = new LinearLayout.LayoutParams(imageWidth,imageWidth);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth,imageWidth);
		LinearLayout.LayoutParams imageRightParams = new LinearLayout.LayoutParams(imageWidth,imageWidth);
		imageLeftParams.leftMargin = Helper.dip2px(this, 10);
		imageParams.leftMargin = Helper.dip2px(this, 5);
		imageRightParams.leftMargin = Helper.dip2px(this, 5);
		imageRightParams.rightMargin = Helper.dip2px(this, 10);
		
		// Pages hold 15 stickers; for 32 stickers page = 3 and mod = 2, giving 2 full pages and
		// one of 2 stickers, while 30 gives 2 full pages and no partial one.
		final int count = listThumb.size();
		final int page = (int) Math.ceil(count/15.0f);
		final int mod = count%15;
		
		final int page_count = mod == 0 ? page : page - 1;
		
		for(int p=0;p < page_count;p++){
			LinearLayout convertView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.expression_table_layout, null);
			ImageView[] imageViews = new ImageView[15];
			
			imageViews[0] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image1);
			imageViews[1] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image2);
			imageViews[2] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image3);
			imageViews[3] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image4);
			imageViews[4] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image5);
			imageViews[5] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image6);
			imageViews[6] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image7);
			imageViews[7] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image8);
			imageViews[8] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image9);
			imageViews[9] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image10);
			imageViews[10] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image11);
			imageViews[11] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image12);
			imageViews[12] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image13);
			imageViews[13] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image14);
			imageViews[14] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image15);
			
			for(int i=0;i<15;i++){
				
				// Columns 0 and 4 of each five-cell row get the outer margins.
				if(i == 0 || i == 5 || i == 10){
					imageViews[i].setLayoutParams(imageLeftParams);
				}else if(i == 4 || i == 9 || i == 14){
					imageViews[i].setLayoutParams(imageRightParams);
				}else{
					imageViews[i].setLayoutParams(imageParams);
				}

				imageViews[i].setImageBitmap(listThumb.get(p*15+i));
				imageViews[i].setVisibility(View.VISIBLE);
				imageViews[i].setBackgroundResource(R.drawable.add_exp_item_selector);
				imageViews[i].setTag(listInternalName.get(p*15+i));
				
				// Final copies let the click listener compute the sticker's index p*15+i.
				final int finalP = p;
				final int finalI = i;
				imageViews[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						addExpImageView(listPath.get(finalP*15+finalI),
								listInternalName.get(finalP*15+finalI));

					}
				});
			}
			
			listExpViews.add(convertView);
		}
		
		if(mod > 0){

			LinearLayout convertView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.expression_table_layout, null);
			ImageView[] imageViews = new ImageView[mod];
			
			//按剩余数量依次取出对应位置的图片控件
			switch (mod) {
			case 14:
				imageViews[13] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image14);
			case 13:
				imageViews[12] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image13);
			case 12:
				imageViews[11] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image12);
			case 11:
				imageViews[10] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image11);
			case 10:
				imageViews[9] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image10);
			case 9:
				imageViews[8] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image9);
			case 8:
				imageViews[7] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image8);
			case 7:
				imageViews[6] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image7);
			case 6:
				imageViews[5] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image6);
			case 5:
				imageViews[4] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image5);
			case 4:
				imageViews[3] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image4);
			case 3:
				imageViews[2] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image3);
			case 2:
				imageViews[1] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image2);
			case 1:
				imageViews[0] = (ImageView)convertView.findViewById(R.id.expression_view_pager_item_image1);
			default:
				break;
			}
			
			for(int i=0;i<mod;i++){
				
				if(i == 0 || i == 5 || i == 10){
					imageViews[i].setLayoutParams(imageLeftParams);
				}else if(i == 4 || i == 9 || i == 14){
					imageViews[i].setLayoutParams(imageRightParams);
				}else{
					imageViews[i].setLayoutParams(imageParams);
				}

				// (page-1)*15 is the index of the first sticker on the partial last page.
				imageViews[i].setImageBitmap(listThumb.get((page-1)*15+i));
				imageViews[i].setVisibility(View.VISIBLE);
				imageViews[i].setBackgroundResource(R.drawable.add_exp_item_selector);
				imageViews[i].setTag(listInternalName.get((page-1)*15+i));
				
				final int finalI = i;
				imageViews[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						addExpImageView(listPath.get((page-1)*15+finalI),listInternalName.get((page-1)*15+finalI));
					}
				});
				
			}

			listExpViews.add(convertView);
		
		}//end if
		
		if(listExpViews.size()>0){
			
			expViewPagerAdapter.addItems(listExpViews);
			expViewPagerAdapter.notifyDataSetChanged();

			// One dot per page; only the dot of the selected page is enabled, beginning with the
			// first.
			int indicator_size = Helper.dip2px(this, 6);
			expressions_viewpager_navigator.removeAllViews();
			for(int i = 0; i < listExpViews.size(); i++){
				View circleIndicatorView = new View(EvleVelEditBitmapActivity.this);
				circleIndicatorView.setBackgroundResource(R.drawable.point_background);
				LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(indicator_size, indicator_size);
				layoutParams_indicator.gravity = Gravity.TOP;
				// This margin is in raw pixels, unlike the dp sizes above.
				layoutParams_indicator.leftMargin = 20;
				circleIndicatorView.setEnabled(false);
				circleIndicatorView.setLayoutParams(layoutParams_indicator);
				expressions_viewpager_navigator.addView(circleIndicatorView);
			}
						
			expressions_viewpager_navigator.getChildAt(0).setEnabled(true);
					
			expressions_content_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			
				public void onPageScrollStateChanged(int arg0) {
					
				}
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
					}
				public void onPageSelected(int arg0) {
					
					for(int i= 0; i < expressions_viewpager_navigator.getChildCount(); i++){
						expressions_viewpager_navigator.getChildAt(i).setEnabled(false);
					}
					expressions_viewpager_navigator.getChildAt(arg0).setEnabled(true);
				}
			});
		
		}
	 }
//////////////////////
	private void showExpChildrenView(int position){
		// Category views carry their ExpData as the tag; selecting one highlights it, shows its
		// name and rebuilds the pager.
		View v = expression_children_views_linear.getChildAt(position);
		
		ExpData data = (ExpData)v.getTag();
		currentExpId = data.getId();
    	setAllExpBtnUnselected();
    	v.setBackgroundResource(R.drawable.shape_half_trans);
    	expressions_name_label.setText(data.getName());
    			
		setAddExpClick(data.getListSub());
	}
	
	/**
	 * Removing an id from hasLoadedId lets a later CheckExpExistTask load it again; if it was the
	 * open category, the first remaining one is opened.
	 */
	public void removeExp(int exp_id){
		
		for(int i=0;i<hasLoadedId.size();i++){
			// The stored Integer is unboxed, so this compares values, and remove(i) removes by
			// position.
			if(hasLoadedId.get(i) == exp_id){
				hasLoadedId.remove(i);
				break;
			}
		}
		
		for(int i=0;i<expression_children_views_linear.getChildCount();i++){
			View childView = expression_children_views_linear.getChildAt(i);
			ExpData data = (ExpData)childView.getTag();
			int id = data.getId();
			
			if(id == exp_id){
				expression_children_views_linear.removeView(childView);
				
				if(exp_id == currentExpId){
					
					if(expression_children_views_linear.getChildCount() > 0){
						showExpChildrenView(0);
					}

				}
				break;
			}
		}

	}
	
	
	/**
	 * Thumbnails are decoded at about 100x100; a sticker whose thumbnail fails to decode is left
	 * out of all three lists, which keeps them aligned.
	 */
	private void setAddExpClick(ArrayList<ExpSubData> listSub){
		
		final ArrayList<Bitmap> listThumb = new ArrayList<Bitmap>();
		final ArrayList<String> listPath = new ArrayList<String>();
		final ArrayList<String> listInternalName = new ArrayList<String>();
		
		for(int j=0;j<listSub.size();j++){
			
			ExpSubData sub = listSub.get(j);
			
			Bitmap thumb = ImageResizer.decodeBitmapFromFileByReqSize(sub.getPath_thumb(), 100, 100);
			
			if(thumb != null){
				listThumb.add(thumb);
				listPath.add(sub.getPath());
				listInternalName.add(sub.getInternal_name());
			}
		
		}

		setViewPagerContent(listPath, listThumb,listInternalName);

	}
	
	private void setAllExpBtnUnselected(){
		for(int i=0;i<expression_children_views_linear.getChildCount();i++){
			View childView = expression_children_views_linear.getChildAt(i);
			// Only FrameLayout children get their highlight cleared.
			if(childView instanceof FrameLayout){
				childView.setBackgroundResource(R.drawable.shape_trans);
			}
		}
	}
/////////////////////////
	private Boolean addExpImageView(String path,String internal_name){
		
		/**所选表情最大尺寸*/
		Boolean isAddSuccess = false;
		
		// The sticker is decoded at about 500x500; the add fails when decoding returns null or the
		// current frame already holds 20 stickers.
		Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(path,500,500);
		
		if(checkAddChildrenImageCount() && bm != null){
			
			ExpressionImageView expressionImageView = new ExpressionImageView(EvleVelEditBitmapActivity.this);
			expressionImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			expressionImageView.setMatrixImageInterface(expressionsImageListener);
			expressionImageView.setBitmap(bm);
			// The tag is kept on the view so drawNineBitmaps can read the category and sticker id
			// back.
			expressionImageView.setTag(internal_name);
			
			FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
			frameView.addView(expressionImageView);
			// A successful add also hides the sticker layer.
			add_expression_layout.setVisibility(View.GONE);
			
			isAddSuccess = true;
		}
		return isAddSuccess;
	}
	
	/**我的表情*/
	/**
	 * 初始化表情分类
	 * 检测用户是否拥有表情
	 */
	public void startCheckTask() {
		// An id of 0 loads every stored category not yet shown.
		CheckExpExistTask task = new CheckExpExistTask(this,0);
		task.execute();
	}
	
	/**
	 * 初始化表情分类
	 * 检测用户是否拥有表情
	 */
	public void startCheckTask(int expID) {
		// A positive id also reloads that category even if it is already shown.
		CheckExpExistTask task = new CheckExpExistTask(this,expID);
		task.execute();
	}
	
	
	/**
	 * 异步查询是否有符合用户的表情
	 */
	private class CheckExpExistTask extends AsyncTask<String, Integer, ArrayList<ExpData>> {
		  
		/**
		 * 0 or less means load only new categories; a positive value names one category to
		 * refresh.
		 */
		private int mExpID;
		private DBHelper dbHelper;
		private Context mContext;
		private ArrayList<Bitmap> listIcon,listThumb;
		
		private CheckExpExistTask(Context context,int expID) {
			mContext = context;
			mExpID = expID;
			listIcon = new ArrayList<Bitmap>();
			listThumb = new ArrayList<Bitmap>();
		}
		
		@Override
		protected ArrayList<ExpData> doInBackground(String... msg) {
		    
			// Reads every row of the local sticker store and turns each valid one into an ExpData
			// with its sticker list.
			ArrayList<ExpData> listData = new ArrayList<ExpData>();
			
			dbHelper = new DBHelper(mContext,"DB_ExpStore.db"," create table TBL_ExpStore"
					+"(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
					"TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);
			
			Cursor c = dbHelper.query("TBL_ExpStore");
			
			try{
			
				if (c.moveToFirst()) {
				
					int exp_id = 0,version = 0;
					String name = "",entries_json = "",folder_path = "";
					
					do{
						
						exp_id = c.getInt(c.getColumnIndex("exp_id"));
						
						// Already shown categories are skipped, except the one named by mExpID
						// when it is positive.
						if(mExpID <= 0){
							if(hasLoadedId.contains(exp_id)){
								continue;
							}
						}else{
							if(hasLoadedId.contains(exp_id)){
								if(exp_id != mExpID){
									continue;
								}
							}
						}						
						
						name = c.getString(c.getColumnIndex("name"));
						entries_json = c.getString(c.getColumnIndex("entries_json"));
						folder_path = c.getString(c.getColumnIndex("folder_path"));
						
						version = c.getInt(c.getColumnIndex("version"));
						boolean isExist = true;

						JSONObject jsonEntries = new JSONObject(entries_json);
	                    ArrayList<ExpSubData> subData = new ArrayList<ExpSubData>();
	                    // The icon path is built under the category folder; a missing "icon" key
	                    // gives an empty path, which fails the existence check and skips the row.
	                    String icon_path = jsonEntries.isNull("icon") ? "" :folder_path+"/"+jsonEntries.getString("icon");
	                    
						if(FileUtil.checkFileExist(icon_path))
						{
							JSONArray jsonArrayEntries = jsonEntries.getJSONArray("entries");
							for(int i=0;i<jsonArrayEntries.length();i++)
							{
								JSONObject jsonItem = jsonArrayEntries.getJSONObject(i);
								// Rows with this id are deleted from the store for each entry
								// while isExist stays true, so the category is still returned with
								// an empty sticker list.
								if(exp_id == 201601){
									dbHelper.delete("TBL_ExpStore","exp_id = ?",new String[]{String.valueOf(exp_id)});
								}else{
									// A missing sticker or thumbnail file deletes the whole row;
									// isExist keeps the result of the last check made.
									isExist = FileUtil.checkFileExist(folder_path+"/"+jsonItem.getString("path"));
									if(!isExist){
										dbHelper.delete("TBL_ExpStore","exp_id = ?",new String[]{String.valueOf(exp_id)});
									}else{
										isExist = FileUtil.checkFileExist(folder_path+"/"+jsonItem.getString("path_thumb"));
										if(!isExist){
											dbHelper.delete("TBL_ExpStore","exp_id = ?",new String[]{String.valueOf(exp_id)});
										}else{
											ExpSubData expSub = new ExpSubData();
											expSub.setPath_thumb(folder_path+"/"+jsonItem.getString("path_thumb"));
											expSub.setPath(folder_path+"/"+jsonItem.getString("path"));
											expSub.setInternal_name(jsonItem.getString("internal_name"));	
											subData.add(expSub);
										}
									}
								}
							}

							if(isExist){
					            ExpData expData = new ExpData();
					            expData.setId(exp_id);
					            expData.setName(name);
					            expData.setIcon_path(icon_path);
					            expData.setListSub(subData);
					            expData.setVersion(version);
					            listData.add(expData);
					            // Returned categories are recorded here, so they are skipped by
					            // later loads with id 0.
					            hasLoadedId.add(exp_id);
							}
						}
					}while (c.moveToNext());
				}
			}catch(JSONException e) {
				e.printStackTrace();
			} finally {
				c.close();
				dbHelper.close();
			}

			for(int i=0;i<listData.size();i++){
				ExpData expData = listData.get(i);
				// Icons are decoded at about 140x100; a null icon leaves the view's image as
				// inflated.
				Bitmap icon = ImageResizer.decodeBitmapFromFileByReqSize(expData.getIcon_path(), 140, 100);
			    listIcon.add(icon);
			    
			}
			
			return listData;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ExpData> result) {
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Helper.dip2px(mContext, 70),Helper.dip2px(mContext, 50));
			View topic_view = null;
			View use_expView = null;
			for(int i=0;i<result.size();i++){
				
				View convertView = LayoutInflater.from(mContext).inflate(R.layout.add_exp_child_view, null);
				convertView.setLayoutParams(params);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.exp_child_img);
				if(listIcon.get(i) != null){
					imageView.setImageBitmap(listIcon.get(i));
				}
				convertView.setTag(result.get(i));
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						ExpData data = (ExpData)v.getTag();
						currentExpId = data.getId();
				    	setAllExpBtnUnselected();
				    	v.setBackgroundResource(R.drawable.shape_half_trans);
				    	expressions_name_label.setText(data.getName());
						setAddExpClick(data.getListSub());

					}
				});
				// When refreshing one category, its old view is removed before the new one is
				// added.
				if(mExpID > 0){
					for(int index = 0;index < expression_children_views_linear.getChildCount();index++){
						if(expression_children_views_linear.getChildAt(index).getTag() != null){
							if(((ExpData)expression_children_views_linear.getChildAt(index).getTag()).getId() == mExpID){
								expression_children_views_linear.removeViewAt(index);
							}
						}
					}
				}
				// Ids starting with the digits of LocalExpData.first_id_flag go to the end of the
				// strip; all others are inserted at the front.
				if(String.valueOf(result.get(i).getId()).startsWith(String.valueOf(LocalExpData.first_id_flag))){
					expression_children_views_linear.addView(convertView);	
				}else{
					if(topic_exp_id == result.get(i).getId()){
						expression_children_views_linear.addView(convertView,0);
						topic_view = convertView;
					}else{
						expression_children_views_linear.addView(convertView,0);
					}
					if(exp_ID == result.get(i).getId()){
						use_expView = convertView;
					}
				}
				// Runs after each insertion, so the category at position 0 after the last
				// insertion ends up open.
				showExpChildrenView(0);
			}
			
			// The topic category is moved to the front, then the category matching exp_ID, so the
			// latter ends up first.
			if(topic_exp_id > 0 && topic_view != null){
				expression_children_views_linear.removeView(topic_view);
				expression_children_views_linear.addView(topic_view, 0);
			}
			
			if(exp_ID > 0 && use_expView != null){
				expression_children_views_linear.removeView(use_expView);
				expression_children_views_linear.addView(use_expView, 0);
			}
		}
	}
	
	/**
	 * Allows an add only while the current photo's frame holds fewer than 20 stickers; at 20 it
	 * shows a toast and returns false.
	 */
	private boolean checkAddChildrenImageCount(){
		boolean canAdd = false;
		int count = 0;
		FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
		for(int i=0;i<frameView.getChildCount();i++){
			View view = frameView.getChildAt(i);
			if(view instanceof ExpressionImageView){
				count++;
			}
		}
		if(count >= 20){
			Toast.makeText(this, "不可以再添加了哦", Toast.LENGTH_SHORT).show();
		}else{
			canAdd = true;
		}

		return canAdd;
	}
	
	/**
	 * Counts only ContainEditFrameLayout instances in the current frame, and allows an add while
	 * there are fewer than 10.
	 */
	private boolean checkAddChildrenTextCount(){
		boolean canAdd = false;
		int count = 0;
		FrameLayout frameView =(FrameLayout) edit_square_super_frame.getChildAt(mEditIndex+2);
		for(int i=0;i<frameView.getChildCount();i++){
			View view = frameView.getChildAt(i);
			if(view instanceof ContainEditFrameLayout){
				count++;
			}
		}
		if(count >= 10){
			Toast.makeText(this, "不可以再添加了哦", Toast.LENGTH_SHORT).show();
		}else{
			canAdd = true;
		}

		return canAdd;
	}
	
	/***
	 * 显示所有的边框列表
	 */
	private void initAllFrameDialog(){
		// Builds the frame dialog with a 150-pixel-wide preview of the displayed photo; for
		// example a 1080-pixel photo gives scale about 0.139.
		if(new_photo != null ){
			Bitmap srcBitmap = new_photo.getImageBitmap();
			if(srcBitmap != null){
				float scale = 150/(srcBitmap.getWidth()*1.0f);
				Matrix matrixScale = new Matrix();
				matrixScale.postScale(scale, scale);
				Bitmap cloneBitmapTemp = Bitmap.createBitmap(srcBitmap,0,0,srcBitmap.getWidth(),srcBitmap.getHeight(),matrixScale, true);
				Bitmap cloneBitmap = cloneBitmapTemp.copy(Bitmap.Config.RGB_565, true);
				if(cloneBitmap != null){
					showAllFrameDialog = new ShowAllFrameDialog(this, cloneBitmap);
					showAllFrameDialog.setClickListener(new ShowAllFrameDialog.ClickListener() {
						
						@Override
						public void buttonEvent(String id) {
							add_frame_bitmap(id);
						}
					});
				}
					
			}
		}
	}
	
	/**
	 * The dialog is rebuilt before each show, so a missing photo bitmap leaves the previous
	 * dialog, if any, to be shown.
	 */
	private void showAllFrameDialog(){
		
		initAllFrameDialog();

		if(showAllFrameDialog != null){
			showAllFrameDialog.showDialog();
		}
			
	}
	
	/**添加边框*/
	private void add_frame_bitmap(String id){
		// Ids "001" to "015" load a frame asset; "000" and unknown ids leave no stream, which
		// clears the frame.
		Bitmap frameBitmap = null;
		AssetManager asset = getAssets();
		try {
			InputStream input_stream = null;
			if(id.equals("000")){
				
			}else if(id.equals("001")){
				input_stream = asset.open("frame/frame_1.png");
			}else if(id.equals("002")){
				input_stream = asset.open("frame/frame_2.png");
			}else if(id.equals("003")){
				input_stream = asset.open("frame/frame_3.png");
			}else if(id.equals("004")){
				input_stream = asset.open("frame/frame_4.png");
			}else if(id.equals("005")){
				input_stream = asset.open("frame/frame_5.png");
			}else if(id.equals("006")){
				input_stream = asset.open("frame/frame_6.png");
			}else if(id.equals("007")){
				input_stream = asset.open("frame/frame_7.png");
			}else if(id.equals("008")){
				input_stream = asset.open("frame/frame_8.png");
			}else if(id.equals("009")){
				input_stream = asset.open("frame/frame_9.png");
			}else if(id.equals("010")){
				input_stream = asset.open("frame/frame_10.png");
			}else if(id.equals("011")){
				input_stream = asset.open("frame/frame_11.png");
			}else if(id.equals("012")){
				input_stream = asset.open("frame/frame_12.png");
			}else if(id.equals("013")){
				input_stream = asset.open("frame/frame_13.png");
			}else if(id.equals("014")){
				input_stream = asset.open("frame/frame_14.png");
			}else if(id.equals("015")){
				input_stream = asset.open("frame/frame_15.png");
			}
			if(input_stream != null){
				frameBitmap = BitmapFactory.decodeStream(input_stream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A decoded frame is tagged FRAME_FLAG plus its id; a failed decode or read error resets
		// tag and frame.
		if(frameBitmap != null){
			frame_contain_view.setTag(FRAME_FLAG+id);
			frame_contain_view.setBitmap(frameBitmap);
		}else{
			frame_contain_view.setTag("");
			frame_contain_view.clearBitmap();
		}
		
	}
	
	/**
	 * 删除临时保存的缓存文件
	 */
	private void deleteTempFile(){
		// Only photos from the camera have their temp directory deleted, on a separate thread so
		// finish does not wait.
		if(ori_photo_from == PhotoFromFlag.FROM_CAMERA){//摄像机的照片要删除
			Runnable serviceRunnable = new Runnable(){

				@Override
				public void run() {
					FileUtil.deleteFile(getExternalFilesDir(Base.downloadDir(4)).getPath());
				}
				
			};
			Thread deleteFileThread = new Thread(serviceRunnable);
			deleteFileThread.start();
		}
	}
	
	@Override
	public void finish() {
		// Every finish, including quit's delayed one, runs the temp clean-up first.
		deleteTempFile();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in init.
		if(addBitmapToFrameBR != null){
			mContext.unregisterReceiver(addBitmapToFrameBR);
		}
	}
	
	/**
	 * Sets the blur background 200 ms after the call.
	 */
	private void setBlurImageView(final Bitmap bitmap){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				blur_image.setBitmap(bitmap);
			}
		},200);
		
	}
	
	/**
	 * Handles the mall's add-sticker broadcast by placing the sticker on the current photo.
	 */
	private class AddBitmapToFrameBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				String action = intent.getAction();
				if("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap".equals(action)){
					
					int exp_id = bundle.getInt("exp_id");
					int cat_id = bundle.getInt("exp_cat_id");
					String path = bundle.getString("exp_cat_path");
					// The source screen defaults to FromActivityInfo.NONE_FLAG when absent.
					from_activity = bundle.getInt("from_activity", FromActivityInfo.NONE_FLAG);
					IntentExpID = cat_id;
					mineKindId = bundle.getInt("mine_kind_page");
					mineCatId = bundle.getInt("mine_cat_page");
					// The sticker is tagged "cat_id,exp_id" for export; kind and category ids are
					// kept so the "my expressions" page reopens there.
					Boolean success = addExpImageView(path,cat_id + "," + exp_id);
					if(success){
						if(ShowExpressionsActivity.instance != null){
							ShowExpressionsActivity.instance.finish();
						}
						if(ExpMallMainActivity.instance != null){
							ExpMallMainActivity.instance.finish();
						}
						// On success the browsing screens are closed, the page is hidden and told
						// to select the stored kind and category.
						setExpMallMineVisibility(false);
						setLastPageSelected(0,mineKindId,mineCatId);
					}
				}
			}	
		}
	}


	/**
	 * Decodes a photo with one of three size strategies chosen by file size and pixel dimensions.
	 */
	private Bitmap createBitmap(String photo_path) {

		long memory = ImgUtil.getFileSize(photo_path);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo_path, opts);
        // The bounds-only decode fills outWidth and outHeight without allocating pixels.
        int width = opts.outWidth * 1;
        int height = opts.outHeight * 1;
        Bitmap edit_photo = null;
        
        // Files over 2 MiB (2,097,152 bytes) are fitted to the screen, for example 4000x3000 on a
        // 1080-wide screen targets 1080x810 and a 3000x4000 portrait on a 1920-high screen targets
        // 1440x1920.
        if(memory > 2*1024*1024){
        	
            if (height > width) {
				float scale = screenHeight * 1.0f / height;
				width = Math.round(width * scale);
				height = Math.round(height * scale);
			} else {
				float scale = screenWidth * 1.0f / width;
				width = Math.round(width * scale);
				height = Math.round(height * scale);
			}
            opts.inSampleSize = ImgUtil.calculateInSampleSize(opts,width,height);
            opts.inJustDecodeBounds = false;
            Bitmap sample_bitmap =BitmapFactory.decodeFile(photo_path, opts);

  		    // The sampled bitmap is re-encoded at quality 50 and decoded again.
  		    InputStream sample_is = Helper.Bitmap2InputStream(sample_bitmap,50);
            edit_photo = BitmapFactory.decodeStream(sample_is);
            
        }else if(width>4000 || height>4000){//超大图按一半尺寸解码
        	
        	// Smaller files with a side over 4000 pixels are decoded at half size.
        	opts.inSampleSize = 2;
            opts.inJustDecodeBounds = false;      
            edit_photo = BitmapFactory.decodeFile(photo_path, opts);
        	
        }else{
        	// Everything else is decoded at full size.
        	edit_photo = BitmapFactory.decodeFile(photo_path);
        }
        
        return edit_photo;
		
	}

	@Deprecated
	private void addExpressionsLayoutDisappear(){
		
		// Fades the sticker layer out over 200 ms, then hides it and makes the full-screen layer
		// invisible.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(200);
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
	        @Override
	        public void onAnimationStart(Animation animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	add_expression_layout.setVisibility(View.GONE);
	        	show_all_expression_layout.setVisibility(View.INVISIBLE);
	        }
	        @Override
	        public void onAnimationRepeat(Animation animation) {

	        }
	    };
	    alphaAnimation.setAnimationListener(animationListener);
	    add_expression_layout.startAnimation(alphaAnimation);
		
	}
	
	private int from_activity = 0;//从哪里跳转过来
	/**
	 * Resets the source screen and the stored category and topic ids to 0.
	 */
	public void clearCacheExpCatId(){
		from_activity = 0;
		IntentExpID = 0;
		IntentShowExpID = 0;
		topic_exp_id = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are told about resume and pause to match the activity life cycle.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	
	private void showPressAddExpTip(){
		
		// Fades in a hint over the sticker layer; the click listener is attached only when the
		// fade ends, and a tap then stores the flag and removes the hint.
		final View tipView = LayoutInflater.from(this).inflate(R.layout.new_exp_tip_layout, null);
		if(tipView != null){
			
			final ImageView tipImg = (ImageView)tipView.findViewById(R.id.new_exp_tip_img);
			add_expression_layout.addView(tipView);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(300);
			Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		        @Override
		        public void onAnimationStart(Animation animation) {

		        }

		        @Override
		        public void onAnimationEnd(Animation animation) {
		        	tipImg.setVisibility(View.VISIBLE);
		        	tipView.setOnClickListener(new OnClickListener() {
		        		
						@Override
						public void onClick(View v) {
							
							SharedPreferences isFristSP = EvleVelEditBitmapActivity.this.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = isFristSP.edit();
							editor.putBoolean("is_add_exp_first_start", false);
							editor.commit();
							add_expression_layout.removeView(tipView);
						}
					});
		        }

		        @Override
		        public void onAnimationRepeat(Animation animation) {

		        }
		    };
		    alphaAnimation.setAnimationListener(animationListener);
		    tipImg.startAnimation(alphaAnimation);
	    }
	}

	/**
	 * 检查用户表情分类task
	 * 
	 */
	private class CheckUserExpKind extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Context used for the network check and the login preferences.
		 */
		private Context mContext;
		private String errorMsg;
		
		private CheckUserExpKind(Context context) {
			mContext = context;
		}
		
		@Override
		protected Boolean doInBackground(String... msg) {
			// Result stays false with no connection, a null response, a false status or a JSON
			// error before the status is read.
			boolean isUpdate = false;
			
			if(Helper.checkConnection(mContext)){
				try {
					 SharedPreferences login_info = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					 // The stored login cookie, when present, is sent as a header with the
					 // request.
					 String cookie = login_info.getString("cookie",null);//获取用户登录cookie
				 	 if(cookie != null){
				 		 HttpUtil.setHttpHead("Cookie", cookie);//设置访问安全cookie信息
				 	 }
				 	 HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				 					 
					 String url = Base.getRootUrl()+"/app/check_my_expression_kind";//服务器网页接口地址
					 String response = HttpUtil.getStringFromUrl(url,null,"GET");//传送http请求				
						
					 if(response != null){	
						 JSONObject jsonObject = new JSONObject(response);
						 if(jsonObject.getBoolean("status")){
						    	
							 JSONObject jsonResult = jsonObject.getJSONObject("result");

							 // A missing result status counts as 0; any other value makes the
							 // result true.
							 int status = jsonResult.isNull("status") ? 0 : jsonResult.getInt("status");
							 isUpdate = status == 0 ? false : true;
						 }else{
							 errorMsg = jsonObject.getJSONObject("error").getString("params");
						}
						
					 } else {
						 return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		    }
			return isUpdate;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// checkExpCatExist reads this flag to decide whether the user's page can open.
			checkUserKind = result;
		}
	}
	
	/**
	 * 设置我的表情分类显示状态
	 */
	public void setExpMallMineVisibility(boolean bool){
		// Shows or hides the page container; the fragment inside keeps its state.
		if(bool){
			exp_mall_mine_fragment_layout.setVisibility(View.VISIBLE);
		}else{
			exp_mall_mine_fragment_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 刷新我的表情最近使用
	 */
	public void refreshExpMallMineHistory(){
		exp_mall_mine_fragment.refreshMyHistoryFragment();
	}

	public int getKindPage(){
		return mineKindPage;
	}
	
	public int getKindId(){
		return mineKindId;
	}
	
	public int getCatId(){
		return mineCatId;
	}

	@Override
	public void onPageScrolled(int position, int toLeft) {
		if(exp_mall_mine_fragment != null){
			exp_mall_mine_fragment.onPageScrolled(position,toLeft);
		}
	}

	@Override
	public void onCatSelected(int position) {
		if(exp_mall_mine_fragment != null){
			exp_mall_mine_fragment.onCatSelected(position);
		}
	}
	
	/**
	 * The kind page is reset to 0 only when the fragment exists, before the fragment is asked to
	 * select the page.
	 */
	public void setLastPageSelected(int kindPage,int kindId,int catId){
		if(exp_mall_mine_fragment != null){
			mineKindPage = 0;
			exp_mall_mine_fragment.setLastPageSelected(kindPage,kindId,catId);
		}
	}

	@Override
	public void onPageInitTitles(int position) {
		if(exp_mall_mine_fragment != null){
			exp_mall_mine_fragment.onPageInitTitles(position);
		}
	}

	@Override
	public void onPageInitFinished(Boolean isFinished,Boolean isHistory) {
		if(exp_mall_mine_fragment != null){
			exp_mall_mine_fragment.onPageInitFinished(isFinished,isHistory);
		}
	}
	
	/**
	 * 跳转我的表情或者专题
	 */
	private void exp_jump(){
		// With a topic set, an existing topic category opens the user's page, otherwise the topic
		// screen; without a topic the user's categories are checked.
		if(topic_exp_id > 0){
			if(isTopicExpExist){
				setExpMallMineVisibility(true);
			}else{
				Intent it = new Intent(this, ShowExpressionsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id",topic_exp_id);
				bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
				it.putExtras(bundle);
				startActivity(it);
			}
		}else{
			checkExpCatExist();
		}
	}
	
	
	public ExpMallMinePageFragment getMinePageFragment(){
		// Returns the fragment, or null when it was not found.
		return exp_mall_mine_fragment != null ? exp_mall_mine_fragment : null;
	}
	
	/**
	 * 检查本用户是否有新建表情
	 */
	private void checkExpCatExist(){
		
		// Any paster row for this user, or the server flag from CheckUserExpKind, opens the user's
		// page; otherwise the mall opens.
		DBHelper dbHelper = new DBHelper(mContext,"DB_ExpPaster.db"," create table TBL_ExpPaster"
				+"(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
				"TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
		
		Cursor c = dbHelper.query("TBL_ExpPaster", null, "user_id = ?",new String[]{String.valueOf(mUserId)},null, null, null,"1");
		
		if (c.moveToFirst() || checkUserKind) {
			setExpMallMineVisibility(true);
			// A stored category is preselected only the first time, since isClickMallExp is then
			// set.
			if(exp_mall_mine_fragment != null && mineCatId > 0 && !isClickMallExp){
				exp_mall_mine_fragment.setLastPageSelected(0,mineKindId,mineCatId);
				isClickMallExp = true;
			}
		}else{
			Intent it = new Intent(this, ExpMallMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
			it.putExtras(bundle);
			startActivity(it);
		}
		c.close();
		dbHelper.close();
	}
	
	/**
	 * Removes the first direct child whose tag contains the id as text; for example id 12 also
	 * matches a tag of "3,120".
	 */
	@Deprecated
	private boolean removeExpImageView(int expID){
		for(int i=0;i<edit_square_super_frame.getChildCount();i++){
			if(edit_square_super_frame.getChildAt(i).getTag() != null){
				String expInfo = String.valueOf(edit_square_super_frame.getChildAt(i).getTag());
				if(expInfo.contains(String.valueOf(expID))){
					edit_square_super_frame.removeViewAt(i);
					return true;
				}
			}
		}
		return false;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public int getTopic_exp_id() {
		return topic_exp_id;
	}

	public void setTopic_exp_id(int topic_exp_id) {
		this.topic_exp_id = topic_exp_id;
	}

	public int getTopic_exp_kind_id() {
		return topic_exp_kind_id;
	}

	public void setTopic_exp_kind_id(int topic_exp_kind_id) {
		this.topic_exp_kind_id = topic_exp_kind_id;
	}

    /**
     * module 加载监听
     */
	private FilterManager.FilterManagerDelegate mFilterManagerDelegate = new FilterManager.FilterManagerDelegate()
	{
		// Registered through TuSdk.checkFilterManager in init; replaces the initialising status
		// with a success message once filters are ready.
		@Override
		public void onFilterManagerInited(FilterManager manager)
		{
			TuProgressHub.showSuccess(EvleVelEditBitmapActivity.this, TuSdkContext.getString("lsq_inited"));
		}
	};
//-----------------------------------------------------------------------------------------------------------------------表情结束
    
    private void showMaskTipsView(){
    	// One-time guide overlay, added 100 ms after init; tapping its icon also opens the sticker
    	// picker, and either tap stores the flag and removes the overlay.
    	SharedPreferences isFristSP = this.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
	    final Boolean use_first = isFristSP.getBoolean("is_first_edit_mask_start", true);
	    if(use_first){
	    		final View tipView = LayoutInflater.from(this).inflate(R.layout.edit_mask_layout, null);
	    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	    		tipView.setLayoutParams(params);
	    		RelativeLayout rl_mask_icon = (RelativeLayout)tipView.findViewById(R.id.rl_edit_mask_icon);
	    		rl_mask_icon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						exp_jump();
					    SharedPreferences setting = EvleVelEditBitmapActivity.this.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
					    setting.edit().putBoolean("is_first_edit_mask_start", false).commit();
					    edit_bitmap_parent_layout.removeView(tipView);
					}
				});
	    		tipView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    SharedPreferences setting = EvleVelEditBitmapActivity.this.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
					    setting.edit().putBoolean("is_first_edit_mask_start", false).commit();
					    edit_bitmap_parent_layout.removeView(tipView);
					}
				});
	    		new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
							edit_bitmap_parent_layout.addView(tipView);
					}
	    		}, 100);
	    }
    }
	
}
