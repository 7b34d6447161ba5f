/*
 * Supplies a ViewPager2 with three fixed order-list pages. Each fragment is created on demand in
 * createFragment, and FragmentStateAdapter keeps its lifecycle and saved state.
 */
package com.lanvevio.master.adapters.pages;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWokerOrderCompleteFragment;

public class MasterOrderPageAdapter extends FragmentStateAdapter {

    public MasterOrderPageAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment f = null;
        // Positions map in order to the three fragments, and getItemCount keeps the pager within 0
        // to 2. Any other position would fall through and return null.
        switch (position) {
            case 0:
                f = LookforWaitCompleteFragment.newInstance();
                break;
            case 1:
                f = LookforWaitWorkerOrderCompleteFragment.newInstance();
                break;
            case 2:
                // Unlike the other two pages, this one is built with its constructor rather than
                // newInstance.
                f = new LookforWokerOrderCompleteFragment();
                break;
        }
        return f;
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
