/*
 * Contract for the activity that hosts the drawer, which gets the zero-based position of each
 * tapped drawer item.
 */
package com.dordanex.softwareupdate.navigation;

/**
 * Implemented by the activity that holds NavigationDrawerFragment; called with the position of
 * the drawer item that the user taps.
 */
public interface DrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
