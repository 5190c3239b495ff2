/*
 * Opens a map centred on one location given in the launching intent's extras: latitude, longitude,
 * name and address. onCreate sets the layout and calls markLocation. That method zooms in, builds
 * an AmazonMapViewOverlay holding a single red marker and adds it to the map. Tapping the marker
 * shows a dialog through the context from getDialogContext.
 */
package com.calravel.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapActivity;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.OverlayItem;
import com.calravel.R;

import java.util.List;

public class AmazonMapViewActivity extends MapActivity {

	public static final String TAG = "MapViewActivity";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String LOCATION_NAME = "location name";
	public static final String LOCATION_ADDRESS = "location address";
	private float latitude;
	private float longitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_amazon_map);
		this.markLocation();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void markLocation() {
		MapView map = (MapView) findViewById(R.id.mapView);
		map.setBuiltInZoomControls(true);

		List overlays = map.getOverlays();

		Drawable drawable = this.getResources().getDrawable(R.drawable.map_marker_red);
		
		AmazonMapViewOverlay mapOverlay = new AmazonMapViewOverlay(drawable, this.getDialogContext());
		
		// A missing float extra reads as 0.0. Through the microdegree conversion below, a latitude
		// of 37.5 becomes 37500000.
		this.latitude = this.getIntent().getExtras().getFloat(LATITUDE);
		this.longitude = this.getIntent().getExtras().getFloat(LONGITUDE);

		// GeoPoint takes microdegrees
		GeoPoint point = new GeoPoint(
				(int) (this.latitude * 1E6F),
				(int) (this.longitude * 1E6F));
				
		OverlayItem overlayItem = new OverlayItem(point,
				this.getIntent().getExtras().getString(LOCATION_NAME),
				this.getIntent().getExtras().getString(LOCATION_ADDRESS));
		map.getController().setCenter(point);
		map.getController().setZoom(15);
		mapOverlay.addOverlay(overlayItem);
		overlays.add(mapOverlay);
	}
	
	/**
	 * Follows getParent up to the outermost activity, and an activity with no parent returns
	 * itself. The overlay shows its dialog with this context.
	 */
	public Context getDialogContext() {
		Activity activity = this;

		// walk up to the top-level parent activity
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}

		return activity;
	}

}
