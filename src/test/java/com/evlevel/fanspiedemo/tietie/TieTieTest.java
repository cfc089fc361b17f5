/*
 * Robolectric tests cover the TieTie screens: post detail, all comments, the paged viewer, user
 * centre, my page, messages, fans and follows, likes, comments, privacy, deletion, reporting and
 * the comment editor. Each launches an activity with the extras that screen reads and waits
 * through see for texts to appear. It then drives clicks and checks both the views and the records
 * held in the static maps of TieTieHandler and ArticleHandler. Seeded posts are looked up by title
 * through postOf. signInAs can switch the current user mid-test, so one test can see the same data
 * as two different users.
 */
package com.evlevel.fanspiedemo.tietie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTTAllCommentActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.ArticleHandler;
import standin.TieTieHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * User 1 shows as 饭派君 and user 2 as 画师小绿; tests change the shared post, vote, comment and message
 * records in place.
 */
public class TieTieTest extends TieTieTestBase {

    @Test
    public void ttDetailShowsPostAndComments() throws Exception {
        // The article id is looked up from the post's title, so no numeric id is hard-coded.
        Intent it = new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", postOf("今天的贴贴"));
        Activity a = launch(FansPieTTDetailActivity.class, it);
        see(a, "今天的贴贴", "哈哈，好有趣", "谢谢喜欢");
    }

    /** All comments of a post, as a comment push opens them. */
    @Test
    public void allCommentsAsPushOpensThem() throws Exception {
        Intent it = new Intent(app, FansPieShowTTAllCommentActivity.class).putExtra("article_id", postOf("今天的贴贴"))
                .putExtra("startedByPush", true);
        Activity a = launch(FansPieShowTTAllCommentActivity.class, it);
        see(a, "哈哈，好有趣", "谢谢喜欢");
    }

    @Test
    public void showTieTieShowsPost() throws Exception {
        // The viewer takes parallel lists of article ids and categories plus the index to show:
        // here one post in category 6 at index 0.
        Intent it = new Intent(app, FansPieShowTieTieActivity.class)
                .putIntegerArrayListExtra("article_ids", new ArrayList<Integer>(Arrays.asList(postOf("饭派君的贴贴"))))
                .putIntegerArrayListExtra("categories", new ArrayList<Integer>(Arrays.asList(6))).putExtra("index", 0);
        Activity a = launch(FansPieShowTieTieActivity.class, it);
        see(a, "饭派君的贴贴", "画得真好");
    }

    @Test
    public void ttExpShowsExpressionsUsed() throws Exception {
        Intent it = new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", postOf("今天的贴贴"));
        Activity a = launch(FansPieTTDetailActivity.class, it);
        see(a, "今天的贴贴");
        // The expressions strip must open a screen showing 推荐贴纸.
        a.findViewById(R.id.article_tt_exp_ll).performClick();
        Activity exp = follow(a);
        see(exp, "推荐贴纸");
    }

    @Test
    public void userCenterShowsPersonAndPosts() throws Exception {
        // user_id 2 opens user 2's centre, which must list both posts by title; from_activity is
        // passed as 7.
        Intent it = new Intent(app, FansPieUserCenterActivity.class).putExtra("user_id", 2).putExtra("from_activity", 7);
        Activity a = launch(FansPieUserCenterActivity.class, it);
        see(a, "画师小绿", "第二张贴贴", "今天的贴贴");
    }

    @Test
    public void myPageShowsMe() throws Exception {
        signInAs("13800000001");
        Activity a = launch(FansPiePersonActivity.class, new Intent(app, FansPiePersonActivity.class));
        see(a, "饭派君", "饭派君的贴贴");
    }

    /** My page marks my unread messages with their count. */
    @Test
    public void myPageShowsUnreadMessageCount() throws Exception {
        // Message type 3 from user 2 about user 1's post is added to user 1's list before signing
        // in, so the page loads with at least one unread message.
        TieTieHandler.Message m = new TieTieHandler.Message(); // someone liked my post
        m.type = 3;
        m.userId = 2;
        m.articleId = postOf("饭派君的贴贴");
        TieTieHandler.messages.get(1).add(m);
        signInAs("13800000001");
        Activity a = launch(FansPiePersonActivity.class, new Intent(app, FansPiePersonActivity.class));
        waitTicking(() -> a.findViewById(R.id.person_msg_new_layout).isShown());
        // The expected number counts every unread message of user 1, seeded ones included, rather
        // than assuming only the added one.
        long unread = TieTieHandler.messages.get(1).stream().filter(x -> !x.read).count();
        assertEquals(String.valueOf(unread), ((TextView) a.findViewById(R.id.person_msg_new_count)).getText().toString());
    }

