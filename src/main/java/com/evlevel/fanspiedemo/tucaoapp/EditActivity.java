/*
 * Lets the user place editable text boxes over an image, preview the combined picture, enter a
 * title and upload it, or keep the work as a draft. onCreate takes the image path and the vertical
 * positions of the boxes from the intent extras, scales the image to screen width and adds one
 * MyEditText per position to RL1. When the source is a draft, it also restores each box's text,
 * color and size. page_index (0 edit, 1 preview, 2 title) is stepped by the menu and the back key
 * along with viewFlipper, and onPrepareOptionsMenu shows the menu items for the current page.
 * Publishing runs an upload on a worker thread that reports back through handler, which shows a
 * success dialog or offers a retry.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.PublishSuccessedDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EditActivity extends Activity {
	
    public static int is_edit = 1;
    /**
     * Read only in onPrepareOptionsMenu: on the edit page, true shows the color and size items in
     * place of preview.
     */
    public static boolean text_edit = false;
    private ActionBar actionBar;
    /**
     * Written here as 1 on the preview page and 0 on the other pages, but never read in this
     * class.
     */
    public static int is_switch = 0;
    /**
     * Title field on the title page. It is static so that listeners and dialogs can reach it.
     */
    public static EditText et;
    // page_index==0 内容编辑 page_index==1 预览 page_index==2 设置标题
    private int page_index = 0;
    ImageView ivEdit;
    Bitmap bitmap;
    RelativeLayout RL1, RL2;
    public static InputMethodManager imm;
    LinearLayout color_rl;
    //保存文本内容
    ArrayList<MyEditText> myEditTextArr;
    int fontSize = 12;
    /**
     * ivEdit_width and ivEdit_height hold the decoded bitmap's pixel size before scaling. The
     * editText_* values are the box geometry derived from the screen in onCreate.
     */
    float screenWidth, screenHeight, ivEdit_width, ivEdit_height, editText_width,
            editText_height, editText_X, editText_Y;
    EditTextLocation[] etl_arr = new EditTextLocation[4];
    /**
     * Target of every color and size button. Each of those handlers does nothing while this is
     * null, and this class only reads it.
     */
    public static MyEditText met;
    Button btn_red, btn_brown, btn_pink, btn_black, btn_blue, btn_green, btn_white, btn_yellow, btn_fabu;
    Button size_24, size_30, size_36, size_42, size_50, size_60, size_80;
    LinearLayout size_rl;
    private PublishSuccessedDialog publishSuccessedDialog;
    private String from;
    private DBHelper dbHelper;
    public static int scroll_top = 0;
    public static RelativeLayout RL;
    /**
     * A new progress dialog is shown before each upload thread starts, and handler dismisses it
     * when the result arrives.
     */
    ProgressDialog uploadingDialog;
    ViewFlipperDemoActivity viewFlipper;
    ImageView iv;
    /**
     * Set in onCreate. Used as the context for dialogs built inside listeners.
     */
    public static Activity instance = null;
    public static ScrollView scrollView;
    /**
     * Overlay made visible when an upload starts. It is hidden again only when the user declines a
     * retry.
     */
    RelativeLayout shadow;
    RelativeLayout color_size_rl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        EditActivity.instance = this;

        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(Base.getActionBarDrawable(this));
        }
        // Draft store holding one row with id -1 for json_str and one row per box (id 0, 1, …)
        // with its text, color and pixel size, as written by save_NC_draft.
        dbHelper = new DBHelper(this, "DB_DraftNc.db", " create table TBL_DraftNc(_id integer primary key AUTOINCREMENT, id integer, type integer, content text, color integer, size text)", "TBL_DraftNc", DataBaseInfo.DB_DraftNc_Ver);
        is_switch = 0;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // from must be adapter, collection or draft, because json_str has to be set before it is
        // split below.
        from = bundle.getString("from");
        if (from.equals("adapter")
                || from.equals("collection")) {
            json_str = bundle.getString("src");
        } else if (from.equals("draft")) {
            json_str = bundle.getStringArrayList("src").get(0);
        }
        // The source string has the form path@=y1@-y2@-…. For example, "a.jpg@=0.2@-0.6" gives the
        // path a.jpg and two boxes whose tops sit at 20% and 60% of the displayed image height.
        String[] json_arr = json_str.split("@=");
        String src = json_arr[0];
        String[] location = json_arr[1].split("@-");
        Log.i("tag", "250" + json_str);

        // Decoded with Base.getPhotoZoomWidth() as both bounds. The width and height read next are
        // the decoded size, not the file's size.
        bitmap = getImageFromSdCard(src);
        ivEdit_width = bitmap.getWidth();
        ivEdit_height = bitmap.getHeight();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        btn_red = (Button) findViewById(R.id.red);
        btn_brown = (Button) findViewById(R.id.brown);
        btn_pink = (Button) findViewById(R.id.pink);
        btn_black = (Button) findViewById(R.id.black);
        btn_blue = (Button) findViewById(R.id.blue);
        btn_green = (Button) findViewById(R.id.green);
        btn_white = (Button) findViewById(R.id.white);
        btn_yellow = (Button) findViewById(R.id.yellow);

        size_24 = (Button) findViewById(R.id.size_24);
        size_30 = (Button) findViewById(R.id.size_30);
        size_36 = (Button) findViewById(R.id.size_36);
        size_42 = (Button) findViewById(R.id.size_42);
        size_50 = (Button) findViewById(R.id.size_50);
        size_60 = (Button) findViewById(R.id.size_60);
        size_80 = (Button) findViewById(R.id.size_80);
        btn_fabu = (Button) findViewById(R.id.button6);
        viewFlipper = (ViewFlipperDemoActivity) findViewById(R.id.viewFlipper);
        iv = (ImageView) findViewById(R.id.imageView1);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        shadow = (RelativeLayout) findViewById(R.id.shadow_rl);
        color_size_rl = (RelativeLayout) findViewById(R.id.color_size_rl);
        color_rl = (LinearLayout) findViewById(R.id.color_rl);
        size_rl = (LinearLayout) findViewById(R.id.size_rl);
        et = (EditText) findViewById(R.id.editTitle);
        //获取屏幕尺寸
        screenWidth = Base.getScreenWidthPx(this);
        screenHeight = Base.getScreenHeightPx(this);

        Log.i("top", "ACTION_DOWN:" + screenHeight);


        ivEdit = (ImageView) findViewById(R.id.imageView);
        //使控件高度自适应
        ivEdit.setAdjustViewBounds(true);
        // Caps the height at the height that keeps the aspect ratio at full screen width. For
        // example, a 600x400 bitmap on a 1080 px screen gives 400/600*1080 = 720.
        ivEdit.setMaxHeight((int) (ivEdit_height / ivEdit_width * screenWidth));
        ivEdit.setMaxWidth((int) screenWidth);
        Log.i("bitmap", "bitmap" + ivEdit_width + "|" + ivEdit_height);
        Log.i("bitmap", "bitmap" + screenWidth + "|" + ivEdit_height / ivEdit_width * screenWidth);
        //bitmap压缩
        float scaleWidth = screenWidth / ivEdit_width;
        // scaleHeight reduces to screenWidth/ivEdit_width, so both axes scale by the same factor.
        // The 600x400 bitmap becomes 1080x720.
        float scaleHeight = (ivEdit_height / ivEdit_width * screenWidth) / ivEdit_height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Replaces the bitmap field with the screen-width copy. getPic later replaces it again
        // with the composed snapshot.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) ivEdit_width, (int) ivEdit_height, matrix, true);
        ivEdit.setImageBitmap(bitmap);
        //自适应弹出editText大小
        float temp_height = ivEdit_height / ivEdit_width * screenWidth;
        // Each box spans 80% of the screen width, starts 10% in from the left and is 50 dp tall.
        editText_width = (float) (screenWidth * 0.8);
        editText_height = Helper.dip2px(this, 50);
        editText_X = (float) (screenWidth * 0.1);
        editText_Y = (float) ((temp_height * 0.25) - editText_height - 10);

        RL1 = (RelativeLayout) findViewById(R.id.RL1);
        RL2 = (RelativeLayout) findViewById(R.id.RL2);
        myEditTextArr = new ArrayList<MyEditText>();

        if (from.equals("adapter")
                || from.equals("collection")) {
            // One box per fraction. For example, 0.25 with temp_height 720 puts the box top at 180
            // px.
            for (int i = 0; i < location.length; i++) {
                MyEditText textBox = new MyEditText(this);
                Double y = Double.valueOf(location[i]);
                textBox.init((int) editText_width, (int) editText_height, (int) editText_X, (int) (temp_height * y));
                RL1.addView(textBox);
                myEditTextArr.add(textBox);
            }
        } else if (from.equals("draft")) {
            // For a draft, index 0 of the src, textColor and textSize lists is the entry before
            // the boxes, so box i reads index i+1.
            for (int i = 0; i < location.length; i++) {
                ArrayList<String> arrayList = bundle.getStringArrayList("src");
                ArrayList<Integer> intArrayList = bundle.getIntegerArrayList("textColor");
                ArrayList<String> textSizeArrayList = bundle.getStringArrayList("textSize");
                MyEditText textBox = new MyEditText(this);
                Double y = Double.valueOf(location[i]);
                textBox.init((int) editText_width, (int) editText_height, (int) editText_X, (int) (temp_height * y));
                textBox.setText(arrayList.get(i + 1));
                textBox.setTextColor(intArrayList.get(i + 1));
                // Sizes were saved from getTextSize, which returns pixels, so they are restored in
                // PX units to round-trip exactly.
                textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(textSizeArrayList.get(i + 1)));
                RL1.addView(textBox);
                myEditTextArr.add(textBox);
            }
        }

        // Publish: hides the keyboard and checks that the trimmed title is 1 to 14 characters. If
        // it is, it shows the overlay and progress dialog and uploads on a new thread.
        btn_fabu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                // Whitespace does not count. For example, "  ab " trims to 2 characters and
                // passes, while a title of only spaces trims to 0 and is rejected.
                if (et.getText().toString().trim().length() > 14 || et.getText().toString().trim().length() < 1) {
                    new AlertDialog.Builder(EditActivity.instance)
                            .setTitle("啊哦~")
                            .setMessage("标题字数只能为1-14字^_^")
                            .setNegativeButton("Close",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();
                } else {
                    shadow.setVisibility(View.VISIBLE);
                    uploadingDialog = ProgressDialog.show(EditActivity.this, null, "正在上传中。。。");
                    new Thread(runnable).start();
                }


            }
        });


        // Each color button recolors only the currently selected box, met. Brown and pink use
        // parsed hex values instead of Color constants.
        btn_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.RED);
                }
            }
        });

        btn_brown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.parseColor("#ff6600"));
                }
            }
        });
        btn_pink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.parseColor("#cc3399"));
                }
            }
        });
        btn_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.BLACK);
                }
            }

        });
        btn_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.BLUE);
                }
            }
        });
        btn_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.GREEN);
                }
            }
        });
        btn_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.WHITE);
                }
            }
        });
        btn_yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextColor(Color.YELLOW);
                }
            }
        });
        // Size buttons set sp units on met, whereas a draft restore uses px. save_NC_draft always
        // stores the resulting pixel size.
        size_24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
                }

            }
        });

        size_30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
                }

            }
        });
        size_36.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f);
                }
            }
        });
        size_42.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42f);
                }
            }
        });
        size_50.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
                }
            }
        });
        size_60.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60f);
                }
            }
        });
        size_80.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (met != null) {
                    met.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80f);

                }
            }
        });

    }

    /**
     * Draws rl's current state into a new ARGB_8888 bitmap of rl's size and shows it in iv. rl
     * must already be laid out with a non-zero size. The result replaces the bitmap field, so a
     * later upload sends this composed image rather than the plain source.
     */
    protected void getPic(ImageView iv, RelativeLayout rl) {
        iv.setImageBitmap(null);
        bitmap = Bitmap.createBitmap(rl.getWidth(),
                rl.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rl.draw(canvas);
        iv.setImageBitmap(bitmap);

    }

    /**
     * Scales each axis independently to the exact size requested, so the aspect ratio can change.
     * For example, 200x100 to 100x100 scales x by 0.5 and y by 1.0.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高.
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片.
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newBm;
    }

    /**
     * Returns null when the asset cannot be opened (the IOException is caught) or cannot be
     * decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    private Bitmap getImageFromSdCard(String fileName) {
        int dipWidth = Base.getPhotoZoomWidth();
        // Passes the same value as both the width and height bound, so the decoded size depends on
        // that single limit.
        return ImageResizer.decodeSampledBitmapFromFileByRGB565(fileName, dipWidth, dipWidth);
    }

    /**
     * Sends a form-encoded POST with two fields and ignores the response. The finally block shuts
     * down the connection manager even when execute throws.
     */
    private static void post() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("http://127.0.0.1:8080/My/upload");
        try {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("username", "demo_user"));
            parameters.add(new BasicNameValuePair("password", "PASSWORD_PLACEHOLDER"));
            HttpEntity entity = new UrlEncodedFormEntity(parameters);
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_activity, menu);

        // Returning true lets the menu be shown. Item visibility is set in onPrepareOptionsMenu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                // On the edit page, up leaves at once when every box is blank. Otherwise it asks
                // whether to save a draft first.
                if (page_index == 0) {
                    if (!HasEdit(myEditTextArr)) {
                        finish();
                    } else {
                        //弹出按钮选择
                        quit_edited();
                    }
                } else {
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    // Steps back one page, then restores the hints and cursors that preview
                    // removed so the boxes are editable again.
                    page_index--;
                    if (page_index == 1) {
                        is_switch = 1;
                        actionBar.setTitle("预览");
                    } else if (page_index == 0) {
                        is_switch = 0;
                        actionBar.setTitle("内容编辑");
                    } else if (page_index == 2) {
                        is_switch = 0;
                        actionBar.setTitle("标题输入");
                    }
                    for (int i = 0; i < myEditTextArr.size(); i++) {
                        MyEditText textBox = myEditTextArr.get(i);
                        textBox.invalidate(textBox.getLeft(), textBox.getTop(), textBox.getRight(), textBox.getBottom());
                        textBox.setHint("请输入文字！");
                        textBox.setCursorVisible(true);
                    }
                    viewFlipper.slidePrevious();
                }
                break;
            case R.id.preview:

                //若有编辑过内容 则可以点击预览
                if (HasEdit(myEditTextArr)) {
                    //设置标题
                    actionBar.setTitle("预览");
                    is_switch = 1;
                    page_index = 1;
                    // Hints and cursors are cleared before getPic, because the snapshot draws RL1
                    // directly in its current state. Doing this after would bake the hint text
                    // into the uploaded image.
                    for (int i = 0; i < myEditTextArr.size(); i++) {
                        MyEditText textBox = myEditTextArr.get(i);
                        textBox.invalidate(textBox.getLeft(), textBox.getTop(), textBox.getRight(), textBox.getBottom());
                        textBox.setHint("");
                        textBox.setCursorVisible(false);
                    }
                    getPic(iv, RL1);
                    viewFlipper.slideNext();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.to_edit_nc), Toast.LENGTH_SHORT).show();

                }
                break;
            // Moves to the title page. The keyboard for et is forced open in onPrepareOptionsMenu.
            case R.id.publish:
                //设置标题
                actionBar.setTitle("标题输入");
                is_switch = 0;
                page_index = 2;
                viewFlipper.slideNext();
                et.requestFocus();
                break;
            // Shows the color row and hides the size row inside the shared panel. edit_size does
            // the reverse.
            case R.id.edit_color:
                color_size_rl.setVisibility(View.VISIBLE);
                color_rl.setVisibility(View.VISIBLE);
                size_rl.setVisibility(View.GONE);
                break;
            case R.id.edit_size:

                color_size_rl.setVisibility(View.VISIBLE);
                color_rl.setVisibility(View.GONE);
                size_rl.setVisibility(View.VISIBLE);
                break;
        }

        // Makes onPrepareOptionsMenu run again so the item visibility matches the new page_index.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        return super.onOptionsItemSelected(item);

    }

    /**
     * Created on the UI thread, so messages from the upload thread are handled there and dialogs
     * can be shown safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            Bundle getData = msg.getData();
            String val = getData.getString("value");
            Log.i("mylog", "请求结果-->" + val);
            Boolean status = false;
            /*
             * 第一步：从返回的字符串获取状态码。
             */
            try {
                // status is assigned before the other keys are read. If a later key is missing,
                // the JSONException leaves the parsed status in place. A reply that is not a JSON
                // object leaves status false through the caught ClassCastException.
                JSONTokener jsonParser = new JSONTokener(val);
                JSONObject result = (JSONObject) jsonParser.nextValue();
                status = result.getBoolean("status");
                String error = result.getString("error");
                int tid = result.getInt("result");
                int version = result.getInt("version");
                String time = result.getString("time");
                String uid = result.getString("uid");
                String api = result.getString("api");
            } catch (JSONException ex) {

            } catch (ClassCastException ex) {

            }

            // The progress dialog is dismissed before branching, so both success and failure close
            // it.
            uploadingDialog.dismiss();

            if (status) {
                // A successful upload clears the saved draft table.
                dbHelper.delete("TBL_DraftNc");
                publishSuccessedDialog = new PublishSuccessedDialog(EditActivity.this);
                publishSuccessedDialog.showDialog();
                // When started from a collection, the success dialog's buttons are relabelled for
                // that flow.
                if (from.equals("collection")) {
                    publishSuccessedDialog.setSecondBtnName("返回漫画单");
                    publishSuccessedDialog.setFirstBtnName("欣赏网友大作");
                }
                publishSuccessedDialog.setClickListener(mClickListener);
           
        		MobclickAgent.onEvent(EditActivity.this,"EVENT_CREATE_SHEN_TU_CAO");

            } else {
                Log.i("status", "false");
                // Retry shows a new progress dialog and reruns the same runnable with the current
                // bitmap. Choosing no only hides the overlay and keeps the user on the title page.
                new AlertDialog.Builder(EditActivity.this)
                        .setTitle("上传失败")
                        .setMessage("是否重新上传?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                uploadingDialog = ProgressDialog.show(EditActivity.instance, null, "正在上传中。。。");
                                new Thread(runnable).start();
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                shadow.setVisibility(View.GONE);
                            }
                        })
                        .show();
            }
        }
    };
    /**
     * Both buttons dismiss the dialog and finish this activity. The first also finishes the
     * collection screens when from is collection, and the second finishes MainActivity.
     */
    private PublishSuccessedDialog.ClickListener mClickListener = new PublishSuccessedDialog.ClickListener() {

        @Override
        public void first_btn_event() {
            //欣赏网友大作
            if (publishSuccessedDialog != null) {
                publishSuccessedDialog.dialogDismiss();
            }
            finish();
            if (from.equals("collection")) {
                MainActivity.instance.finish();
                if (FansPieCollectionShowActivity.instance != null) {
                    FansPieCollectionShowActivity.instance.finish();
                }
                if (FansPieHomeActivity.instance != null) {
                }

            }


        }

        @Override
        public void second_btn_event() {
            //返回漫画单
            if (publishSuccessedDialog != null) {
                publishSuccessedDialog.dialogDismiss();
            }
            finish();
            MainActivity.instance.finish();
        }
    };

    /**
     * Runs on a worker thread. HttpFormUtil gets the handler so it can report the server's reply
     * to the UI thread.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            HttpFormUtil hfu = new HttpFormUtil(handler);
            // Uploads the bitmap field. After preview, this is the RL1 snapshot made by getPic.
            hfu.bodyForUploadImage(bitmap, EditActivity.this);
        }
    };

    /**
     * Source string exactly as received. save_NC_draft stores it as the id -1 row so a draft can
     * rebuild the boxes.
     */
    private String json_str = null;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checked in order: preview page, then title page, then text_edit, then plain editing.
        // Pages 1 and 2 leave the color and size items as they were.
        if (page_index == 1) {
            menu.findItem(R.id.preview).setVisible(false);
            //设置发布按钮可见
            menu.findItem(R.id.publish).setVisible(true);
        } else if (page_index == 2) {
            menu.findItem(R.id.preview).setVisible(false);
            menu.findItem(R.id.publish).setVisible(false);
            //设置标题
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        } else if (text_edit) {
            menu.findItem(R.id.edit_color).setVisible(true);
            menu.findItem(R.id.edit_size).setVisible(true);
            menu.findItem(R.id.preview).setVisible(false);
            menu.findItem(R.id.publish).setVisible(false);
        } else {
            menu.findItem(R.id.edit_color).setVisible(false);
            menu.findItem(R.id.edit_size).setVisible(false);
            menu.findItem(R.id.preview).setVisible(true);
            menu.findItem(R.id.publish).setVisible(false);
            color_size_rl.setVisibility(View.GONE);
            color_rl.setVisibility(View.GONE);
            size_rl.setVisibility(View.GONE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Yes overwrites the stored draft with the current boxes and then leaves. No closes the dialog
     * and keeps editing.
     */
    private void quit_edited() {
        new AlertDialog.Builder(this)
                .setMessage("是否" + getString(R.string.quit_edited) + "?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //保存到数据库中
                        save_NC_draft();
                        finish();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back follows the same page logic as the action bar's up button. On the edit page it
        // leaves or asks to save, and otherwise it steps back one page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (page_index == 0) {
                if (!HasEdit(myEditTextArr)) {
                    finish();
                } else {
                    quit_edited();
                }
            } else {
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                page_index--;
                if (page_index == 1) {
                    is_switch = 1;
                    actionBar.setTitle("预览");
                } else if (page_index == 0) {
                    is_switch = 0;
                    actionBar.setTitle("内容编辑");
                } else if (page_index == 2) {
                    is_switch = 0;
                    actionBar.setTitle("标题输入");
                }
                for (int i = 0; i < myEditTextArr.size(); i++) {
                    MyEditText textBox = myEditTextArr.get(i);
                    textBox.invalidate(textBox.getLeft(), textBox.getTop(), textBox.getRight(), textBox.getBottom());
                    textBox.setHint("请输入文字！");
                    textBox.setCursorVisible(true);
                }
                viewFlipper.slidePrevious();
                // Recomputes the menu here, because this path does not go through
                // onOptionsItemSelected, which does it at its end.
                getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
            }
        }
        // Always returns false and never calls super, so all back handling comes from the code
        // above.
        return false;
    }

    /**
     * Returns true when at least one box has non-whitespace text. An empty list or all-blank boxes
     * return false.
     */
    public boolean HasEdit(ArrayList<MyEditText> editTextArr) {
        int edit_count = 0;
        boolean valid = false;
        for (int i = 0; i < editTextArr.size(); i++) {
            if (!editTextArr.get(i).getText().toString().trim().equals("")) {
                edit_count++;
            }
        }
        if (edit_count > 0) {
            valid = true;
        }
        return valid;
    }

    private void save_NC_draft() {
        // Clears the table first, so only one draft exists at a time.
        dbHelper.delete("TBL_DraftNc");

        ContentValues cvPath = new ContentValues();
        cvPath.put("id", -1);
        cvPath.put("content", json_str);
        dbHelper.insert("TBL_DraftNc", cvPath);

        // Row id i matches box i. The text size is stored in pixels as returned by getTextSize.
        for (int i = 0; i < myEditTextArr.size(); i++) {
            String text = myEditTextArr.get(i).getText().toString();
            int textColor = myEditTextArr.get(i).getCurrentTextColor();
            float textSize = myEditTextArr.get(i).getTextSize();

            ContentValues cv = new ContentValues();
            cv.put("id", i);
            cv.put("content", text);
            cv.put("color", textColor);
            cv.put("size", textSize);
            dbHelper.insert("TBL_DraftNc", cv);
        }
    }


    /**
     * 友盟统计SDK集成
     */

    @Override
    protected void onResume() {
        // Reports the start of the analytics session. It pairs with the report in onPause so time
        // on this screen is counted.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session started in onResume. It must run on every pause for the pair
        // to stay balanced.
        MobclickAgent.onPause(this);
    }
}
