/*
 * Draws each requested home-screen widget instance in a default state: info view hidden, info text
 * shown, album icon set. Each instance is pushed through the AppWidgetManager, and other
 * broadcasts are left to the base class.
 */
package com.calravel.component;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.calravel.R;

public class PlayerWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);

			views.setViewVisibility(R.id.infoView, View.GONE);
			views.setViewVisibility(R.id.infoTextView, View.VISIBLE);

			views.setImageViewResource(R.id.iconImageView, R.drawable.album_icon);

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
