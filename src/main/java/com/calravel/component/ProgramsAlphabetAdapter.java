/*
 * Lists Program rows mixed with header rows, showing any non-Program item as a header via
 * toString(). Filtering runs through a ProgramFilter built on the initial list, and its results
 * replace the adapter's contents.
 */
package com.calravel.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calravel.R;
import com.calravel.adapters.ProgramFilter;
import com.calravel.rbm.data.Program;

import java.util.List;

public class ProgramsAlphabetAdapter extends ArrayAdapter<Object> {
	
	protected LayoutInflater inflater;
	private Filter mFilter;

	public ProgramsAlphabetAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Filter results must be a List of Objects; they replace the whole list and trigger a
		// redraw.
		mFilter = new ProgramFilter(objects) {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults filterResults) {
				clear();
				addAll((List<Object>) filterResults.values);
				notifyDataSetChanged();
			}

		};

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = getItem(position);
		if (object instanceof Program) {
			Program p = (Program) object;
			TextView tv = (TextView) inflater.inflate(
					R.layout.program_list_item, null);
			tv.setText(p.toString());
			return tv;
		}
		// A null item still gets a header row, left without a title.
		View view = inflater.inflate(R.layout.item_news_header, null);
		if (object != null) {
			((TextView) view.findViewById(R.id.rowTitle))
					.setText(object.toString());
		}
		return view;
	}
	
	@Override
	@NonNull
	public Filter getFilter() {
		return mFilter;
	}

}
