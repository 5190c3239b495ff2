/*
 * Feeds a list view with member-card benefit rows, each showing the merchant name, an optional
 * validity line and, when the device has a last known location, the straight-line distance in
 * miles to the benefit. Rows are recycled through a holder kept in each view's tag. The backing
 * list can be appended to, sorted by distance or cleared. Only clear notifies observers itself, so
 * the list view does not redraw after addBusiness or sortByDistance until notifyDataSetChanged is
 * called.
 */
package com.calravel.memberBenefits.adapters;

import com.calravel.commons.android.location.LocationProvider;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calravel.commons.lang.LangUtils;
import com.calravel.R;
import com.calravel.pra.memberbenefits.api.MemberCardBenefit;

import java.util.ArrayList;
import java.util.Collections;

public class MemberCardAdapter extends BaseAdapter {
	private final static String TAG = "MemberCardAdapter";
	private final LayoutInflater inflater;
	private final ArrayList<MemberCardBenefit> items;
	private final Context context;
	/**
	 * Converts the meters returned by Location.distanceTo into statute miles, e.g. 1609.34 m ×
	 * 0.00062137119 ≈ 1.0 mi.
	 */
	private static final double MILES_PER_METER = 0.00062137119;

	public MemberCardAdapter(Context context, ArrayList<MemberCardBenefit> items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list becomes an empty one so getCount returns 0. A non-null list is kept by
		// reference, not copied, so outside changes to it show up in the adapter.
		this.items = items == null ? new ArrayList<MemberCardBenefit>() : items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public MemberCardBenefit getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are added, sorted or
		// cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MemberCardBenefit item = getItem(position);
		BusinessRowHolder holder;
		if (convertView == null) {
			holder = new BusinessRowHolder();
			holder.view = inflater.inflate(R.layout.item_member_benefits, null);
			// Storing the holder in the tag lets a recycled view hand it back in the branch below
			// without inflating again.
			holder.view.setTag(holder);
		} else {
			holder = (BusinessRowHolder) convertView.getTag();
		}

		final TextView titleTv = (TextView) holder.view
				.findViewById(R.id.memberBenefitsTitle);
		final TextView subTitleTv = (TextView) holder.view
				.findViewById(R.id.memberBenefitsSubTitle);
		TextView distanceTv = (TextView) holder.view
				.findViewById(R.id.memberBenefitsDistance);

		titleTv.setText(item.merchname);
		// A null or empty validity sets an empty subtitle, so a recycled row never keeps the
		// previous item's text.
		if (LangUtils.isNotEmpty(item.valid)) {
			subTitleTv.setText(item.valid);
		} else {
			subTitleTv.setText("");
		}

		// The distance is computed only when a last known fix exists.
		Location lastKnown = LocationProvider.getLastKnown();
		if (lastKnown != null) {
			// Any failure while building the benefit location or measuring is logged, and the
			// distance text is left unset.
			try {
				Location benefitLoc = new Location("location");
				benefitLoc.setLatitude(Double.valueOf(item.latitude));
				benefitLoc.setLongitude(Double.valueOf(item.longitude));
				double distance = lastKnown.distanceTo(benefitLoc);
				distance *= MILES_PER_METER;
				// For example, 2414 m × 0.00062137119 ≈ 1.49999 mi prints as "1.5 mi".
				// String.format uses the default locale, so the decimal separator can vary.
				distanceTv
						.setText(String.format("%.1f mi", distance));
			} catch (Exception e) {
				Log.e(TAG, "Unable to parse benefit location", e);
			}
		}

		final ProgressBar thumbnailProgressBar = (ProgressBar) holder.view
				.findViewById(R.id.memberBenefitsThumbnailProgressBar);
		// The progress bar and featured image are hidden on every bind, and the card thumbnail is
		// reset to the default drawable.
		thumbnailProgressBar.setVisibility(View.GONE);

		final ImageView thumbnail = (ImageView) holder.view
				.findViewById(R.id.featuredImageView);
		thumbnail.setVisibility(View.GONE);
		
		final ImageView memberCardThumbnail = (ImageView) holder.view
				.findViewById(R.id.memberBenefitsThumbnail);
		memberCardThumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.membercard_default));

		return holder.view;
	}

	/**
	 * Appends to the list in place and ignores null. It does not notify observers.
	 */
	public void addBusiness(ArrayList<MemberCardBenefit> _items) {
		if (_items != null) {
			this.items.addAll(_items);
		}
	}

	/**
	 * Sorts the shared list in place and does not notify observers.
	 */
	public void sortByDistance() {
		Collections.sort(items, new MemberCardBenefit.ComparatorByDistance());
	}

	private class BusinessRowHolder {
		View view;
	}

	/**
	 * Notifies observers after emptying the list so the list view redraws with no rows.
	 */
	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}

}
