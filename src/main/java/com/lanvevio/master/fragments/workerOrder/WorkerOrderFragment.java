/*
 * Hosts a tabbed pager. onCreate builds three tab titles from string resources, and onCreateView
 * puts a MasterOrderPageAdapter on a ViewPager2, turns off swiping and links a TabLayout so each
 * tab takes its title by position.
 */
package com.lanvevio.master.fragments.workerOrder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.lanvevio.master.R;
import com.lanvevio.master.adapters.pages.MasterOrderPageAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class WorkerOrderFragment extends Fragment {

    public List<String> tabTitles;

    public final void initViews(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled in onCreate, which runs before onCreateView, so the titles exist when the
        // mediator configures the tabs.
        tabTitles = new ArrayList<>();
        tabTitles.add(getResources().getString(R.string.lookfor_wait_receive));
        tabTitles.add(getResources().getString(R.string.lookfor_wait_complete));
        tabTitles.add(getResources().getString(R.string.lookfor_completed));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worker_order, container, false);
        initViews(view);
        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new MasterOrderPageAdapter(getActivity()));
        // With user input off, pages change only through tab selection or code, not by swiping.
        viewPager.setUserInputEnabled(false);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // position must be below the three titles added in onCreate, so the pager adapter
                // may offer at most three pages.
                tab.setText(tabTitles.get(position));
            }
        });
        // attach needs the pager's adapter to be set first, which is why it follows setAdapter; it
        // then creates one tab per page.
        mediator.attach();
        return view;
    }
}
