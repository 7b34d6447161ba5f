/*
 * Supplies a ViewPager2 with five main pages. Each createFragment call builds a new fragment, and
 * the call also records it in the public fragments list, but only when the list already holds
 * exactly as many entries as the position. The list therefore grows in position order from 0 to 4,
 * and other code can reach a page by index through it.
 */
package com.lanvevio.master.adapters.pages;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.news.NewsFragment;
import com.lanvevio.master.fragments.notice.NoticeFragment;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.fragments.workerOrder.WorkerOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class NavFragmentAdapter extends FragmentStateAdapter {

    /**
     * Index i holds the fragment recorded for position i, as long as the positions were first
     * created in order 0, 1, 2 and so on.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public NavFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment f = null;
        switch (position) {
            case 0:
                f = new TaskFragment();
                // The size check ties the slot to the order of creation. If position 1 is created
                // while the list is empty, its fragment is not recorded. If a page is created
                // again later, the list is already longer than the position, so the first instance
                // stays recorded and the new one does not.
                if (fragments.size() == 0) {
                    fragments.add(f);
                }
                break;
            case 1:
                f = new WorkerOrderFragment();
                if (fragments.size() == 1) {
                    fragments.add(f);
                }
                break;
            case 2:
                f = new NewsFragment();
                if (fragments.size() == 2) {
                    fragments.add(f);
                }
                break;
            case 3:
                f = new NoticeFragment();
                if (fragments.size() == 3) {
                    fragments.add(f);
                }
                break;
            case 4:
                f = new MineFragment();
                if (fragments.size() == 4) {
                    fragments.add(f);
                }
                break;
        }
        return f;
    }

    @Override
    public int getItemCount() {
        // This count keeps createFragment within the five cases; any other position would return
        // null.
        return 5;
    }
}
