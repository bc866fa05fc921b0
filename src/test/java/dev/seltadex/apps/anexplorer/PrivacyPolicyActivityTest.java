/*
 * Starts PrivacyPolicyActivity and checks the URL its WebView last loaded and the title of its
 * toolbar.
 */
package dev.seltadex.apps.anexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import dv.fileexplorer.filebrowser.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsThePolicyUnderItsTitle() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The URL is compared whole, so any change to its scheme, host or path fails the test.
        assertEquals("https://policy.example/privacy_policy.html",
                shadowOf((WebView) activity.findViewById(R.id.tr)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.oq), ((Toolbar) activity.findViewById(R.id.rg)).getTitle());
    }
}
