/*
 * Hosts a TuSDK camera fragment and handles each captured photo in one of two ways, depending on
 * the "add" extra. In add mode it returns the photo path as a one-item "select_result" list.
 * Otherwise it appends the path to the running selection, opens the edit screen, and closes itself
 * and the photo list screen shortly after. onCreate reads the extras first, then init builds the
 * camera options, filter group included, and installs the custom fragment with the delegate
 * attached.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.PhotoFromFlag;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.ui.EvleVelTuCameraFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class EvleVelCreationCameraActivity extends FragmentActivity{
 private boolean isAdd;
 private MyApplication myApp;
 /**
  * Starts empty and is replaced by the caller's list when "select_result" is passed, so the edit
  * screen gets the earlier selections plus the new shot.
  */
 private ArrayList<String> selectList = new ArrayList<String>();
public TuSdkHelperComponent componentHelper;
/**
 * 相机组件回调
 */

TuCameraFragment.TuCameraFragmentDelegate cameraFragmentDelegate = new TuCameraFragment.TuCameraFragmentDelegate()
{
	@Override
	public void onTuCameraFragmentCaptured(TuCameraFragment fragment,
			TuSdkResult result)
	{
		// A capture with no result or no image info is ignored.
		if (result == null || result.imageSqlInfo == null) return;

		if(isAdd){
			fragment.hubDismissRightNow();
			Intent intent = new Intent();
			// This local list shadows the field, so in add mode the caller receives only the new
			// photo's path.
			ArrayList<String> selectList = new ArrayList<String>();
			selectList.add(result.imageSqlInfo.path);
			intent.putStringArrayListExtra("select_result", selectList);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			Intent it = new Intent(EvleVelCreationCameraActivity.this, EvleVelEditBitmapActivity.class);
			Bundle bundle = new Bundle();
			selectList.add(result.imageSqlInfo.path);
			bundle.putStringArrayList("select_result", selectList);
			bundle.putString("path", result.imageSqlInfo.path);
			bundle.putInt("from", PhotoFromFlag.FROM_CAMERA);
			it.putExtras(bundle);
			startActivity(it);
			// After 300 ms it finishes the photo list screen if its static instance is set, then
			// this screen; the edit screen has already been started at that point.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(EvleVelPhotoListActivity.instance != null){
						EvleVelPhotoListActivity.instance.finish();
					}
					EvleVelCreationCameraActivity.this.finish();
				}
			}, 300);
		}
	}

	@Override
	public void onTuAlbumDemand(TuCameraFragment fragment)
	{
	
	}

	@Override
	public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment,
			TuSdkResult result)
	{
		return false;
	}

	@Override
	public void onComponentError(TuFragment fragment, TuSdkResult result,
			Error error)
	{
	}
};

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.evlevel_activity_creation_camera);
	myApp = (MyApplication) getApplication();
	Bundle bundle = getIntent().getExtras();
	if(bundle != null){
		// Defaults to false, which is the path that opens the edit screen.
		isAdd = bundle.getBoolean("add", false);
		ArrayList<String> passedList = bundle.getStringArrayList("select_result");
		if(passedList != null){
			selectList = passedList;
		}
	}
	init();
}

// init all property
private void init()
{
	FragmentManager fragmentManager;
	// use v4 fragment manager.
	fragmentManager = getSupportFragmentManager();
	FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();

	// 检查摄像头是否可用
	if (CameraHelper.showAlertIfNotSupportCamera(this)) return;

	TuCameraOption option;
	option = new TuCameraOption();
	option.setComponentClazz(EvleVelTuCameraFragment.class);
	option.setRootViewLayoutId(EvleVelTuCameraFragment.getLayoutId());
	// 是否保存到系统相册
	option.setSaveToAlbum(true);
	// 是否显示滤镜功能
	option.setEnableFilters(true);
	// 是否默认展开滤镜菜单
	option.setShowFilterDefault(false);
	// 相机全局滤镜配置
	 String cameraFilter[] = {
			 "Relaxed", 
				"Rough",
				"SkinPink", 
				"SkinRuddy", 
				"Nostalgic", 
				"Forest", 
				"Thick", 
				"Leica",
				"Psychedelic", 
				"WarmSunshine", 
				"NaturalWhitening", 
				"Hollywood", 
				"RomanHoliday", 
				"Tivoli", 
				"AmericaPast",
				"Nan"
	}; 
	// The filters are passed in the order listed above.
	option.setFilterGroup(Arrays.asList(cameraFilter));
	option.setAutoSelectGroupDefaultFilter(true);

	// The cast holds because the component class was set to EvleVelTuCameraFragment above.
	EvleVelTuCameraFragment fragment = (EvleVelTuCameraFragment) option.fragment();
	fragment.setDelegate(cameraFragmentDelegate);
	// The fragment is tagged with its class name and replaces whatever occupies camera_layout.
	fragmentTransaction.replace(R.id.camera_layout, fragment,
			fragment.getClass().getName());
	fragmentTransaction.commit();
}
}
