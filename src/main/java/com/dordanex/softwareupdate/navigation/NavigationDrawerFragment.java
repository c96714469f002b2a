/*
 * Shows a ListView of R.array.drawer_items and reports each tap to the host activity, which it
 * casts to DrawerCallbacks. setup must be called once the activity's views exist, because it looks
 * up the fragment container and links an ActionBarDrawerToggle on the toolbar to the DrawerLayout.
 * isDrawerOpen and closeDrawer act on that container inside the drawer. The fields they read are
 * set only by setup.
 */
package com.dordanex.softwareupdate.navigation;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordanex.softwareupdate.R;

/**
 * The drawer of MainActivity: a list of the items of R.array.drawer_items. A tap hands the item's
 * position to the activity, which implements DrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is itself the ListView, and it is returned as the fragment's
        // view.
        ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        // The host activity must implement DrawerCallbacks, because the cast happens on every tap.
        // Positions follow the order of R.array.drawer_items.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((DrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
            }
        });
        return drawerList;
    }

    /**
     * Joins the toolbar's toggle to the drawer that holds this fragment's view.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The container view is the drawer child that DrawerLayout opens and closes, so it is
        // looked up in the activity rather than in this fragment's view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // Registered as a listener so the toolbar indicator follows the drawer while it slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the indicator in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    public boolean isDrawerOpen() {
        // False before setup has run, because there is no DrawerLayout yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        // Requires setup to have run, since mDrawerLayout is only assigned there.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
}
