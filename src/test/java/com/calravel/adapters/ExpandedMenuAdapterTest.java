/*
 * Checks the drawer menu adapter built from the application context: it has two groups, each
 * group's child count matches one of the two key arrays, a key maps to the item it opens, and hide
 * removes a key. Each test builds a fresh adapter and walks it group by group, child by child,
 * through the keys and item helpers, so the tests share no adapter state.
 */
package com.calravel.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.calravel.R;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.LoginFragment;
import com.calravel.pma.app.navigation.MenuItem;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.pma.feature.helpandsupport.view.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer menu, built from the station's menu key arrays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandedMenuAdapterTest {

    /**
     * The same application context supplies the string arrays and builds each adapter, so both
     * read the same resources.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The main items and the "more" items, one for each key of the arrays, in their order. */
    @Test
    public void theMenuHasAnItemForEachKeyOfTheArrays() {
        final ExpandedMenuAdapter menu = new ExpandedMenuAdapter(context);
        final String[] main = context.getResources().getStringArray(R.array.menuMainItemKeys);
        final String[] more = context.getResources().getStringArray(R.array.menuMoreItemKeys);

        // Group 0 holds the main keys and group 1 the more keys, so the child counts are compared
        // with the two arrays in that order.
        assertEquals(2, menu.getGroupCount());
        assertEquals(main.length, menu.getChildrenCount(0));
        assertEquals(more.length, menu.getChildrenCount(1));
        // The first main key is the literal Live, yet the first child's key is the LiveFragment
        // class name, so the adapter maps array keys to item keys and does not copy them.
        assertEquals("Live", main[0]);
        assertEquals(LiveFragment.class.getName(), menu.getChild(0, 0).key);
    }

    /** The Settings key opens the settings screen. */
    @Test
    public void theSettingsItemOpensTheSettings() {
        final MenuItem settings = item(new ExpandedMenuAdapter(context), SettingsFragment.class.getName());

        assertEquals(R.string.menu_settings_title, settings.titleResId);
        // The cast assumes the item's request is a ByFragmentClass; any other kind fails with a
        // ClassCastException, not an assertion message.
        assertEquals(SettingsFragment.class,
                ((NavigationRequest.ByFragmentClass) settings.navigationRequest).getFragmentClass());
    }

    /** A hidden key (the members' login while no station has authenticated content) leaves the menu. */
    @Test
    public void aHiddenItemLeavesTheMenu() {
        final ExpandedMenuAdapter menu = new ExpandedMenuAdapter(context);
        // Checked first, so the later absence shows that hide removed the key and not that the key
        // was never there.
        assertTrue(keys(menu).contains(LoginFragment.class.getName()));

        menu.hide(LoginFragment.class.getName());

        assertFalse(keys(menu).contains(LoginFragment.class.getName()));
    }

    /**
     * Flattens every group's children into one key list in group order, then child order;
     * duplicates are kept.
     */
    private static List<String> keys(ExpandedMenuAdapter menu) {
        final List<String> keys = new ArrayList<>();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                keys.add(menu.getChild(g, c).key);
            }
        }
        return keys;
    }

    /**
     * Linear search that returns the first child whose key equals the given key; when none matches
     * it throws AssertionError naming the key, so the test fails with a readable message.
     */
    private static MenuItem item(ExpandedMenuAdapter menu, String key) {
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                if (menu.getChild(g, c).key.equals(key)) {
                    return menu.getChild(g, c);
                }
            }
        }
        throw new AssertionError("no menu item " + key);
    }
}
