/*
 * Binds speed-warning and colour list rows for a SimpleAdapter, turning stored string flags into
 * labels, alert icons or colour filters by view id.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class MyBinder implements SimpleAdapter.ViewBinder 
{
	private final Context mContext;
	
	MyBinder(Context context)
	{
		mContext = context;
	}
	@SuppressLint("ResourceType")
	@Override
	public boolean setViewValue(View view, Object valueAsObject, String valueAsString)
	{
		// Any failure returns false, so SimpleAdapter falls back to its default binding for that
		// view. Failures include a null view, a non-String value, or a null value reaching equals.
		try {
			if (view == null)
			{
				throw new NullPointerException("MyBinder, view cannot be null.");
			}
			
			if (view.getId() == R.id.speedwarningId || view.getId() == R.id.txtWarningSpeed) // Speed text
			{
				((TextView) view).setText((String) valueAsObject); // Add the text to the view...							
			}
			
			if (view.getId() == R.id.txtActive) // Active / Inactive in text
			{
				if (valueAsObject.equals("1"))
					((TextView) view).setText(mContext.getResources().getString(R.string.speedWarningEdit_Active_Label));
				else
					((TextView) view).setText(mContext.getResources().getString(R.string.speedWarningEdit_Inactive_Label));
			}

			if (view.getId() == R.id.txtOverspeed) // Direction
			{
				if (valueAsObject.equals("1"))
					((TextView) view).setText(mContext.getResources().getString(R.string.speedWarningEdit_Overspeed_Label));
				else
					((TextView) view).setText(mContext.getResources().getString(R.string.speedWarningEdit_Underspeed_Label));
			}
			
			if (view.getId() == R.id.speakerImage)
			{
				final Bitmap bitmap;
				// Only "1" and "0" are matched; any other string, for example "2", gets the
				// continuous alert icon.
				switch ((String) valueAsObject)
				{
					case "1":
						bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speedwarning_alert_single);
						break;

					case "0":
						bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speedwarning_alert_off);
						break;

					default:
						bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speedwarning_alert_cont);
				}

				final ImageView image = (ImageView) view;
				image.setImageBitmap(bitmap);							
			}
			
			if (view.getId() == R.id.colourpickerimage)
			{
				ImageView i = (ImageView) view;
				// The string must hold a signed decimal int with the packed colour; a parse
				// failure lands in the catch and returns false.
				i.setColorFilter((int) Integer.parseInt((String)valueAsObject));
			}
						
			// Returning true, even for view ids that none of the checks match, tells SimpleAdapter
			// to skip its own binding for that view.
			return true;
		}
		
	    catch (Exception ex)
		{
			return false;
		}
	}
}
