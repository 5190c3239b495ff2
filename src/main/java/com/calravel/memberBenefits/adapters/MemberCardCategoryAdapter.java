/*
 * Binds a list of member-card categories to rows that each show the category name followed by its
 * count in parentheses. Row views are reused through a holder stored in the view tag, and the
 * holder also records which category the row currently shows.
 */
package com.calravel.memberBenefits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.pra.memberbenefits.api.MemberCardCategory;

import java.util.ArrayList;

public class MemberCardCategoryAdapter  extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MemberCardCategory> items;

	public MemberCardCategoryAdapter(Context context, ArrayList<MemberCardCategory> items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept as given and must be non-null, because getCount dereferences it
		// directly.
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public MemberCardCategory getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	public class CategoryHolder {
	    MemberCardCategory category;
	    View view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MemberCardCategory item  = getItem(position);
		CategoryHolder holder;
		if (convertView == null) {
			holder = new CategoryHolder();
			holder.view = inflater.inflate(R.layout.member_benefits_category_row, null);
			holder.view.setTag(holder);
		}
		else {
			holder = (CategoryHolder)convertView.getTag();
		}
		// The holder is reassigned on every bind, so a recycled row always points at the category
		// it now displays.
		holder.category = item;

		TextView rowTitle = (TextView)holder.view.findViewById(R.id.rowTitle); 
		// For example, category "Dining" with count 12 renders as "Dining (12) ", including the
		// trailing space.
		rowTitle.setText(item.category+" ("+item.count+") ");
		
		return holder.view;

	}
	

	
	

}
