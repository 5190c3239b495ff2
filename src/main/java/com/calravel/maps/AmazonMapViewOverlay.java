/*
 * Holds map markers and shows a dialog with an item's title and snippet when that item is tapped.
 * Items live in a local list, which the base class reads through createItem and size.
 */
package com.calravel.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.OverlayItem;
import com.calravel.utils.DialogUtils;

import java.util.ArrayList;

public class AmazonMapViewOverlay extends ItemizedOverlay<OverlayItem>{


	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private Context context;
	
	public AmazonMapViewOverlay(Drawable marker, Context context) {

		// Anchors the marker image at its bottom centre on each item's point.
		super(boundCenterBottom(marker));
		this.context = context;

	}
	
	@Override
	protected OverlayItem createItem(int index) {

		return overlays.get(index);

	}
	
	public void addOverlay(OverlayItem overlay) {

		overlays.add(overlay);
		// populate must run after each change, so the base class reads size and createItem again.
		this.populate();

	}
	
	public int size() {

		return overlays.size();

	}

	@Override
	protected boolean onTap(int index) {

		OverlayItem item = overlays.get(index);
		DialogUtils.showDialog(context, item.getTitle(), item.getSnippet());
		return true;

	}
}
