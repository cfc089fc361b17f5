/*
 * Lets the user pick photos from the device's MediaStore images, shown newest first in a grid and
 * optionally narrowed to one folder, then either returns the chosen paths to the caller or opens
 * EvleVelEditBitmapActivity with them. onCreate calls init, which reads the caller's extras,
 * builds the grid adapter and starts the all-images loader. The loader callback turns cursor rows
 * into TTImageInfo items for the grid and, on its first run, groups them into folders for the
 * popup list. The selected paths live in resultList, which grid selection, the confirm button,
 * both camera flows and onActivityResult all read and rewrite. The boolean "add" extra decides
 * whether each exit returns "add_result" to the caller or starts the editor.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieCreationActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.imgFind.Folder;
import com.evlevel.fanspiedemo.imgFind.FolderAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter.ImageGridAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.PhotoFromFlag;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.ImgUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class EvleVelPhotoListActivity extends FragmentActivity {

    /**
     * 单选
     */
    public static final int MODE_SINGLE = 0;
    /**
     * 多选
     */
    public static final int MODE_MULTI = 1;
    /**
     * 最多选择图片的个数
     */
    public static final int MAX_COUNT = 9;
    /**
     * Kept for the branch in onActivityResult that re-encodes mTmpFile; the camera launches shown
     * here use REQUEST_PREVIEW or no request code.
     */
    private static final int REQUEST_CAMERA = 100; // 相机拍照请求码
    /**
     * Used only when showCameraAction starts the camera screen in add mode, so onActivityResult
     * can take back the paths chosen there.
     */
    private static final int REQUEST_PREVIEW = 101; // 预览请求码
    /**
     * 选择结果，返回为 ArrayList&lt;String&gt; 图片路径集合
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * 默认选择集
     */
    public static final String DEFAULT_LIST = "default_list";
    /**
     * Loader ids: LOADER_ALL queries every external image, and LOADER_CATEGORY filters by path and
     * needs a "path" string in the loader args.
     */
    private static final int LOADER_ALL = 0;
    private static final int LOADER_CATEGORY = 1;

    /**
     * Static handle to the most recently created instance, set in onCreate and finished from the
     * camera callback after it opens the editor.
     */
    public static EvleVelPhotoListActivity instance = null;

    /**
     * Overlay that is made visible while the folder popup is open and hidden again when it closes.
     */
    private FrameLayout pl_popup_lay;
    private RelativeLayout pl_action_bar;
    private RelativeLayout pl_back_btn;
    private TextView pl_title;
    private ImageView pl_title_img;
    private Button pl_old_imgs;
    private LinearLayout pl_title_lay;
    private TextView mTimeLineText;
    private Button pl_confirm_btn;

    private GridView mGridView;
    private Context mContext;

    private ListPopupWindow mFolderPopupWindow;

    private ImageGridAdapter mImageAdapter;
    private FolderAdapter mFolderAdapter;

    /**
     * Set after the first non-empty load, so the folder list is built only once; later reloads of
     * all images fill only the grid.
     */
    private boolean hasFolderGened = false;
    /**
     * Passed to ImageGridAdapter, and when the adapter reports it, grid position 0 is the camera
     * tile.
     */
    private boolean mShowCamera = true;

    /**
     * The grid's measured size, recorded on the first layout pass and used to size the folder
     * popup.
     */
    private int mGridHeight;

    private int mGridWidth;


    /**
     * Paths of the selected images, in the order they were picked; it is the payload of every
     * result Intent this screen sends.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    /**
     * Folders found during the first load, each holding its own list of images; the folder popup
     * adapter gets this list.
     */
    private ArrayList<Folder> mResultFolder = new ArrayList<Folder>();

    /**
     * True when the caller passed "add"; the confirm button, camera flows and preview result then
     * reply with "add_result" instead of starting the editor.
     */
    private boolean isAdd;

    /**
     * How many more images may be picked: MAX_COUNT minus the caller's "currentCount"; for
     * example, currentCount 3 leaves 6.
     */
    private int mCurrentCount = EvleVelPhotoListActivity.MAX_COUNT;

    /**
     * Photo file that the REQUEST_CAMERA branch rotates and rewrites; no code here assigns it.
     */
    private File mTmpFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        // Published before any other setup, so the camera callback can finish this instance
        // through the static field.
        instance = this;
        this.mContext = EvleVelPhotoListActivity.this;
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // The mode is set locally to multi-select, so the default list is always read when the
        // caller supplies DEFAULT_LIST.
        int mode = EvleVelPhotoListActivity.MODE_MULTI;
        if (mode == EvleVelPhotoListActivity.MODE_MULTI && intent.hasExtra(EvleVelPhotoListActivity.DEFAULT_LIST)) {
            // Replaces the empty default list with the caller's preselected paths, which are
            // marked on the grid once the images load.
            resultList = intent.getStringArrayListExtra(EvleVelPhotoListActivity.DEFAULT_LIST);
        }

        Bundle b = intent.getExtras();
        if (b != null) {
            isAdd = b.getBoolean("add", false);
            // getInt returns 0 when the key is absent, so a caller with extras but no count gets
            // the full limit of 9.
            int currentcount = b.getInt("currentCount");
            mCurrentCount = EvleVelPhotoListActivity.MAX_COUNT - currentcount;
        }


        mImageAdapter = new ImageGridAdapter(mContext, mShowCamera, isAdd);

        mImageAdapter.showSelectIndicator(mode == MODE_MULTI);
        pl_popup_lay = (FrameLayout) findViewById(R.id.pl_popup_lay);
        pl_action_bar = (RelativeLayout) findViewById(R.id.pl_action_bar);
        pl_back_btn = (RelativeLayout) findViewById(R.id.pl_back_btn);
        pl_title_lay = (LinearLayout) findViewById(R.id.pl_title_lay);
        pl_title = (TextView) findViewById(R.id.pl_title);
        pl_title_img = (ImageView) findViewById((R.id.pl_title_img));
        pl_old_imgs = (Button) findViewById(R.id.pl_old_imgs);
        mGridView = (GridView) findViewById(R.id.pl_gridview);
        mTimeLineText = (TextView) findViewById(R.id.pl_timeline_lay);
        pl_confirm_btn = (Button) findViewById(R.id.pl_confirm_btn);

        if (resultList.size() > 0) {
            // Shows picked/limit on the confirm button; for example, two preselected paths and a
            // limit of 6 read "完成(2/6)".
            pl_confirm_btn.setText("完成(" + resultList.size() + "/" + mCurrentCount + ")");
        } else {
            pl_confirm_btn.setText("完成(" + 0 + "/" + mCurrentCount + ")");
        }


        // Loading runs in the background, and results arrive in mLoaderCallback.onLoadFinished;
        // restartLoader discards any earlier loader with the same id.
        getSupportLoaderManager().restartLoader(LOADER_ALL, null, mLoaderCallback);

        setOnClickListener();
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        private final String[] IMAGE_PROJECTION = { // 查询图片需要的数据列
                MediaStore.Images.Media.DATA, // 图片的真实路径  /storage/emulated/0/pp/downloader/wallpaper/aaa.jpg
                MediaStore.Images.Media.DISPLAY_NAME, // 图片的显示名称  aaa.jpg
                MediaStore.Images.Media.DATE_ADDED, // 图片的添加时间
                MediaStore.Images.Media._ID
        };

        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Both queries sort by DATE_ADDED descending so the newest images come first; the
            // category query matches any DATA path containing the given text.
            if (id == LOADER_ALL)
                return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
            else if (id == LOADER_CATEGORY)
                return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, IMAGE_PROJECTION[0] + " like ?", new String[]{"%" + args.getString("path") + "%"}, IMAGE_PROJECTION[2] + " DESC");
            // Ids other than the two known loaders get no loader.
            return null;
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                List<TTImageInfo> images = new ArrayList<TTImageInfo>();
                // The cursor is walked only when it has rows; an empty result leaves the grid and
                // folder list as they were.
                int count = data.getCount();
                if (count > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        // Inside a do-while, continue jumps to the moveToNext test, so GIF rows
                        // are skipped but the loop still moves on.
                        if (path.endsWith(".gif")) continue;

                        long time = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));


                        TTImageInfo image = new TTImageInfo();
                        image.setIsLocal(true);
                        image.setPath(path);
                        image.setName(name);
                        image.setTime(time);
                        images.add(image);
                        // Folders are collected only during the first completed load, grouping
                        // each image under its parent directory.
                        if (!hasFolderGened) {
                            // get all folder data
                            File imageFile = new File(path);
                            File folderFile = imageFile.getParentFile();
                            Folder folder = new Folder();
                            folder.name = folderFile.getName();
                            folder.path = folderFile.getAbsolutePath();
                            // Rows arrive newest first, so a folder's cover is the newest image
                            // found in it.
                            folder.cover = image;
                            // contains and indexOf depend on Folder's equality, and a match adds
                            // the image to the existing folder rather than creating a second
                            // entry.
                            if (!mResultFolder.contains(folder)) {
                                List<TTImageInfo> imageList = new ArrayList<TTImageInfo>();
                                imageList.add(image);
                                folder.images = imageList;
                                mResultFolder.add(folder);
                            } else {
                                // 更新
                                Folder f = mResultFolder.get(mResultFolder.indexOf(folder));
                                f.images.add(image);
                            }
                        }

                    } while (data.moveToNext());

                    // The whole image list replaces the grid's data in one call after the loop,
                    // not row by row.
                    mImageAdapter.setData(images);

                    // Restores the check marks for paths already in resultList, since the new data
                    // set has none.
                    if (resultList != null && resultList.size() > 0) {
                        // 设定默认选择
                        mImageAdapter.setDefaultSelected(resultList);
                    }

                    // Also runs on later loads, handing the adapter the same folder list built on
                    // the first load.
                    mFolderAdapter.setData(mResultFolder);
                    hasFolderGened = true;
                    data.close();
                }
            }
        }


        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

        }
    };

    private void setOnClickListener() {

        pl_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so a caller waiting for one gets the default
                // canceled result.
                EvleVelPhotoListActivity.this.finish();
            }
        });

        pl_title_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first use, by which time the grid has been laid out and
                // mGridWidth and mGridHeight are set.
                if (mFolderPopupWindow == null) {
                    createPopupFolderList(mGridWidth, mGridHeight);
                }
                // The title acts as a toggle, and the arrow icon and overlay follow whether the
                // popup is open.
                if (mFolderPopupWindow.isShowing()) {
                    pl_title_img.setImageResource(R.drawable.pl_title_down);
                    pl_popup_lay.setVisibility(View.GONE);
                    mFolderPopupWindow.dismiss();
                } else {
                    pl_title_img.setImageResource(R.drawable.pl_title_up);
                    mFolderPopupWindow.show();
                    int index = mFolderAdapter.getSelectIndex();
                    // Scrolls the list to the row above the selected folder, leaving index 0 as it
                    // is; for example, a selected index of 3 scrolls to 2.
                    index = index == 0 ? index : index - 1;
                    mFolderPopupWindow.getListView().setSelection(index);
                    pl_popup_lay.setVisibility(View.VISIBLE);
                }
            }
        });

        pl_old_imgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(mContext, FansPieCreationActivity.class);
                startActivity(it);
            }
        });

        mGridView.setAdapter(mImageAdapter);
        // Column size can only be worked out once the grid has a measured width, so it waits for
        // the first global layout.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // 根据期望的图片尺寸计算列数，再按列数平分宽度

                int width = mGridView.getWidth();
                int height = mGridView.getHeight();
                mGridWidth = width;
                mGridHeight = height;

                // 期望的图片尺寸
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.pl_image_size);
                // Integer division rounds down, so the grid gets as many full-size columns as fit:
                // for example, width 1080 and a size of 250 give 4 columns.
                int numCount = width / desireSize;
                //每张图片的间隔
                int space = getResources().getDimensionPixelOffset(R.dimen.pl_space_size);
                // Each column then gets an equal share of the width, 1080 / 4 = 270 in that
                // example, which becomes the item size.
                int columnSpace = width / numCount;

                mImageAdapter.setItemSize(columnSpace);

                // The listener removes itself after the first pass; removeOnGlobalLayoutListener
                // exists from API 16 on, and older versions use the deprecated method.
                if (Build.VERSION.SDK_INT >= 16) {
                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This listener only opens the camera from the camera tile; taps on other cells do
                // nothing here.
                if (mImageAdapter.isShowCamera()) {
                    // 如果显示照相机，则第一个Grid显示为照相机，处理特殊逻辑
                    if (position == 0) {
                        showCameraAction();
                    }
                }
            }
        });


        // Created here, before any load can finish, because onLoadFinished calls
        // mFolderAdapter.setData.
        mFolderAdapter = new FolderAdapter(mContext);

        pl_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing selected only shows a toast, and the screen stays open.
                if (resultList != null && resultList.size() > 0) {

                    if (isAdd) {
                        Intent data = new Intent();
                        data.putStringArrayListExtra("add_result", resultList);
                        // In add mode the selection goes back to the caller under "add_result",
                        // with the editor's Result_OK code.
                        setResult(EvleVelEditBitmapActivity.Result_OK, data);
                        finish();
                    } else {
                        // 跳转到编辑界面
                        Intent it = new Intent(EvleVelPhotoListActivity.this, EvleVelEditBitmapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("select_result", resultList);
                        // The editor gets the whole list plus the first pick as "path", marked as
                        // coming from the album.
                        bundle.putString("path", resultList.get(0));
                        bundle.putInt("from", PhotoFromFlag.FROM_ALBUM);
                        it.putExtras(bundle);
                        startActivity(it);
                        // Finishes this screen 300 ms after starting the editor rather than at
                        // once.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                EvleVelPhotoListActivity.this.finish();
                            }
                        }, 300);
                    }


                } else {

                    Toast.makeText(mContext, R.string.tips_choose_one_picture, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * In add mode the camera screen gets the current selection and is started for a result,
     * handled under REQUEST_PREVIEW; otherwise it is started without waiting for a result.
     */
    private void showCameraAction() {
        Intent it=new Intent(EvleVelPhotoListActivity.this, EvleVelCreationCameraActivity.class);
        if (isAdd) {
            Bundle b = new Bundle();
            b.putBoolean("add", isAdd);
            b.putStringArrayList("select_result", resultList);
            it.putExtras(b);
            startActivityForResult(it, REQUEST_PREVIEW);
        } else {
            startActivity(it);
        }
        overridePendingTransition(org.lasque.tusdk.R.anim.lsq_push_bottom_in, 0);
    }


    //选择TuSdk拍照功能
    private void oPenTuCameraFragment(){

        // 检查是否支持相机组件
        if (CameraHelper.showAlertIfNotSupportCamera(this)) return;

        // 相机配置选项类
        TuCameraOption option = new TuCameraOption();
        // 是否保存到系统相册
        option.setSaveToAlbum(true);
        // 启用镜头滤镜功能
        option.setEnableFilters(true);
        // 是否默认显示滤镜
        option.setShowFilterDefault(false);

        //设置支持的镜头滤镜
        String[] filters = {"Relaxed","Rough","SkinPink","SkinRuddy","Nostalgic","Forest","Thick","Leica","Psychedelic","WarmSunshine","NaturalWhitening","Hollywood","RomanHoliday","Tivoli","AmericaPast","Nan"};
        // Filter names are passed to the SDK as given, as the camera's filter group.
        option.setFilterGroup(Arrays.asList(filters));
        // 自动选中分组的第一个滤镜（仅适用于单个镜头分组）
        option.setAutoSelectGroupDefaultFilter(true);

        // The fragment is built from the options above, and its events go to
        // cameraFragmentDelegate.
        TuCameraFragment fragment=option.fragment();
        fragment.setDelegate(cameraFragmentDelegate);

        TuSdkHelperComponent componentHelper = new TuSdkHelperComponent(this);
        componentHelper.presentModalNavigationActivity(fragment, true);

        TuSdkHelperComponent helperComponent=new TuSdkHelperComponent(this);
        helperComponent.setAutoDismissWhenCompleted(true);



        helperComponent.presentModalNavigationActivity(fragment, true);

    }
    // 相机事件结果回调
    TuCameraFragment.TuCameraFragmentDelegate cameraFragmentDelegate = new TuCameraFragment.TuCameraFragmentDelegate()
    {
        /**
         * 拍摄回调
         *
         * @param fragment
         *            相机组件
         * @param result
         *            拍摄数据结果
         */
        @Override
        public void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result)
        {
            // 图片、视频地址对象
            if (result !=null && result.imageSqlInfo!=null){
                // In add mode the captured photo replaces the whole selection, and the screen
                // replies at once with "add_result".
                if (isAdd) {
                    List<String> list=new ArrayList<String>();
                    list.add(result.imageSqlInfo.path);
                    if (null != list && list.size() > 0) {
                        resultList.clear();
                        resultList.addAll(list);

                        Intent data = new Intent();
                        data.putStringArrayListExtra("add_result", resultList);
                        setResult(EvleVelEditBitmapActivity.Result_OK, data);
                        // The camera screen is closed first, then this picker, so the caller gets
                        // the result directly.
                        fragment.dismissActivityWithAnim();//拍照完成之后关闭拍照界面
                        finish();
                    }
                } else {
                    // Otherwise the editor opens with the captured photo as a one-item list and as
                    // "path", marked as coming from the camera.
                    Intent it = new Intent(EvleVelPhotoListActivity.this, EvleVelEditBitmapActivity.class);
                    Bundle b = new Bundle();
                    ArrayList<String> list=new ArrayList<String>();
                    list.add(result.imageSqlInfo.path);
                    b.putStringArrayList("select_result", list);
                    b.putString("path", result.imageSqlInfo.path);
                    b.putInt("from", PhotoFromFlag.FROM_CAMERA);
                    it.putExtras(b);
                    startActivity(it);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Finishes the instance in the static field as well as this one, in
                            // case they are not the same object.
                            if (instance!=null){
                                instance.finish();
                            }
                            EvleVelPhotoListActivity.this.finish();
                        }
                    }, 300);
                }
            }

        }



        /**
         * 拍摄回调 (异步)
         *
         * @param fragment
         *            相机组件
         * @param result
         *            拍摄数据结果
         * @return 是否完成处理，完成处理请返回 false， 返回 true 将等待你调用
         *         dismissActivityWithCode 来关闭相机
         */
        @Override
        public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result) {
            return false;
        }

        /**
         * 用户需要从相册中选择数据
         *
         * @param fragment
         *            相机组件
         */
        @Override
        public void onTuAlbumDemand(TuCameraFragment fragment)
        {
        }


        /**
         * 组件发生错误
         *
         * @param fragment
         *            相机组件
         * @param result
         *            相机数据（预留）
         * @param error
         *            错误信息
         */
        @Override
        public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {

        }
    };


    /**
     * 选择图片，管理已选图片集
     *
     * @param image
     */
    public boolean selectImageFromGrid(TTImageInfo image) {
        // Toggles an image in or out of the selection; it returns true when the selection changed,
        // and false for null input or when the limit is reached.
        if (null != image) {

            int mode = MODE_MULTI;
            if (mode == MODE_MULTI) {

                if (resultList.contains(image.getPath())) {
                    // The path is removed here first, so onImageUnselected only refreshes the
                    // button label and its enabled state.
                    resultList.remove(image.getPath());
                    onImageUnselected(image.getPath());
                    return true;
                } else {
                    // The limit check compares the count with mCurrentCount, so with a limit of 6
                    // the seventh pick is refused with a toast.
                    if (mCurrentCount == resultList.size()) {
                        Toast.makeText(mContext, "只能选择9张哦！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    resultList.add(image.getPath());
                    onImageSelected(image.getPath());
                    return true;
                }
            } else if (mode == MODE_SINGLE) {
                // Single mode returns the one path at once and closes the screen.
                onSingleImageSelected(image.getPath());
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Every branch below acts only when the started screen reported RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                if (null != mTmpFile) {
                    // Decodes the captured file, rotates it by the degree read from its path, and
                    // writes the result back over the same file as JPEG at quality 100.
                    Bitmap bitmap = ImgUtil.decodeFile(mTmpFile, 100);

                    int degree = ImgUtil.readPictureDegree(mTmpFile.getPath());
                    Bitmap bitmap2 = ImgUtil.rotaingImageView(degree, bitmap);

                    if (bitmap2 != null) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(mTmpFile);

                            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, out);


                            // Registers the rewritten file with the system album after it is
                            // written.
                            Helper.updateFileForSysAlbum(this, mTmpFile.getPath());

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Both bitmaps are recycled before onCameraShot runs, since the result is
                    // passed on as a file path.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (!bitmap2.isRecycled()) {
                        bitmap2.recycle();
                    }

                    // Adds the file's path to the selection and closes the screen with
                    // EXTRA_RESULT.
                    onCameraShot(mTmpFile);
                }
            } else if (requestCode == REQUEST_PREVIEW){
                // The camera screen replies in one of two forms: a "finish" flag of 1 with
                // TTImageInfo items, or a plain "select_result" path list.
                List<TTImageInfo> img= (List<TTImageInfo>) data.getSerializableExtra("select_img");
                ArrayList<String> list=data.getStringArrayListExtra("select_result");
                if (data.getIntExtra("finish",0)==1){
                    if (null != img && img.size() > 0) {
                        // The returned items replace the selection completely, kept in the order
                        // they came back.
                        resultList.clear();
                        for (int i=0;i<img.size();i++){
                            resultList.add(img.get(i).getPath());
                        }

                        if (isAdd) {
                            Intent data2 = new Intent();
                            data2.putStringArrayListExtra("add_result", resultList);
                            setResult(EvleVelEditBitmapActivity.Result_OK, data2);
                            finish();
                        } else {
                            // 返回已选择的图片数据
                            Intent data2 = new Intent();
                            data2.putStringArrayListExtra(EvleVelPhotoListActivity.EXTRA_RESULT, resultList);
                            // Outside add mode the result is only set here; this screen stays open
                            // until it is closed some other way.
                            setResult(RESULT_OK, data2);
                        }
                    }
                }else {

                    // Without the finish flag, the returned path list is used only in add mode,
                    // and it replaces the selection before returning to the caller.
                    if (null != list && list.size() > 0 && isAdd) {
                        resultList.clear();
                        resultList.addAll(list);

                        Intent data2 = new Intent();
                        data2.putStringArrayListExtra("add_result", resultList);
                        setResult(EvleVelEditBitmapActivity.Result_OK, data2);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Builds the folder popup anchored under the action bar, as wide as the grid and 5/8 of its
     * height: for example, a grid height of 1600 gives 1000.
     */
    private void createPopupFolderList(int width, int height) {
        mFolderPopupWindow = new ListPopupWindow(mContext);
        mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mFolderPopupWindow.setAdapter(mFolderAdapter);
        mFolderPopupWindow.setContentWidth(width);
        mFolderPopupWindow.setWidth(width);
        mFolderPopupWindow.setHeight(height * 5 / 8);
        mFolderPopupWindow.setAnchorView(pl_action_bar);
        mFolderPopupWindow.setModal(true);
        mFolderPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int index, long l) {
                // The chosen row is marked at once, while closing the popup and swapping the grid
                // run 100 ms later on the main thread.
                mFolderAdapter.setSelectIndex(index);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pl_popup_lay.setVisibility(View.GONE);


                        mFolderPopupWindow.dismiss();

                        // Row 0 reloads every image through the loader; other rows show the
                        // folder's images collected during the first load, with no new query.
                        if (index == 0) {
                            getSupportLoaderManager().restartLoader(LOADER_ALL, null, mLoaderCallback);
                            pl_title.setText("我的照片流");
                            pl_title_img.setImageResource(R.drawable.pl_title_down);
                        } else {
                            Folder folder = (Folder) adapterView.getAdapter().getItem(index);
                            if (null != folder) {
                                mImageAdapter.setData(folder.images);
                                pl_title.setText(folder.name);
                                pl_title_img.setImageResource(R.drawable.pl_title_down);
                                // 设定默认选择
                                if (resultList != null && resultList.size() > 0) {
                                    // Swapping in a folder's images clears the marks, so the
                                    // current selection is applied again.
                                    mImageAdapter.setDefaultSelected(resultList);
                                }
                            }
                        }
                        // Scrolls back to the top after the grid content changes.
                        mGridView.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });


        // Resets the overlay and arrow on every dismissal, including a tap outside the modal
        // popup.
        mFolderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pl_popup_lay.setVisibility(View.GONE);
                pl_title_img.setImageResource(R.drawable.pl_title_down);
            }
        });
    }

    /**
     * Returns the file's last-modified date as yyyy-MM-dd, or the fixed string below when the path
     * does not exist.
     */
    public static String formatPhotoDate(String path) {
        File file = new File(path);
        if (file.exists()) {
            long time = file.lastModified();
            return timeFormat(time, "yyyy-MM-dd");
        }
        return "1970-01-01";
    }

    public static String timeFormat(long time, String format) {
        // A new formatter is made for each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(time));
    }

    public View getGridViewItem(int position) {
        // getChildAt counts only the children currently on screen, so the position is relative to
        // the first visible cell, not the adapter.
        return mGridView.getChildAt(position);
    }

    /**
     * 初始化选择的图片数量
     *
     * @param img
     */
    public void initNum(TTImageInfo img) {

        // Marks the image in the adapter and records its path, which also refreshes the confirm
        // button.
        mImageAdapter.select(img);
        onImageSelected(img.getPath());
    }

    public void onSingleImageSelected(String path) {

        Intent data = new Intent();
        // Appends to any existing selection before returning the list with EXTRA_RESULT.
        resultList.add(path);
        data.putStringArrayListExtra(EvleVelPhotoListActivity.EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    public void onImageSelected(String path) {
        // Adds the path only if absent, so a repeated call never stores the same path twice.
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        // 有图片之后，改变按钮状态

        if (resultList.size() > 0) {
            pl_confirm_btn.setText("完成(" + resultList.size() + "/" + mCurrentCount + ")");
            // Any selection enables the confirm button again after it was disabled on reaching
            // zero.
            if (!pl_confirm_btn.isEnabled()) {
                pl_confirm_btn.setEnabled(true);
            }
        }
    }

    public void onImageUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
            pl_confirm_btn.setText("完成(" + resultList.size() + "/" + mCurrentCount + ")");
        } else {
            pl_confirm_btn.setText("完成(" + resultList.size() + "/" + mCurrentCount + ")");
        }
        // 当为选择图片时候的状态
        if (resultList.size() == 0) {
            pl_confirm_btn.setText("完成(" + 0 + "/" + mCurrentCount + ")");
            pl_confirm_btn.setEnabled(false);
        }

    }

    public void onCameraShot(File imageFile) {
        if (imageFile != null) {
            Intent data = new Intent();
            // The shot's absolute path is added to the current selection, and the whole list is
            // returned to the caller.
            resultList.add(imageFile.getAbsolutePath());
            data.putStringArrayListExtra(EvleVelPhotoListActivity.EXTRA_RESULT, resultList);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
