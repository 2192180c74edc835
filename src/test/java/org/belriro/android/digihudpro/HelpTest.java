/*
 * Checks that the Help activity puts the helpBody string into its WebView as text/html through
 * loadDataWithBaseURL, read back from Robolectric's WebView shadow.
 */
package org.belriro.android.digihudpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void showsTheHelpTextAsHtml() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();

        WebView text = help.findViewById(R.id.helpText);
        // Both assertions read the same last recorded load call.
        assertEquals(help.getString(R.string.helpBody), shadowOf(text).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(text).getLastLoadDataWithBaseURL().mimeType);
    }
}
