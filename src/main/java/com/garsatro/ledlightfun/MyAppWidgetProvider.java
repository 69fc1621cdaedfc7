/*
 * Wires every placed home widget's button to open FlashLightActivity with isMainActive false,
 * telling it the start did not come from Main. The widget id serves as the PendingIntent request
 * code, so each widget keeps its own intent, and FLAG_UPDATE_CURRENT refreshes the extras of an
 * existing one.
 */
package com.garsatro.ledlightfun;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

public class MyAppWidgetProvider extends AppWidgetProvider{

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++){
			int appWidgetId = appWidgetIds[i];
			Intent myIntent = new Intent(context, FlashLightActivity.class);
			Bundle b = new Bundle();
			b.putBoolean("isMainActive", false);
			myIntent.putExtras(b);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setOnClickPendingIntent(R.id.ButtonWidget, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
}
