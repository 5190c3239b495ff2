/*
 * Supplies the tab count and, per position, title, active and inactive icon URLs and program name.
 */
package com.calravel.component;

public interface TabPageAdapter {

	int getCount();
	String getPageTitle(int position);
	String getActiveIcon(int position);
	String getInactiveIcon(int position);
	String getProgramName(int position);

}