    /** My page's interaction-comic tab: the comic I made pictures in (801 of 301 is the other user's), with how many. */
    @Test
    public void myPageListsComicsIMadePicturesIn() throws Exception {
        signInAs("13800000001");
        FansPiePersonActivity a = launch(FansPiePersonActivity.class, new Intent(app, FansPiePersonActivity.class));
        // The tab fills after the page loads; the count "2" shown and no empty-state text confirm
        // a non-empty list.
        waitTicking(() -> find(a.getInteractionFragment().getView(), "漫画单1") != null);
        assertNotNull(find(a.getInteractionFragment().getView(), "2"));
        assertNull(find(a.getInteractionFragment().getView(), "还没有互动漫画"));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        signInAs("13800000002");
        int id = postOf("饭派君的贴贴");
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", id));
        see(a, "饭派君的贴贴");
        // Waiting for "0" first makes sure the post has loaded before the tap.
        waitTicking(() -> "0".equals(likes(a)));
        a.findViewById(R.id.home_diy_btn_like).performClick();
        waitTicking(() -> "1".equals(likes(a)));
        // The server stores the like as value 1 under voter id 2; the second tap removes that key
        // and brings the count back to "0".
        assertEquals(Integer.valueOf(1), TieTieHandler.posts.get(id).votes.get(2));
        a.findViewById(R.id.home_diy_btn_like).performClick();
        waitTicking(() -> "0".equals(likes(a)));
        assertNull(TieTieHandler.posts.get(id).votes.get(2));
    }

    @Test
    public void likeSignedOutAsksToLogIn() throws Exception {
        int id = postOf("饭派君的贴贴");
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", id));
        see(a, "饭派君的贴贴");
        // The vote map size is read before the tap so the check proves the signed-out tap added no
        // vote.
        int votes = TieTieHandler.posts.get(id).votes.size();
        a.findViewById(R.id.home_diy_btn_like).performClick();
        assertEquals(FansPieLoginActivity.class, follow(a).getClass());
        assertEquals(votes, TieTieHandler.posts.get(id).votes.size());
    }

    /** A like on the TieTie page by a user who has no avatar stored: the button and the liker strip update. */
    @Test
    public void likeOnTieTiePageWithoutAvatar() throws Exception {
        signInAs("13800000002");
        int id = postOf("饭派君的贴贴");
        Intent it = new Intent(app, FansPieShowTieTieActivity.class)
                .putIntegerArrayListExtra("article_ids", new ArrayList<Integer>(Arrays.asList(id)))
                .putIntegerArrayListExtra("categories", new ArrayList<Integer>(Arrays.asList(6))).putExtra("index", 0);
        Activity a = launch(FansPieShowTieTieActivity.class, it);
        see(a, "饭派君的贴贴");
        a.findViewById(R.id.show_tt_btn_like).performClick();
        // The button shows 赞了 at once, and the liker strip must be visible even though this user
        // has no avatar stored.
        see(a, "赞了");
        // the screen shows the like at once; the server records it when the request lands
        waitTicking(() -> Integer.valueOf(1).equals(TieTieHandler.posts.get(id).votes.get(2)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_tt_avatar_img_list).getVisibility());
    }

