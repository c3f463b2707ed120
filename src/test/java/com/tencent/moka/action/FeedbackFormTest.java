/*
 * The FeedbackActivity form is driven through Robolectric, with the StandInTestServer backend
 * checked as the receiver of what was submitted. One test types a content and a contact, taps
 * submit and waits for the page to finish. It then checks the thank-you toast and that the backend
 * holds exactly one form containing both values. The other test recreates the page and checks that
 * its single-fragment container holds one child, so the form is not shown twice.
 */
package com.tencent.moka.action;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.moka.R;
import com.tencent.moka.activity.FeedbackActivity;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app feedback form (FeedbackActivity): the text and contact are posted to the feedback service. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void feedbackIsPostedAndThePageCloses() throws Exception {
        StandInServer server = StandInTestServer.ensureStarted();
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With nothing typed yet, the submit button is disabled, so this is checked before any
        // text is set.
        assertFalse(page.findViewById(R.id.feedback_fragment_submit).isEnabled());

        ((EditText) page.findViewById(R.id.feedback_fragment_content)).setText("The timeline stutters");
        ((EditText) page.findViewById(R.id.feedback_fragment_contact)).setText("lin@example.com");
        page.findViewById(R.id.feedback_fragment_submit).performClick();

        // waitFor polls until the page is finishing, so the toast and backend checks below run
        // only after the submit has completed.
        waitFor(page::isFinishing);
        assertEquals("Thanks for your feedback", LoginTestSupport.latestToastText());
        List<String> forms = server.getBackend().getFeedbacks();
        assertEquals(1, forms.size());
        // Matching by substring accepts any form layout that contains both values, and the message
        // argument prints the whole form if the check fails.
        assertTrue(forms.get(0), forms.get(0).contains("The timeline stutters") && forms.get(0).contains("lin@example.com"));
    }

    @Test
    public void recreatedPageShowsTheFormOnce() {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().recreate().get();
        // After recreate() the container must hold one child; two would mean a second copy of the
        // form was added on top of the restored one.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.activity_single_fragment_container)).getChildCount());
    }
}
