/*
 * Turns a draft article into a read-only preview and then publishes it. The draft arrives as a
 * list of JSON strings, each a text item or an image item, and init() walks that list once. In
 * that pass it builds the preview views and fills the upload data: the content array, the excerpt,
 * up to three featured image paths, and a list of image paths aligned with the items. After
 * checking the title and content, the Next action opens the tag dialog, and confirming it starts
 * UploadFilesTask. That task writes a multipart body to a private file, posts it, and on success
 * shows the publish dialog, after first adding the new article to its serial when the draft came
 * from one.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.SerialDataFlag;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.ModifySerialSubPostTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.WaterMarkUtil;
import com.evlevel.fanspiedemo.widget.ChooseTagDialog;
import com.evlevel.fanspiedemo.widget.PublishSuccessedDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieCreationPreviewActivity extends Activity {

	private MyApplication myApplication;

	private TextView preview_title;

	/**
	 * Holds the first text item only, cut to 50 characters plus "..." when longer.
	 */
	private StringBuffer mExcerpt;
	private LinearLayout preview_content;
	/**
	 * Width in pixels that wide preview images are scaled to: the screen width minus 20dp.
	 */
	private int maxWidth;

	private String mTitle;
	private int mCategory;
	private ArrayList<Integer> mListTag;

	/**
	 * One entry per text or image item, in order, with the literal "text" standing in for text
	 * items. Position k therefore lines up with position k of the application's bitmap list, which
	 * httpInputStream depends on.
	 */
	private ArrayList<String> listImage;
	/**
	 * Content payload sent to the server, as objects of the form {type:0,text} or {type:1,url}, in
	 * the same order the preview shows them.
	 */
	private JSONArray contentJsonArray;

	private DBHelper dbHelper;

	private static final String UPLOAD_FILES_URL = "/app/post_hybrid";
	/**
	 * Paths of the first three images only; featuredCount goes on counting past three but adds
	 * nothing more here.
	 */
	private JSONArray jsonArrayFeatured;
	private int featuredCount = 0;

	private UploadFilesTask uploadFilesTask;
	private PublishSuccessedDialog publishSuccessedDialog;

	private SerialDataFlag mFlag;
	private String mFromFlag;
	/**
	 * Only set when the draft comes from a serial; otherwise it keeps the int default of 0, which
	 * is still passed to the upload task.
	 */
	private int serial_id;
	private ArrayList<Integer> article_list;
	private static final String MODIFY_SERIAL_URL = "/app/modify_album";

	/**
	 * The trimmed title must be at least this long before publishing is allowed.
	 */
	private static final int textMinLength = 1;
	private int textLength = 0;
	private boolean hasImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_creation_preview);

		init();
	}

	private void init() {
		// The draft store for this editor; the whole table is deleted after a successful publish.
		dbHelper = new DBHelper(this, "DB_DraftTextPhoto.db", " create table " + 
					"TBL_DraftTextPhoto" + "(_id integer primary key AUTOINCREMENT, id integer, type integer, content text)", "TBL_DraftTextPhoto", DataBaseInfo.DB_DraftTextPhoto_Ver);
		
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			
			actionbar.setTitle("预览");
		}

		myApplication = (MyApplication) this.getApplication();
		
		CheckApplication checkApplication=new CheckApplication(this);
		// Hands the application's normal-state flag to CheckApplication before any view or extra
		// is read.
		checkApplication.restartApp(myApplication.isNormal());

		preview_title = (TextView) findViewById(R.id.preview_title);
		preview_content = (LinearLayout) findViewById(R.id.preview_content);
		// For example, a 1080px-wide screen where 20dp is 60px gives maxWidth = 1020.
		maxWidth = Base.getScreenWidthPx(this) - Helper.dip2px(this, 20);// 20dp
																	// -> px

		mFlag = new SerialDataFlag();
		mListTag = new ArrayList<Integer>();

		// get the preview content
		View appPreviewTextItem;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		ArrayList<String> listContent = bundle.getStringArrayList("content");
		mTitle = bundle.getString("title");
		mCategory = bundle.getInt("category");

		// Defaults to FROM_NORMAL, so the serial extras, including the preselected tags, are read
		// only for FROM_SERIAL.
		mFromFlag = bundle.getString(mFlag.FROM_FLAG, mFlag.FROM_NORMAL);
		if (mFromFlag.equals(mFlag.FROM_SERIAL)) {
			serial_id = bundle.getInt("serial_id");
			article_list = bundle.getIntegerArrayList("article_list");
			mListTag = bundle.getIntegerArrayList("tags");
		}

		preview_title.setText(mTitle);

		// for uploading images data
		listImage = new ArrayList<String>();
		contentJsonArray = new JSONArray();
		mExcerpt = new StringBuffer();
		jsonArrayFeatured = new JSONArray();

		// Index i is used both for the content list and for the application's bitmap list, so the
		// two lists must stay the same length and order.
		for (int i = 0; i < listContent.size(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(listContent.get(i));

				int view_type = jsonObject.getInt("view_type");
				if (view_type == 0) {
					// text item
					appPreviewTextItem = LayoutInflater.from(this).inflate(
							R.layout.activity_fans_pie_creation_preview_text_item, null);
					if (appPreviewTextItem != null) {
						TextView textView = (TextView) appPreviewTextItem
								.findViewById(R.id.preview_text_item);
						String text = jsonObject.getString("content");
						textView.setText(text);
						
						// Counts every text character; together with hasImage it decides whether
						// the content is long enough to publish.
						textLength += text.length();
						
						TextView spaceView = new TextView(this);
						spaceView.setHeight(20);

						preview_content.addView(textView);
						preview_content.addView(spaceView);

						JSONObject json = new JSONObject();
						json.put("type", 0);
						json.put("text", text);
						contentJsonArray.put(json);
						// Only the first text item feeds the excerpt. An 80-character text gives
						// its first 50 characters plus "..." (53 in all).
						if (mExcerpt.length() == 0) {
							if (text.length() > 50) {
								mExcerpt.append(text.substring(0, 50) + "...");
							} else {
								mExcerpt.append(text);
							}
						}
						
						// A placeholder that keeps listImage aligned with the item index;
						// httpInputStream skips these entries.
						listImage.add("text");
					}
				} else if (view_type == 1) {
					// image item
					appPreviewTextItem = LayoutInflater.from(this).inflate(
							R.layout.activity_fans_pie_creation_preview_image_item,
							null);
					if (appPreviewTextItem != null) {
						
						FrameLayout creation_preview_image_item_frame = (FrameLayout)appPreviewTextItem.findViewById(R.id.creation_preview_image_item_frame);
						ImageView imageView = (ImageView) appPreviewTextItem.findViewById(R.id.creation_preview_image_item);
						creation_preview_image_item_frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
						String path = jsonObject.getString("content");

						int bitmap_width = myApplication.getListBitmap().get(i).getWidth();
						int bitmap_height = myApplication.getListBitmap().get(i).getHeight();
						// Example: a 2040x1000 bitmap with maxWidth 1020 gives scale 0.5 and a
						// height of 500.
						float scale = (float) maxWidth / bitmap_width;
						int bitmap_new_height = Math.round(bitmap_height * scale);
						// Bitmaps narrower than the threshold keep the wrap-content size set
						// above; only wider ones are stretched to maxWidth and cropped.
						if(bitmap_width >= Base.getCreationAndPreviewDataInfo()){
							imageView.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, bitmap_new_height));
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
						imageView.setImageBitmap(myApplication.getListBitmap().get(i));
						
							hasImage = true;
							listImage.add(path);
							
							TextView spaceView = new TextView(this);
							spaceView.setHeight(20);
	
							preview_content.addView(creation_preview_image_item_frame);
							preview_content.addView(spaceView);
	
							JSONObject json = new JSONObject();
							json.put("type", 1);
							json.put("url", path);
							contentJsonArray.put(json);
							
							// Only the first three images become featured images.
							if(featuredCount < 3){
								jsonArrayFeatured.put(path);
							}
							featuredCount++;
					}
				} 

			} catch (JSONException e) {
				// An item that fails to parse is skipped, so it adds no view, no content and no
				// listImage entry.
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_creation_preview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Cancels an upload that is still running before leaving, so its result never reaches
			// a finished activity.
			if (uploadFilesTask != null
					&& uploadFilesTask.getStatus() == AsyncTask.Status.RUNNING) {
				uploadFilesTask.cancel(true);
			}

			finish();
			overridePendingTransition(R.anim.empty, R.anim.slide_out_right);
			return super.onOptionsItemSelected(item);
		case R.id.action_next:
			
			// The title must be non-blank, and the body needs at least one image or one text
			// character; only then does tag selection begin.
			if(mTitle.trim().length() < textMinLength){
				Toast.makeText(this, "发布的文章标题太短了哦", Toast.LENGTH_SHORT).show();
			}else if(!hasImage && textLength < 1){
				Toast.makeText(this, "发布的文章内容太短了哦", Toast.LENGTH_SHORT).show();
			}else{
				selectTag();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void selectCategory() {
		// Works on a cloned list, so removing entries here leaves the application's category list
		// untouched.
		final ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication
				.getListCategoryData().clone();

		for (int i = 0; i < listCategory.size(); i++) {
			if (listCategory.get(i).getUi() == -1) {
				listCategory.remove(i);
				i--; // 删除之后，下标要自减一
			}
		}

		// category 76 is not offered to level-0 users and visitors
		for (int i = 0; i < listCategory.size(); i++) {
			// CATEGORY_76 is removed from the choices for level-0 users and for visitors.
			if ((myApplication.getUserLevel() == 0 || myApplication
					.isVisitor())
					&& listCategory.get(i).getId() == CategoryInfo.CATEGORY_76) {
				listCategory.remove(i);
				i--; // 删除之后，下标要自减一
			}
		}

		final CharSequence[] categoryNames = new CharSequence[listCategory.size()];
		for (int i = 0; i < listCategory.size(); i++) {
			categoryNames[i] = listCategory.get(i).getName();
		}

		new AlertDialog.Builder(this)
				.setTitle("请选择文章分类...")
				.setItems(categoryNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The tapped index maps back into the filtered list, so the category id
						// comes from the same list that built the names.
						mCategory = listCategory.get(which).getId();

					}
				}).show();

	}

	private void selectTag() {
		ArrayList<TagDataInfo> listData = new ArrayList<TagDataInfo>();
		for(String key : myApplication.getListTagData().keySet())
		{
			TagDataInfo info = myApplication.getListTagData().get(key);
			listData.add(info)	;
		}
		
		// Exchange sort by ascending getOrder(), applied to the values taken from the tag map.
		for (int i = 0; i < listData.size() - 1; i++)
		{
			for (int j = i + 1; j < listData.size(); j++) 
			{
				if (listData.get(i).getOrder() > listData.get(j).getOrder()) 
				{
					TagDataInfo tempInfo = listData.get(i);
					listData.set(i, listData.get(j));
					listData.set(j, tempInfo);
				}
			}
		}
		
		// The dialog is given the current mListTag, which is filled from the extras when coming
		// from a serial and is empty otherwise.
		ChooseTagDialog chooseTagDialog = new ChooseTagDialog(this, mListTag);
		chooseTagDialog.setClickListener(new ChooseTagDialog.ClickListener() {

			@Override
			public void cancelEvent() {
			}

			@Override
			public void confirmEvent(ArrayList<Integer> listId) {
				setTag(listId);

				// The chosen tags become the keyword field; params[0] carries the category and
				// params[1] the serial id.
				uploadFilesTask = new UploadFilesTask(listImage, listId,
						FansPieCreationPreviewActivity.this);
				uploadFilesTask.execute(mCategory, serial_id);
			}
		});
		chooseTagDialog.setData(listData);
		chooseTagDialog.showDialog();

	}

	private void setTag(ArrayList<Integer> listId) {
		mListTag = listId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels a running upload and closes with the slide-out animation. Every key, back
		// included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (uploadFilesTask != null
					&& uploadFilesTask.getStatus() == AsyncTask.Status.RUNNING) {
				uploadFilesTask.cancel(true);
			}
			finish();
			overridePendingTransition(R.anim.empty, R.anim.slide_out_right);
		}

		return false;
	}

	private InputStream httpInputStream(Context context,
			ArrayList<String> listStrFile, JSONObject httpBody, String BOUNDARY) {
		InputStream inputStream = null;

		// 上传的表单参数部分
		final String PREFIX = "--";
		final String LINE_END = "\r\n";

		try {
			// The whole multipart body is first written to the private file "file_upload" and then
			// reopened for reading, rather than being held in memory.
			OutputStream out = context.openFileOutput("file_upload",
					Context.MODE_PRIVATE);

			StringBuffer sb = new StringBuffer();
			// Counts only the files written, so part names stay consecutive: for
			// ["text","a.jpg","text","b.gif"], a.jpg becomes uploadfile0 and b.gif uploadfile1.
			int i = 0;
			for (int k = 0; k < listStrFile.size(); k++) {
				if (!listStrFile.get(k).equals("text")) {
					File picFile = new File(listStrFile.get(k));
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					/**
					 * 这里重点注意： name里面的值为服务器端需要key
					 * 只有这个key才可以得到对应的文件 filename是文件的名字，包含后缀名
					 * 比如:abc.png
					 */
					sb.append("Content-Disposition: form-data; name=\"uploadfile"
							+ String.valueOf(i)
							+ "\"; "
							+ "filename"
							+ "=\""
							+ picFile.getName() + "\"" + LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes());

					// GIF files are streamed from disk through Helper.Gif2InputStream; every other
					// image is taken from the in-memory bitmap at the same index k and watermarked
					// with the saved nickname.
					if (listStrFile.get(k).endsWith(".gif")) {
						inputStream = Helper.Gif2InputStream(picFile);
					}
					else {
						Bitmap picBitmap = myApplication.getListBitmap().get(k);
						SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
						String nickName = sp.getString("nickname", "");
						picBitmap = WaterMarkUtil.addWaterMark(picBitmap, nickName, myApplication);
						inputStream = Helper.Bitmap2InputStream(picBitmap);
					}
					
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(bytes)) != -1) {
						out.write(bytes, 0, len);
					}

					inputStream.close();

					out.write(LINE_END.getBytes());
					// Clears the part header so the next file part starts a fresh header.
					sb.delete(0, sb.length());
					i++;
				}
			}

			// The text fields follow the files: title, category, keyword (the tag array) and
			// content (the JSON built in doInBackground), each read from httpBody as a string.
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"title\""
					+ LINE_END);
			sb.append(LINE_END + httpBody.getString("title") + LINE_END);
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			sb.append("Content-Disposition: form-data; name=\"category\""
					+ LINE_END);
			sb.append(LINE_END + httpBody.getString("category") + LINE_END);
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			sb.append("Content-Disposition: form-data; name=\"keyword\""
					+ LINE_END);
			sb.append(LINE_END + httpBody.getString("keyword") + LINE_END);
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			sb.append("Content-Disposition: form-data; name=\"content\""
					+ LINE_END);
			sb.append(LINE_END
					+ httpBody.getString("content") + LINE_END);

			// Ends the body with the closing delimiter "--BOUNDARY--"; it must use the same
			// BOUNDARY as the Content-Type header.
			sb.append(LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END);

			out.write(sb.toString().getBytes());

			out.close();

			// Returns a fresh stream over the file just written, positioned at its start.
			return context.openFileInput("file_upload");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after an I/O or JSON error, in which case the caller receives null instead
		// of a body.
		return null;
	}

	/**
	 * Runs the publish request off the UI thread; the progress dialog is shown as soon as the task
	 * is constructed.
	 */
	private class UploadFilesTask extends AsyncTask<Integer, Integer, Boolean> {

		private Context mContext;
		private ArrayList<String> mListFileData;
		private ProgressDialog progressDialog;
		private ArrayList<Integer> mListId;

		private String errorMsg;
		private int task_article_id;

		public UploadFilesTask(ArrayList<String> list,
				ArrayList<Integer> listId, Context context) {
			mListFileData = list;
			mContext = context;
			mListId = listId;

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("文章发布中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}

		@Override
		// 0 -> category, 1 -> serial id
		protected Boolean doInBackground(Integer... params) {
			boolean isSuccess = false;

			// With no connection the request is skipped and the result stays false.
			if (Helper.checkConnection(mContext)) {
				try {
					// A random UUID serves as the multipart boundary, shared by the header and the
					// body.
					String BOUNDARY = UUID.randomUUID().toString();
					JSONObject jsonHttpBody = new JSONObject();

					JSONObject jsonContent = new JSONObject();
					jsonContent.put("featured_image", jsonArrayFeatured);
					jsonContent.put("excerpt", mExcerpt.toString());
					jsonContent.put("content", contentJsonArray);

					JSONArray tagJsonArray = new JSONArray();
					for (int id : mListId) {
						tagJsonArray.put(id);
					}

					jsonHttpBody.put("title", mTitle.trim());
					jsonHttpBody.put("category", params[0]);
					jsonHttpBody.put("content", jsonContent);
					jsonHttpBody.put("keyword", tagJsonArray);

					String session_id = null;
					SharedPreferences setting_info = mContext.getSharedPreferences(
							"login_info", Context.MODE_PRIVATE);

					session_id = setting_info.getString(
							"cookie", null);
					// The saved login cookie is sent only when one exists in "login_info".
					if (session_id != null) {
						HttpUtil.setHttpHead("Cookie",
								session_id);
					}

					HttpUtil.setHttpHead("connection", "keep-alive");
					// Headers are set on HttpUtil before the body stream is attached and the POST
					// is made.
					HttpUtil.setHttpHead("Content-Type",
							"multipart/form-data;" + "boundary=" + BOUNDARY);

					HttpUtil.setHttpInputStream(httpInputStream(mContext,
							mListFileData, jsonHttpBody, BOUNDARY));

					String responseStr = HttpUtil.getStringFromUrl(
							Base.getRootUrl() + UPLOAD_FILES_URL, null, "POST");

					// A null response counts as failure. Otherwise "status" decides: on false,
					// error.params becomes the message; on true, "result" is the new article id.
					if (responseStr == null) {
						isSuccess = false;
					} else {
						JSONObject jsonObject = new JSONObject(responseStr);
						isSuccess = jsonObject.getBoolean("status");
						
						if(!isSuccess){
							errorMsg = jsonObject.getJSONObject("error").getString("params");
						}else{
							task_article_id = jsonObject.getInt("result");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Clears the shared bitmap list and the draft table only after a successful publish.
			if (result) {
				myApplication.getListBitmap().clear();
				dbHelper.delete("TBL_DraftTextPhoto");
				
				// For a serial, the new article id is appended to the serial's list and the serial
				// is updated; the success dialog appears only after that update responds.
				if(mFromFlag.equals(mFlag.FROM_SERIAL)){
					article_list.add(task_article_id);
					ModifySerialSubPostTask modifySerialSubPostTask = new ModifySerialSubPostTask(
									FansPieCreationPreviewActivity.this,
									serial_id, article_list);
					modifySerialSubPostTask
							.setOnResponseListener(new ModifySerialSubPostTask.OnResponseListener() {

								@Override
								public void OnResponse(Boolean result) {
									publishSuccessedDialog = new PublishSuccessedDialog(mContext);
									publishSuccessedDialog.showDialog();
									publishSuccessedDialog.setClickListener(mClickListener);
								}

								@Override
								public void OnError(String error) {
									Toast.makeText(
											mContext,
											getString(R.string.publish_failed)
													+ ":" + error,
											Toast.LENGTH_SHORT).show();
								}
							});
					modifySerialSubPostTask.taskExecute();
				}else{
					publishSuccessedDialog = new PublishSuccessedDialog(mContext);
					publishSuccessedDialog.showDialog();
					publishSuccessedDialog.setClickListener(mClickListener);

				}
				
			} else {
				 // Shows the failure message with errorMsg appended.
				 Toast.makeText(mContext,
						 getString(R.string.publish_failed) + ":" + errorMsg,
				 Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * The actions of the success dialog's buttons. Both dismiss the dialog and finish this
	 * preview.
	 */
	private PublishSuccessedDialog.ClickListener mClickListener = new PublishSuccessedDialog.ClickListener() {
		
		@Override
		public void second_btn_event() {
			
			if(publishSuccessedDialog != null){
				publishSuccessedDialog.dialogDismiss();
			}
			finish();
			// Also closes the editor, and rebuilds the serial author screen when it is still open.
			FansPieCreationActivity.instance.finish();
			
			if(FansPieSerialForAuthorActivity.instance != null && !FansPieSerialForAuthorActivity.instance.isFinishing()){
					FansPieSerialForAuthorActivity.instance.recreate();
			}
		}
		
		@Override
		public void first_btn_event() {

			if(publishSuccessedDialog != null){
				publishSuccessedDialog.dialogDismiss();
			}
			finish();
			// Rebuilds the editor, so the user starts from an empty draft.
			FansPieCreationActivity.instance.recreate();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// These analytics calls pair with the onPause calls below to time each visit to this
		// screen.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
}
