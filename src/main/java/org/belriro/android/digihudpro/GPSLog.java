package org.belriro.android.digihudpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;

/**
 * Lists the logged routes for the current profile. The list is loaded on a background thread and
 * attached to the view on the UI thread.
 */
public class GPSLog extends BaseAppCompatActivity
{
	private GPSDatabase mMyDatabase = null;

	private ArrayList<HashMap<String, String>> mAllRouteSummaryLIst = null;
	private ProgressDialog mProgressDialog = null;

	private ListView mListView;
	public int mSpeedUnit = 0;

	private NewAdapter mAdapter;

	/**
	 * Posted from the background load once mAdapter is built. It attaches the adapter and
	 * dismisses the progress dialog. Any exception here is discarded.
	 */
	private final Runnable updateListView = new Runnable() {
		@SuppressWarnings("rawtypes")
		public void run() { // Now that all the data has been fetched off the UI thread we can update the list view
			try {
				setListAdapter(mAdapter);  // Populate the list view

				mProgressDialog.dismiss();
			} catch (Exception ex) {

			}
		}
	};

	/**
	 *
	 * Fill the list view with content from hashmap using a background thread.
	 *
	 */
	private void refreshList() 
	{
		/**
		 * Create a task for the background thread to execute.
		 */
		// Taken now, because onPause may drop mMyDatabase while the load still runs; a query on
		// the closed database then gives an empty list.
		final GPSDatabase database = mMyDatabase;
		final Runnable runnable = () -> { // Runnable for the back ground

			// Runs off the UI thread. It reads through the database that onResume opens before
			// calling refreshList.
			mAllRouteSummaryLIst = database.getAllRoutesSummary(Preferences.ProfileId); // Fill array list from query

			Log.d("RouteLog", "Route count: " + mAllRouteSummaryLIst.size());

            // The keys in the first array map position by position onto the view ids in the
            // second, so both must keep the same order. For example, "finishTime" fills
            // R.id.endTime.
            mAdapter = new NewAdapter(
				GPSLog.this,
				mAllRouteSummaryLIst,
				R.layout.route_listitem,  // Item XML
				new String[] { // hash map keys
					"profileId",
					"routeId",
					"startTime",
					"finishTime",
					"distance",
					"startAddress",
					"finishAddress"
				},
				new int[] { // XML ID's
					R.id.profileId,
					R.id.routeId,
					R.id.startTime,
					R.id.endTime,
					R.id.distance,
					R.id.startAddress,
					R.id.finishAddress
				},
				mSpeedUnit
			);

			// Views may only be touched on the UI thread, so attaching the adapter is posted back
			// there.
			runOnUiThread(updateListView);  // now that everything is loaded and prepared call run on ui thread
		};

		/**
		 * Start background thread
		 */
		final Thread thread;
		final String referenceString = "Background";
		try {
			// The thread is named "Background" so it can be told apart from others while
			// debugging.
			thread = new Thread(null, runnable, referenceString);
			thread.start();
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.LogDialogTitle), getResources().getString(R.string.LogDialogText),true);
		}
		catch (Exception ignored){}

	}



	/**
	 * Called when the activity is first created. This is where you should do all of your normal static
	 * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
	 * containing the activity's previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The speed unit is read once here and passed to both GPSDatabase and NewAdapter.
		mSpeedUnit = Preferences.SpeedUnit; // Load current speed units into global

		setContentView(R.layout.route_listview);  // Load UI XML
		// The layout must contain a ListView with android.R.id.list, because getListView looks it
		// up by that id.
		getListView().getRootView().setBackgroundColor(ContextCompat.getColor(this, R.color.loggingBackground));
	}

	
	/**
	 * 
	 * Inflate the menu; this adds items to the action bar if it is present.
	 * 
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.delete_gps_log_menu, menu);
		return true;
	}
	
	/**
	 * 
	 * 
	 * Called when a menu item is selected
	 * 
	 * 
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only delete-all is handled here; every other item goes to the base class.
		if (item.getItemId() == R.id.routeLog_DeleteAll)
		{
			deleteLogDataAlert();
			return true;
		}
		else
			{
			return super.onOptionsItemSelected(item);
			}
	}

	public void deleteLogDataAlert()
	{
		try 
		{			

		    // The dialog cannot be cancelled, so the user must answer yes or no.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.DeleteRouteDataTitle)
				.setMessage(R.string.DeleteLogDataMessage)
				.setIcon(R.drawable.ic_launcher)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
					(di, which) -> {
						// Removes every route for the current profile. refreshList then rebuilds
						// the list from the now-empty database.
						mMyDatabase.deleteAllRoutes(Preferences.ProfileId, true);  // delete all the data
						setListAdapter(mAdapter); // Make list empty
						refreshList(); // repopulate the empty list with whatever has been reset
					});
		    builder.setNegativeButton(getResources().getString(R.string.no), (di, which) -> {
				di.cancel();	    	   
            });
		    
		    AlertDialog alert = builder.create();
		    alert.show();
		}

        catch (Exception e)
		{
			misc.makeLongToast(this, R.string.gpsSettingOpeningError);
		}
	}


	/**
	 * Looks up the list view lazily and caches it after the first lookup.
	 */
	protected ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) findViewById(android.R.id.list);
		}
		return mListView;
	}
	
	protected void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	/**
	 *
	 * Called when the Activity is no longer visible to the user, because another Activity has been resumed and is covering this one.
	 * This may happen because one is being started, or one that was already running in the background is moving to the foreground.
	 *
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// The database is closed and dropped on pause. onResume creates and opens a new one.
		mMyDatabase.close();
		mMyDatabase = null;
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		// Clears the export flag set by NewAdapter when an export intent was launched. The list
		// may still be loading, with no adapter yet.
		if (mAdapter != null)
			mAdapter.IsExporting = false;
	}


	/**
	 *
	 * Called when the Activity is ready to start interacting with the user.
	 * At this point the Activity is at the top of the Activity stack, with user input going to it.
	 *
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		setScreenBrightnessByTimeOfDay();

		// mMyDatabase is null here after any pause, so it is recreated. It must be open before
		// refreshList reads from it.
		if (mMyDatabase == null)
			mMyDatabase = new GPSDatabase(this, mSpeedUnit);

		mMyDatabase.open();

		refreshList(); // start populating the list
	}

}
