package org.belriro.android.digihudpro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.helpers.Preferences;

/**
 * Lists the pins stored for the current profile.
 */
public class Pins extends BaseAppCompatActivity {

	private List<? extends Map<String, ?>> mPinsLIst;
	private NewPinsAdapter mAdapter;
	private ListView mListView;
	private ProgressDialog mProgressDialog = null;
	private PinsDatabase mPinsDatabase = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.pins_listview);
    }
	
	@Override
    public void onPause() {
        super.onPause();

		// Close the pins database
        mPinsDatabase.close();
        // The database is opened in onResume and closed here, so it is open only while this screen
        // is in the foreground.
        mPinsDatabase = null;

		// Close any open dialogs
		Dialog progressDialog = mProgressDialog;
		if (progressDialog != null && progressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();

        // Open the pins database
		mPinsDatabase = new PinsDatabase(this);
		mPinsDatabase.open();

		// If we are using the night brightness boost for the screen do it
		setScreenBrightnessByTimeOfDay();

		// Refresh the list of pins
		refreshList();
	}
	
	/**
	 * Posted from the loader thread. It attaches the built adapter and dismisses the progress
	 * dialog, ignoring any failure in either step.
	 */
	private final Runnable updateListView = new Runnable(){
  	  public void run(){
  		  try {
			  setListAdapter(mAdapter);
		  	  mProgressDialog.dismiss();
		  } catch (Exception ignored){
  		  }
	  }
	};
	
    /**
     * Pins are loaded off the UI thread because building each row may do a blocking Geocoder
     * lookup.
     */
    private void refreshList() {
    	// Load the pins off the UI thread, then show them on it. The database is taken now,
    	// because onPause may drop mPinsDatabase while the load still runs.
    	final PinsDatabase database = mPinsDatabase;
    	Runnable runnable = () -> {
			mPinsLIst = database.getAllPins(Preferences.ProfileId);
			mAdapter = new NewPinsAdapter(this, mPinsLIst, R.layout.pins_listitem,
					new String[]{"pinId","pinLatLon", "pinCreated", "pinAddress"},
					new int[]{R.id.pinId, R.id.pinLatLon, R.id.pinCreated, R.id.pinAddress});
			// The adapter is attached on the UI thread, since views can only be touched there.
			runOnUiThread(updateListView);
		};

    	try {
			new Thread(null, runnable, "Background").start();

			mProgressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.pins_DialogTitle),
					getResources().getString(R.string.pins_DialogText), true);
		} catch (Exception ignored){}
	}
 	
    //--- operations we can perform on the list items
    
    @SuppressWarnings("SameReturnValue")
	protected ListView getListView() {
    
    	// Looked up once and cached for later calls.
    	if (mListView == null) {
		    mListView = findViewById(android.R.id.list);
		}
    	return mListView;
    }
    
    protected void setListAdapter(ListAdapter adapter) {
    	getListView().setAdapter(adapter);
    }
}
