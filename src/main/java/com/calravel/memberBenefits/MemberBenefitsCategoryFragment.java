/*
 * Lists member-card categories and opens MemberBenefitsBrowseTabActivity for the one tapped. On
 * activity creation it reuses categories already held by this instance, or downloads them through
 * MemberCardFetcher on an AsyncTask while a progress dialog is shown. The options menu carries an
 * info item that opens the info page.
 */
package com.calravel.memberBenefits;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.memberBenefits.adapters.MemberCardCategoryAdapter;
import com.calravel.pra.memberbenefits.api.MemberCardCategory;
import com.calravel.utils.DialogUtils;

import java.util.ArrayList;

public class MemberBenefitsCategoryFragment extends BaseFragment {


	public static final String TAG = MemberBenefitsCategoryFragment.class.getSimpleName();
	private ListView categoryListView;
	private ArrayList<MemberCardCategory> categories;
	private MemberCardFetcher memberCardFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_member_benefits_category, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// categories lives as long as this instance, so recreating the view rebuilds the list
		// without downloading again.
		if (categories != null) {
			initListWithCategories();
		} else {
			fetchMemberCardCategories();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.menu_info){
			// The info item still falls through to the superclass handling after opening the page.
			MemberBenefitsWebActivity.showInfoPage(this);
		}
		return super.onOptionsItemSelected(item);
	}

	private void fetchMemberCardCategories() {
		try {
			// The fetcher is built on the main thread before the task starts, because
			// doInBackground reads this field.
			memberCardFetcher = new MemberCardFetcher();
			new DownloadMemberCardCategoriesTask().execute();
		} catch (Exception e) {
			Log.e(TAG, "Unable to fetch categories", e);
		}
	}

	private class DownloadMemberCardCategoriesTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = DialogUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// This runs off the main thread and only stores the result. The list is built in
			// onPostExecute, back on the main thread.
			categories = memberCardFetcher.fetchAllCategories();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			initListWithCategories();
			// A failure to dismiss the dialog is printed and otherwise ignored, after the list has
			// already been set up.
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initListWithCategories() {
		// The download can finish after the fragment has left its activity, and in that case the
		// list is not touched.
		if (getActivity() != null) {
			categoryListView = findView(R.id.memberCardList);
			categoryListView.setVisibility(View.VISIBLE);
			categoryListView.setAdapter(new MemberCardCategoryAdapter(getActivity(), categories));
			categoryListView.setOnItemClickListener(new OnCategoryClickListener());
		}
	}

	protected int getMenuRes() {
		return R.menu.member_benefits_browse_menu;
	}

	private class OnCategoryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows whose item is a MemberCardCategory open the browse screen; any other row
			// is ignored.
			Object itemAtPosition = parent.getAdapter().getItem(position);
			if (itemAtPosition instanceof MemberCardCategory) {
				MemberCardCategory memberCardCategory = (MemberCardCategory) itemAtPosition;
				Intent intent = new Intent(getActivity(), MemberBenefitsBrowseTabActivity.class);
				intent.putExtra(MemberBenefitsBrowseTabActivity.EXTRA_CATEGORY, memberCardCategory.category);
				intent.putExtra(MemberBenefitsBrowseTabActivity.EXTRA_CATEGORY_CODE, memberCardCategory.category_abr);
				// count must be a decimal integer string, such as "12" becoming 12. parseInt
				// throws on null or non-numeric text. The category name becomes the tab screen's
				// title, and category_abr reaches each browse fragment as its category code.
				intent.putExtra(MemberBenefitsBrowseTabActivity.EXTRA_ITEMS_COUNT, Integer.parseInt(memberCardCategory.count));
				startActivity(intent);
			}
		}
	}
}