    /** My own post as my timeline opens it: its privacy, then deleting it. */
    @Test
    public void changePrivacyAndDeleteMine() throws Exception {
        signInAs("13800000001");
        // The post is created fresh for user 1, so deleting it leaves the seeded posts untouched.
        int id = TieTieHandler.newPost(1, "要删掉的贴贴", "日常").id;
        Intent it = new Intent(app, FansPieShowTieTieActivity.class)
                .putIntegerArrayListExtra("article_ids", new ArrayList<Integer>(Arrays.asList(id)))
                .putIntegerArrayListExtra("categories", new ArrayList<Integer>(Arrays.asList(12))).putExtra("index", 0);
        Activity a = launch(FansPieShowTieTieActivity.class, it);
        see(a, "要删掉的贴贴");
        a.findViewById(R.id.show_tt_btn_more).performClick();
        dialog().findViewById(R.id.permission_private_btn).performClick();
        // The private button must set the server's privilege to 2 and show 设置成功.
        waitTicking(() -> TieTieHandler.posts.get(id).privilege == 2 && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        signInAs("13800000002"); // others no longer see it on my page
        Activity other = launch(FansPieUserCenterActivity.class, new Intent(app, FansPieUserCenterActivity.class).putExtra("user_id", 1));
        // Seeing an older post of user 1 shows the centre has loaded, so the missing title means
        // the private post is hidden.
        see(other, "饭派君的贴贴");
        assertFalse(texts(other).contains("要删掉的贴贴"));
        // Screen a is reused after signing back in as the post's owner to delete the post.
        signInAs("13800000001");
        a.findViewById(R.id.show_tt_btn_more).performClick();
        dialog().findViewById(R.id.permission_delete_btn).performClick();
        confirm();
        // After the confirm dialog the post must be gone from the server and 删除完成 shown.
        waitTicking(() -> !TieTieHandler.posts.containsKey(id) && "删除完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The detail's "more" menu deletes my own post (DeleteMyTieTieTask with an empty id list). */
    @Test
    public void deleteMineFromItsDetail() throws Exception {
        signInAs("13800000001");
        int id = TieTieHandler.newPost(1, "详情里删掉的贴贴", "日常").id;
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", id));
        see(a, "详情里删掉的贴贴");
        a.findViewById(R.id.home_diy_btn_more).performClick();
        click(a, "删除");
        confirm();
        // The more menu's 删除 entry plus the confirm must remove the post from the server and its
        // title from the screen.
        waitTicking(() -> !TieTieHandler.posts.containsKey(id) && !texts(a).contains("详情里删掉的贴贴"));
    }

    @Test
    public void fansAndFollowsOfMyPage() throws Exception {
        signInAs("13800000001");
        Activity me = launch(FansPiePersonActivity.class, new Intent(app, FansPiePersonActivity.class));
        see(me, "饭派君");
        me.findViewById(R.id.uc_info_fans).performClick();
        // The fans list is opened from my page and the follows list from user 2's centre; each
        // must show the other user.
        Activity fans = follow(me);
        see(fans, "画师小绿");
        assertFalse(texts(fans).contains("my_follows_parent_layout"));
        Activity other = launch(FansPieUserCenterActivity.class, new Intent(app, FansPieUserCenterActivity.class).putExtra("user_id", 2));
        see(other, "画师小绿");
        other.findViewById(R.id.uc_info_follow).performClick();
        Activity follows = follow(other);
        see(follows, "饭派君");
        assertFalse(texts(follows).contains("my_follows_parent_layout"));
    }

    @Test
    public void messagesDetailAndNewFans() throws Exception {
        signInAs("13800000001");
        Activity me = launch(FansPiePersonActivity.class, new Intent(app, FansPiePersonActivity.class));
        me.findViewById(R.id.person_message_btn).performClick();
        Activity msgs = follow(me);
        see(msgs, "返回", "消息", "送你一个游戏礼包，复制激活码进入游戏吧", "画得真好");
        assertFalse(texts(msgs).contains("person_msg_back_btn"));
        // The message text sits inside its row, so the loop climbs to the msg_item_parent_layout
        // ancestor and clicks that.
        View row = find(msgs.getWindow().getDecorView(), "送你一个游戏礼包，复制激活码进入游戏吧");
        while (row.getId() != R.id.msg_item_parent_layout) row = (View) row.getParent();
        row.performClick();
        Activity detail = follow(msgs);
        // Opening the gift message must show its activation code.
        see(detail, "CDK-2024-FANS");
        // The new-fans entry on the messages screen must list 画师小绿 as a fan.
        msgs.findViewById(R.id.person_msg_fans_layout).performClick();
        Activity newFans = follow(msgs);
        see(newFans, "画师小绿");
    }

    /** User 2 opens 饭派君的贴贴 and publishes the comment; returns the detail screen. */
    private Activity commentOnFansPiePost(String text) throws Exception {
        signInAs("13800000002");
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", postOf("饭派君的贴贴")));
        see(a, "饭派君的贴贴");
        ((EditText) a.findViewById(R.id.add_comment_content_edit)).setText(text);
        Thread.sleep(3000); // the screen takes no comment in its first 3 s (by the wall clock)
        a.findViewById(R.id.add_comment_publish_layout).performClick();
        return a;
    }

    @Test
    public void commentReachesTheAuthorsMessages() throws Exception {
        Activity a = commentOnFansPiePost("颜色真好看");
        EditText edit = a.findViewById(R.id.add_comment_content_edit);
        // The edit box emptying marks the comment as sent; then user 1's message list must contain
        // it.
        waitTicking(() -> edit.length() == 0);
        signInAs("13800000001");
        Activity me = launch(FansPiePersonActivity.class, new Intent(app, FansPiePersonActivity.class));
        me.findViewById(R.id.person_message_btn).performClick();
        see(follow(me), "颜色真好看");
    }

    /** A comment of five short lines is folded to its mark, not dropped with a crash. */
    @Test
    public void commentOfFiveShortLinesFolds() throws Exception {
        Activity a = commentOnFansPiePost("一\n二\n三\n四\n五");
        // Five short lines must be shown folded, ending in the 双击展开 mark.
        see(a, "...[双击展开]");
    }

    /** The comment row holding this text (found anew: the list rebinds its rows). */
    static View commentRow(Activity a, String text) {
        // Starts from the view showing the text and climbs to the first ancestor that contains
        // comment_like_txt, the whole comment row; it returns null when no view shows the text.
        View row = find(a.getWindow().getDecorView(), text);
        while (row != null && row.findViewById(R.id.comment_like_txt) == null) row = (View) row.getParent();
        return row;
    }

    @Test
    public void likeAComment() throws Exception {
        signInAs("13800000001");
        int id = postOf("今天的贴贴");
        Intent it = new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", id);
        Activity a = launch(FansPieTTDetailActivity.class, it);
        see(a, "谢谢喜欢");
        commentRow(a, "谢谢喜欢").findViewById(R.id.tt_normal_comment_like_icon).performClick();
        // 谢谢喜欢 is the comment at index 1, and its likes must come to include user 1.
        waitTicking(() -> TieTieHandler.posts.get(id).comments.get(1).likes.contains(1));
        Activity again = launch(FansPieTTDetailActivity.class, it);
        see(again, "谢谢喜欢");
        // A newly launched detail must show the stored like count of 1, and a second tap is
        // refused with 已经赞过.
        waitTicking(() -> "1".contentEquals(((TextView) commentRow(again, "谢谢喜欢").findViewById(R.id.comment_like_txt)).getText()));
        commentRow(again, "谢谢喜欢").findViewById(R.id.tt_normal_comment_like_icon).performClick();
        assertEquals("已经赞过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportAPost() throws Exception {
        signInAs("13800000002");
        int id = postOf("饭派君的贴贴");
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", id));
        see(a, "饭派君的贴贴");
        a.findViewById(R.id.tt_diy_btn_more).performClick();
        a.findViewById(R.id.article_report_tt_ll).performClick();
        confirm();
        waitTicking(a::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // The report body is checked as text for the article id pair.
        assertTrue(ArticleHandler.reports.toString().contains("\"article_id\":" + id));
    }

    /** User 2 opens 饭派君的贴贴 and taps its comment button; returns the comment editor it opens. */
    private Activity openCommentEditor() throws Exception {
        signInAs("13800000002");
        Activity a = launch(FansPieTTDetailActivity.class, new Intent(app, FansPieTTDetailActivity.class).putExtra("article_id", postOf("饭派君的贴贴")));
        see(a, "饭派君的贴贴");
        a.findViewById(R.id.home_diy_btn_comment).performClick();
        return follow(a);
    }

    /** Typing into the middle of a comment already near the length limit drops what was typed and keeps the rest. */
    @Test
    public void commentEditorDropsTypingPastTheLimit() throws Exception {
        EditText edit = openCommentEditor().findViewById(R.id.comment_editview);
        String text = "0123456789".repeat(51); // 510 of the 512 allowed
        edit.setText(text);
        // 510 characters plus 4 inserted makes 514, over the limit, so the editor must show 评论长度过长
        // and restore the text exactly.
        edit.getText().insert(5, "abcd");
        assertEquals("评论长度过长", ShadowToast.getTextOfLatestToast());
        assertEquals(text, edit.getText().toString());
    }

    /** The comment editor brings up the soft keyboard on its input by itself. */
    @Test
    public void commentEditorShowsTheKeyboard() throws Exception {
        Activity editor = openCommentEditor();
        InputMethodManager imm = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard must come up without a tap, and the input must hold the focus.
        waitTicking(() -> Shadows.shadowOf(imm).isSoftInputVisible());
        assertTrue(editor.findViewById(R.id.comment_editview).hasFocus());
    }
}
