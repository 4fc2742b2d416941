/*
 * Hosts the likes pages in a ViewPager and refreshes a page's data whenever its tab is selected or
 * tapped again. The tab listener moves the pager to the tab's position; for position 0 (matches)
 * or 1 (super likes) it then checks connectivity. Online, it shows that page's container and
 * starts getMatches or getSuperLikes; offline, it shows that page's noInternet panel. It does all
 * this through static views of MatchesFragment and SuperLikeFragment. Swiping the pager selects
 * the matching tab, which runs the same listener, and both creation and resume send a user with no
 * stored account to the Welcome screen.
 */
package com.lorvalor.tia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.Welcome;
import com.lorvalor.tia.async.getMatches;
import com.lorvalor.tia.async.getSuperLikes;
import com.lorvalor.tia.likes.MatchesFragment;
import com.lorvalor.tia.likes.PageAdapter;
import com.lorvalor.tia.likes.SuperLikeFragment;
import com.lorvalor.tia.services.getMatchesService;
import com.lorvalor.tia.utilities.ConstantValues;
import com.wooplr.spotlight.utils.SpotlightSequence;

public class LikesFragment extends Fragment implements View.OnClickListener{

    /**
     * These panels are static, so other code can toggle them without an instance; each
     * onCreateView replaces them.
     */
    public static RelativeLayout noInternet,progressLayout;
    View rootView;
    PageAdapter pageAdapter;
    TabLayout tabLayout;
    public TabItem matchesTab,giftsTab,superLikesTab;
    SpotlightSequence spotlightSequence;
    ViewPager viewPager;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.likes_fragment,container,false);
        noInternet = (RelativeLayout)rootView.findViewById(R.id.noInternet);
        noInternet.setOnClickListener(this);
        progressLayout = (RelativeLayout)rootView.findViewById(R.id.progressLayout);
        tabLayout = (TabLayout)rootView.findViewById(R.id.tablayout);

        matchesTab = (TabItem)rootView.findViewById(R.id.matchesTab);
        superLikesTab = (TabItem)rootView.findViewById(R.id.superLikesTab);
        viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);


        // The page count comes from the TabItems in likes_fragment. The pages belong to this
        // fragment's child manager, so they live and go with its view.
        pageAdapter = new PageAdapter(getChildFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(pageAdapter);


        // Position 0 maps to MatchesFragment and position 1 to SuperLikeFragment; any other
        // position only moves the pager. The static views of those fragments are used without null
        // checks, so they must already be set.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                if (tab.getPosition()==1) {
                    // Online: the page content is shown and the progress and offline panels hidden
                    // before getSuperLikes starts. Offline: only the noInternet panel is visible.
                    if (Tia.networkTools.checkConnectivity()){
                        SuperLikeFragment.container_.setVisibility(View.VISIBLE);
                        SuperLikeFragment.progressLayout.setVisibility(View.GONE);
                        SuperLikeFragment.noInternet.setVisibility(View.GONE);
                        new getSuperLikes(getContext()).execute();
                    }else{
                        SuperLikeFragment.container_.setVisibility(View.GONE);
                        SuperLikeFragment.progressLayout.setVisibility(View.GONE);
                        SuperLikeFragment.noInternet.setVisibility(View.VISIBLE);
                    }
                }else if (tab.getPosition()==0){
                    // Same pattern for the matches page, with getMatches as the loader.
                    if (Tia.networkTools.checkConnectivity()){
                        MatchesFragment.container_.setVisibility(View.VISIBLE);
                        MatchesFragment.progressLayout.setVisibility(View.GONE);
                        MatchesFragment.noInternet.setVisibility(View.GONE);
                        new getMatches(getContext()).execute();
                    }else{
                        MatchesFragment.container_.setVisibility(View.GONE);
                        MatchesFragment.progressLayout.setVisibility(View.GONE);
                        MatchesFragment.noInternet.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Leaving a tab does nothing; data is fetched only on selection or reselection.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab that is already showing repeats the selection logic, so it acts as a
            // manual refresh of that page.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition()==0){
                    if (Tia.networkTools.checkConnectivity()){
                        MatchesFragment.container_.setVisibility(View.VISIBLE);
                        MatchesFragment.progressLayout.setVisibility(View.GONE);
                        MatchesFragment.noInternet.setVisibility(View.GONE);
                        new getMatches(getContext()).execute();
                    }else{
                        MatchesFragment.container_.setVisibility(View.GONE);
                        MatchesFragment.progressLayout.setVisibility(View.GONE);
                        MatchesFragment.noInternet.setVisibility(View.VISIBLE);
                    }
                }else if (tab.getPosition()==1){
                    if (Tia.networkTools.checkConnectivity()){
                        SuperLikeFragment.container_.setVisibility(View.VISIBLE);
                        SuperLikeFragment.progressLayout.setVisibility(View.GONE);
                        SuperLikeFragment.noInternet.setVisibility(View.GONE);
                        new getSuperLikes(getContext()).execute();
                    }else{
                        SuperLikeFragment.container_.setVisibility(View.GONE);
                        SuperLikeFragment.progressLayout.setVisibility(View.GONE);
                        SuperLikeFragment.noInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Keeps the tab strip in step with pager swipes: a swipe selects the matching tab, which
        // fires onTabSelected and reloads that page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


       //load matches
        if (Tia.networkTools.checkConnectivity()) {
            // The matches service is started only when the device is online.
            Intent intent = new Intent(getContext(), getMatchesService.class);
            getContext().startService(intent);
        }

        // This check runs after the pager and service are set up, so those still run before
        // Welcome opens for a signed-out user.
        if (!Tia.userCRUD.userExists()){
            //user is not logged in, return to welcome page
            Intent intent = new Intent(getContext(), Welcome.class);
            startActivity(intent);
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the sign-in check on every resume, not only when the view is created.
        if (!Tia.userCRUD.userExists()){
            //user is not logged in, return to welcome page
            Intent intent = new Intent(getContext(), Welcome.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Only the offline case is handled: the panel stays shown and a toast with
            // ConstantValues.ERROR_INTERNET appears. When online, the tap does nothing here.
            case R.id.noInternet:
                if (!Tia.networkTools.checkConnectivity()){
                    noInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), ConstantValues.ERROR_INTERNET,Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }



}
