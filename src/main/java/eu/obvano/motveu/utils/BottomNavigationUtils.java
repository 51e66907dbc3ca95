/*
 * Shows or hides all items of a bottom navigation bar in one call.
 */
package eu.obvano.motveu.utils;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationUtils {

    public static void setItemsVisible(BottomNavigationView bottomNavigationView, boolean visible) {
        // Show or hide every item of the menu view.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            // Unlike INVISIBLE, GONE takes each hidden item out of layout, so it no longer holds
            // its space; the menu view itself is taken as the bar's first child.
            itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
