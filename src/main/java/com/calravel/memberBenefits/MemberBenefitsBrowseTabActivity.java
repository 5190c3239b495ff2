/*
 * Shows one category's benefits as action-bar tabs, each backed by its own
 * MemberBenefitsBrowseFragment. onCreate titles the screen with the category name, copies the
 * intent extras into args, and adds the All and Nearby tabs. On selection, the tab's Tabs name is
 * written into args, and the matching fragment is either created with a copy of args and added
 * over the content view, or reattached. On unselection it is detached, and the field keeps the
 * instance for the next selection.
 */
package com.calravel.memberBenefits;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.pra.metrics.Metrics;

public class MemberBenefitsBrowseTabActivity extends BaseActivity implements ActionBar.TabListener {

	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_CATEGORY_CODE = "categoryCode";
	public static final String EXTRA_DIRECTORY = "directory";
	public static final String EXTRA_ITEMS_COUNT = "count";

	private static final String TAG = "MemberBenefitsBrowseActivity";

	private MemberBenefitsBrowseFragment allFragment;
	private MemberBenefitsBrowseFragment nearByFragment;
	private MemberBenefitsBrowseFragment promotionFragment;
	private MemberBenefitsBrowseFragment mostLikedFragment;
	private Bundle args;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_member_benefits_browse_tab);

		String categoryName = (String) this.getIntent().getExtras().get(EXTRA_CATEGORY);
		getSupportActionBar().setTitle(categoryName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setIcon(R.drawable.empty_image);

		// args starts as a copy of the intent extras, so every fragment also gets the category
		// code alongside its tab name.
		args = new Bundle(getIntent().getExtras());
		ActionBar actionBar = getSupportActionBar();
		actionBar.removeAllTabs();
		ActionBar.Tab tab1 = actionBar.newTab();
		tab1.setText(R.string.member_benefits_browse_tab_activity_all);
		tab1.setTag(MemberBenefitsBrowseFragment.Tabs.All);
		tab1.setTabListener(this);
		actionBar.addTab(tab1);

		ActionBar.Tab tab2 = actionBar.newTab();
		tab2.setText(R.string.member_benefits_browse_tab_activity_nearby);
		tab2.setTag(MemberBenefitsBrowseFragment.Tabs.Nearby);
		tab2.setTabListener(this);
		actionBar.addTab(tab2);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A user-action metric is sent on every resume, including returns from other screens.
		Metrics.getInstance().sendMetrics(this, com.calravel.pra.metrics.Metrics.Action.Type.UserAction,
				com.calravel.pra.metrics.Metrics.Action.User.SelectMemberBenefitsBrowse, 2);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow behaves exactly like the back button.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// The tab name must be written before getMemberBenefitsBrowseFragment copies args, or a
		// new fragment would read the previous tab. A tag that is not a Tabs constant fails this
		// cast.
		args.putString(MemberBenefitsBrowseFragment.EXTRA_TAB, ((MemberBenefitsBrowseFragment.Tabs) tab.getTag()).name());
		if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.Nearby) {
			nearByFragment = getMemberBenefitsBrowseFragment(fragmentTransaction, nearByFragment);
		} else if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.All) {
			allFragment = getMemberBenefitsBrowseFragment(fragmentTransaction, allFragment);
		} else if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.Promotion) {
			promotionFragment = getMemberBenefitsBrowseFragment(fragmentTransaction, promotionFragment);
		} else if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.MostLiked) {
			mostLikedFragment = getMemberBenefitsBrowseFragment(fragmentTransaction, mostLikedFragment);
		}
	}

	@NonNull
	private MemberBenefitsBrowseFragment getMemberBenefitsBrowseFragment(FragmentTransaction fragmentTransaction, MemberBenefitsBrowseFragment fragment) {
		// The first selection of a tab creates its fragment; later selections reattach the same
		// instance. The arguments are a private copy, so later writes to args for other tabs leave
		// this fragment's tab unchanged.
		if (fragment == null) {
			fragment = new MemberBenefitsBrowseFragment();
			fragment.setArguments(new Bundle(args));
			fragmentTransaction.add(android.R.id.content, fragment);
		} else {
			fragmentTransaction.attach(fragment);
		}
		return fragment;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.Nearby) {
			if (nearByFragment != null) {
				// Detaching removes the fragment's view but keeps the instance. The null check
				// covers a tab that was never selected.
				fragmentTransaction.detach(nearByFragment);
			}
		} else if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.All) {
			if (allFragment != null) {
				fragmentTransaction.detach(allFragment);
			}
		} else if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.Promotion) {
			if (promotionFragment != null) {
				fragmentTransaction.detach(promotionFragment);
			}
		} else if (tab.getTag() == MemberBenefitsBrowseFragment.Tabs.MostLiked) {
			if (mostLikedFragment != null) {
				fragmentTransaction.detach(mostLikedFragment);
			}
		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
