/*
 * Drives the material picker's search page under Robolectric. openSearch builds MaterialActivity,
 * moves its ViewPager to page 1 and picks the SearchFragment out of the fragment manager, and each
 * test then works on that fragment's EditText. One test submits a keyword through the keyboard's
 * search action, polls with waitFor until the results view holds two expected titles, and checks
 * that a third title is absent. The other test checks where the cursor lands after an insert.
 * StandInTestServer is started once for the class, before any activity is built.
 */
package com.tencent.moka.fragment3;

import static com.tencent.moka.component.login.LoginTestSupport.find;
import static com.tencent.moka.component.login.LoginTestSupport.idle;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.activity.MaterialActivity;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The material search tab: a keyword typed and sent with the keyboard's search key lists the stand-in server's
 * matching videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void searchListsTheServersResults() throws Exception {
        SearchFragment search = openSearch();

        EditText box = search.getView().findViewById(R.id.search_edit_text);
        box.setText("cat");
        // Sending IME_ACTION_SEARCH acts like pressing the keyboard's search key, which submits
        // the query rather than only setting the text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        View results = search.getView().findViewById(R.id.search_result);
        // laidOut measures the results view at a fixed 1080x8000 and lays it out, so its children
        // have been measured and placed before find walks them; the second find reuses the same,
        // already laid-out view.
        waitFor(() -> find(laidOut(results), "Cat vs box") != null && find(results, "Cat on a keyboard") != null);
        // A title that doesn't match the keyword must not appear, which shows the list holds
        // filtered results rather than everything.
        assertNull(find(results, "Noodles from scratch"));
    }

    @Test
    public void typingInTheMiddleKeepsTheCursorThere() throws Exception {
        SearchFragment search = openSearch();

        EditText box = search.getView().findViewById(R.id.search_edit_text);
        box.requestFocus();
        box.setText("cat");
        // The cursor sits at index 1, between "c" and "a"; inserting "h" there gives "chat", and
        // the cursor must move past the new character to index 2.
        box.setSelection(1);
        box.getText().insert(1, "h");
        assertEquals("chat", box.getText().toString());
        assertEquals(2, box.getSelectionStart());
    }

    // The material picker's second tab.
    private static SearchFragment openSearch() throws InterruptedException {
        MaterialActivity picker = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        ((ViewPager) picker.findViewById(R.id.view_pager_material)).setCurrentItem(1);
        // Lets the pager attach the page-1 fragment before the fragment manager is searched for
        // it.
        idle(100);
        SearchFragment search = null;
        // Keeps the last SearchFragment found among all attached fragments; if none is attached it
        // returns null and the callers fail on getView().
        for (Fragment page : picker.getSupportFragmentManager().getFragments()) {
            search = page instanceof SearchFragment ? (SearchFragment) page : search;
        }
        return search;
    }

    private static View laidOut(View view) {
        // EXACTLY specs force the view to 1080 wide and 8000 tall whatever its layout params ask
        // for; the large height leaves room for every result row.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        return view;
    }
}
