/*
 * Extends SimpleAdapter for the saved pins list; binding each row reads the pin's coordinates from
 * PinsDatabase by the id shown in the row. When the maps package is installed and the pin exists,
 * two icons launch an external map view or navigation to those coordinates, then show
 * FloatingWindow through StandOutWindow. A delete icon asks for confirmation, removes the pin from
 * the database and the backing list, and refreshes the view.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belriro.android.digihudpro.helpers.misc;

import wei.mark.standout.StandOutWindow;

class NewPinsAdapter extends SimpleAdapter {
	final private Context context;
	private final List<? extends Map<String, ?>> list;

	private PinsDatabase mPinsDatabase = null;

	NewPinsAdapter(Context context, List<? extends Map<String, ?>> list, int resource, String[] from, int[] to) {
		super(context, list, resource, from, to);

		this.context = context;
		this.list = list;

		// One database object per adapter, opened and closed around each lookup and delete rather
		// than held open.
		mPinsDatabase = new PinsDatabase(context);

	}

	@SuppressLint("ResourceType")
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent)
	{
		View itemView = super.getView(position, convertView, parent); 
		
		try
		{
			final TextView pinIdEntry = (TextView)itemView.findViewById(R.id.pinId);
			final TextView pinAddressEntry = (TextView)itemView.findViewById(R.id.pinAddress);
			final ImageView pinMapsDirection = (ImageView) itemView.findViewById(R.id.mapsIcon);
			final ImageView pinNavigationDirection = (ImageView) itemView.findViewById(R.id.navigationIcon);

			// The id comes from the row's pinId view after super.getView has bound it, so that
			// view must be in the adapter's mapping.
			final String pinId = pinIdEntry.getText().toString();

			mPinsDatabase.open();
			// Runs on every getView, so each bound row costs one open, query and close.
			final HashMap<String, String> pin = mPinsDatabase.getPin(pinId); // Grab the data from the id...
			mPinsDatabase.close();

			// Both icons share this condition: a missing package, a null result or an empty map
			// hides them with GONE.
			if (misc.isPackageInstalled("com.google.android.apps.maps", context) && pin != null && !pin.isEmpty()) {

				pinMapsDirection.setVisibility(View.VISIBLE);
				pinMapsDirection.setOnClickListener(v -> {
					try {

						// Launch maps external to this application with a pin address

						String format = "geo:0,0?q=" + pin.get("pinLatitude") + "," + pin.get("pinLongitude") + "(" + pinAddressEntry.getText() + ")";
						// The geo URI's query carries the coordinates with the row address as
						// label. For example, 51.5 and -0.12 with address Home give
						// geo:0,0?q=51.5,-0.12(Home).
						Uri uri = Uri.parse(format);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);

						// Called after the external activity starts, so the floating window shows
						// over it. If startActivity throws, the window is skipped and the error
						// toast appears instead.
						StandOutWindow.show(context, FloatingWindow.class); // Engage the floating window

					} catch (Exception ignored) {
						misc.makeLongToast(context, R.string.pinOpenError);
					}
				});

				pinNavigationDirection.setVisibility(View.VISIBLE);
				pinNavigationDirection.setOnClickListener(v -> {
					try {

						// Launch navigation external to this application towards the pin

						String format = "google.navigation:q=" + pin.get("pinLatitude") + "," + pin.get("pinLongitude");
						// The navigation URI carries only the coordinates, no label, e.g.
						// google.navigation:q=51.5,-0.12.
						Uri uri = Uri.parse(format);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);

						StandOutWindow.show(context, FloatingWindow.class); // Engage the floating window

					} catch (Exception ignored) {
						misc.makeLongToast(context, R.string.pinOpenError);
					}
				});

			} else {
				pinMapsDirection.setVisibility(View.GONE);
				pinNavigationDirection.setVisibility(View.GONE);
			}

			final ImageView pinDelete = (ImageView) itemView.findViewById(R.id.pinDelete);

			if (pinDelete != null) {

				pinDelete.setOnClickListener(v -> {

					v.setBackgroundColor(ContextCompat.getColor(context, R.color.pinDeleteLinkActive));

					try {

						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.DeletePinDataTitle);
						builder.setMessage(R.string.DeletePinDataMessage)
						.setCancelable(false)
						.setPositiveButton(context.getResources().getString(R.string.yes), (di, which) -> {

							mPinsDatabase.open();
							mPinsDatabase.deletePin(pinId);
							mPinsDatabase.close();

							// position is the one captured at bind time; notifyDataSetChanged
							// rebinds the visible rows so later rows get their new positions.
							list.remove(position); // remove item from list
							notifyDataSetChanged(); // refresh listview adapter

							v.setBackgroundColor(ContextCompat.getColor(context, R.color.pinListItemBackground));

						});
						builder.setNegativeButton(context.getResources().getString(R.string.no), (di, which) -> {
							di.cancel();
							v.setBackgroundColor(ContextCompat.getColor(context, R.color.pinListItemBackground));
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
		catch (Exception ignored){}
		
		return itemView;
	}
}
