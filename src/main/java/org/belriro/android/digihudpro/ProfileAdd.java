/*
 * Collects a new profile's name and optional description from two text fields and stores them
 * through ProfilesDatabase when the Save menu item is chosen. A non-empty name is required:
 * without one, a toast is shown and the screen stays open for correction. With one, a success or
 * error toast follows the insert and the screen finishes either way. Cancel finishes without
 * saving, and each resume reapplies the time-of-day screen brightness.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.HashMap;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.helpers.misc;

public class ProfileAdd extends BaseAppCompatActivity {

    public void addProfile() {

        HashMap<String, String> profileData = new HashMap<>();
        boolean error = false;

        // Trap the new nickname for the new profile. The nickname
        // is mandatory
        EditText t = findViewById(R.id.proAddNameEditText);
        // Only an exactly empty name is rejected, so a name of only spaces passes; a missing field
        // also counts as an error.
        if ((t != null) && !(t.getText().toString().equals(""))) {
            profileData.put("ProfileName", t.getText().toString());
        } else {
            error = true;
        }

        // Trap the optional description for the new profile
        t = findViewById(R.id.proAddDescEditText);
        // When the description is empty, its key is left out of the map rather than stored as an
        // empty string.
        if ((t != null) && !(t.getText().toString().equals(""))) {
            profileData.put("ProfileDescription", t.getText().toString());
        }

        if (!error) { // Create the new profile
            ProfilesDatabase pDB = new ProfilesDatabase(this);

            // A return of -1 means the insert failed. The screen still finishes after either
            // toast.
            if (pDB.addProfile(profileData) != -1) {
                misc.makeLongToast(this, R.string.profileAdd_Success);
            } else {
                misc.makeLongToast(this, R.string.profileAdd_Error);
            }
            finish();
        } else {
            // The activity is not finished here, so the user can correct the name and save again.
            misc.makeLongToast(this, R.string.profileAdd_InvalidEntry);
        }
    }
    
    public void cancelAdd() {
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_add);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // If inflation fails, returning false shows no options menu.
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.save_profile_menu, menu);
            return true;
        } catch (Exception e) {
            return false;
        } 
    }
    
    @SuppressLint("NonConstantResourceId")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception from saving or cancelling is swallowed and reported as not handled by
        // returning false.
        try {
			
			// Handle item selection
			if (item.getItemId() == R.id.profileAdd_Save) { // Save the new profile
				addProfile();
				return true;
			} else if (item.getItemId() == R.id.profileAdd_Cancel) { // Cancel adding the profile
				cancelAdd();
				return true;
			} else {
			   return super.onOptionsItemSelected(item);
			}
        } catch (Exception e) {
            return false;
        }      
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
	protected void onResume() {
		super.onResume();

		// If we are using the night brightness boost for the screen do it
		setScreenBrightnessByTimeOfDay();
	}
}
