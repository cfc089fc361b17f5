/*
 * Follows user 2 as user 1 from a TieTie detail screen, picking 同好 as the reason, then checks the
 * follow in Store, the 已关注 label and user 2's fans list. GetFollowReasonTask runs first, and the
 * test waits until its reasons reach the Reasons preference, so they are stored before the follow
 * click asks for one.
 */
package com.evlevel.fanspiedemo.tietie;

import android.app.Activity;
import android.content.Intent;

import com.evlevel.fanspiedemo.app.FansPiePersonFansActivity;
import com.evlevel.fanspiedemo.task.GetFollowReasonTask;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.R;

import org.junit.Test;

import standin.Store;

/** Following someone from a TieTie post, with a reason from the follow-reason dialog. */
public class FollowTest extends TieTieTestBase {

    @Test
    public void followWithReason() throws Exception {
        signInAs("13800000001");
        new GetFollowReasonTask(app).taskExecute();
        waitTicking(() -> app.getSharedPreferences("app_settings", 0).getString("Reasons", "").contains("同好"));
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class)
                .putExtra("article_id", postOf("第二张贴贴")));
        see(a, "第二张贴贴");
        a.findViewById(R.id.tt_diy_follow_ll).performClick();
        click(a, "同好");
        waitTicking(() -> Store.user(1).follows.contains(2));
        see(a, "已关注");
        Activity fans = launch(FansPiePersonFansActivity.class, new Intent(app, FansPiePersonFansActivity.class).putExtra("user_id", 2));
        see(fans, "饭派君");
    }
}
