/*
 * Binds speed warning rows through SimpleAdapter, then makes a tap anywhere on a row open
 * SpeedWarningEdit with the warning id read back from the row's id view. The tap also raises
 * isEditing. Rows whose layout lacks that id view get no click listener.
 */
package org.belriro.android.digihudpro;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class NewSpeedWarningAdapter extends SimpleAdapter {

    /**
     * Set to true whenever a row tap opens SpeedWarningEdit; public so the owning screen can read
     * it.
     */
    public boolean isEditing = false;

    final Context context;

    NewSpeedWarningAdapter(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reference the row
        View row = super.getView(position, convertView, parent);

        try {
            // Get the id from the row
            TextView Id = row.findViewById(R.id.speedwarningId);
            if (Id != null) {
                // The id is captured as text when the row is built and sent under the
                // "speedWarningId" key.
                final String speedWarningId = Id.getText().toString();

                row.setOnClickListener(v -> {
                    isEditing = true;
                    Intent intent = new Intent(context, SpeedWarningEdit.class);
                    intent.putExtra("speedWarningId", speedWarningId);
                    context.startActivity(intent);
                });
            }
        } catch (Exception ignored) {
        }
        // Return the row
        return row;
    }
}
