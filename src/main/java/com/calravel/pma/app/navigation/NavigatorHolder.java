/*
 * Holds at most one AppNavigator. getNavigator returns null before setNavigator is called and
 * again after removeNavigator.
 */
package com.calravel.pma.app.navigation;

public class NavigatorHolder {

    private AppNavigator navigator;

    public void setNavigator(AppNavigator navigator) {
        this.navigator = navigator;
    }

    public AppNavigator getNavigator() {
        return this.navigator;
    }

    public void removeNavigator() {
        this.navigator = null;
    }
}
