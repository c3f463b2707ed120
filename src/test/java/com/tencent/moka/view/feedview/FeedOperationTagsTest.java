/*
 * Puts a FeedOperationView in a 320-pixel-wide LinearLayout and gives it six tags. Before the
 * more-tags click the tag container holds one child; after the click and a looper idle it holds
 * six. Each child's right edge must stay within the container's width, and the children must sit
 * on more than one distinct top. Finally, the operation layout's top must be at or below the tag
 * container's bottom.
 */
package com.tencent.moka.view.feedview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.TreeSet;

/** A card's tag row: one tag collapsed; the more-tags button lays all of them out in rows that wrap within the card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedOperationTagsTest {

    @Test
    public void moreTagsShowsEveryTagInWrappingRows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout card = new LinearLayout(activity);
        // At 320 pixels wide, six labels of "Tag number i" cannot share one row, which is what the
        // row check relies on.
        activity.setContentView(card, new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        FeedOperationView operation = new FeedOperationView(activity);
        card.addView(operation);
        FeedOperationView.OperationData data = new FeedOperationView.OperationData();
        data.feedItem = new ONALHFeedItem();
        data.feedItem.feed = new LHFeedDetail();
        data.tags = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            LHTagInfo tag = new LHTagInfo();
            // Ids t0 to t5 keep the six tags distinct.
            tag.tagId = "t" + i;
            tag.text = "Tag number " + i;
            data.tags.add(tag);
        }
        operation.setData(data);
        // Idling runs work posted by setData before the children are counted; the same holds after
        // the click.
        ShadowLooper.idleMainLooper();
        ViewGroup tags = operation.findViewById(R.id.flex_tag_view_feed);
        assertEquals(1, tags.getChildCount());

        operation.findViewById(R.id.image_more_tags).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(6, tags.getChildCount());
        // A TreeSet keeps only distinct tops, so its size is the number of rows. If all six tags
        // were on one row, the set would hold a single value and the check below would fail.
        TreeSet<Integer> rows = new TreeSet<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            rows.add(tag.getTop());
            // The message prints the right edge and width when a tag overflows.
            assertTrue(tag.getRight() + " > " + tags.getWidth(), tag.getRight() <= tags.getWidth());
        }
        assertTrue(rows.toString(), rows.size() > 1);
        // The operation bar sits below the last row of tags.
        assertTrue(operation.findViewById(R.id.layout_operation).getTop() >= tags.getBottom());
    }
}
