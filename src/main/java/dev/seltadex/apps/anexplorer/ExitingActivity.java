/*
 * Screen with no transition animation that tries to show the "I_AppExit" interstitial ad and then
 * closes itself. onResume decides what happens: if no ad is loaded or showing it fails, the screen
 * finishes at once. If the ad starts, a 500 ms fallback finish is posted, and onPause cancels it
 * when the ad covers the activity. When the user comes back from the ad, mIsShowingAd is already
 * set, so onResume finishes after a one-second delay. The flag is saved across recreation so a
 * restored instance does not show the ad again.
 */
package dev.seltadex.apps.anexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdController;

import dv.fileexplorer.filebrowser.filemanager.R;

public class ExitingActivity extends AppCompatActivity {

    public static ThLog gDebug = ThLog.fromClass(ExitingActivity.class);

    /**
     * Set once an interstitial has been shown; it decides which branch onResume takes.
     */
    public boolean mIsShowingAd;
    public Handler mCheckAdShowingHandler;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ExitingActivity.class);
        activity.startActivity(intent);
        // Passing zero for both animations makes the switch to this screen look instant.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.a7);

        if (savedInstanceState != null) {
            mIsShowingAd = savedInstanceState.getBoolean("is_showing_ad");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callbacks here stops the 500 ms fallback finish when the ad opens and
        // pauses this activity in time.
        if(mIsShowingAd && mCheckAdShowingHandler != null) {
            mCheckAdShowingHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsShowingAd) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    finish();
                }
            }, 1000);
        } else {
            boolean isAdLoaded = AdController.getInstance().isInterstitialAdLoaded(this,
                    "I_AppExit");
            if (isAdLoaded) {
                gDebug.d("Show app exit interstitial ads");
                mIsShowingAd = AdController.getInstance().showInterstitialAdIfLoaded(this, "I_AppExit");
                if (mIsShowingAd) {
                    mCheckAdShowingHandler = new Handler();
                    mCheckAdShowingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gDebug.e("Ad not showing, just finish");
                            finish();
                        }
                    }, 500);
                } else {
                    finish();
                }
            } else {
                gDebug.e("Ad not loaded, just finish");
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_showing_ad", mIsShowingAd);
        super.onSaveInstanceState(outState);
    }
}
