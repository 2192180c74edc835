/*
 * Builds each profile row with SimpleAdapter's text binding, then reads back the profile id, name
 * and description it wrote into the row's TextViews and wires the row's controls to them. Tapping
 * the info panel saves the current preferences into the active profile and loads the tapped one.
 * The edit link opens ProfileEdit. Duplicate and reset ask for confirmation, change the databases,
 * then restart the Profiles screen. Delete is offered only on rows other than the active profile;
 * it removes the profile, its routes and the row. Any exception during row setup is swallowed and
 * the row is returned as bound so far.
 */
package org.belriro.android.digihudpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

import org.belriro.android.digihudpro.helpers.Preferences;

class NewProfileAdapter extends SimpleAdapter {

    /**
     * Set to true when a row's edit link opens ProfileEdit; it is public so the owning screen can
     * read it.
     */
    public boolean IsEditing = false;

    final Context context;
    /**
     * Kept so the delete handler can remove the row's map from the same list SimpleAdapter binds
     * from; the removal shows once notifyDataSetChanged redraws.
     */
    private final List<? extends Map<String, ?>> list;

    NewProfileAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.list = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reference the row
        View myRow = super.getView(position, convertView, parent);
        // A missing view makes a later call throw, and the catch returns the row with only the
        // listeners attached before the failure; this try does not cover the listeners' later
        // click-time runs.
        try {
            // Get the profileId from the row
            TextView Id = myRow.findViewById(R.id.profileId);
            TextView edit = myRow.findViewById(R.id.txtProfileName);
            TextView desc = myRow.findViewById(R.id.txtProfileDescription);
            TextView txtEdit = myRow.findViewById(R.id.txtEdit);
            TextView txtDuplicate = myRow.findViewById(R.id.txtDuplicate);
            TextView txtReset = myRow.findViewById(R.id.txtReset);
            // These values come from the views SimpleAdapter just filled, so the from/to mapping
            // must bind the id, name and description to these view ids; they are final so the
            // click lambdas can capture them.
            final String profileId = Id.getText().toString();
            final String profileName = edit.getText().toString();
            final String profileDesc = desc.getText().toString();

            LinearLayout llProfilePanelHolder = myRow.findViewById(R.id.llProfileInfoHolder);
            RelativeLayout llActiveProfileColorBand = myRow.findViewById(R.id.llProfileActiveIndicator);

            // Attach the delete button to respond to click events
            ImageView deleteb = myRow.findViewById(R.id.profileDelete);

            if (llProfilePanelHolder != null) {
                llProfilePanelHolder.setOnClickListener(v -> {
                    // Save the current profile and switch to the clicked one
                    ProfilesDatabase pDB = new ProfilesDatabase(context);
                    // The order matters: the active profile's current settings are written back
                    // before the tapped profile is loaded, so unsaved preference changes are not
                    // overwritten.
                    pDB.updateProfileFromPreferences(Preferences.ProfileId);
                    pDB.loadProfileFromDatabase(Integer.parseInt(profileId));
                    // Redraws every row so the green band and the delete icon are recomputed
                    // against Preferences.ProfileId.
                    notifyDataSetChanged();
                });
            }

            txtEdit.setOnClickListener(v -> {
                IsEditing = true;
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileLinkActive));

                Intent intent = new Intent(context, ProfileEdit.class);

                // ProfileEdit receives these under exactly these keys, with the id passed as text
                // rather than a number.
                intent.putExtra("ProfileId",profileId);
                intent.putExtra("ProfileName",profileName);
                intent.putExtra("ProfileDescription", profileDesc);
                context.startActivity(intent);
            });

            txtDuplicate.setOnClickListener(v -> {
                // set our background
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileLinkActive));

                try {
                    AlertDialog.Builder DuplicateDialog = new AlertDialog.Builder(context);
                    DuplicateDialog.setTitle(R.string.profileDuplicate_Duplicate_Title);
                    DuplicateDialog.setMessage(R.string.profileDuplicate_Duplicate_Message)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton(context.getResources().getString(R.string.profileDuplicate_Duplicate_Label), (dialog, id) -> {
                                ProfilesDatabase pDB = new ProfilesDatabase(context);
                                // Speed warnings are copied to the new profile only when a
                                // positive new id comes back; otherwise nothing else is changed.
                                long newProfileId = pDB.duplicateProfile(Integer.parseInt(profileId), false);
                                if (newProfileId > 0) {
                                    SpeedWarningDatabase sDB = new SpeedWarningDatabase(context);
                                    sDB.duplicateSpeedWarningsForProfileId(Integer.parseInt(profileId), newProfileId);
                                }
                                v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileListItemBackground));
                                // Send the new profiles list
                                Intent intent = new Intent(context, Profiles.class);
                                // The list is refreshed by starting a new Profiles screen and
                                // finishing this one, so the adapter's context must be an Activity
                                // for the cast.
                                context.startActivity(intent);
                                ((Activity)context).finish();
                            })
                            .setNegativeButton(context.getResources().getString(R.string.profileDuplicate_Cancel_Label), (dialog, id) -> {
                                // Cancelling only restores the link's normal background.
                                dialog.cancel();
                                v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileListItemBackground));
                            });
                    AlertDialog alert = DuplicateDialog.create();
                    alert.show();
                } catch (Exception ignored) {}
            });

            txtReset.setOnClickListener(v -> {
                // set our background
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileLinkActive));
                try {
                    AlertDialog.Builder ResetDialog = new AlertDialog.Builder(context);
                    ResetDialog.setTitle(R.string.profileReset_Reset_Title);
                    ResetDialog.setMessage(R.string.profileReset_Reset_Message)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton(context.getResources().getString(R.string.profileReset_Reset_Label), (dialog, id) -> {
                                ProfilesDatabase pDB = new ProfilesDatabase(context);
                                // Reset clears the profile's settings and then deletes all of its
                                // GPS routes; the GPS database is opened just around that call.
                                pDB.resetProfile(profileId);
                                GPSDatabase gpsDB = new GPSDatabase(context);
                                gpsDB.open();
                                gpsDB.deleteAllRoutes(Integer.parseInt(profileId), false);
                                gpsDB.close();
                                v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileListItemBackground));
                                // Send the new profiles list
                                Intent intent = new Intent(context, Profiles.class);
                                context.startActivity(intent);
                                ((Activity)context).finish();
                            })
                            .setNegativeButton(context.getResources().getString(R.string.profileReset_Cancel_Label), (dialog, id) -> {
                                dialog.cancel();
                                v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileListItemBackground));
                            });
                    AlertDialog alert = ResetDialog.create();
                    alert.show();
                } catch (Exception ignored) {}
            });

            // The band is first set back to the normal colour because a recycled convertView may
            // still be green from another row. For example, with Preferences.ProfileId 3, only the
            // row whose id text is "3" turns green.
            llActiveProfileColorBand.setBackgroundColor(ContextCompat.getColor(context, R.color.profileListItemBackground));
            if (profileId.equals(String.valueOf(Preferences.ProfileId))) {
                llActiveProfileColorBand.setBackgroundColor(Color.GREEN);
            }
            Bitmap bm;

            // Only inactive profiles get a working delete button and the normal discard icon.
            if (!profileId.equals(String.valueOf(Preferences.ProfileId))) {
                // Set the bitmap in the button
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_discard);
                deleteb.setOnClickListener(v -> {
                    // set our background
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileLinkActive));
                    try {
                        AlertDialog.Builder RawWarningDialog = new AlertDialog.Builder(context);
                        RawWarningDialog.setTitle(R.string.profileDelete_Title);
                        RawWarningDialog.setMessage(R.string.profileDelete_Message)
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_launcher)
                                .setPositiveButton(context.getResources().getString(R.string.profileEdit_Delete_Label), (dialog, id) -> {
                                    ProfilesDatabase pDB = new ProfilesDatabase(context);
                                    pDB.deleteProfile(profileId);
                                    GPSDatabase gpsDB = new GPSDatabase(context);
                                    gpsDB.open();
                                    gpsDB.deleteAllRoutes(Integer.parseInt(profileId), false);
                                    gpsDB.close();
                                    // Position is the one captured when this row was built; the
                                    // map at that index is removed from the shared list and the
                                    // view is redrawn.
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileListItemBackground));
                                })
                                .setNegativeButton(context.getResources().getString(R.string.profileEdit_Cancel_Label), (dialog, id) -> {
                                    dialog.cancel();
                                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.profileListItemBackground));
                                });
                        AlertDialog alert = RawWarningDialog.create();
                        alert.show();
                    } catch (Exception ignored) {}
                });
            } else {
                // The active profile cannot be deleted
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_discard_d);
                // The listener is cleared because a recycled view may still carry the delete
                // handler from an inactive row.
                deleteb.setOnClickListener(null);
            }
            deleteb.setImageBitmap(bm);

        } catch (Exception ignored) {}
        // Return the row
        return myRow;
    }
}
