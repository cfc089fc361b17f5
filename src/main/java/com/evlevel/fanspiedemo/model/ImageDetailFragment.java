/*
 * Shows one image of a pager as a zoomable, tiled view, and picks its source from the arguments
 * that newInstance packs. onAttach stores the activity as mContext, which onCreate needs to reach
 * MyApplication and the display density. onCreate chooses the source and decides whether the image
 * counts as long, then onActivityCreated hands that source to the SubsamplingScaleImageView. Load
 * type 0 reads mImageUrl, type 1 reads the local file path, and type 2 reads a bitmap held in the
 * application's ImageBean list at mPosition. Once the image loads, a listener hides the progress
 * bar and sets the zoom limits; a load error or a tap closes the screen.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieImagePagerActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ImageBean;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.subscaleview.ImageSource;
import com.subscaleview.SubsamplingScaleImageView;

public class ImageDetailFragment extends Fragment{

    private SubsamplingScaleImageView mImageView;
    private ProgressBar progressBar;
    private float mDensity;
    private Context mContext;
    private int mImgHeight;
    private int mImgWidth;
    private boolean isLongPhoto=false;
    private int mLoadType;
    private String mImageUrl;
    private MyApplication app;
    private int mPosition;
    /**
     * Packs the load type, the pager position and the serializable image info into the arguments
     * bundle under three keys, which onCreate reads back; the bundle survives re-creation of the
     * fragment.
     */
    public static ImageDetailFragment newInstance(int type,int position,TTImageInfo url) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("position", position);
        args.putSerializable("url", url);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {}
    private TTImageInfo mInfo;
    private Bitmap mBitmap;
    private int mScreenWidth,mScreenHeight;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=(MyApplication)mContext.getApplicationContext();
        mDensity= Base.getDisplayMetricsDensity(mContext);
        // Without arguments, both type and position fall back to 0 and no source is chosen.
        mLoadType =getArguments() != null ? getArguments().getInt("type") : 0;
        mPosition=getArguments()!=null?getArguments().getInt("position"):0;

        if (getArguments() != null) {
            mInfo=(TTImageInfo)getArguments().getSerializable("url");
                if(mInfo.isLocal()){
                    if(mLoadType==1){
                        if(ImgUtil.checkIsLongImage(mInfo.getPath())){
                            isLongPhoto=true;
                        }
                        mImageUrl="file://"+mInfo.getPath();
                    }else if(mLoadType==2){
                       if(app.getImageBean()!=null){
                           // The bitmap is looked up by pager position, so mPosition must be a
                           // valid index into the application's ImageBean list.
                           mBitmap=app.getImageBean().get(mPosition).getBitmap();
                           if(mBitmap!=null&& ImgUtil.checkIsLongImage(mBitmap)){
                               isLongPhoto=true;
                           }
                       }
                    }
                }else{
                    // For remote images, the long flag comes from an image type of -1 rather than
                    // from measuring the picture.
                    if(mInfo.getImageType()==-1){
                        isLongPhoto=true;
                    }
                    mImageUrl=mInfo.getUrl();
                }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (SubsamplingScaleImageView) v.findViewById(R.id.image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is shown first; only the type 2 bitmap path hides it right here, while the
        // other paths wait for onImageLoaded.
        progressBar.setVisibility(View.VISIBLE);
        // Long and normal images use the same source for each type; the long branch also flags the
        // view as long and sets minimum scale type 2 on it.
        if(isLongPhoto){
            mImageView.setIsLong(true);
            if(mLoadType==1){
                mImageView.setImage(ImageSource.uri(mInfo.getPath()));
                mImageView.setMinimumScaleType(2);
            }else if(mLoadType ==0){
                mImageView.setImageUrl(mImageUrl);
                mImageView.setMinimumScaleType(2);
            }else if(mLoadType==2){
                if(mBitmap!=null){
                    mImageView.setImage(ImageSource.bitmap(mBitmap));
                    mImageView.setMinimumScaleType(2);
                    progressBar.setVisibility(View.GONE);
                }else{
                    // Without a bitmap there is nothing to show, so the pager activity is closed
                    // through its static instance when one is set.
                    if (FansPieImagePagerActivity.instance != null) {
                        FansPieImagePagerActivity.instance.finish();
                    }
                }

            }
        }else
        {
            if(mLoadType==1){
                mImageView.setImage(ImageSource.uri(mInfo.getPath()));
            }else if(mLoadType ==0){
                mImageView.setImageUrl(mImageUrl);
            }else if(mLoadType==2){
                if(mBitmap!=null){
                    mImageView.setImage(ImageSource.bitmap(mBitmap));
                    progressBar.setVisibility(View.GONE);
                }else{
                    if (FansPieImagePagerActivity.instance != null) {
                        FansPieImagePagerActivity.instance.finish();
                    }
                }
            }
        }
        mImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onImageLoaded() {
                progressBar.setVisibility(View.GONE);
                // The cast happens before the integer division, so density 3.0 gives (3/3)*100 =
                // 100 and density 2.0 gives (2/3)*100 = 0.
                mImageView.setMinimumDpi((int)mDensity/3*100);
                mImageView.setMinimumTileDpi((int)mDensity/3*100);
                // After 500 ms the current scale is read, with 3.0 used while it is still 0.0. The
                // double-tap zoom and the maximum zoom both become that scale plus one: scale 1.5
                // gives 2.5, and an unset scale gives 4.0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float scale;
                        if(mImageView.getScale()==0.0){
                            scale=3.0f ;
                        }else{
                            scale= mImageView.getScale();
                        }
                        mImageView.setDoubleTapZoomScale(scale +1);
                        mImageView.setMaxScale(scale +1);
                    }
                }, 500);
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {
                // A failed full-size load shows a toast and closes the hosting activity, which
                // mContext holds since onAttach.
                Toast.makeText(mContext, "加载失败！",Toast.LENGTH_SHORT).show();
                ((Activity)mContext).finish();
            }

            @Override
            public void onTileLoadError(Exception e) {

            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Both branches do the same thing: any tap closes the pager activity when its
               // static instance is set.
               if(mLoadType==1){
                   if (FansPieImagePagerActivity.instance != null) {
                       FansPieImagePagerActivity.instance.finish();
                   }
               }else{
                   if (FansPieImagePagerActivity.instance != null) {
                       FansPieImagePagerActivity.instance.finish();
                   }
               }
            }
        });

    }


}
