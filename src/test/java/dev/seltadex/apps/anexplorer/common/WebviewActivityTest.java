/*
 * Opens WebviewActivity with an ACTION_VIEW intent and checks what its web view loads and what its
 * toolbar title shows. An ordinary address is loaded as given and shown as the title, while a
 * cloudrail.com address gets the cloudrail library's app_name string as its title instead.
 */
package dev.seltadex.apps.anexplorer.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import dv.fileexplorer.filebrowser.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private WebviewActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setup runs the activity through create, start and resume, so the views are filled in
        // before they are read.
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageAndShowsItsAddress() {
        WebviewActivity activity = open("https://example.org/help.html");
        WebView web = activity.findViewById(R.id.ts);
        // Robolectric renders no pages; the shadow web view only records the last address passed
        // to loadUrl.
        assertEquals("https://example.org/help.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.org/help.html", ((Toolbar) activity.findViewById(R.id.rg)).getTitle());
    }

    @Test
    public void cloudrailPagesShowTheAppName() {
        WebviewActivity activity = open("https://cloudrail.com/terms");
        assertEquals(activity.getString(com.cloudrail.si.R.string.app_name),
                ((Toolbar) activity.findViewById(R.id.rg)).getTitle());
    }
}
