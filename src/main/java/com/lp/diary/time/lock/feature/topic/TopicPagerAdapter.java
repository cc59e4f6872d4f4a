/*
 * FragmentStateAdapter that serves pages from a caller-supplied fragments list and uses each
 * fragment's hashCode as its item id. containsItem and getItemId share that scheme, so the pager
 * can keep or drop page state as the list changes.
 */
package com.lp.diary.time.lock.feature.topic;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class TopicPagerAdapter extends FragmentStateAdapter {
    /**
     * Must be assigned before the pager queries the adapter, because every override reads it. Its
     * elements are cast to TopicFragment in containsItem.
     */
    public ArrayList fragments;

    public TopicPagerAdapter(Fragment host) {
        super(host);
    }

    /** The template and topic screen hosts its topic pages itself (G_2 kind 29). */
    public TopicPagerAdapter(FragmentActivity host) {
        super(host);
    }

    @Override
    public final boolean containsItem(long j) {
        // Matches ids exactly as getItemId creates them, so an id counts as present only while a
        // fragment with that hash code is still in the list.
        for (TopicFragment fragment : (ArrayList<TopicFragment>) this.fragments) {
            if (fragment.hashCode() == j) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Fragment createFragment(int i) {
        // Returns the stored instance rather than creating a new one.
        return (Fragment) this.fragments.get(i);
    }

    @Override
    public final int getItemCount() {
        return this.fragments.size();
    }

    @Override
    public final long getItemId(int i) {
        return ((Fragment) this.fragments.get(i)).hashCode();
    }
}
