/*
 * Shows all stored profiles in a list and opens the add screen from the options menu. On each
 * onResume, refreshList sets up a loader and a new thread runs it. The loader reads every profile
 * from ProfilesDatabase, builds a NewProfileAdapter with MyProfilesBinder, and posts
 * updateListView to the UI thread to attach the adapter. mAdapter and mProfilesSummaryLIst are
 * written by that thread and read on the UI thread.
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

public class Profiles extends BaseAppCompatActivity {

    private NewProfileAdapter mAdapter;
    private Runnable mGetData;
    private ListView mListView;
    private List<? extends Map<String, ?>> mProfilesSummaryLIst;
    /**
     * Set when the add screen is launched and cleared in onPause; outside code reads it through
     * ismAddEditProfile.
     */
    private boolean mAddEditProfile = false;

    public void addProfile() {

        mAddEditProfile = true;
        Intent myIntent = new Intent(this, ProfileAdd.class);
        startActivity(myIntent);

    }

    /**
     * Looks up the list view once and reuses it on later calls.
     */
    protected ListView getListView() {
        if (mListView == null) {
            mListView = findViewById(android.R.id.list);
        }
        return mListView;
    }

    public boolean ismAddEditProfile() {
        return mAddEditProfile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profiles_listview);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.add_profile_menu, menu);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profileAdd_Add) {
            addProfile();
        } else return super.onOptionsItemSelected(item);

        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels any edit mode in the adapter, so a resumed list starts out of
        // edit mode.
        // The list may still be loading, with no adapter yet.
        if (mAdapter != null)
            mAdapter.IsEditing = false;
        mAddEditProfile = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenBrightnessByTimeOfDay();
        // Fill the list.
        refreshList();
        // refreshList must run first so that mGetData is set. If the thread fails to start, the
        // error is ignored and the list keeps whatever adapter it already had.
        try {
            Thread thread = new Thread(null, mGetData, "Background");
            thread.start();
        } catch (Exception ex) {
        }
    }

    public void refreshList() {
        // Only builds the loader; nothing is read until onResume hands it to a thread. Each of the
        // four map keys is bound to the view id at the same index, so ProfileId goes to profileId
        // and OdometerReading goes to txtOdometer.
        mGetData = () -> {
            ProfilesDatabase pdb = new ProfilesDatabase(this);

            mProfilesSummaryLIst = pdb.getAllProfiles();

            mAdapter = new NewProfileAdapter(Profiles.this, mProfilesSummaryLIst, R.layout.profiles_listitem,
                    new String[]{"ProfileId", "ProfileName", "ProfileDescription", "OdometerReading"},
                    new int[]{R.id.profileId, R.id.txtProfileName, R.id.txtProfileDescription, R.id.txtOdometer});
            mAdapter.setViewBinder(new MyProfilesBinder());

            // The adapter is built off the UI thread, so attaching it to the ListView is posted
            // back to the UI thread.
            runOnUiThread(updateListView);
        };

    }

    public void setmAddEditProfile(boolean mAddEditProfile) {
        this.mAddEditProfile = mAddEditProfile;
    }

    private final Runnable updateListView = new Runnable() {
        @Override
        public void run() {
            try {
                setListAdapter(mAdapter);
            } catch (Exception ex) {
            }
        }

    };

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

}
