/*
 * Drives the profile screen, used either to finish a new account's registration or to edit an
 * existing profile. Which flow runs is set by the from_activity extra: a person-page launch fills
 * the ori_* fields and sends changes through ChangeUserInfoTask, while any other launch creates
 * the role through RegisterCreateRoleTask. The nickname, sex and avatar choices are made in popups
 * and child screens and collected in the upd_* fields, which checkInput validates before either
 * task starts. When the avatar is a cropped photo, the task hands off to UploadChangedAvatar,
 * which uploads portrait_temp_file and then does the navigation and finish. Several popups share
 * the single popupWindow field, and the isInfoUpdate flag is shared by the back handling, the
 * commit logic and the tasks.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.SexInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.LogoutTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelNinePicsPublishActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FansPieRegisterDetailActivity extends Activity {

	private RelativeLayout edit_nick_name;
	private TextView register_nick_text;
	private ImageView register_nick_name_arrow;
	/**
	 * Static handle to the last created instance. The commit button passes it to
	 * Helper.checkConnectionAndTips, and RegisterCreateRoleTask checks isFinishing() on it before
	 * showing its progress dialog.
	 */
	public static FansPieRegisterDetailActivity instance;
	/**
	 * Launch flags read from the extras. from_activity selects edit mode or registration mode, and
	 * to_activity selects the screen opened after a successful save.
	 */
	private int from_activity;
	private int to_activity;

	private TextView register_sex_text;
	private EditText et_register_nick_text;
	private ImageView register_chosen_img;
	private File profile_dir;
	private File tempFile_camera;
	private File portrait_temp_file;
	private MyApplication myApplication;
	private RelativeLayout sex_back_layout;
	private RelativeLayout sex_male_layout;
	private RelativeLayout sex_female_layout;
	private RelativeLayout sex_unknown_layout;
	private ImageView sex_male_flag;
	private ImageView sex_female_flag;
	private ImageView sex_unknown_flag;
	private PopupWindow popupWindow;

	/**
	 * Snapshot of the profile as it was on entry (edit mode only). The upd_* fields below start as
	 * copies of it, and any difference between the two sets isInfoUpdate.
	 */
	private int ori_sex = 0;
	private String ori_nick;
	private String ori_user_id;
	private String ori_avatar_path;
	private int ori_job = 0;
	private int ori_avatar_id = 0;

	/**
	 * True after a sex row was tapped in the popup. The next popup then ticks upd_sex instead of
	 * ori_sex, and the popup's back row sets it to false again.
	 */
	private boolean isChanged = false;
	private int upd_sex = 0;
	private int upd_job = 0;
	/**
	 * Avatar selection state: -1 means nothing chosen yet, and checkInput rejects that. -2 means a
	 * cropped photo is waiting in portrait_temp_file. Any other value is an index that came from
	 * the avatar chooser.
	 */
	private int upd_avatar_id = -1;
	private String upd_nick;
	private String upd_avatar_path;
	/**
	 * Copied from MyApplication in init. When true, showPersonInfo shows the nickname as a
	 * tappable label that opens the nickname editor; otherwise it shows an inline EditText.
	 */
	private boolean finishedRegister = false;
	/**
	 * Set when the nickname, sex or avatar differs from the ori_* values. It decides whether back
	 * asks for confirmation in edit mode and whether ChangeUserInfoTask is started at all.
	 */
	private boolean isInfoUpdate = false;
	/**
	 * Comes from the thirdLogin extra. A successful role creation stores it in user_info as
	 * isThirdLogin.
	 */
	private boolean isThirdLogin = false;
	// 创建任务存储
	private RegisterCreateRoleTask registerCreateRoleTask;
	private ChangeUserInfoTask changeUserInfoTask;

	private InputMethodManager imm;
	/**
	 * Request codes for startActivityForResult. The default-avatar chooser uses the literal 101,
	 * which onActivityResult also handles.
	 */
	private static final int SELECT_FROM_GALLERY = 0; // 从相册选择头像
	private static final int SELECT_FROM_CAMERA = 1; // 从相机选择头像
	private static final int PHOTO_REQUEST_CUT = 2; // 裁剪结果
	private static final int EDIT_NICK_NAME = 3;

	/**
	 * Server paths. Each is appended to Base.getRootUrl() before the request is made.
	 */
	private static final String PERSON_CHANGE_AVATAR = "/app/change_avatar";

	private static final String GET_CURRENT_USER_INFO = "/app/get_current_user_info";
	private static final String FINALIZE_REGISTER_URL = "/app/finalize_register";
	private static final String FINALIZE_PERSON_CHANGE_SAVE_URL = "/app/modify_user_info";
	/**
	 * avatar_list holds drawable resource ids indexed from 0. updateChosenImg and
	 * select_photo_from_default translate chooser indices into this range.
	 */
	private AvatarInfo avatarInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_register_detail);
		instance = this;
		// Restores the camera output path saved in onSaveInstanceState. Without it, a
		// SELECT_FROM_CAMERA result arriving after the activity was recreated would have no file
		// to crop.
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				tempFile_camera = new File(cameraPath);
			}
		}
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile_camera != null) {
			outState.putString("camera_file", tempFile_camera.getPath());
		}
	}

	private void init() {
		myApplication = (MyApplication) getApplication();
		CheckApplication capp = new CheckApplication(this);
		capp.restartApp(myApplication.isNormal());

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 设置Actionbar上返回键有效
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Only a person-page launch pre-fills the profile. Each upd_* field copies its ori_* value
		// so that untouched fields are sent unchanged. In registration mode, upd_avatar_id stays
		// -1 until an avatar is picked.
		if (bundle != null) {
			from_activity = bundle.getInt("from_activity", FromActivityInfo.NONE_FLAG);
			to_activity = bundle.getInt("to_activity", 0);
			if (from_activity == FromActivityInfo.PERSON_ACTIVITY_FLAG) {
				ori_user_id = bundle.getString("uid");
				ori_nick = bundle.getString("nickname");
				upd_nick = ori_nick;
				ori_avatar_id = bundle.getInt("avatar");
				upd_avatar_id = ori_avatar_id;
				ori_sex = bundle.getInt("gender");
				upd_sex = ori_sex;
				ori_avatar_path = bundle.getString("avatar_path");
			}

			isThirdLogin = bundle.getBoolean("thirdLogin", false);
		}

		finishedRegister = myApplication.isFinishedRegister();

		// Null strings become empty so later calls such as ori_nick.length(), equals and
		// startsWith work without a null check.
		if (ori_user_id == null) {
			ori_user_id = "";
		}
		if (ori_nick == null) {
			ori_nick = "";
		}
		if (ori_avatar_path == null) {
			ori_avatar_path = "";
		}

		edit_nick_name = (RelativeLayout) findViewById(R.id.edit_nick_name);

		// Prefers the app's external files directory. When that is unavailable, it falls back to
		// the same subpath under external storage; mkdir creates only the last directory level.
		profile_dir = getExternalFilesDir(Base.downloadDir(2));
		if (profile_dir == null) {
			File mfileDir = new File(Environment.getExternalStorageDirectory()
					+ Base.downloadDir(2));
			if (!mfileDir.exists()) {
				mfileDir.mkdir();
			}
			profile_dir = mfileDir;
		}
		// Fixed file for the cropped avatar. saveBitmap writes it after cropping,
		// UploadChangedAvatar reads it and deletes it after a successful upload.
		portrait_temp_file = new File(profile_dir.getAbsolutePath(),
				"temp_portrait.jpg");

		register_sex_text = (TextView) findViewById(R.id.register_sex_text_view);
		register_nick_text = (TextView) findViewById(R.id.register_nick_name_text_view);
		register_nick_name_arrow = (ImageView) findViewById(R.id.register_nick_name_arrow_right);
		et_register_nick_text = (EditText) findViewById(R.id.register_nick_name_edit_view);
		register_chosen_img = (ImageView) findViewById(R.id.register_choose_img_iv);

		RelativeLayout back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		Button register_commit_btn = (Button) findViewById(R.id.register_commit_btn);
		View register_choose_btn = findViewById(R.id.choose_portrait_layout);
		View register_sex_layout = findViewById(R.id.register_sex);

		View action_bar = findViewById(R.id.action_bar);
		action_bar.setBackgroundDrawable(Base.getActionBarDrawable(this));

		// Each popup trigger first hides the soft keyboard and clears focus from the nickname
		// field so the popup is not covered by the keyboard.
		register_sex_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							et_register_nick_text.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					et_register_nick_text.clearFocus();
				}

				register_sex_select_click();
			}
		});

		register_choose_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							et_register_nick_text.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					et_register_nick_text.clearFocus();
				}

				home_portrait_change_click();
			}
		});

		// In edit mode, unsaved changes (isInfoUpdate) need confirmation through quit_edit, and an
		// unchanged profile just closes. Registration mode always asks through quit_register.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (from_activity == FromActivityInfo.PERSON_ACTIVITY_FLAG) {
					if (isInfoUpdate) {
						quit_edit();
					} else {
						finish();
					}
				} else {
					quit_register();
				}
			}
		});

		// Commit proceeds only when Helper.checkConnectionAndTips returns true; otherwise nothing
		// is validated or sent.
		register_commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Helper.checkConnectionAndTips(instance)) {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								et_register_nick_text.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						et_register_nick_text.clearFocus();
					}
					commitUserInfo();
				}
			}
		});

		showPersonInfo();
	}

	/**
	 * Switches the nickname UI between read-only label plus arrow and inline EditText according to
	 * finishedRegister, then fills in the nickname and the sex label from the ori_* values.
	 */
	private void showPersonInfo() {
		if (finishedRegister) {
			register_nick_text.setVisibility(View.VISIBLE);
			register_nick_name_arrow.setVisibility(View.VISIBLE);
			et_register_nick_text.setVisibility(View.GONE);

			// The editor gets the current nickname, and its result comes back in onActivityResult
			// under EDIT_NICK_NAME.
			edit_nick_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(FansPieRegisterDetailActivity.this,
							FansPieEditNickNameActivity.class);
					Bundle bundle = new Bundle();
					if (ori_nick != null) {
						bundle.putString("nick_name", ori_nick);
					}

					it.putExtras(bundle);
					startActivityForResult(it, EDIT_NICK_NAME);
				}
			});

			// An http(s) avatar path is downloaded in the background. Any other path shows the
			// first built-in avatar.
			if (ori_avatar_path == null) {
				register_chosen_img.setImageResource(avatarInfo.avatar_list[0]);
			} else if (ori_avatar_path.startsWith("http")) {
				new ImageDownloadTask(this).execute(ori_avatar_path);
			} else {
				register_chosen_img.setImageResource(avatarInfo.avatar_list[0]);
			}
		} else if (!finishedRegister) {
			register_nick_text.setVisibility(View.GONE);
			register_nick_name_arrow.setVisibility(View.GONE);
			et_register_nick_text.setVisibility(View.VISIBLE);
		}

		// In registration mode ori_nick is empty, so the label, which is hidden anyway, ends up
		// blank.
		register_nick_text
				.setText(ori_nick.length() > 0 ? ori_nick : "");
		register_sex_text.setText(SexInfo.getSexByIndex(ori_sex));
	}

	/**
	 * Runs only after checkInput passes, which has by then set upd_nick and possibly isInfoUpdate.
	 * Edit mode sends changes only when something differs; registration mode sends every time.
	 */
	private void commitUserInfo() {
		// 保存用户信息
		if (checkInput()) {
			if (from_activity == FromActivityInfo.PERSON_ACTIVITY_FLAG) {
				if (isInfoUpdate) {
					HashMap<String, Integer> passData = new HashMap<String, Integer>();
					// The server gets a non-negative avatar. For example, a cropped photo (-2) is
					// sent as 0, and the real image follows through UploadChangedAvatar. The edit
					// request carries avatar, sex and job but no nickname.
					passData.put("avatar", upd_avatar_id < 0 ? 0
							: upd_avatar_id);
					passData.put("sex", upd_sex);
					passData.put("job", upd_job);

					changeUserInfoTask = new ChangeUserInfoTask(this, passData);
					changeUserInfoTask.execute();
				} else {
					Toast.makeText(FansPieRegisterDetailActivity.this,
							"没有更改信息", Toast.LENGTH_SHORT).show();
				}
			} else {
				HashMap<String, String> passData = new HashMap<String, String>();
				passData.put("job", "0");
				// Ids outside 0..40 are replaced by 0. For example, 35 is sent as "35", while -2
				// (a cropped photo) and 41 are both sent as "0".
				if (upd_avatar_id <= 40 && upd_avatar_id >= 0) {
					passData.put("avatar", String.valueOf(upd_avatar_id));
				} else {
					passData.put("avatar", String.valueOf(0));
				}

				passData.put("nickname", upd_nick);
				passData.put("sex", String.valueOf(upd_sex));

				registerCreateRoleTask = new RegisterCreateRoleTask(this,
						passData);
				registerCreateRoleTask.execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// ori_nick takes the name the editor returned, so checkInput compares later input
			// against this new value.
			case EDIT_NICK_NAME:
				Bundle bundle = data.getExtras();
				String strNickname = bundle.getString("nickname");
				register_nick_text.setText(strNickname);
				ori_nick = strNickname;
				break;
			case SELECT_FROM_GALLERY:
				crop(data.getData());
				break;
			// The camera returns no data because EXTRA_OUTPUT sent the picture to tempFile_camera,
			// so that file is what gets cropped.
			case SELECT_FROM_CAMERA:
				crop(Uri.fromFile(tempFile_camera));
				break;
			// The crop screen hands the bitmap back through MyApplication, not through the intent.
			// The camera temp file is no longer needed, and the crop is saved to
			// portrait_temp_file for a later upload.
			case PHOTO_REQUEST_CUT:
				// 从剪切图片返回的数据
				Bitmap bitmap = myApplication.getIntentBitmap();
				if (tempFile_camera != null) {
					FileUtil.deleteFile(tempFile_camera.getPath());
				}
				saveBitmap(bitmap, portrait_temp_file);

				register_chosen_img.setImageBitmap(bitmap);
				isInfoUpdate = true;
				upd_avatar_id = -2;

				break;
			// Example: the chooser returns 35. The image shown is avatar_list[5], and
			// upd_avatar_id ends up 35 because the assignment after updateChosenImg overwrites the
			// 5 it set. Picking the current avatar again changes nothing.
			case 101:
				Bundle b = data.getExtras();
				int avatar_index = b.getInt("avatar_index");
				if (ori_avatar_id != avatar_index) {
					updateChosenImg(avatar_index - 30);
					upd_avatar_id = avatar_index;
					isInfoUpdate = true;
				}
				break;
			}
		}
	}

	/**
	 * Indices at or past the end of avatar_list are ignored, which leaves the image and
	 * upd_avatar_id as they were.
	 */
	public void updateChosenImg(int selected_index) {
		if (avatarInfo.avatar_list.length > selected_index) {
			upd_avatar_id = selected_index;
			register_chosen_img
					.setImageResource(avatarInfo.avatar_list[selected_index]);
		}
	}

	/**
	 * Downloads the avatar URL into portrait.jpg in the app's external files directory, then shows
	 * it. It does nothing over the network when there is no connection.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Integer, Boolean> {

		private String portrait_path;
		private Context mContext;

		private ImageDownloadTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;
			File profile = mContext.getExternalFilesDir(Base.downloadDir(2));
			if (Helper.checkConnection(mContext)) {
				try {
					File downloadFile = new File(params[0]);
					URL u = new URL(params[0]);
					HttpURLConnection c = (HttpURLConnection) u.openConnection();
					c.setRequestMethod("GET");
					c.setDoOutput(false);
					c.connect();
					int lengthOfFile = c.getContentLength();
					// The file is overwritten on each download. Data is copied in 1024-byte chunks
					// until read returns 0 or -1.
					FileOutputStream f = new FileOutputStream(new File(
							profile.getPath() + "/", "portrait.jpg"));

					InputStream in = c.getInputStream();
					byte[] buffer = new byte[1024];
					int len1 = 0;
					long total = 0;
					while ((len1 = in.read(buffer)) > 0) {
						total += len1;
						f.write(buffer, 0, len1);
					}
					in.close();
					f.close();
					portrait_path = profile.getPath() + "/portrait.jpg";
					isSuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			Bitmap portraitBm;
			if (isSuccess) {
				portraitBm = BitmapFactory.decodeFile(portrait_path);
				FansPieRegisterDetailActivity.this.register_chosen_img
						.setImageBitmap(portraitBm);
			} else {
				FansPieRegisterDetailActivity.this.register_chosen_img
						.setImageResource(R.drawable.avatar_default);
			}
		}
	}

	/**
	 * Builds the sex picker from scratch each time and stores it in the shared popupWindow field.
	 * The row views are kept in fields so ButtonOnClickListener can move the tick mark.
	 */
	private void register_sex_select_click() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.select_sex_item_popup_window, null);
		if (v != null) {
			sex_back_layout = (RelativeLayout) v
					.findViewById(R.id.sex_back_layout);
			sex_male_layout = (RelativeLayout) v
					.findViewById(R.id.sex_male_layout);
			sex_female_layout = (RelativeLayout) v
					.findViewById(R.id.sex_female_layout);
			sex_unknown_layout = (RelativeLayout) v
					.findViewById(R.id.sex_unknown_layout);
			sex_male_flag = (ImageView) v.findViewById(R.id.sex_male_flag);
			sex_female_flag = (ImageView) v.findViewById(R.id.sex_female_flag);
			sex_unknown_flag = (ImageView) v
					.findViewById(R.id.sex_unknown_flag);

			sex_male_flag.setVisibility(View.INVISIBLE);
			sex_female_flag.setVisibility(View.INVISIBLE);
			sex_unknown_flag.setVisibility(View.INVISIBLE);
			// The tick shows the pending choice once the user has picked in this session, and the
			// saved sex before that. Value 1 ticks male, 2 ticks female, and any other value ticks
			// unknown.
			if (isChanged) {
				switch (upd_sex) {
				case 1:
					sex_male_flag.setVisibility(View.VISIBLE);
					break;
				case 2:
					sex_female_flag.setVisibility(View.VISIBLE);
					break;
				default:
					sex_unknown_flag.setVisibility(View.VISIBLE);
					break;
				}
			} else {
				switch (ori_sex) {
				case 1:
					sex_male_flag.setVisibility(View.VISIBLE);
					break;
				case 2:
					sex_female_flag.setVisibility(View.VISIBLE);
					break;
				default:
					sex_unknown_flag.setVisibility(View.VISIBLE);
					break;
				}
			}

			sex_back_layout.setOnClickListener(new ButtonOnClickListener());
			sex_male_layout.setOnClickListener(new ButtonOnClickListener());
			sex_female_layout.setOnClickListener(new ButtonOnClickListener());
			sex_unknown_layout.setOnClickListener(new ButtonOnClickListener());
			v.setFocusableInTouchMode(true);

			// Dims the whole activity window behind the popup. Every dismiss path must set alpha
			// back to 1.0, or the screen stays dimmed.
			final Window mWindow = getWindow();
			final WindowManager.LayoutParams lp = mWindow.getAttributes();

			// 设置透明度 (0.0 - 1.0)
			lp.alpha = 0.4f;
			mWindow.setAttributes(lp);

			// 创建popupWindow对象，其中：
			// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
			// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
			popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);

			// 设置PopupWindow的动画
			popupWindow.setAnimationStyle(R.style.popupAnimation);

			// 设置PopupWindow显示的位置
			popupWindow.showAtLocation((View) findViewById(R.id.register_view),
					Gravity.BOTTOM, 0, 0);

			// An ACTION_UP above the top of the content panel, which is the transparent area of
			// the popup, dismisses it and undims the window. All touches are consumed.
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = v.findViewById(R.id.popup_sex_content)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							popupWindow.dismiss();
							popupWindow = null;
							lp.alpha = 1.0f;
							mWindow.setAttributes(lp);
						}
					}

					return true;
				}
			});

			// The popup is focusable and its root view takes focus in touch mode, so the back key
			// arrives here instead of at onKeyDown and closes only the popup.
			v.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
						popupWindow = null;
						lp.alpha = 1.0f;
						mWindow.setAttributes(lp);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Job picker built the same way as the sex picker: dimmed window, bottom-anchored popup,
	 * dismiss on an outside touch or the back key. Its rows get no click listeners in this method.
	 */
	private void register_job_select_click() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.select_job_item_popup_window, null);
		RelativeLayout job_back_layout = (RelativeLayout) v
				.findViewById(R.id.job_back_layout);
		RelativeLayout job_1_layout = (RelativeLayout) v
				.findViewById(R.id.job_1_layout);
		RelativeLayout job_2_layout = (RelativeLayout) v
				.findViewById(R.id.job_2_layout);
		RelativeLayout job_3_layout = (RelativeLayout) v
				.findViewById(R.id.job_3_layout);
		RelativeLayout job_4_layout = (RelativeLayout) v
				.findViewById(R.id.job_4_layout);
		RelativeLayout job_5_layout = (RelativeLayout) v
				.findViewById(R.id.job_5_layout);
		RelativeLayout job_6_layout = (RelativeLayout) v
				.findViewById(R.id.job_6_layout);

		v.setFocusableInTouchMode(true);

		final Window mWindow = getWindow();
		final WindowManager.LayoutParams lp = mWindow.getAttributes();

		// 设置透明度 (0.0 - 1.0)
		lp.alpha = 0.4f;
		mWindow.setAttributes(lp);

		// 创建popupWindow对象，其中：
		// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
		// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
		popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		// 设置PopupWindow的动画
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		// 设置PopupWindow显示的位置
		popupWindow.showAtLocation((View) findViewById(R.id.register_view),
				Gravity.BOTTOM, 0, 0);

		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.popup_job_content).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
						popupWindow = null;
						lp.alpha = 1.0f;
						mWindow.setAttributes(lp);
					}
				}

				return true;
			}
		});

		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					lp.alpha = 1.0f;
					mWindow.setAttributes(lp);
				}
				return true;
			}
		});
	}

	/**
	 * Avatar source picker with default, gallery, camera and cancel rows, all handled by
	 * ButtonOnClickListener. It is anchored to person_view rather than register_view.
	 */
	private void home_portrait_change_click() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.select_portrait_item_popup_window,
				null);
		RelativeLayout portrait_gallery_layout = (RelativeLayout) v
				.findViewById(R.id.portrait_gallery_layout);
		RelativeLayout portrait_camera_layout = (RelativeLayout) v
				.findViewById(R.id.portrait_camera_layout);
		RelativeLayout portrait_back_layout = (RelativeLayout) v
				.findViewById(R.id.portrait_back_layout);
		RelativeLayout portrait_default_layout = (RelativeLayout) v
				.findViewById(R.id.portrait_default_layout);

		portrait_gallery_layout.setOnClickListener(new ButtonOnClickListener());
		portrait_camera_layout.setOnClickListener(new ButtonOnClickListener());
		portrait_back_layout.setOnClickListener(new ButtonOnClickListener());
		portrait_default_layout
				.setOnClickListener(new ButtonOnClickListener());
		v.setFocusableInTouchMode(true);

		final Window mWindow = getWindow();
		final WindowManager.LayoutParams lp = mWindow.getAttributes();

		// 设置透明度 (0.0 - 1.0)
		lp.alpha = 0.4f;
		mWindow.setAttributes(lp);

		// 创建popupWindow对象，其中：
		// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
		// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
		popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		// 设置PopupWindow的动画
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		// 设置PopupWindow显示的位置
		popupWindow.showAtLocation((View) findViewById(R.id.person_view),
				Gravity.BOTTOM, 0, 0);

		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.findViewById(R.id.popup_portrait_content)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
						popupWindow = null;
						lp.alpha = 1.0f;
						mWindow.setAttributes(lp);
					}
				}

				return true;
			}
		});

		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					lp.alpha = 1.0f;
					mWindow.setAttributes(lp);
				}
				return true;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_register, menu);
		// Returning false means the inflated menu is not shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the nickname from whichever view showPersonInfo made visible. An empty nickname or an
	 * unchosen avatar (upd_avatar_id == -1) shows a toast and returns false.
	 */
	private boolean checkInput() {
		boolean canPass = false;
		String temp_nick;
		if (register_nick_text.getVisibility() == View.VISIBLE) {
			temp_nick = register_nick_text.getText().toString().trim();
		} else {
			temp_nick = et_register_nick_text.getText().toString().trim();
		}

		if (temp_nick.length() == 0) {
			Toast.makeText(FansPieRegisterDetailActivity.this, "亲忘记输入昵称啦",
					Toast.LENGTH_SHORT).show();
		} else {

			// upd_nick is always refreshed from the input; only a value different from ori_nick
			// marks the profile as changed.
			if (!temp_nick.equals(ori_nick)) {
				upd_nick = temp_nick;
				isInfoUpdate = true;
			} else {
				upd_nick = temp_nick;
			}

			if (upd_avatar_id == -1) {
				Toast.makeText(FansPieRegisterDetailActivity.this, "亲忘记选择头像啦",
						Toast.LENGTH_SHORT).show();
			} else {
				canPass = true;
			}
		}
		return canPass;
	}

	/**
	 * One listener class serves both the sex popup and the portrait popup. Whatever is clicked,
	 * the code after the switch recomputes the sex change flag and restores the window's alpha.
	 */
	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sex_male_layout:
				sex_male_flag.setVisibility(View.VISIBLE);
				sex_female_flag.setVisibility(View.INVISIBLE);
				sex_unknown_flag.setVisibility(View.INVISIBLE);
				register_sex_text.setText("男");
				upd_sex = 1;
				isChanged = true;
				popupWindow.dismiss();
				popupWindow = null;
				break;
			case R.id.sex_female_layout:
				sex_male_flag.setVisibility(View.INVISIBLE);
				sex_female_flag.setVisibility(View.VISIBLE);
				sex_unknown_flag.setVisibility(View.INVISIBLE);
				register_sex_text.setText("女");
				upd_sex = 2;
				isChanged = true;
				popupWindow.dismiss();
				popupWindow = null;
				break;
			case R.id.sex_unknown_layout:
				sex_male_flag.setVisibility(View.INVISIBLE);
				sex_female_flag.setVisibility(View.INVISIBLE);
				sex_unknown_flag.setVisibility(View.VISIBLE);
				register_sex_text.setText("不详");
				upd_sex = 0;
				isChanged = true;
				popupWindow.dismiss();
				popupWindow = null;
				break;
			// The cancel row leaves upd_sex and the label as they are, but the next popup opens
			// ticked at ori_sex.
			case R.id.sex_back_layout:
				isChanged = false;
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
			// The popup is closed before the next screen opens, so popupWindow is null while that
			// screen runs.
			case R.id.portrait_default_layout:
				popupWindow.dismiss();
				popupWindow = null;
				select_photo_from_default();
				break;
			case R.id.portrait_gallery_layout:
				popupWindow.dismiss();
				popupWindow = null;
				select_photo_from_gallery();
				break;
			case R.id.portrait_camera_layout:
				popupWindow.dismiss();
				popupWindow = null;
				select_photo_from_camera();
				break;
			case R.id.portrait_back_layout:
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
			default:
				break;
			}
			// Example: ori_sex 1 and the user picks female, so upd_sex 2 sets isInfoUpdate.
			// Picking male again does not clear the flag, because only the true case is set here.
			if (ori_sex != upd_sex) {
				isInfoUpdate = true;
			}

			// Undims the window for every click, including the rows that open another screen.
			Window mWindow = getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.alpha = 1.0f;
			mWindow.setAttributes(lp);
		}
	}

	/**
	 * Sends the chooser the current selection as an avatar_list index when possible.
	 */
	private void select_photo_from_default() {

		Intent it = new Intent(this, FansPieChoosePortraitActivity.class);
		Bundle bundle = new Bundle();
		// Example with 10 avatars: an id of 35 is sent as 5. An id of 30, 41, -1 or -2 is sent
		// unchanged.
		if (upd_avatar_id > 30
				&& upd_avatar_id <= (30 + avatarInfo.avatar_list.length)) {
			bundle.putInt("avatar", upd_avatar_id - 30);
		} else {
			bundle.putInt("avatar", upd_avatar_id);
		}
		it.putExtras(bundle);
		startActivityForResult(it, 101);
	}

	private void select_photo_from_camera() {
		// 用于保存调用相机拍照后所生成的文件
		Intent intent_camera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Each capture gets a new timestamp-named JPEG in profile_dir. The camera writes to it
			// directly through EXTRA_OUTPUT.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String filename = timeStamp + ".jpg";
			tempFile_camera = new File(profile_dir, filename);
			intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile_camera));
			startActivityForResult(intent_camera, SELECT_FROM_CAMERA);
		} else {
			Toast.makeText(FansPieRegisterDetailActivity.this, "SD卡不存在",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gallery picking also requires mounted external storage. The chosen image's URI comes back in
	 * the result intent's data.
	 */
	private void select_photo_from_gallery() {
		Intent intent_gallery = new Intent(Intent.ACTION_PICK);
		intent_gallery.setType("image/*");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			startActivityForResult(intent_gallery, SELECT_FROM_GALLERY);
		} else {
			Toast.makeText(FansPieRegisterDetailActivity.this, "SD卡不存在",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The crop screen receives the source image as a URI string; its result returns under
	 * PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		Intent it = new Intent(this, FansPieImageCropActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("uri", uri.toString());
		it.putExtras(bundle);
		startActivityForResult(it, PHOTO_REQUEST_CUT);
	}

	/**
	 * Uploads the cropped avatar as a multipart POST. On success it clears the pending-photo state
	 * and routes to the next screen, so it must run only after the profile or registration request
	 * has succeeded.
	 */
	private class UploadChangedAvatar extends AsyncTask<File, Integer, Boolean> {

		private String mErrorMsg;
		private Context mContext;

		private UploadChangedAvatar(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(File... params) {

			// A random UUID serves as the multipart boundary; the same value goes into the
			// Content-Type header and into the body built by httpInputStream.
			String BOUNDARY = UUID.randomUUID().toString();
			String cookie = mContext.getSharedPreferences("login_info",
					Context.MODE_PRIVATE).getString("cookie", null);
			if (cookie != null) {
				HttpUtil.setHttpHead("Cookie", cookie);
			}
			HttpUtil.setHttpHead("Content-Type", "multipart/form-data"
					+ ";boundary=" + BOUNDARY);
			HttpUtil.setHttpInputStream(httpInputStream(mContext, params[0],
					BOUNDARY));

			String response = HttpUtil.getStringFromUrl(Base.getRootUrl()
					+ PERSON_CHANGE_AVATAR, null, "POST");

			// A null response or unparseable JSON returns false with mErrorMsg unset. A false
			// status takes the message from the error object's params field.
			if (response != null) {
				try {
					JSONObject jsonResult = new JSONObject(response);
					if (jsonResult.getBoolean("status")) {
						return true;
					} else {
						JSONObject jsonError = new JSONObject(
								jsonResult.getString("error"));
						mErrorMsg = jsonError.getString("params");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Resetting upd_avatar_id to -1 and deleting the temp file means a second commit would
			// ask for an avatar again.
			if (result) {
				isInfoUpdate = false;
				upd_avatar_id = -1;
				FileUtil.deleteFile(portrait_temp_file.getPath());
				// to_activity 1 and 4 open another screen. In registration, 9 and 10 open the
				// publish screen and any other value the home screen. Otherwise this one closes.
				if (to_activity == ToActivityInfo.PERSON_ACTIVITY_FLAG) {
					Intent intent = new Intent(mContext,
							FansPiePersonActivity.class);
					FansPieRegisterDetailActivity.this.startActivity(intent);
				} else if (to_activity == ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG) {
					Intent intent = new Intent(mContext,
							JoshinMainActivity.class);
					FansPieRegisterDetailActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, 0);
				} else if (from_activity != FromActivityInfo.PERSON_ACTIVITY_FLAG) {
					if (to_activity == ToActivityInfo.NINE_PICTURE_ACTIVITY_PHOTO_FLAG || to_activity == ToActivityInfo.NINE_PICTURE_ACTIVITY_TEXT_FLAG) {
						Intent intent = new Intent(mContext,
								EvleVelNinePicsPublishActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("creation_type", to_activity);
						intent.putExtras(bundle);
						FansPieRegisterDetailActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.push_bottom_in, 0);
					} else {
						Intent intent = new Intent(mContext,
								FansPieHomeActivity.class);
						FansPieRegisterDetailActivity.this.startActivity(intent);
					}
				}
				finish();
			} else {
				Toast.makeText(mContext, "头像上传失败:" + mErrorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// writes the image as a multipart body into a private file and returns it as a stream
	private InputStream httpInputStream(Context context, File pic_file,
			String BOUNDARY) {
		// Example with boundary B: "--B\r\n", a Content-Disposition line for field uploadfile and
		// the file's name, a blank line, the image bytes, "\r\n", then "\r\n--B--\r\n". Any
		// exception returns null.
		String PREFIX = "--";
		FileInputStream inputstream = null;
		try {
			String LINE_END = "\r\n";
			OutputStream out = context.openFileOutput("file_upload", // name of
																		// file
					Context.MODE_PRIVATE); // security of file

			// write string data into the outputstream
			StringBuffer sb = new StringBuffer();
			// append "--" + border + "\r\n"
			sb.append(PREFIX + BOUNDARY + LINE_END);
			// append "Content-Disposition: form-data; name=\"" + key + "\"" +
			// "\r\n";
			sb.append("Content-Disposition: form-data; name=\"uploadfile\"; "
					+ "filename=\"" + pic_file.getName() + "\"" + LINE_END);
			// append +"\r\n"
			sb.append(LINE_END);
			// append value
			out.write(sb.toString().getBytes());

			// The image is decoded and re-encoded by Helper.Bitmap2InputStream, so the uploaded
			// bytes are not a raw copy of the file.
			Bitmap bitmap = BitmapFactory.decodeFile(pic_file.getPath());
			InputStream in = Helper.Bitmap2InputStream(bitmap);

			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write(LINE_END.getBytes());

			sb.delete(0, sb.length());
			sb.append(LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END);
			out.write(sb.toString().getBytes());

			out.flush();
			out.close();

			// The body is written to the private file file_upload, replaced on each call, and
			// reopened for reading so HttpUtil can stream it as the request body.
			inputstream = context.openFileInput("file_upload");
			return inputstream;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the bitmap as JPEG at quality 70, replacing any existing file.
	 */
	public void saveBitmap(Bitmap bitmap, File f_temp) {
		OutputStream ops = null;
		try {
			ops = new FileOutputStream(f_temp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, ops);
		if (ops != null) {
			try {
				ops.flush();
				ops.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 保存用户信息 -> upload user's info to server
	private class ChangeUserInfoTask extends AsyncTask<String, Integer, Boolean> {

		private Context mContext;
		private int job;
		private int sex;
		private int avatar;
		private String mErrorMsg;
		private ProgressDialog progressDialog;

		/**
		 * Shows the progress dialog as soon as it is constructed. passData must hold the avatar,
		 * sex and job keys, because each value is unboxed to an int.
		 */
		public ChangeUserInfoTask(Context context,
				HashMap<String, Integer> passData) {
			mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("角色信息保存中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			avatar = passData.get("avatar");
			sex = passData.get("sex");
			job = passData.get("job");
		}

		@Override
		protected Boolean doInBackground(String... passData) {
			boolean result = false;
			if (Helper.checkConnection(mContext)) {
				// 表单
				JSONObject jsonHttpBody = new JSONObject();
				try {
					// The server expects gender and class as the names for sex and job. execute()
					// is called with no arguments, so the request uses only these captured values.
					jsonHttpBody.put("avatar", avatar);
					jsonHttpBody.put("gender", sex);
					jsonHttpBody.put("class", job);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String cookie = mContext.getSharedPreferences("login_info",
						Context.MODE_PRIVATE).getString("cookie", null);
				if (cookie != null) {
					HttpUtil.setHttpHead("Cookie", cookie);
				}
				HttpUtil.setHttpHead("Content-Type",
						"application/x-www-form-urlencoded");

				// The JSON is URI-encoded and sent as the single form field value.
				String json = HttpUtil.getStringFromUrl(Base.getRootUrl()
						+ FINALIZE_PERSON_CHANGE_SAVE_URL, "value="
						+ Uri.encode(jsonHttpBody.toString()), "POST");

				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean status = jsonObject.getBoolean("status");
						if (status) {
							result = true;
						} else {
							JSONObject jsonError = new JSONObject(
									jsonObject.getString("error"));
							mErrorMsg = jsonError.getString("params");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return result;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// A cropped photo hands off to UploadChangedAvatar, which finishes the screen.
				// Otherwise the person page is refreshed and this screen closes once the change
				// flag is cleared.
				if (upd_avatar_id == -2) {
					progressDialog.dismiss();
					UploadChangedAvatar uca = new UploadChangedAvatar(mContext);
					uca.execute(portrait_temp_file);
					if (FansPiePersonActivity.instance != null) {
						FansPiePersonActivity.instance.refreshData();
					}
				} else if (isInfoUpdate) {
					isInfoUpdate = false;

					progressDialog.dismiss();

					// refresh person page
					if (FansPiePersonActivity.instance != null) {
						FansPiePersonActivity.instance.refreshData();
					}
					FansPieRegisterDetailActivity.this.finish();
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(mContext, getString(R.string.change_info_failed)
						+ ":" + mErrorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 角色创建
	private class RegisterCreateRoleTask extends
			AsyncTask<String, Integer, Boolean> {

		private final ProgressDialog progressDialog;
		private final String avatar;
		private final String sex;
		private final String job;
		private final String nickname;
		private String mErrorMsg;
		private Context mContext;

		/**
		 * The dialog is shown only while the activity is not finishing. All four values arrive as
		 * strings, and avatar, sex and job are later parsed with Integer.parseInt.
		 */
		public RegisterCreateRoleTask(Context context,
				HashMap<String, String> passData) {
			mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("角色创建中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			if (!instance.isFinishing()) {
				progressDialog.show();
			}

			// 获取客户端传入的用户信息参数
			avatar = passData.get("avatar");
			sex = passData.get("sex");
			job = passData.get("job");
			nickname = passData.get("nickname");
		}

		@Override
		protected Boolean doInBackground(String... passData) {
			boolean result = false;
			if (Helper.checkConnection(mContext)) {
				// 表单
				JSONObject jsonHttpBody = new JSONObject();
				try {
					jsonHttpBody.put("avatar", avatar);
					jsonHttpBody.put("gender", sex);
					jsonHttpBody.put("class", job);
					jsonHttpBody.put("nickname", nickname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String cookie = mContext.getSharedPreferences("login_info",
						Context.MODE_PRIVATE).getString("cookie", null);
				if (cookie != null) {
					HttpUtil.setHttpHead("Cookie", cookie);
				}
				HttpUtil.setHttpHead("Content-Type",
						"application/x-www-form-urlencoded");
				// URL，请求表单参数（ value=JSONString ），请求方式（ POST ）
				String json = HttpUtil.getStringFromUrl(Base.getRootUrl()
						+ FINALIZE_REGISTER_URL, "value="
						+ Uri.encode(jsonHttpBody.toString()), "POST");

				// If any of the five profile keys is missing, the whole user_info store is queued
				// for clearing. SharedPreferences applies clear() before the puts, but only at
				// commit, and commit happens only on success.
				SharedPreferences localUserSharedPreferences = mContext
						.getSharedPreferences("user_info", MODE_PRIVATE);
				SharedPreferences.Editor userEditor = localUserSharedPreferences
						.edit();
				if (!localUserSharedPreferences.contains("nickname")
						|| !localUserSharedPreferences.contains("avatar_path")
						|| !localUserSharedPreferences.contains("gender")
						|| !localUserSharedPreferences.contains("class")
						|| !localUserSharedPreferences.contains("privilege")) {
					userEditor.clear();
				}

				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean status = jsonObject.getBoolean("status");
						if (status) {
							// Success needs both status and the result flag to be true. Status
							// true with result false writes nothing and leaves mErrorMsg unset.
							result = jsonObject.getBoolean("result");

							if (result) {

								if (isThirdLogin) {
									userEditor.putBoolean("isThirdLogin", true);
								}
								userEditor.putString("nickname", nickname);
								// Example: avatar "0", sex "2" and job "0" are stored as the ints
								// 0, 2 and 0, along with privilege 0.
								userEditor.putInt("avatar",
										Integer.parseInt(avatar));
								userEditor.putInt("gender",
										Integer.parseInt(sex));
								userEditor.putInt("class",
										Integer.parseInt(job));
								userEditor.putInt("privilege", 0);
								userEditor.commit();
							}
						} else {
							JSONObject jsonError = new JSONObject(
									jsonObject.getString("error"));
							mErrorMsg = jsonError.getString("params");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return result;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				Toast.makeText(mContext, getString(R.string.create_role_finish),
						Toast.LENGTH_SHORT).show();
				// The application-level login and registration flags change only here, set on
				// success and cleared on failure.
				myApplication.setLogin(true);
				myApplication.setUserLevel(0);
				myApplication.setFinishedRegister(true);

				// With a custom photo, navigation and finish are left to UploadChangedAvatar,
				// which routes to_activity 1, 4, 9 and 10 and otherwise opens the home screen.
				if (upd_avatar_id == -2) {
					UploadChangedAvatar uca = new UploadChangedAvatar(mContext);
					uca.execute(portrait_temp_file);
				} else {
					// Without a custom photo, routing happens here. This branch has no case for
					// the camera flag; such a value opens the home screen.
					if (to_activity == ToActivityInfo.PERSON_ACTIVITY_FLAG) {
						Intent intent = new Intent(mContext,
								FansPiePersonActivity.class);
						FansPieRegisterDetailActivity.this
								.startActivity(intent);
					} else if (to_activity == ToActivityInfo.NINE_PICTURE_ACTIVITY_PHOTO_FLAG || to_activity == ToActivityInfo.NINE_PICTURE_ACTIVITY_TEXT_FLAG) {
						Intent intent = new Intent(mContext,
								EvleVelNinePicsPublishActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("creation_type", to_activity);
						intent.putExtras(bundle);
						FansPieRegisterDetailActivity.this
								.startActivity(intent);
						overridePendingTransition(R.anim.push_bottom_in, 0);
					} else {
						Intent intent = new Intent(mContext,
								FansPieHomeActivity.class);
						FansPieRegisterDetailActivity.this
								.startActivity(intent);
					}
					finish();
				}
			} else {
				Toast.makeText(mContext, getString(R.string.register_failed)
						+ ":" + mErrorMsg, Toast.LENGTH_SHORT).show();
				myApplication.setLogin(false);
				myApplication.setFinishedRegister(false);
			}
		}
	}

	/**
	 * Asks before leaving registration. On yes, it stops a running role-creation task and starts a
	 * logout with the stored cookie; the dialog itself does not finish the activity.
	 */
	private void quit_register() {
		new AlertDialog.Builder(FansPieRegisterDetailActivity.this)
				.setMessage(
						"" + "是否" + getString(R.string.quit_create_role) + "?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									et_register_nick_text.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							et_register_nick_text.clearFocus();
						}

						// cancel(true) interrupts the background request and keeps onPostExecute
						// from running.
						if (registerCreateRoleTask != null
								&& registerCreateRoleTask.getStatus() == AsyncTask.Status.RUNNING) {
							registerCreateRoleTask.cancel(true);
						}
						SharedPreferences cookieSharedPreferences = getSharedPreferences(
								"login_info", MODE_PRIVATE);
						String login_cookie = cookieSharedPreferences
								.getString("cookie", null);
						LogoutTask mLogoutTask = new LogoutTask(
								FansPieRegisterDetailActivity.this,
								login_cookie);
						mLogoutTask.taskExecute();

					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Asks before discarding profile edits. On yes, it cancels a running save so its onPostExecute
	 * does not run, then closes the screen.
	 */
	private void quit_edit() {
		new AlertDialog.Builder(FansPieRegisterDetailActivity.this)
				.setMessage(
						"" + "是否" + getString(R.string.quit_edited) + "?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (changeUserInfoTask != null
								&& changeUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
							changeUserInfoTask.cancel(true);
						}

						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									et_register_nick_text.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							et_register_nick_text.clearFocus();
						}

						FansPieRegisterDetailActivity.this.finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Consuming the back key keeps the default handling, which would close the screen, from
	 * running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听到用户按下了back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (from_activity == FromActivityInfo.PERSON_ACTIVITY_FLAG) {
				if (isInfoUpdate) {
					quit_edit();
				} else {
					finish();
				}
			} else {
				quit_register();
			}
			// Back takes the same path as the back button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Analytics session hooks; each onResume call is paired with the matching onPause call
		// below.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Fetches the current user's profile and builds an absolute avatar URL. It returns an empty
	 * string when the response is null, avatar_path is null or missing, or the JSON cannot be
	 * parsed.
	 */
	private String getCurrentUserInfo(Context context) {
		String avatarPathURL = "";
		String cookie = context.getSharedPreferences("login_info",
				Context.MODE_PRIVATE).getString("cookie", null);
		if (cookie != null) {
			HttpUtil.setHttpHead("Cookie", cookie);
		}
		String json = HttpUtil.getStringFromUrl(Base.getRootUrl()
				+ GET_CURRENT_USER_INFO, null, "GET");
		if (json == null) {
			return avatarPathURL;
		}
		try {
			JSONObject currResponseResult = new JSONObject(json);
			JSONObject result = currResponseResult.getJSONObject("result");

			if (!result.isNull("avatar_path")) {
				String avatarPath = result.getString("avatar_path");
				// Example: avatar_path "a/b.jpg" becomes getRootUrl() + "/app/a/b.jpg".
				avatarPathURL = Base.getRootUrl() + "/app/" + avatarPath;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return avatarPathURL;
	}

	@Override
	public void finish() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_register_nick_text.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			et_register_nick_text.clearFocus();
		}
		// When leaving registration mode, the login screen still open behind this one is closed as
		// well.
		if (from_activity != FromActivityInfo.PERSON_ACTIVITY_FLAG) {
			if (FansPieLoginActivity.instance != null) {
				FansPieLoginActivity.instance.finish();
			}
		}
		super.finish();
	}
}
