/*
 * Supplies three task-list tabs to a ViewPager2 hosted inside a fragment. Positions 0, 1 and 2 map
 * to fragments made through newInstance. The constructor is protected, so only subclasses or code
 * in this package can create the adapter.
 */
package com.lanvevio.master.adapters.pages;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanvevio.master.fragments.task.LookforCompletedFragment;
import com.lanvevio.master.fragments.task.LookforWaitGrabFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;

public class TaskPageAdapter extends FragmentStateAdapter {


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment f = null;
        switch (position) {
            case 0:
                f = LookforWaitGrabFragment.newInstance();
                break;
            case 1:
                // This is the same fragment class that MasterOrderPageAdapter shows at position 0.
                f = LookforWaitCompleteFragment.newInstance();
                break;
            case 2:
                f = LookforCompletedFragment.newInstance();
                break;
        }
        return f;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    /**
     * Passing the host Fragment makes FragmentStateAdapter use that fragment's child fragment
     * manager and lifecycle.
     */
    protected TaskPageAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }
}
