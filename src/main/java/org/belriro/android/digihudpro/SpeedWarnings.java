/*
 * Lists the speed warnings of the current profile and opens SpeedWarningAdd from the menu.
 * onCreate only sets the layout. Each onResume starts a background thread that reads every warning
 * for Preferences.ProfileId, builds a NewSpeedWarningAdapter that maps six record keys onto
 * list-item views through MyBinder, then posts updateListView to the UI thread to attach it.
 * Because the reload happens on every resume, the list shows changes made on the add or edit
 * screens when the user comes back.
 */
package org.belriro.android.digihudpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.helpers.Preferences;

public class SpeedWarnings extends BaseAppCompatActivity {
    /**
     * Read once in onCreate and handed to each database instance.
     */
    private int mSpeedUnit;

    private ListView mListView;
    /**
     * Assigned on the background thread and read by updateListView on the UI thread; the post
     * happens after the assignment.
     */
    private NewSpeedWarningAdapter mAdapter;
    private List<? extends Map<String, ?>> mSpeedWarningSummaryLIst;

    public void addSpeedWarning()
    {
        // Open add speed warning screen
        startActivity(new Intent(SpeedWarnings.this, SpeedWarningAdd.class));
    }

    /**
     * Finds the platform list id once and caches it.
     */
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
        }
        return mListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get speed unit
        mSpeedUnit = Preferences.SpeedUnit;

        setContentView(R.layout.speedwarning_listview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.add_speed_warning_menu, menu);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.speedWarningAdd_Add) {
            addSpeedWarning();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setScreenBrightnessByTimeOfDay();

        // Using a new thread to avoid blocking the current thread.
        Runnable r = () -> {
            // Get the full speed warning details
            SpeedWarningDatabase db = new SpeedWarningDatabase(getApplicationContext(), mSpeedUnit);
            // The query and the adapter construction both run off the UI thread; only attaching
            // the adapter is posted back.
            mSpeedWarningSummaryLIst = db.getAllSpeedWarnings(Preferences.ProfileId);

            // Create an instance of NewSpeedWarningAdapter
            mAdapter = new NewSpeedWarningAdapter(SpeedWarnings.this, mSpeedWarningSummaryLIst,
                    R.layout.speedwarning_listitem,
                    new String[] {"speedWarningId", "mps", "active", "soundOn", "warningColour", "overspeed" },
                        new int[] {R.id.speedwarningId, R.id.txtWarningSpeed, R.id.txtActive, R.id.speakerImage, R.id.colourpickerimage, R.id.txtOverspeed} );
            // MyBinder decides how each mapped value is shown in its view.
            mAdapter.setViewBinder(new MyBinder(getApplicationContext()));

            // The adapter must be attached on the UI thread, so the change is posted there.
            runOnUiThread(updateListView);
        };

        try {
            // Start lengthy operation in a background thread
            new Thread(null, r, "Background").start();
        } catch (Exception e) {
            return;
        }
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * An exception while attaching is swallowed, leaving the previous list on screen.
     */
    private final Runnable updateListView = new Runnable()
    {
        public void run()
        {
            try
            {
                setListAdapter(mAdapter);
            }
            catch (Exception e) {
                return;
            }
        }
    };
}
