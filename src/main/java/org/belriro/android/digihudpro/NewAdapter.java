/*
 * Extends SimpleAdapter for the route log list so each bound row gets actions to open a route in
 * an external earth viewer, export it as KML, GPX or CSV through a share chooser, or delete it.
 * Every action opens the adapter's own GPSDatabase just around its call and closes it again. A
 * launched export sets IsExporting, which GPSLog clears in onPause. Deleting removes the route
 * from the database and from the backing list, then refreshes the list view.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

import org.belriro.android.digihudpro.helpers.action;
import org.belriro.android.digihudpro.helpers.misc;

class NewAdapter extends SimpleAdapter {
	final Context context;
	/**
	 * Kept so a deleted row can be removed from the same list the base adapter reads, keeping
	 * positions and data in step.
	 */
	private final List<? extends Map<String, ?>> list;
	
	private GPSDatabase mMyDatabase = null;
	
	/**
	 * Public so the activity can reset it on pause; set true whenever an open or export intent is
	 * started.
	 */
	public boolean IsExporting = false;

	NewAdapter(Context context, List<? extends Map<String, ?>> list, int resource, String[] from, int[] to, int speedUnit) {
		super(context, list, resource, from, to);
		
		this.context = context;
		this.list = list;
		
		// A separate database object from the activity's, opened only for the duration of each row
		// action.
		mMyDatabase = new GPSDatabase(context, speedUnit);

	}

	@SuppressLint("ResourceType")
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent)
	{
		// super.getView binds the row first, so the ids read below come from the profileId and
		// routeId text views that the mapping filled. Recycled rows get fresh listeners that
		// capture the current row's values.
		View itemView = super.getView(position, convertView, parent); 
		
		try
		{

			final String profileId = ((TextView)itemView.findViewById(R.id.profileId)).getText().toString();
			final String routeIdstr = ((TextView)itemView.findViewById(R.id.routeId)).getText().toString();

			// Looked up before the export and delete views. If this lookup or its visibility
			// change throws, the outer catch skips every listener below and the row is returned
			// without them.
			final ImageView gearth = (ImageView) itemView.findViewById(R.id.earthlogo);

			// The icon shows only when the named package is installed; otherwise GONE hides it so
			// it takes no space.
			if (misc.isPackageInstalled("com.google.earth", context)) {
				gearth.setVisibility(View.VISIBLE);
				gearth.setOnClickListener(v -> {

					mMyDatabase.open();
					// OPEN builds an intent that is started directly, whereas the export links
					// pass SHARE and wrap the intent in a chooser.
					final Intent kmlIntent = mMyDatabase.exportKML(Integer.parseInt(routeIdstr), Integer.parseInt(profileId), action.OPEN);
					mMyDatabase.close();

					// A null intent means nothing is launched and IsExporting keeps its previous
					// value.
					if(null != kmlIntent) {
						IsExporting = true;
						misc.makeShortToast(context, R.string.OpenEarthToastText);
						context.startActivity(kmlIntent);
					}
				});
			} else {
				gearth.setVisibility(View.GONE);
			}

			final TextView exportkml = (TextView) itemView.findViewById(R.id.exportKML);
			final TextView exportgpx = (TextView) itemView.findViewById(R.id.exportGPX);
			final TextView exportcsv = (TextView) itemView.findViewById(R.id.exportCSV);
			final ImageView loggingDelete = (ImageView) itemView.findViewById(R.id.loggingDelete);
			
			if (exportkml != null) {

				exportkml.setOnClickListener(v -> {
					// The link stays highlighted while its dialog is open. Because the dialog
					// cannot be cancelled, only the yes or no button can close it, and both
					// restore the row background.
					v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingExportLinkActive));
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.ExportRouteTitle);
					builder.setMessage(R.string.ExportKML)
						.setCancelable(false)
						.setPositiveButton(context.getResources().getString(R.string.yes), (di, which) -> {

							mMyDatabase.open();
							final Intent kmlIntent = mMyDatabase.exportKML(Integer.parseInt(routeIdstr), Integer.parseInt(profileId), action.SHARE);
							mMyDatabase.close();

							if(null != kmlIntent) {
								IsExporting = true;
								context.startActivity(Intent.createChooser(kmlIntent, context.getResources().getString(R.string.ExportIntentTitle)));
							}

							v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
						});
					builder.setNegativeButton(context.getResources().getString(R.string.no), (di, which) -> {
						di.cancel();
						v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
					});

					final AlertDialog alert = builder.create();
					alert.show();
				});
			}

			if (exportgpx != null) {

				exportgpx.setOnClickListener(v -> {
					v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingExportLinkActive));

					try {
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.ExportRouteTitle);
						builder.setMessage(R.string.ExportGPX)
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.yes), (di, which) -> {

								mMyDatabase.open();
								final Intent gpxIntent = mMyDatabase.exportGPX(Integer.parseInt(routeIdstr), Integer.parseInt(profileId));
								mMyDatabase.close();

								if(null != gpxIntent) {
									IsExporting = true;
									context.startActivity(Intent.createChooser(gpxIntent, context.getString(R.string.ExportIntentTitle)));
								}

								v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
							});
						builder.setNegativeButton(context.getResources().getString(R.string.no), (di, which) -> {
							di.cancel();
							v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
						});

						final AlertDialog alert = builder.create();
						alert.show();
					}

					catch (Exception ignored) {

					}
				});
			}

			if (exportcsv != null) {

				exportcsv.setOnClickListener(v -> {
					v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingExportLinkActive));

					try {
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.ExportRouteTitle);
						builder.setMessage(R.string.ExportCSV)
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.yes), (di, which) -> {
								mMyDatabase.open();
								final Intent csvIntent = mMyDatabase.exportCSV(Integer.parseInt(routeIdstr), Integer.parseInt(profileId));
								mMyDatabase.close();

								if(null != csvIntent) {
									IsExporting = true;
									context.startActivity(Intent.createChooser(csvIntent, context.getString(R.string.ExportIntentTitle)));
								}

								v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
							});
						builder.setNegativeButton(context.getResources().getString(R.string.no), (di, which) -> {
							di.cancel();
							v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
						});

						final AlertDialog alert = builder.create();
						alert.show();
					}

					catch (Exception ignored) {

					}
				});
			}
			
			if (loggingDelete != null) {

				loggingDelete.setOnClickListener(v -> {
					
					v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingExportLinkActive));

					try {

						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.DeleteRouteDataTitle);
						builder.setMessage(R.string.DeleteRouteDataMessage)
						.setCancelable(false)
						.setPositiveButton(context.getResources().getString(R.string.yes), (di, which) -> {

							mMyDatabase.open();
							// deleteRoute takes the ids as the row strings, unlike the exports,
							// which parse them to ints.
							mMyDatabase.deleteRoute(routeIdstr, profileId);
							mMyDatabase.close();

							// position is the one captured when this row was bound.
							// notifyDataSetChanged rebinds the visible rows so their listeners
							// pick up the shifted positions; for example, deleting row 2 of 5
							// makes the former row 3 rebind as position 2.
							list.remove(position); // remove item from list
							notifyDataSetChanged(); // refresh listview adapter

							v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
						});
						builder.setNegativeButton(context.getResources().getString(R.string.no), (di, which) -> {
							di.cancel();
							v.setBackgroundColor(ContextCompat.getColor(context, R.color.loggingListItemBackground));
						});

						final AlertDialog alert = builder.create();
						alert.show();

					}

					catch (Exception ignored)
				{
					
				}
				});
				
			}
			
		}
		catch (Exception e){}
		
		// The row is returned even if wiring its actions failed, so the list still shows the bound
		// data.
		return itemView;
	}
}
