/*
 * Drives TagActivity built with Robolectric. Each test waits until the activity's allTags list has
 * loaded from the server, then picks tags through onKeywordClick and, in the first test, through
 * the search suggestions. It taps done and reads back the LHTagInfo list in the result intent
 * under "constant_tag_info_list". The second test starts with ten tags already selected, through
 * "constant_tag_selected", and checks that an eleventh pick is refused with a toast and left out
 * of the result.
 */
package com.tencent.moka.activity;

import static com.tencent.moka.component.login.LoginTestSupport.find;
import static com.tencent.moka.component.login.LoginTestSupport.idle;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;

import com.tencent.moka.standin.StandInTestServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking tags for a post: hot tags and suggestions from the stand-in server come back to the caller, and the
 * tag limit refuses an eleventh.
 */
@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void pickedTagsComeBackToTheCaller() throws Exception {
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, new Intent()).setup().get();
        // Picks are made only after allTags has loaded.
        waitFor(() -> !tags.allTags.isEmpty());
        // The pick is made as "#Running" but comes back in the result as "Running".
        tags.onKeywordClick("#Running", 2);

        ((EditText) tags.findViewById(R.id.search_edit_text)).setText("cit");
        // Typing "cit" must bring a "City" row into the suggestion list; the row returned is the
        // clickable one.
        View suggestion = waitForText(tags, R.id.smart_recycler_view, "City");
        suggestion.performClick();
        tags.findViewById(R.id.input_box_done).performClick();

        // The result code must be 1 and the tags must be in the order they were picked.
        assertEquals(1, shadowOf(tags).getResultCode());
        assertEquals("[Running, City]", texts(shadowOf(tags).getResultIntent()).toString());
    }

    @Test
    public void eleventhTagIsRefused() throws Exception {
        ArrayList<LHTagInfo> ten = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            LHTagInfo tag = new LHTagInfo();
            tag.tagId = "p" + i;
            tag.text = "Pick" + i;
            ten.add(tag);
        }
        Intent intent = new Intent().putExtra("constant_tag_selected", ten);
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        // Waits until allTags holds more than the ten tags passed in.
        waitFor(() -> tags.allTags.size() > 10);
        tags.onKeywordClick("#Cats", 2);
        // Gives the refusal toast time to be posted before it is read.
        idle(100);

        assertEquals("At most 10 tags", LoginTestSupport.latestToastText());
        tags.findViewById(R.id.input_box_done).performClick();
        // The ten preselected tags must still be all that come back.
        List<String> texts = texts(shadowOf(tags).getResultIntent());
        assertEquals(10, texts.size());
        assertTrue(!texts.contains("Cats"));
    }

    /**
     * Each element is cast to LHTagInfo, and a result with no list under the key throws rather
     * than returning an empty list.
     */
    private static List<String> texts(Intent result) {
        List<String> texts = new ArrayList<>();
        for (Object tag : (List<?>) result.getSerializableExtra("constant_tag_info_list")) {
            texts.add(((LHTagInfo) tag).text);
        }
        return texts;
    }

    /** Waits until the list shows a row with the text, with the list laid out to show every row. */
    private static View waitForText(Activity activity, int listId, String text) throws Exception {
        // The list id names a PullToRefreshRecyclerView, and rows are searched in the RecyclerView
        // inside it.
        RecyclerView list = (RecyclerView) ((PullToRefreshRecyclerView) activity.findViewById(listId)).getRefreshableView();
        View[] found = new View[1];
        waitFor(() -> {
            // Each poll measures and lays out the list at exactly 1080 by 4000 so that rows beyond
            // a normal screen are bound before the search; the one-slot array carries the match
            // out of the lambda.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            found[0] = find(list, text);
            return found[0] != null;
        });
        View view = found[0];
        // The text view itself may not take clicks, so the search climbs its parents to the first
        // clickable one, the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
