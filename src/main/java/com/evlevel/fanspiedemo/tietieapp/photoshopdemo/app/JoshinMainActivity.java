/*
 * Runs a portrait camera screen that shows a square preview, takes a JPEG, crops it to a square
 * and saves it, then passes the saved path to the photo editor. init reads the topic extras, sizes
 * the square overlay and the two shutter panels, looks up the front and back camera ids and
 * registers a surface callback that opens the camera when the surface exists and releases it when
 * the surface goes. setCamera picks a picture size and a preview size of matching aspect ratio
 * through findBestSize, then starts the preview; the shutter callback hands the bytes to a
 * background task that writes the file. Gallery picks go through a filter screen under request
 * codes 100 and 101, and reqCode decides whether a result is returned to the caller or the editor
 * is started. At startup the code also prunes stored expression packs whose files are gone, and a
 * background task compares the server's expression list with a saved local list to set a flag on
 * the application object.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.data.TopicInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.PhotoFromFlag;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class JoshinMainActivity extends Activity {

	/**
	 * Overwritten with the newest activity on each onCreate so other classes can reach it; nothing
	 * here clears it.
	 */
	public static JoshinMainActivity instance;
	private MyApplication myApp;
	/**
	 * Request code for the system gallery pick; onActivityResult also uses 100 and 101 for the
	 * filter screen, so this value must differ from both.
	 */
	private final int IMAGE_CODE = 0;
	private final static String IMAGE_TYPE = "image/*";
	private final static String GET_EXP_LIST_URL = "/app/get_exp_list";
	private int screenWidth;
	private int screenHeight;
	/**
	 * Both targets come from the same zoom width, so the goal is a square edge; only bestHeight is
	 * read, by findBestSize, as the smallest acceptable picture height.
	 */
	private final int bestWidth = Base.getEditPhotoZoomWidth();
	private final int bestHeight = Base.getEditPhotoZoomWidth();

	private SurfaceView camera_screen_view;
	private ImageView camera_take_btn;
	private RelativeLayout camera_back_btn;
	private RelativeLayout camera_flash_btn;
	private RelativeLayout camera_switch_btn;
	private ImageView camera_album_btn;
	private RelativeLayout camera_front_layout;
	private TextView camera_flash_label;
	private ImageView camera_focus_rect;
	private FrameLayout camera_anim_parent_layout;
	private LinearLayout camera_anim_layout_top;
	private FrameLayout layout_top_head;
	/* 上边动画效果中间的图片 */
	private ImageView layout_top_img;
	private LinearLayout camera_anim_layout_bottom;
	private FrameLayout layout_bottom_head;
	/* 下边动画效果中间的图片 */
	private ImageView layout_bottom_img;

	private ImageView camera_interact_comic_frame;

	private SurfaceHolder surfaceHolder;
	private SurfaceHolder.Callback sfCallback;
	private Camera mCamera;

	private Animation top_pull_down;
	private Animation bottom_pull_up;

	/**
	 * Holds the id of the open camera, not a facing flag; setCameraPosition tests it against 0 and
	 * the JPEG task tests it against 1, so those checks treat id 0 as the back camera and id 1 as
	 * the front camera.
	 */
	private int camera_position = 0;
	/**
	 * Both ids are -1 when no camera of that facing exists; surfaceCreated and the switch-button
	 * visibility depend on that value.
	 */
	private int back_camera;
	private int front_camera;
	private int surfaceViewHeight;
	/**
	 * Set while an autoFocus call is pending so a second tap cannot start another, and read by the
	 * delayed hide so it does not hide a rectangle that a newer focus is using.
	 */
	private boolean isAutoFocusing = false;
	private int surfaceViewTopHeight;
	// 图片拍摄的宽
	private int pictureWidth;
	// 图片拍摄的高
	private int pictureHeight;
	// 屏幕界面预览的宽
	private int previewWidth;
	// 屏幕界面预览的高
	private int previewHeight;

	// 默认表情框
	private Drawable mDefaultDrawable;

	/**
	 * 话题id
	 */
	private int topic_id = 0;
	/**
	 * 话题标题
	 */
	private String topic_title;
	/**
	 * 话题表情图id
	 */
	private int topic_exp_id = 0;
	/**
	 * 话题表情图标类id
	 */
	private int topic_exp_kind_id = 0;

	/**
	 * finish() plays the slide-out transition only while this is true; the album paths that hand
	 * off to another screen clear it first.
	 */
	private boolean needFinishAnim = true;
	private int exp_id = 0;
	// 再拍、再编辑时请求的标签
	private int reqCode;
	private TopicInfo bdTopicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joshin_main);
		// Set before init so the static reference is ready while the views and tasks below are
		// being set up.
		instance = this;
		init();
	}

	private void init() {
		myApp = (MyApplication) getApplication();
		mDefaultDrawable = Base.getDefaultImageDrawable(this);
		CheckApplication checkInitApp = new CheckApplication(this);
		// Passes the application's normal-state flag to CheckApplication before any extras or
		// views are read.
		checkInitApp.restartApp(myApp.isNormal());
		Bundle bundle = this.getIntent().getExtras();
		// Without extras every topic field keeps its default of 0 or null.
		if (bundle != null) {
			topic_id = bundle.getInt("topic_id");
			topic_title = bundle.getString("topic_title");
			topic_exp_id = bundle.getInt("topic_exp_id");
			topic_exp_kind_id = bundle.getInt("topic_exp_kind_id");
			reqCode = bundle.getInt("requestCode", -1);
			exp_id = bundle.getInt("exp_id", 0);
			bdTopicInfo = (TopicInfo) bundle.getSerializable("topicInfo");
		}
		camera_screen_view = (SurfaceView) findViewById(R.id.camera_screen_view);
		camera_take_btn = (ImageView) findViewById(R.id.camera_take_btn);
		camera_back_btn = (RelativeLayout) findViewById(R.id.camera_back_btn);
		camera_flash_btn = (RelativeLayout) findViewById(R.id.camera_flash_btn);
		camera_switch_btn = (RelativeLayout) findViewById(R.id.camera_switch_btn);
		camera_album_btn = (ImageView) findViewById(R.id.camera_album_btn);
		camera_front_layout = (RelativeLayout) findViewById(R.id.camera_front_layout);
		camera_flash_label = (TextView) findViewById(R.id.camera_flash_label);
		camera_focus_rect = (ImageView) findViewById(R.id.camera_focus_rect);
		camera_anim_parent_layout = (FrameLayout) findViewById(R.id.camera_anim_parent_layout);
		camera_anim_layout_top = (LinearLayout) findViewById(R.id.camera_anim_layout_top);
		layout_top_head = (FrameLayout) findViewById(R.id.layout_top_head);
		layout_top_img = (ImageView) findViewById(R.id.layout_top_img);
		camera_anim_layout_bottom = (LinearLayout) findViewById(R.id.camera_anim_layout_bottom);
		layout_bottom_head = (FrameLayout) findViewById(R.id.layout_bottom_head);
		layout_bottom_img = (ImageView) findViewById(R.id.layout_bottom_img);
		camera_interact_comic_frame = (ImageView) findViewById(R.id.camera_interact_comic_frame);

		// Portrait is locked here, so the size math below treats screenWidth as the width of the
		// square preview area.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screenWidth = Base.getScreenWidthPx(this);
		screenHeight = Base.getScreenHeightPx(this);
		surfaceViewTopHeight = Helper.dip2px(this, 48.0f);

		// The tap-to-focus area is a screenWidth square under the top bar; with a 1080 px screen
		// it is 1080×1080.
		RelativeLayout.LayoutParams params_camera_front = new RelativeLayout.LayoutParams(screenWidth,
				screenWidth);
		params_camera_front.addRule(RelativeLayout.BELOW, R.id.camera_top_bar);
		camera_front_layout.setLayoutParams(params_camera_front);

		setCameraAnimLayout();

		// The focus indicator is a quarter of the screen width on each side, for example 270×270
		// on a 1080 px screen, centred in the square.
		RelativeLayout.LayoutParams focus_params = new RelativeLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		focus_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		camera_focus_rect.setLayoutParams(focus_params);

		// The ids are found before the callback is registered because surfaceCreated needs them to
		// choose a camera.
		back_camera = findBackCamera();
		front_camera = findFrontCamera();

		// The surface drives the camera lifetime: it is opened on create, configured on change and
		// released on destroy, so returning to the screen reopens it.
		sfCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// 显示相机

				if (mCamera == null) {
					try {
						// The back camera is preferred. When neither facing exists only a toast is
						// shown and mCamera stays null, so surfaceChanged skips setup and the
						// shutter button re-enables itself.
						if (back_camera != -1) {
							mCamera = Camera.open(back_camera);
							camera_position = back_camera;
						} else if (front_camera != -1) {
							mCamera = Camera.open(front_camera);
							camera_position = front_camera;
						} else {
							Toast.makeText(JoshinMainActivity.this, "无法找到相机！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(JoshinMainActivity.this, "无法启动相机！",
								Toast.LENGTH_SHORT).show();
						// A camera that cannot be opened ends the screen rather than leaving a
						// blank preview.
						finish();
					}

				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				// setCamera runs here, not in surfaceCreated, because it resizes the surface view
				// and attaches the holder, which needs a surface of known size.
				if (mCamera != null) {
					setCamera();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The preview callback is cleared and the preview stopped before release, and the
				// field is nulled so the next surfaceCreated opens a fresh camera.
				if (mCamera != null) {
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
			}
		};

		surfaceHolder = camera_screen_view.getHolder();
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(true);
			surfaceHolder.addCallback(sfCallback);
		}
		initSelectFromAlbumPic();
		setBtnClickListener();

		// Switching is offered only when both a front and a back camera were found.
		if (back_camera == -1 || front_camera == -1) {
			camera_switch_btn.setVisibility(View.INVISIBLE);
		}

		// The local pack check runs on the main thread and finishes before the server comparison
		// task starts.
		initLocalExpressions();
		CheckExpressionsTask checkExp = new CheckExpressionsTask(this);
		checkExp.execute();
	}

	/**
	 * Goes through every stored expression pack and deletes a row when its icon, any entry image
	 * or any entry thumbnail is missing under folder_path. A JSONException in any row stops the
	 * walk, but the finally block still closes the cursor and the database.
	 */
	private void initLocalExpressions() {
		ArrayList<Integer> needNotLoadExpId = new ArrayList<Integer>();
		DBHelper db_exp = new DBHelper(this, "DB_ExpStore.db",
				" create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
				"TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);
		Cursor cursor = db_exp.query("TBL_ExpStore");
		try {
			if (cursor.moveToFirst()) {
				do {
					boolean isExist = true;
					int id = cursor.getInt(cursor.getColumnIndex("exp_id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String entries = cursor.getString(cursor.getColumnIndex("entries_json"));
					String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
					int version = cursor.getInt(cursor.getColumnIndex("version"));
					// entries_json holds an optional icon name and an entries array of objects
					// that each carry path and path_thumb, all relative to folder_path.
					JSONObject jsonEntries = new JSONObject(entries);
					String icon = "";
					if (jsonEntries.isNull("icon")) {
						icon = "";
					} else {
						icon = folder_path + "/" + jsonEntries.getString("icon");
					}

					isExist = FileUtil.checkFileExist(icon);
					if (!isExist) {
						// Deleting by exp_id while the cursor is open only changes the table; the
						// cursor keeps walking the rows it already read.
						db_exp.delete("TBL_ExpStore", "exp_id = ?",new String[] {String.valueOf(id)});
					} else {
						JSONArray jsonArrayEntries = jsonEntries.getJSONArray("entries");
						for (int i = 0; i < jsonArrayEntries.length(); i++) {
							JSONObject jsonItem = jsonArrayEntries.getJSONObject(i);
							String path = folder_path + "/" + jsonItem.getString("path");
							isExist = FileUtil.checkFileExist(path);
							if( !isExist ) {
								db_exp.delete("TBL_ExpStore", "exp_id = ?",new String[] {String.valueOf(id)});
							} else {
								String path_thumb = folder_path + "/" + jsonItem.getString("path_thumb");
								isExist = FileUtil.checkFileExist(path_thumb);
								if(!isExist) {
									db_exp.delete("TBL_ExpStore", "exp_id = ?",new String[] {String.valueOf(id)});
								}
							}
						}
					}
					if(isExist){
						needNotLoadExpId.add(id);
					}
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db_exp.close();
		}

	}

	private void setBtnClickListener() {
		// Clears the expression data and interaction info held on the application object before
		// leaving, the same steps the back key takes in onKeyDown.
		camera_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp != null) {
					if (myApp.getExpSubData() != null) {
						myApp.setExpSubData(null);
					}
				}
				if (myApp != null) {
					if (myApp.getInteractionInfo() != null) {
						myApp.setInteractionInfo(null);
					}
				}
				finish();
			}
		});

		camera_take_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled and pulsing while a capture is in flight, which blocks
				// a second takePicture. It is enabled again here when there is no camera or the
				// capture cannot start, or in onPostExecute when saving failed.
				v.setEnabled(false);
				// Shrinks to 80% around the centre and back every 200 ms, and repeats until
				// clearAnimation is called.
				ScaleAnimation animation_takebtn = new ScaleAnimation(1.0f,
						0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation_takebtn.setDuration(200);
				animation_takebtn.setRepeatCount(Animation.INFINITE);
				animation_takebtn.setRepeatMode(Animation.REVERSE);
				v.startAnimation(animation_takebtn);
				if (mCamera != null) {
					try {
						// Only the JPEG callback is passed. The shutter panels start closing right
						// after the call, while the capture is still in progress.
						mCamera.takePicture(null, null, jpeg);
						camera_anim_layout_top.startAnimation(top_pull_down);
						camera_anim_layout_bottom.startAnimation(bottom_pull_up);
					} catch (RuntimeException re) {
						re.printStackTrace();
						v.clearAnimation();
						v.setEnabled(true);
						Toast.makeText(JoshinMainActivity.this, "拍照失败！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					v.setEnabled(true);
				}
			}
		});

		camera_switch_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCameraPosition();
			}
		});

		camera_album_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getAlbum = new Intent();
				// The button stays disabled until onResume, so a second tap cannot open two
				// pickers.
				camera_album_btn.setEnabled(false);
				getAlbum.setAction(Intent.ACTION_PICK);
				getAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(getAlbum, IMAGE_CODE);
			}
		});

		camera_flash_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFlashMode();
			}
		});

		camera_front_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a focus is already pending.
				if (mCamera != null && !isAutoFocusing) {
					Parameters parameters = mCamera.getParameters();
					List<String> focusModes = parameters
							.getSupportedFocusModes();
					// A null focus-mode list passes this test but fails the next one, so a focus
					// is started only when the list exists and contains auto.
					if (focusModes == null
							|| focusModes
									.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						if (focusModes != null) {
							camera_focus_rect.setVisibility(View.VISIBLE);
							camera_focus_rect
									.setImageResource(R.drawable.shape_camera_focus_nor);
							isAutoFocusing = true;
							mCamera.autoFocus(new Camera.AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success,
										Camera camera) {
									// The flag is cleared first so the delayed hide below and the
									// next tap see the focus as finished.
									isAutoFocusing = false;
									if (success) {
										camera_focus_rect
												.setImageResource(R.drawable.shape_camera_focus_succues);
										// Three seconds after the result the rectangle is hidden,
										// unless another focus has started by then.
										Handler mHandler = new Handler();
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (!isAutoFocusing) {
													camera_focus_rect
															.setVisibility(View.INVISIBLE);
												}
											}
										}, 3000);
									} else {
										camera_focus_rect
												.setImageResource(R.drawable.shape_camera_focus_failed);
										Handler mHandler = new Handler();
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (!isAutoFocusing) {
													camera_focus_rect
															.setVisibility(View.INVISIBLE);
												}
											}
										}, 3000);
									}

								}
							});
						}
					}
				}
			}
		});
	}

	private void initSelectFromAlbumPic() {
		camera_album_btn.setImageResource(R.drawable.default_album_bitmap);
	}

	// 设置拍照动画的相机界面布局
	private void setCameraAnimLayout() {
		// 获取按钮替换功能交互图片
		if (myApp.getInteractionInfo() != null) {
			// The comic frame is scaled to the screen width and keeps its aspect ratio; a 720×960
			// frame on a 1080 px screen gives a ratio of 1.5 and a 1080×1440 view.
			InteractionInfo interactionInfo = myApp.getInteractionInfo();
			float ratio = screenWidth * 1.0f / interactionInfo.getWidth();
			int interactionImageWidth = Math.round(interactionInfo
					.getWidth() * ratio);
			int interactionImageHeight = Math.round(interactionInfo
					.getHeight() * ratio);
			FrameLayout.LayoutParams params_interaction_frame = new FrameLayout.LayoutParams(
					interactionImageWidth, interactionImageHeight);
			camera_interact_comic_frame.setVisibility(View.VISIBLE);
			camera_interact_comic_frame
					.setLayoutParams(params_interaction_frame);
			// The tag and the listener both receive the frame URL, which is also the key passed to
			// loadImage.
			camera_interact_comic_frame.setTag(interactionInfo.getFrame());
			ImageCacheManager.loadImage(interactionInfo.getFrame(),
					ImageCacheManager.getImageListener(
							camera_interact_comic_frame, mDefaultDrawable,
							mDefaultDrawable, interactionInfo.getFrame()));
		}

		// The shutter panels live in a screenWidth square that matches the focus area.
		RelativeLayout.LayoutParams params_camera_anim = new RelativeLayout.LayoutParams(screenWidth,
				screenWidth);
		camera_anim_parent_layout.setLayoutParams(params_camera_anim);

		// Each panel is 3/5 of the width tall: a 2/5 header plus a 1/5 image. Integer division
		// runs first, so 1080 gives 216 per fifth and a 648 px panel.
		FrameLayout.LayoutParams parent_params = new FrameLayout.LayoutParams(
				screenWidth, (screenWidth / 5 * 3));
		camera_anim_layout_top.setLayoutParams(parent_params);

		FrameLayout.LayoutParams parent_params1 = new FrameLayout.LayoutParams(
				screenWidth, (screenWidth / 5 * 3));
		// The bottom panel starts 2/5 of the width plus 30% of a fifth down; for 1080 that is 432
		// + round(64.8) = 497.
		parent_params1
				.setMargins(
						0,
						(screenWidth / 5 * 2 + Math.round(screenWidth / 5 * 0.3f)),
						0, 0);
		camera_anim_layout_bottom.setLayoutParams(parent_params1);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth, (screenWidth / 5 * 2));
		layout_top_head.setLayoutParams(params);
		layout_bottom_head.setLayoutParams(params);
		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				screenWidth, (screenWidth / 5));
		layout_top_img.setLayoutParams(img_params);
		layout_bottom_img.setLayoutParams(img_params);

		initAnim();
	}

	// 拍照时上下合拢的动画
	private void initAnim() {
		// The top panel starts one screen width minus 48 dp above its place and slides down over
		// 500 ms.
		TranslateAnimation tDownAnim = new TranslateAnimation(0.0F, 0.0F,
				(-screenWidth + Helper.dip2px(this, 48.0f)), 0.0F);
		tDownAnim.setDuration(500);
		tDownAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide the animation is cleared and the panel made visible, so it stays
				// in its closed position.
				camera_anim_layout_top.clearAnimation();
				camera_anim_layout_top.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		top_pull_down = tDownAnim;

		// The bottom panel starts one screen width plus 48 dp below its place and slides up over
		// 500 ms.
		TranslateAnimation bUpAnim = new TranslateAnimation(0.0F, 0.0F,
				screenWidth + Helper.dip2px(this, 48.0f), 0.0F);
		bUpAnim.setDuration(500);
		bUpAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				camera_anim_layout_bottom.clearAnimation();
				camera_anim_layout_bottom.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		bottom_pull_up = bUpAnim;
	}

	// 寻找最优的预览尺寸和拍摄尺寸
	// 预览图的宽高比必须跟拍摄图的宽高比一致，否则将出现拍摄的图片变形
	private void findBestSize(List<Camera.Size> sizePreviewes,
			List<Camera.Size> sizePictures) {
		// 查找合适的图片尺寸
		if (sizePictures.get(sizePictures.size() - 1).width > sizePictures
				.get(0).width) {
			// The order of the list is inferred from its first and last widths. In ascending order
			// the loop takes the first size whose height reaches bestHeight: with heights 480,
			// 720, 1080, 1536 and a target of 1080, at i = 1 it sees 720 < 1080 with the next
			// height at 1080 and picks the 1080 size. If no size qualifies it falls back to the
			// last, largest entry.
			for (int i = 0; i < sizePictures.size(); i++) {
				if (i == sizePictures.size() - 1) {
					pictureWidth = sizePictures.get(i).width;
					pictureHeight = sizePictures.get(i).height;
					break;
				} else if (sizePictures.get(i).height < bestHeight
						&& sizePictures.get(i + 1).height >= bestHeight) {
					pictureWidth = sizePictures.get(i + 1).width;
					pictureHeight = sizePictures.get(i + 1).height;
					break;
				}
			}
		} else {
			// The descending case mirrors the loop above: it walks from the smallest end and falls
			// back to index 0, the largest size.
			for (int i = sizePictures.size() - 1; i >= 0; i--) {
				if (i == 0) {
					pictureWidth = sizePictures.get(i).width;
					pictureHeight = sizePictures.get(i).height;
					break;
				} else if (sizePictures.get(i).height < bestHeight
						&& sizePictures.get(i - 1).height >= bestHeight) {
					pictureWidth = sizePictures.get(i - 1).width;
					pictureHeight = sizePictures.get(i - 1).height;
					break;
				}
			}
		}

		// The preview has to match the picture's height/width ratio, or the preview would show a
		// different shape from the saved photo.
		float sizeScale = pictureHeight * 1.0f / pictureWidth;
		Camera.Size size = findBestPreviewSize(sizeScale, sizePreviewes);
		previewWidth = size.width;
		previewHeight = size.height;

	}

	private Camera.Size findBestPreviewSize(float sizeScale,
			List<Camera.Size> sizes) {
		// Searches from the largest size down, whichever order the list uses, and returns the
		// first size within 0.1 of the ratio. For a 0.75 picture ratio, 1920×1080 (0.5625) is
		// skipped and 1440×1080 (0.75) is returned. If nothing matches, the null result makes
		// findBestSize throw, and setCamera's catch absorbs it without starting the preview.
		if (sizes.get(sizes.size() - 1).width > sizes.get(0).width) {
			for (int i = sizes.size() - 1; i >= 0; i--) {
				Camera.Size size = sizes.get(i);
				float tempScale = size.height * 1.0f / size.width;
				if (Math.abs(tempScale - sizeScale) < 0.1) {
					return size;
				}
			}
		} else {
			for (int i = 0; i < sizes.size(); i++) {
				Camera.Size size = sizes.get(i);
				float tempScale = size.height * 1.0f / size.width;
				if (Math.abs(tempScale - sizeScale) < 0.1) {
					return size;
				}
			}
		}
		return null;
	}

	// 拍照回调函数
	private Camera.PictureCallback jpeg = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] bytes, Camera camera) {

			// The preview is stopped so the captured frame stays on screen; decoding and saving
			// are done off the main thread.
			camera.stopPreview();
			ProcessCameraJpegTask pcjt = new ProcessCameraJpegTask(
					JoshinMainActivity.this, bytes);
			pcjt.execute();
		}
	};

	private class ProcessCameraJpegTask extends AsyncTask<String, Void, String> {
		private Context mContext;
		private byte[] mData;

		private ProcessCameraJpegTask(Context context, byte[] data) {
			mContext = context;
			mData = data;
		}

		@Override
		protected String doInBackground(String... voids) {
			String filePath = null;
			Bitmap bmp = null;
			try {
				// The whole JPEG is decoded at full size, so a large sensor can raise the
				// OutOfMemoryError caught below.
				bmp = BitmapFactory.decodeByteArray(mData, 0, mData.length);
				Bitmap newBimap = null;
				Matrix matrix = new Matrix();
				// The front camera image is turned 180° first. Both branches then keep the left
				// height×height square, so 2048×1536 becomes 1536×1536.
				if (camera_position == 1) {
					matrix.postRotate(180);
					Bitmap dstBitmap = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), bmp.getHeight(), matrix, true);
					newBimap = Bitmap.createBitmap(dstBitmap, 0, 0,
							dstBitmap.getHeight(), dstBitmap.getHeight());
				} else {
					newBimap = Bitmap.createBitmap(bmp, 0, 0, bmp.getHeight(),
							bmp.getHeight());
				}
				// Write to SD card
				File fileDir = getExternalFilesDir(Base
						.downloadDir(4));
				// Names are made with second precision, so two captures in the same second map to
				// the same file.
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				filePath = fileDir.getPath() + "/" + timeStamp + ".jpg";
				File file = new File(filePath);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				newBimap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				bmp.recycle();
				newBimap.recycle();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oe) {
				oe.printStackTrace();
			}
			return filePath;
		}

		@Override
		protected void onPostExecute(final String filePath) {
			// A null path means the capture failed and the shutter button is enabled again.
			if (filePath == null) {
				camera_take_btn.setEnabled(true);
			} else {
				camera_take_btn.clearAnimation();
				Handler handler = new Handler();
				// The 600 ms delay is longer than the 500 ms shutter slide, so the panels finish
				// closing before the screen changes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// When opened normally, the editor is started with the path and the camera
						// flag. This screen closes 310 ms later so the slide transition can play
						// over it.
						if (reqCode != EditBitmapActivity.EditReqCode) {
							Intent intent = new Intent(mContext,
									EditBitmapActivity.class);
							Bundle bd = new Bundle();
							bd.putString("path", filePath);
							bd.putInt("from", PhotoFromFlag.FROM_CAMERA);
							intent.putExtras(bd);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 310);
						} else {
							// When opened from the editor, the path goes back as a Result_OK
							// result instead.
							Intent intent = new Intent();
							Bundle bd = new Bundle();
							bd.putString("path", filePath);
							bd.putInt("from", PhotoFromFlag.FROM_CAMERA);
							intent.putExtras(bd);
							setResult(EditBitmapActivity.Result_OK,
									intent);
							finish();
						}
					}
				}, 600);
			}
		}
	}

	// 切换前后摄像头
	private void setCameraPosition() {
		try {
			// The current camera must be released before another can be opened.
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			// From id 0 the front camera opens, otherwise the back camera. camera_position then
			// takes the id just opened, so repeated taps alternate between the two.
			mCamera = Camera
					.open(camera_position == 0 ? front_camera : back_camera);
			camera_position = camera_position == 0 ? front_camera : back_camera;
			setCamera();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(JoshinMainActivity.this, "无法启动相机！", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	// 设置相机参数
	private void setCamera() {
		try {
			// Rotating the display by 90° shows the camera's landscape frames upright in portrait.
			mCamera.setDisplayOrientation(90);
			Parameters parameters = mCamera.getParameters();
			List<Camera.Size> sizesScreen = parameters
					.getSupportedPreviewSizes();
			List<Camera.Size> sizesPhoto = parameters.getSupportedPictureSizes();

			String flashMode = parameters.getFlashMode();
			if (sizesScreen.size() > 0 && sizesPhoto.size() > 0) {
				findBestSize(sizesScreen, sizesPhoto);
				// 根据拍摄的图片比例设置surfaceView的大小
				setFlashView(flashMode);
				// Preview sizes are landscape, and the display is rotated, so the view height is
				// screenWidth × previewWidth / previewHeight; 1080 × 1440 / 1080 = 1440 px tall,
				// placed 48 dp from the top.
				surfaceViewHeight = Math.round(screenWidth * previewWidth
						* 1.0f / previewHeight);
				FrameLayout.LayoutParams params_focus_anim;
				params_focus_anim = new FrameLayout.LayoutParams(screenWidth,
						surfaceViewHeight);
				params_focus_anim.gravity = Gravity.TOP;
				params_focus_anim.topMargin = Helper.dip2px(this, 48.0f);
				camera_screen_view.setLayoutParams(params_focus_anim);
				// 设置拍照图片的格式：jpg
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.setPreviewSize(previewWidth, previewHeight);
				parameters.setPictureSize(pictureWidth, pictureHeight);
				mCamera.setParameters(parameters);
				mCamera.setPreviewDisplay(surfaceHolder);
				mCamera.startPreview();
			} else {
				// A camera that reports no preview or picture sizes cannot be configured, so the
				// screen closes.
				Toast.makeText(JoshinMainActivity.this, "无法启动相机",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			// Any other failure is only printed, and the preview may be left stopped.
			e.printStackTrace();
		}
	}

	// 选择后置相机
	private int findBackCamera() {
		// Returns the first camera id with back facing, or -1 when there is none.
		int cameraId = -1;
		// Search for the back facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	// 选择前置相机
	private int findFrontCamera() {
		// Returns the first camera id with front facing, or -1 when there is none.
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * 设置对焦区域
	 */
	private void setFocusArea() {
		if (mCamera != null) {
			// 计算对焦区域和测光区域的Rect
			Rect focusRect = calculateTapArea(540, 540, 1f);
			Rect meteringRect = calculateTapArea(540, 540, 1.5f);

			Parameters parameters = mCamera.getParameters();

			// 先判断是否支持
			if (parameters.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				focusAreas.add(new Camera.Area(focusRect, 1000));
				parameters.setFocusAreas(focusAreas);
			}
			if (parameters.getMaxNumMeteringAreas() > 0) {
				List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
				meteringAreas.add(new Camera.Area(meteringRect, 1000)); // 设置权重为1000
				parameters.setMeteringAreas(meteringAreas);
			}
			mCamera.setParameters(parameters);
		}
	}

	public int getTopicId() {
		return topic_id;
	}

	public String getTopicTitle() {
		return topic_title;
	}

	public int getTopicExpId() {
		return topic_exp_id;
	}

	public int getExpId() {
		return exp_id;
	}

	public int getExpKindId() {
		return topic_exp_kind_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public void setTopic_exp_id(int topic_exp_id) {
		this.topic_exp_id = topic_exp_id;
	}

	public void setTopic_exp_kind_id(int topic_exp_kind_id) {
		this.topic_exp_kind_id = topic_exp_kind_id;
	}

	public TopicInfo getBdTopicInfo() {
		return bdTopicInfo;
	}

	public void setBdTopicInfo(TopicInfo bdTopicInfo) {
		this.bdTopicInfo = bdTopicInfo;
	}

	private Rect calculateTapArea(float x, float y, float coefficient) {
		float focusAreaSize = 300; // 固定区域大小
		// Converts a point in preview pixels to area coordinates. With a 1440×1080 preview and
		// (540, 540): centerX = -250, centerY = 0, and a 300-unit square gives left -400, right
		// -100, top -150, bottom 150. right and bottom come from the clamped left and top, so the
		// square keeps its size except at the +1000 edge.
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		int centerX = (int) (x / previewWidth * 2000 - 1000);
		int centerY = (int) (y / previewHeight * 2000 - 1000);
		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int right = clamp(left + areaSize, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		int bottom = clamp(top + areaSize, -1000, 1000);
		return new Rect(left, top, right, bottom);
	}

	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	private void setFlashView(String flashMode) {
		// Any mode other than on or auto, null included, is shown as off.
		if (Parameters.FLASH_MODE_ON.equals(flashMode)) {
			camera_flash_label.setText("开启");
		} else if (Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
			camera_flash_label.setText("自动");
		} else {
			camera_flash_label.setText("关闭");
		}
	}

	// 设置闪光灯模式
	private void setFlashMode() {
		if (mCamera != null) {
			Parameters parameters = mCamera.getParameters();
			String flashMode = parameters.getFlashMode();
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null) {
				// Cycles on → off → auto → on, and each step is taken only when the next mode is
				// supported. Otherwise, or for any mode outside the cycle, the mode stays the same
				// and the label is refreshed unchanged.
				if (Parameters.FLASH_MODE_ON.equals(flashMode)) {
					if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
						parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					}
				} else if (Parameters.FLASH_MODE_OFF.equals(flashMode)) {
					if (flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
						parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
					}
				} else if (Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
					if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
						parameters.setFlashMode(Parameters.FLASH_MODE_ON);
					}
				}
				String newFlashMode = parameters.getFlashMode();
				setFlashView(newFlashMode);
				mCamera.setParameters(parameters);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.joshin_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as from a cancelled picker, ends handling with no change.
		if (data != null) {
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			}
			if (requestCode == IMAGE_CODE) {
				getContentResolver();
				uri = data.getData();

				String chosenPhotoPath = null;
				if (uri == null) {
					return;
				}
				// Resolves the gallery URI to a file path, and returns early when it cannot.
				if (ImgUtil.getChosenPhotoPath(this, uri) != null) {
					chosenPhotoPath = ImgUtil.getChosenPhotoPath(this, uri);
				}
				if (chosenPhotoPath == null) {
					return;
				}

				// 相册过滤
				if (reqCode != EditBitmapActivity.EditReqCode) {
					Intent intent = new Intent(this,
							AlbumPhotoShowActivity.class);
					Bundle bd = new Bundle();
					bd.putString("path", chosenPhotoPath);
					bd.putInt("requestCode",
							100);
					intent.putExtras(bd);
					startActivityForResult(intent,
							100);
				} else {
					Intent intent = new Intent(this,
							AlbumPhotoShowActivity.class);
					Bundle bd = new Bundle();
					bd.putString("path", chosenPhotoPath);
					bd.putInt("requestCode", 101);
					intent.putExtras(bd);
					startActivityForResult(intent, 101);
				}

			}
			// 102 is the filter screen's accept code. Missing extras end this screen with
			// Result_Cancel.
			if (resultCode == 102) {
				if (requestCode == 100) {
					Bundle b = data.getExtras();
					if (b == null) {
						setResult(EditBitmapActivity.Result_Cancel);
						finish();
					} else {
						String filePath = b.getString("path");
						Intent intent = new Intent(this,
								EditBitmapActivity.class);
						Bundle bd = new Bundle();
						bd.putString("path", filePath);
						bd.putInt("from", PhotoFromFlag.FROM_ALBUM);
						intent.putExtras(bd);
						startActivity(intent);
						// The slide-out is skipped because a new screen is already opening over
						// this one.
						needFinishAnim = false;
						finish();
					}

				} else if (requestCode == 101) {
					Bundle bTem = data.getExtras();
					if (bTem == null) {
						setResult(EditBitmapActivity.Result_Cancel);
						finish();
						return;
					}
					String filePath = bTem.getString("path");
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					bd.putString("path", filePath);
					bd.putInt("from", PhotoFromFlag.FROM_ALBUM);
					intent.putExtras(bd);
					// In the editor flow the filtered path goes back to the caller, tagged as
					// coming from the album.
					setResult(EditBitmapActivity.Result_OK, intent);
					needFinishAnim = false;
					finish();
				}

			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the album button that was disabled when the picker was launched.
		camera_album_btn.setEnabled(true);
		TCAgent.onResume(this); // TD统计
		MobclickAgent.onResume(this);// 友盟
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);// TD统计
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Fetches the server's expression list and compares it with the saved id/version table; the
	 * result is written to the application's new-expression flag from the background thread. A
	 * failed request, a false status or an empty server list leave the flag false.
	 */
	private class CheckExpressionsTask extends
			AsyncTask<String, Integer, Boolean> {
		private DBHelper db;
		private Context mContext;

		private CheckExpressionsTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isNeedUpdate = false;
			ArrayList<ExpressionsDataInfo> listExpData = new ArrayList<ExpressionsDataInfo>();
			ArrayList<ExpressionsDataInfo> lsitLocalExpData = new ArrayList<ExpressionsDataInfo>();
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jObject = new JSONObject();
					// The query is the JSON object {"user_exp":1}, URL-encoded into the value
					// parameter.
					jObject.put("user_exp", 1);
					String url = Base.getRootUrl() + GET_EXP_LIST_URL + "?value="
							+ Uri.encode(jObject.toString());
					String strResult = HttpUtil.getStringFromUrl(url, null, "GET");
					if (strResult == null)
						return isNeedUpdate;
					JSONObject jsonObject = new JSONObject(strResult);
					boolean isRequestSuccess = jsonObject.getBoolean("status");
					if (!isRequestSuccess)
						return isNeedUpdate;
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						ExpressionsDataInfo edi = new ExpressionsDataInfo();
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						// A missing id or version is read as 0.
						edi.setId(jsonItem.isNull("id") ? 0 : jsonItem
								.getInt("id"));
						edi.setVersion(jsonItem.isNull("version") ? 0
								: jsonItem.getInt("version"));
						listExpData.add(edi);
					}
					db = new DBHelper(mContext, "DB_ExpSaved.db",
							" create table TBL_ExpSaved(_id integer primary key AUTOINCREMENT, exp_id integer, version integer)",
							"TBL_ExpSaved", DataBaseInfo.DB_ExpSaved_Ver);
					Cursor cursor = db.query("TBL_ExpSaved");
					if (listExpData.size() > 0) {
						if (cursor.moveToFirst()) {
							do {
								ExpressionsDataInfo expressionsData = new ExpressionsDataInfo();
								int exp_id = cursor.getInt(cursor
										.getColumnIndex("exp_id"));
								int version = cursor.getInt(cursor
										.getColumnIndex("version"));
								expressionsData.setId(exp_id);
								expressionsData.setVersion(version);
								lsitLocalExpData.add(expressionsData);
							} while (cursor.moveToNext());
							isNeedUpdate = checkTwoListSame(listExpData,
									lsitLocalExpData);
						}else{
							isNeedUpdate = true;
						}
					}
					cursor.close();
					db.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			myApp.setExpNew(isNeedUpdate);
			return isNeedUpdate;
		}

		@Override
		protected void onPostExecute(Boolean isUpdate) {
		}
	}
	
	/*
	 * 检查服务器是否有本地没有或版本更新的表情，有则返回true。list1 服务器 list2 本地
	 */
	private boolean checkTwoListSame(ArrayList<ExpressionsDataInfo> list1,
			ArrayList<ExpressionsDataInfo> list2) {
		// Returns true when the server list is longer than the local one, when a server id has no
		// local match, or when a server version is higher. With server [(3,2),(5,1)] and local
		// [(3,1),(5,1),(7,1)], id 3 has version 2 against 1, so the result is true.
		if (list1.size() <= list2.size()) {
			for (int i = 0; i < list1.size(); i++) {
				boolean isExpExist = false;
				ExpressionsDataInfo serverObj = list1.get(i);
				for (int j = 0; j < list2.size(); j++) {
					ExpressionsDataInfo localObj = list2.get(j);
					if(serverObj.getId() == localObj.getId()) {
						isExpExist = true;
						if(serverObj.getVersion() > localObj.getVersion()) {
							return true;
						} else {
							break;
						}
					}
				}
				if(!isExpExist) {
					return true;
				}
			}
			return false;
		} 
		return true;
	}

	@Override
	public void finish() {
		// The transition is overridden after super.finish(): no enter animation, and a slide to
		// the bottom on exit.
		super.finish();
		if (needFinishAnim) {
			this.overridePendingTransition(0, R.anim.push_bottom_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the same shared state as the on-screen back button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myApp != null) {
				if (myApp.getExpSubData() != null) {
					myApp.setExpSubData(null);
				}
			}
			if (myApp!= null) {
				if (myApp.getInteractionInfo() != null) {
					myApp.setInteractionInfo(null);
				}
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
