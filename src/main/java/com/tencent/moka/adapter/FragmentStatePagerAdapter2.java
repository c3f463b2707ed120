/*
 * Feeds a ViewPager with fragments built on demand by getItem, adding and removing them through
 * one FragmentTransaction that is opened lazily during an update pass and committed by
 * finishUpdate. Two lists indexed by page position are shared by the methods: fragments holds live
 * instances and savedStates holds the state captured when a page was destroyed, which is handed to
 * a fresh fragment when that page comes back. saveState and restoreState carry both lists across a
 * host recreation in a Bundle, so restoreState must run before instantiateItem for restored
 * fragments to be reused instead of rebuilt.
 */
package com.tencent.moka.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.utils.MokaLog;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FragmentStatePagerAdapter2 extends PagerAdapter {
    /**
     * Pending transaction shared by instantiateItem and destroyItem within one update pass; null
     * between passes.
     */
    private FragmentTransaction transaction = null;
    private FragmentManager fragmentManager;
    /**
     * Indexed by page position; a null slot means no state was saved for that page.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Indexed by page position; a null slot means the page has no live fragment and
     * instantiateItem must build one.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The page last made primary; setPrimaryItem compares against it so visibility flips only when
     * the primary page changes.
     */
    protected Fragment currentFragment = null;

    public FragmentStatePagerAdapter2(FragmentManager fm) {
        setFragmentManager(fm);
    }

    public void setFragmentManager(FragmentManager fm) {
        // An open transaction belongs to the previous manager, so it is dropped without commit and
        // the next item operation begins a new one on fm.
        if (transaction != null) {
            transaction = null;
        }

        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // If we already have this item instantiated, there is nothing to do.
        // This can happen when we are restoring the entire pager from its saved
        // state, where the fragment manager has already taken care of restoring
        // the fragments we previously had instantiated.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        // Opened once per update pass and reused by every add and remove until finishUpdate
        // commits it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // Restores the state saved when this position was last destroyed; it has to be set before
        // the fragment is added.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with null slots so set(position) is in range; e.g. size 2 and position 4 adds three
        // nulls, giving size 5.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem makes only the current one visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        // A failed add is only logged; the fragment is still kept in its slot and returned.
        try {
            transaction.add(container.getId(), fragment);
        } catch (Exception e) {
            MokaLog.warning("MyFragmentStatePagerAdapter", "instantiateItem " + e.toString());
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        try {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // Pads savedStates so this position can be written even when it lies past the end.
            while (savedStates.size() <= position) {
                savedStates.add(null);
            }
            try {
                // If saving throws, the slot is cleared so no stale state is restored for this
                // page later.
                savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
            } catch (Exception e) {
                savedStates.set(position, null);
                MokaLog.logException("MyFragmentStatePagerAdapter", e);
            }
            transaction.remove(fragment);
        } catch (Exception e) {
            MokaLog.logException("MyFragmentStatePagerAdapter", e);
        } finally {
            // Runs even when saving or removal fails, so the next instantiateItem for this
            // position builds a new fragment.
            fragments.set(position, null);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The pager reports the primary page on every update, so the flags change only when a
        // different fragment becomes primary.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
        }
        currentFragment = fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            if (transaction != null) {
                // commitAllowingStateLoss lets the commit go through after the host has saved its
                // state, at the cost of that change being lost if the host is restored.
                transaction.commitAllowingStateLoss();
                transaction = null;
            }
        } catch (Exception e) {
        } finally {
            // Cleared whether or not the commit threw, and commit errors are ignored, so the next
            // pass always starts a new transaction.
            transaction = null;
        }
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when the fragment's root view is that exact object.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Saved states go under "states" only when the list is non-empty; null entries stay so
        // array indexes keep matching page positions.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        // Each live, added fragment is stored by the manager under "f" plus its position, e.g.
        // page 3 under "f3"; with both lists empty the method returns null.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle, so anything held before the restore is
            // discarded.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("f")) {
                    // Keys written by saveState carry the position after the "f"; "f3" gives index
                    // 3 and pads fragments to size 4.
                    int index = Integer.parseInt(key.substring(1));
                    try {
                        Fragment f = fragmentManager.getFragment(bundle, key);
                        // A null fragment leaves the slot empty, so instantiateItem rebuilds that
                        // page.
                        if (f != null) {
                            while (fragments.size() <= index) {
                                fragments.add(null);
                            }
                            // Restored fragments start with their menu hidden until setPrimaryItem
                            // picks the current page.
                            f.setMenuVisibility(false);
                            fragments.set(index, f);
                        } else {
                            MokaLog.debug("MyFragmentStatePagerAdapter", "Bad fragment at key " + key);
                        }
                    } catch (Exception e) {
                        // A failure on one key is logged and the remaining keys are still
                        // restored.
                        MokaLog.logException("MyFragmentStatePagerAdapter", e);
                    }
                }
            }
        }
    }
}
