/*
 * Lets the user change the name and description of one existing profile. onCreate fills both text
 * fields from the starting intent's extras and keeps its profile id. The options menu then either
 * saves or cancels. Saving checks that the name isn't empty, writes the values through
 * ProfilesDatabase and closes the screen; cancelling closes it without writing.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.HashMap;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.helpers.misc;

public class ProfileEdit extends BaseAppCompatActivity {

    /**
     * Id read from the intent in onCreate and passed back unchanged as the row key in SaveProfile;
     * it is null if the intent had no such extra.
     */
    private String mProfileId;

    public void CancelEdit() {
        finish();
    }

    public void SaveProfile() {
        HashMap<String, String> vals = new HashMap<>();

        vals.put("ProfileId", mProfileId);

        // Only the name sets this flag. An empty description just leaves its key out of the map
        // and does not block the save.
        int ErrorCount = 0;
        // Check for valid entries.
        EditText entry = findViewById(R.id.proEditNameEditText);
        if (entry != null && !entry.getText().toString().equals(""))
            vals.put("ProfileName", entry.getText().toString());
        else ErrorCount = 1;

        entry = (EditText) findViewById(R.id.proEditDescEditText);

        if (entry != null && !entry.getText().toString().equals(""))
            vals.put("ProfileDescription", entry.getText().toString());

        // On an empty name the screen stays open with the invalid-entry toast so the user can
        // correct it. Otherwise the screen closes after the update, whether or not the update
        // returned -1.
        if (ErrorCount == 0) {
            ProfilesDatabase db = new ProfilesDatabase(this);
            if (db.updateProfile(vals) != -1) {
                misc.makeLongToast(this, R.string.profileEdit_Success);
            } else {
                misc.makeLongToast(this, R.string.profileEdit_Error);
            }
            finish();
        } else {
            misc.makeLongToast(this, R.string.profileEdit_InvalidEntry);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_edit);
        Intent data = getIntent();

        // The ProfileName and ProfileDescription extras prefill the fields below, so saving
        // without edits writes the same values back.
        mProfileId = data.getStringExtra("ProfileId");

        EditText proEditNameEditText = findViewById(R.id.proEditNameEditText);
        EditText proEditDescEditText = findViewById(R.id.proEditDescEditText);

        if (proEditNameEditText != null)
            proEditNameEditText.setText(data.getStringExtra("ProfileName"));

        if (proEditDescEditText != null)
            proEditDescEditText.setText(data.getStringExtra("ProfileDescription"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.save_profile_menu, menu);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle item selection
            if (item.getItemId() == R.id.profileAdd_Save) {
                SaveProfile();
            } else if (item.getItemId() == R.id.profileAdd_Cancel) {
                CancelEdit();
            } else
                return super.onOptionsItemSelected(item);

            return true;

        } catch (Exception ex) {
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
        setScreenBrightnessByTimeOfDay();
    }

}
