package com.tencent.moka.activity;

import static com.tencent.moka.component.login.LoginTestSupport.find;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.comment.model.PublishModel;
import com.tencent.moka.comment.model.data.ReplyInfo;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.model.RelationManager;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.home.MessageEntryView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message center: a comment and a follow by a new QQ user on user 10001 show on 10001's badge, are listed in the
 * message center, and reading them there (the stored local version catching up) clears the badge. The sender's
 * nickname and the follow message open the sender's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void readingTheMessagesClearsTheBadge() throws Exception {
        StandInServer server = StandInTestServer.ensureStarted();
        LoginTestSupport.setUp("20003");
        LoginTestSupport.loginWithQQ();
        String sender = LoginManager.getInstance().getVuserId();
        RelationManager.getInstance().uploadRelation(10001, true);
        waitFor(() -> server.getBackend().getFollowing(Long.parseLong(sender)).contains(10001L));
        ReplyInfo comment = new ReplyInfo();
        comment.title = "f005";
        comment.text = "Nice hills";
        PublishModel.getInstance().publish(comment);
        waitFor(() -> server.getBackend().getComments("f005").stream().anyMatch(c -> c[3].equals("Nice hills")));

        // The device's QQ account changes to 20001 and logs in again (the app's login singletons stay as they are).
        RuntimeEnvironment.getApplication().getSharedPreferences("standin_qq_app", Context.MODE_PRIVATE).edit()
                .putString("uin", "20001").commit();
        LoginTestSupport.loginWithQQ();
        // The new user's account counts as logged in until the new login replaces it.
        waitFor(() -> "10001".equals(LoginManager.getInstance().getVuserId()));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MessageEntryView badge = new MessageEntryView(home);
        TextView count = badge.findViewById(R.id.text_message_entry);
        badge.requestMessage(AppUtils.getString("message_center_version_local", ""));
        waitFor(() -> count.getVisibility() == View.VISIBLE);

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        waitFor(() -> find(laidOut(center), "Nice hills") != null);
        waitFor(() -> AppUtils.getString("message_center_version_local", "")
                .equals(AppUtils.getString("message_center_version_remote", "")));

        badge.requestMessage(AppUtils.getString("message_center_version_local", ""));
        waitFor(() -> count.getVisibility() == View.GONE);
        assertEquals(center.getString(R.string.message_center_already_read),
                ((com.tencent.moka.view.BaseTitleBar) center.findViewById(R.id.title_bar)).getTitle().getText().toString());

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // pages that the logins opened
        }
        View commentRow = clickable(find(laidOut(center), "Nice hills"));
        commentRow.findViewById(R.id.nickname).performClick();
        assertOpened(GuestActivity.class, "HomeUserProfile?userId=" + sender);
        commentRow.performClick();
        String commentId = server.getBackend().getComments("f005").stream()
                .filter(c -> c[3].equals("Nice hills")).findFirst().get()[0];
        assertOpened(FeedDetailActivity.class, "FeedDetail?dataKey=" + commentId);
        clickable(find(laidOut(center), "Followed you")).performClick();
        assertOpened(GuestActivity.class, "HomeUserProfile?userId=" + sender);
    }

    private static View clickable(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The page that the tap opened, with the action that the message carries. */
    private static void assertOpened(Class<? extends Activity> page, String action) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("actionUrl").endsWith(action));
    }

    private static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return root;
    }
}
