package com.lp.diary.time.lock.feature.topic;

import androidx.fragment.app.B_2;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Item ids are fragment hash codes. b reports whether a current fragment has that id. fragments
 * must be assigned before any query.
 */
public final class TopicPagerAdapter extends Z3.f {
    public ArrayList fragments;

    public TopicPagerAdapter(Fragment host) {
        super(host);
    }

    @Override
    public final boolean b(long j) {
        for (TopicFragment fragment : (ArrayList<TopicFragment>) this.fragments) {
            if (fragment.hashCode() == j) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final B_2 c(int i) {
        return (B_2) this.fragments.get(i);
    }

    @Override
    public final int getItemCount() {
        return this.fragments.size();
    }

    @Override
    public final long getItemId(int i) {
        return ((B_2) this.fragments.get(i)).hashCode();
    }
}
