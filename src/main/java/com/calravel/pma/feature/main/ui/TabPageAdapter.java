/*
 * Per-position text and icon URLs for a tab strip.
 */
package com.calravel.pma.feature.main.ui;

public interface TabPageAdapter {

    public int getCount();
    public String getPageTitle(int position);
    public String getActiveIcon(int position);
    public String getInactiveIcon(int position);
    public String getProgramName(int position);
}
