/*
 * Shows a fixed privacy-policy web page in a WebView, under a toolbar tinted with the app's
 * primary color. onCreate sets up the toolbar, or only tints whatever view has that id when it is
 * not a Toolbar. It then loads the page and attaches a WebViewClient that uses the swipe
 * container's spinner as a loading indicator. The container itself is disabled, so pull-to-refresh
 * does nothing. onDestroy clears and destroys the WebView before the superclass runs.
 */
package dev.seltadex.apps.anexplorer;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.seltadex.apps.anexplorer.common.ActionBarActivity;
import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;

import dv.fileexplorer.filebrowser.filemanager.R;

public class PrivacyPolicyActivity extends ActionBarActivity{

    public WebView mWebView;
    public SwipeRefreshLayout mSwipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);

        Utils.hasKitKat();
        setContentView(R.layout.ad);
        // Read once and reused for the toolbar or fallback view; the status bar and spinner read
        // the primary color again on their own.
        int color = SettingsActivity.getPrimaryColor();
        View view = findViewById(R.id.rg);
        // Only a Toolbar becomes the support action bar, with an up arrow and title; any other
        // view with this id just gets the background color.
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            toolbar.setTitleTextAppearance(this, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
            toolbar.setBackgroundColor(color);
            toolbar.setTitle(R.string.oq);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.oq);
            }
            // The status bar is tinted only on the toolbar path; the fallback branch leaves it as
            // it is.
            setUpDefaultStatusBar();
        } else {
            view.setBackgroundColor(color);
        }
        mWebView = findViewById(R.id.tr);
        mWebView.loadUrl("https://policy.example/privacy_policy.html");
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        // With wide viewport on and overview mode off, the page keeps the viewport width it
        // declares instead of being zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // WebViewClient callbacks run on the main thread after onCreate returns, so
        // mSwipeContainer, assigned below, is already set when they toggle the spinner.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mSwipeContainer.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mSwipeContainer.setRefreshing(true);
            }
        });

        mSwipeContainer = findViewById(R.id.pl);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        mSwipeContainer.setColorSchemeColors(SettingsActivity.getPrimaryColor());
        // Disabling the layout blocks the pull gesture, so the spinner appears only through the
        // setRefreshing calls in the client above.
        mSwipeContainer.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes disk-cached files. The field is then nulled so nothing touches
        // the destroyed view.
        mWebView.clearCache(true);
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    public void setUpDefaultStatusBar() {
        // The status-bar color is derived from the primary color by Utils.
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep their default
        // bar.
        int color = Utils.getStatusBarColor(SettingsActivity.getPrimaryColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
}
