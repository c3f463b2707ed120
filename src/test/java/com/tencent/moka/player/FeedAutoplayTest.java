/*
 * Drives a real PlayerFragment subclass inside a Robolectric FragmentActivity, with six feed cards
 * on a BasePlayAdapter, and checks how the view-play controller picks, moves, stops and restarts
 * the feed player. Each test starts from open(), which runs the launch stage, fakes the active
 * network, commits the fragment and idles the main looper. The tests then scroll, change the
 * lifecycle, tap or swap the network, and idle again before reading the controller's wrappers and
 * the cards' views. Every assertion finds its views through card(), which looks a card up by feed
 * id, and onlyHolder(), which returns the one playing holder.
 */
package com.tencent.moka.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.moka.R;

import com.tencent.moka.fragment.PlayerFragment;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.onaview.ONALHFeedItemView;
import com.tencent.moka.player.holder.AbstractPlayerHolder;
import com.tencent.moka.player.viewplay.BasePlayAdapter;
import com.tencent.moka.player.viewplay.PlayableView;
import com.tencent.moka.player.viewplay.ViewPlayController;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.LHMedias;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The feed player of a list screen (PlayerFragment): the feed cards are the app's own ONALHFeedItemView.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAutoplayTest {

    /**
     * Kept so tests can drive the activity's lifecycle (pause, stop, restart, destroy) after
     * setup.
     */
    private ActivityController<FragmentActivity> screen;
    private FragmentActivity activity;
    /**
     * Replaced on each open(), so a test that reopens on another network works with the new
     * fragment and its controller.
     */
    private ListFragment fragment;

    /** A list screen as the feed fragments build it: the list inside a FrameLayout, bound to the player. */
    public static class ListFragment extends PlayerFragment {
        /**
         * Set in onCreateView, so it stays null until commitNow in open() creates the fragment's
         * view.
         */
        ONARecyclerView list;
        final CardAdapter adapter = new CardAdapter();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getContext());
            list = new ONARecyclerView(getContext());
            list.setLinearLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
            root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This binding is what lets the player attach to cards in this list; without it the
            // controller never gets a holder and onlyHolder fails.
            bindPlayerContainerView(list, adapter);
            return root;
        }

        /**
         * Exposes the fragment's player, the ViewPlayController, so tests can read its wrappers.
         */
        ViewPlayController controller() {
            return player;
        }
    }

    /** The cards of a feed list, on the app's adapter for lists that play (it hands them the controller). */
    static class CardAdapter extends BasePlayAdapter {
        final List<ONALHFeedItem> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            // Every position gets a real feed card, so the card's own code decides where the
            // player lies and whether the traffic tip shows.
            ONALHFeedItemView card = new ONALHFeedItemView(parent.getContext());
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(card) {
            };
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ONALHFeedItemView) holder.itemView).setData(items.get(position));
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        @Override
        public int getDataViewType(int position) {
            // All items are feed cards, so one view type covers them.
            return 0;
        }

        @Override
        public int getHeaderViewType() {
            return -1;
        }

        @Override
        public int getFooterViewType() {
            return -1;
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getItemCount2() {
            return items.size();
        }
    }

    /**
     * Feed i gets feed id "f" + i and one media with id "v" + i. The tests expect the playing
     * holder's page key to equal that feed id, so feed(0) plays as "f0".
     */
    private static ONALHFeedItem feed(int i) {
        LHMediaInfo media = new LHMediaInfo();
        media.id = "v" + i;
        media.pic = "http://img.example/" + i + ".jpg";
        LHFeedDetail detail = new LHFeedDetail();
        detail.feedId = "f" + i;
        detail.medias = new LHMedias();
        detail.medias.vidInfos = new ArrayList<>();
        detail.medias.vidInfos.add(media);
        // Tags are set to an empty list so the field is not left null when the card binds.
        detail.tags = new ArrayList<>();
        ONALHFeedItem item = new ONALHFeedItem();
        item.feed = detail;
        return item;
    }

    /**
     * Every test begins on Wi-Fi; the mobile-data test tears this screen down and calls open
     * again.
     */
    @Before
    public void setUp() {
        open(ConnectivityManager.TYPE_WIFI);
    }

    private void open(int networkType) {
        // What the app's first activity does on start (BaseActivity): the image library and player set-up.
        LaunchInitManager.startStage2();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type the active one (subtype 0, available),
        // before the fragment is added, so the player's first play decision sees it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        fragment = new ListFragment();
        // Six cards give the list room to scroll card 0 out and bring card 1 up.
        for (int i = 0; i < 6; i++) {
            fragment.adapter.items.add(feed(i));
        }
        // commitNow creates the fragment's view synchronously, so the list and controller exist
        // before idle() runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Lets the controller's posted work run, so a holder is already attached when each test
        // begins.
        idle();
    }

    /** The main thread runs what is due and then goes idle, as a device's does (idle handlers run then). */
    private void idle() {
        // Five rounds: work posted while one round runs, for example by an idle handler, gets its
        // turn in a later round.
        for (int i = 0; i < 5; i++) {
            // An empty message gives the looper something to run, so each idle() call processes
            // the queue and then fires the idle handlers.
            new Handler(Looper.getMainLooper()).post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AbstractPlayerHolder onlyHolder() {
        // The size check fails the test if the controller holds no wrapper or more than one, so
        // every caller also asserts that exactly one player exists.
        Collection<AbstractPlayerHolder> holders = fragment.controller().getAllWrappers();
        assertEquals(1, holders.size());
        return holders.iterator().next();
    }

    private View card(String feedId) {
        for (int i = 0; i < fragment.list.getChildCount(); i++) {
            View child = fragment.list.getChildAt(i);
            // Matches by the data bound to each attached child, not by position, since scrolling
            // moves and rebinds children. Returns null when no attached child shows that feed.
            if (((ONALHFeedItem) ((PlayableView) child).getData()).feed.feedId.equals(feedId)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void theMostVisibleCardPlaysAndScrollingMovesPlayToTheNextOne() {
        AbstractPlayerHolder holder = onlyHolder();
        // Right after setup card 0 is the most visible card, so it is the one playing.
        assertEquals("f0", holder.getPageKey());
        // The player lies over card 0's player area.
        View playerView = holder.getPlayer().getView();
        assertEquals(View.VISIBLE, playerView.getVisibility());
        Rect cardRect = new Rect();
        Rect playerRect = new Rect();
        ((PlayableView) card("f0")).getPlayerReferenceView().getGlobalVisibleRect(cardRect);
        playerView.getGlobalVisibleRect(playerRect);
        // Equal tops on screen show that the player view overlays card 0's player reference view.
        assertEquals(cardRect.top, playerRect.top);

        // Card 0 scrolls out and card 1 comes up: the scroll ends, play moves there and card 0's
        // player is released.
        fragment.list.scrollBy(0, card("f0").getBottom());
        // scrollBy alone does not move play; the state change here triggers the re-evaluation, and
        // idle() runs the switch it posts.
        fragment.onScreenStateChanged(0);
        idle();
        assertEquals("f1", onlyHolder().getPageKey());
        // The player view that sat over card 0 now has no parent, which shows it was released
        // rather than reused for card 1.
        assertNull(playerView.getParent());
    }

    @Test
    public void leavingTheScreenStopsThePlayerAndComingBackPlaysAgain() {
        assertEquals("f0", onlyHolder().getPageKey());
        // The user goes to another screen and comes back.
        screen.pause().stop();
        idle();
        // Stopping the screen leaves the controller with no wrappers at all.
        assertTrue(fragment.controller().getAllWrappers().isEmpty());
        screen.restart().start().resume();
        idle();
        // The list was not scrolled, so on resume card 0 is again the most visible card and plays.
        assertEquals("f0", onlyHolder().getPageKey());
    }

    @Test
    public void theRefusedOpenShowsTheErrorAndATapRetries() {
        // The player SDK's licence check refuses every open (model 123, error 105): the card shows the
        // error with its code, over the player.
        View playerView = onlyHolder().getPlayer().getView();
        // The error and error-code views are looked up inside the player's own view, not in the
        // card.
        View error = playerView.findViewById(R.id.player_ui_error);
        // The error is already showing without further idling, because the refused open was
        // handled during the idle in open().
        assertEquals(View.VISIBLE, error.getVisibility());
        TextView code = (TextView) playerView.findViewById(R.id.player_error_code);
        assertTrue(code.getText().toString(), code.getText().toString().contains("123"));

        // A tap on the error retries: the error goes, the poster and loading come back while the
        // video is opened again, and the same refusal shows the error again.
        tap(playerView);
        // Checked before idling: the tap hides the error and shows loading at once, and only the
        // idle() below lets the refused reopen bring the error back.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.player_ui_loading).getVisibility());
        idle();
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void onMobileDataNothingAutoplaysUntilTheCardsTipIsTapped() {
        // The Wi-Fi screen from setUp is destroyed first, so only the new fragment and its
        // controller take part.
        screen.pause().stop().destroy();
        open(ConnectivityManager.TYPE_MOBILE);
        // On mobile data, opening the screen creates no wrapper.
        assertTrue(fragment.controller().getAllWrappers().isEmpty());
        View tip = card("f0").findViewById(R.id.image_feed_player_traffic_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());

        // performClick runs the tip's own click handler; idle() then lets play start on card 0.
        tip.performClick();
        idle();
        assertEquals("f0", onlyHolder().getPageKey());
        assertEquals(View.GONE, tip.getVisibility());
        // The toast text is read through the login test helper's record of the latest toast.
        assertEquals(activity.getString(R.string.playing_using_mobile_network), LoginTestSupport.latestToastText());
    }

    @Test
    public void backOnWifiAfterTheConnectionDroppedNoCardShowsTheTrafficTip() {
        dropAndRestoreWifi();
        // Checks card f1, which is not playing, after the connection drops and Wi-Fi returns.
        assertEquals(View.GONE, card("f1").findViewById(R.id.image_feed_player_traffic_tips).getVisibility());
    }

    @Test
    public void aReleasedPlayerNoLongerShowsTheNetworkOverlay() {
        View released = onlyHolder().getPlayer().getView();
        // The same scroll as the first test, releasing card 0's player so its view is detached.
        fragment.list.scrollBy(0, card("f0").getBottom());
        fragment.onScreenStateChanged(0);
        idle();
        assertNull(released.getParent());

        dropAndRestoreWifi();
        // The detached view is queried directly, so this covers a player that is no longer in the
        // list when the network changes.
        assertEquals(View.GONE, released.findViewById(R.id.player_ui_network_root).getVisibility());
    }

    /** The connection drops, then Wi-Fi comes back. */
    private void dropAndRestoreWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected Wi-Fi info is saved so that the same object becomes active again
        // afterwards.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // A null active network reads as disconnected; the broadcast notifies receivers of
        // connectivity changes.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling between the two broadcasts lets the drop be handled on its own before Wi-Fi
        // returns.
        idle();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** A tap as the list sees it: down on the player, up through the list's up-event listeners. */
    private void tap(View playerView) {
        Rect rect = new Rect();
        playerView.getGlobalVisibleRect(rect);
        long now = SystemClock.uptimeMillis();
        // Down and up are sent at the player's centre, with the up 50 ms after the down, well
        // inside the long-press timeout, so they form a plain tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0);
        // Dispatched from the decor view so the list's touch handling sees both events, as it
        // would on a device.
        activity.getWindow().getDecorView().dispatchTouchEvent(down);
        activity.getWindow().getDecorView().dispatchTouchEvent(up);
    }
}
