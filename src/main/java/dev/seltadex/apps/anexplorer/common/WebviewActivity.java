/*
 * Shows the URL from the launching Intent's data in a WebView with JavaScript on, and uses that
 * URL as the toolbar title. A URL containing "cloudrail.com" gets the cloudrail library's app_name
 * string as its title instead. Null or empty data leaves the page blank and the title unset.
 */
package dev.seltadex.apps.anexplorer.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import dv.fileexplorer.filebrowser.filemanager.R;

public class WebviewActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        Toolbar toolbar = findViewById(R.id.rg);

        String data = getIntent().getDataString();
        WebView web = findViewById(R.id.ts);
        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // an external browser.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        if (!TextUtils.isEmpty(data)){
            toolbar.setTitle(data.contains("cloudrail.com") ? getString(com.cloudrail.si.R.string.app_name) : data);
            web.loadUrl(data);
        }
    }
}
