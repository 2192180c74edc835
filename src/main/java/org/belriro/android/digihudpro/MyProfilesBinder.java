/*
 * Binds profile list rows for a SimpleAdapter by writing the string value into the four profile
 * text fields.
 */
package org.belriro.android.digihudpro;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class MyProfilesBinder implements SimpleAdapter.ViewBinder 
{
	@Override
	public boolean setViewValue(View view, Object valueAsObject, String valueAsString)
	{
		if (view == null)
		{
			return false;
		}
		else {
			try {
				if (view.getId() == R.id.profileId || view.getId() == R.id.txtProfileName || view.getId() == R.id.txtProfileDescription || view.getId() == R.id.txtOdometer)
				{
					((TextView) view).setText((String) valueAsObject); // Update fields
				}
			} catch (Exception e) {
				return false;
			}
		}

		// Views outside those four ids also return true, so SimpleAdapter leaves them unbound.
		return true; // value has been handled
	}
}
