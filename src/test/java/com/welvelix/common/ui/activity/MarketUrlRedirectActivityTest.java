/*
 * Checks that when a page script's confirm and prompt dialogs in MarketUrlRedirectActivity's
 * WebView are cancelled, as Back does, each JavaScript result is answered with cancel. The test
 * takes the activity's WebChromeClient, opens each dialog through it, cancels the latest dialog
 * and then runs the main looper.
 */
package com.welvelix.common.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

@RunWith(RobolectricTestRunner.class)
public class MarketUrlRedirectActivityTest {

    @Test
    public void aPageDialogClosedWithoutAButtonAnswersCancel() {
        String url = "https://example.org/app";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketUrlRedirectActivity.class)
                .putExtra("OriginalUrl", url);
        MarketUrlRedirectActivity activity = Robolectric.buildActivity(MarketUrlRedirectActivity.class, intent).setup().get();
        WebChromeClient client = shadowOf(activity.mWebView).getWebChromeClient();

        // The page's script waits for each answer; the user closes both dialogs with Back
        JsPromptResult confirm = ShadowJsPromptResult.newInstance();
        client.onJsConfirm(activity.mWebView, url, "Leave?", confirm);
        // cancel() closes the dialog the way Back does, without either button.
        ShadowDialog.getLatestDialog().cancel();
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        client.onJsPrompt(activity.mWebView, url, "Name?", "", prompt);
        ShadowDialog.getLatestDialog().cancel();
        // Runs any pending main-thread work before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(confirm).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());
    }
}
