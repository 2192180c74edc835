/*
 * Shows the help text as HTML in a WebView on a black background, reloading it on each resume
 * after the base class sets brightness for the time of day.
 */
package org.belriro.android.digihudpro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;

public class Help extends BaseAppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
	}

	@Override
	protected void onPause()
	{
		super.onPause();		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setScreenBrightnessByTimeOfDay();
		
		final ScrollView sv = (ScrollView) findViewById(R.id.scrollViewHelp);
		// The web view is loaded only when the scroll view exists, so a layout without either view
		// just shows nothing.
		if (sv != null)
		{
			sv.setVisibility(View.VISIBLE);
	
			final WebView w = (WebView) findViewById(R.id.helpText);
			if (w != null)
			{
				w.setBackgroundColor(0xFF000000);
				w.loadDataWithBaseURL(null, Help.this.getString(R.string.helpBody), "text/html","UTF-8", null);
			}
		}
	}
}
