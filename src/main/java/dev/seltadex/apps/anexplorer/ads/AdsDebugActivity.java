/*
 * Builds a developer screen for ad behaviour. onCreate creates three toggles and one action row;
 * all the toggles share one listener that dispatches on the id each was given (1, 11 or 13), and
 * the action row's id 21 opens AdProviderStatusActivity. Toggle 1 writes the test-ad flag to the
 * ad config preferences and then ends the process at once. Toggles 11 and 13 write their flags
 * through MainConfigHost.gConfigProxy.
 */
package dev.seltadex.apps.anexplorer.ads;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigHost;
import com.welvelix.common.ui.activity.ThemedBaseActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListItemView;
import com.welvelix.common.ui.thinklist.ThinkListItemViewOperation;
import com.welvelix.common.ui.thinklist.ThinkListItemViewToggle;
import com.welvelix.common.ui.view.TitleBar;

import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class AdsDebugActivity extends ThemedBaseActivity {

    /**
     * beforeToggleButtonSwitched returns true, so every switch is allowed; the actual work happens
     * in afterToggleButtonSwitched, keyed by the ids assigned in onCreate.
     */
    public ThinkListItemViewToggle.OnToggleButtonClickListener mDeveloperToggleClickListener = new ThinkListItemViewToggle.OnToggleButtonClickListener() {
        @Override
        public boolean beforeToggleButtonSwitched(View toggleView, int position, int id, boolean isOn) {
            return true;
        }

        @Override
        public void afterToggleButtonSwitched(View toggleView, int position, int id, boolean isOn) {
            switch (id) {
                case 1: {
                    // createPreferenceEditor may return null. In that case nothing is saved, but
                    // the process is still killed.
                    SharedPreferences.Editor editor = AdConfigHost.createPreferenceEditor(AdsDebugActivity.this);
                    if (editor != null) {
                        editor.putBoolean("use_test_ad", isOn);
                        // commit writes synchronously, so the value is stored before the process
                        // is killed below; an asynchronous apply could be lost in the kill.
                        editor.commit();
                    }

                    // kill process
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                }
                case 11:
                    // These ids must match the ones passed to the toggles in onCreate; any other
                    // id falls through to default and does nothing.
                    MainConfigHost.gConfigProxy.setValue(AdsDebugActivity.this, "always_show_ads", isOn);
                    break;
                case 13:
                    MainConfigHost.gConfigProxy.setValue(AdsDebugActivity.this, "show_toast_when_show_ad", isOn);
                    break;
                default:
                    break;
            }
        }
    };

    public ThinkListItemView.OnThinkItemClickListener mAdsDebugItemClickListener = new ThinkListItemView.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int itemPosition, int id) {
            switch (id) {
                case 21: {
                    // Only id 21 is handled, and it matches the single operation row built in
                    // onCreate.
                    Intent intent = new Intent(AdsDebugActivity.this, AdProviderStatusActivity.class);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    static {
        // Runs once when the class loads, before any instance exists.
        ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);

        TitleBar titleBar = findViewById(R.id.r7);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitleText(TitleBar.TitleMode.View, "Ads Debug");
        configure.showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        configure.apply();

        List<ThinkListItem> items = new ArrayList<>();
        ThinkListItemViewToggle thinkListItemViewToggle = new ThinkListItemViewToggle(this, 1,
                "Use Test Ads", AdConfigHost.doesUseTestAds(this));
        thinkListItemViewToggle.setToggleButtonClickListener(mDeveloperToggleClickListener);
        items.add(thinkListItemViewToggle);

        ThinkListItemViewToggle alwaysShowAdsToggle = new ThinkListItemViewToggle(this, 11,
                "Always Show Ads", MainConfigHost.getAlwaysShowAdsEnabled(this));
        alwaysShowAdsToggle.setToggleButtonClickListener(mDeveloperToggleClickListener);
        items.add(alwaysShowAdsToggle);

        ThinkListItemViewToggle showProviderNameWhenShowAdToggle = new ThinkListItemViewToggle(this, 13,
                "Show Toast When Show Ad", MainConfigHost.shouldShowProviderNameWhenShowAd(this));
        showProviderNameWhenShowAdToggle.setToggleButtonClickListener(mDeveloperToggleClickListener);
        items.add(showProviderNameWhenShowAdToggle);

        // The operation row uses the item click listener rather than the toggle listener; its id
        // 21 is the value mAdsDebugItemClickListener matches.
        ThinkListItemViewOperation operationView = new ThinkListItemViewOperation(this, 21,
                "AdProvider Status");
        operationView.setThinkItemClickListener(mAdsDebugItemClickListener);
        items.add(operationView);

        ThinkList thinkList = findViewById(R.id.ra);
        ThinkListAdapter adapter = new ThinkListAdapter(items);
        thinkList.setAdapter(adapter);
    }
}
