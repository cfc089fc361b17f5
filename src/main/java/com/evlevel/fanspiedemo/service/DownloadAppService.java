/*
 * Downloads an APK through the system DownloadManager, then opens the package installer on the
 * saved file and stops itself. onStartCommand registers a completion receiver before it calls
 * startDownload. startDownload stores the download id in enqueue, so the receiver acts only on
 * this download's completion.
 */
package com.evlevel.fanspiedemo.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.evlevel.fanspiedemo.util.Base;

import java.io.File;

public class DownloadAppService extends Service{

    private DownloadManager dm;
    private long enqueue;
    private BroadcastReceiver receiver;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The completion broadcast reaches every registered receiver, so completions
                // carrying any other download id return early.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueue) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This path must match the directory and file name given to
                // setDestinationInExternalPublicDir in startDownload, or the installer is pointed
                // at a file that does not exist.
                i.setDataAndType(Uri.fromFile(
                                new File(Environment.getExternalStorageDirectory() + Base.downloadDir(8) + "/yuanqidan.apk")),
                        "application/vnd.android.package-archive");
                startActivity(i);
                stopSelf();
            }
        };
        // The receiver is registered before the download is enqueued, and onDestroy unregisters
        // it.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        startDownload();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void startDownload(){
        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://downloads.example/app/yuan7dan_fb.apk");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("元气弹.apk");
        request.setDescription("正在下载元气弹最新APP");
        request.setMimeType("application/vnd.android.package-archive");
        // 在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(Base.downloadDir(8), "yuanqidan.apk");
        // onReceive compares incoming completion ids against this returned id.
        enqueue = dm.enqueue(request);
    }


}
