package com.evlevel.fanspiedemo.tietie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonFansActivity;
import com.evlevel.fanspiedemo.task.GetFollowReasonTask;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Store;
import standin.TieTieHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Following someone from a TieTie post, with a reason from the follow-reason dialog. */
public class FollowTest extends TieTieTestBase {

    @Test
    public void followWithReason() throws Exception {
        login("13800000001");
        new GetFollowReasonTask(app).taskExecute();
        settle(() -> app.getSharedPreferences("app_settings", 0).getString("Reasons", "").contains("同好"));
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class)
                .putExtra("article_id", postOf("第二张贴贴")));
        see(a, "第二张贴贴");
        a.findViewById(R.id.tt_diy_follow_ll).performClick();
        click(a, "同好");
        settle(() -> Store.user(1).follows.contains(2));
        see(a, "已关注");
        Activity fans = launch(FansPiePersonFansActivity.class, new Intent(app, FansPiePersonFansActivity.class).putExtra("user_id", 2));
        see(fans, "饭派君");
    }
}
