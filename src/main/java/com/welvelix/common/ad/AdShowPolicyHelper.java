/*
 * Decides whether a named ad presenter may show right now by running gates in a fixed order and
 * returning at the first that fails. The gates are the global always/never switches and
 * per-presenter enable flag from AdConfigController, a delay after fresh install, a minimum gap
 * since this presenter last showed, and minimum gaps since other presenters listed under
 * "IntervalOfTwoAds" in remote config. All times are milliseconds compared against
 * System.currentTimeMillis().
 */
package com.welvelix.common.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.remoteconfig.ThJSONObject;
import com.welvelix.common.remoteconfig.ThJSONObjectReader;

import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import java.util.List;

import org.json.JSONArray;

public class AdShowPolicyHelper {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public static boolean shouldShow(String adPresenterStr) {
        /*
            Check all parts below:
            /- part 1: if this ad is being disabled or not
            /- part 2: if the delay time since fresh install is over or not
            /- part 3: if the interval of this kind of ad is over or not
            /- part 4: if the interval of two ads is over or not
         */
        if (TextUtils.isEmpty(adPresenterStr)) {
            // A null or empty string is rejected before any config is touched.
            gDebug.d("Ad is disabled, adPresenterStr is empty");
            return false;
        }

        // Part 1: if this ad is being disabled or not
        AdConfigController adConfigController = AdConfigController.getInstance();

        // Always-show wins over every later gate, including the disabled flag, the install delay
        // and both intervals.
        if (adConfigController.shouldAlwaysShowAd()) {
            gDebug.d("Ad is enabled, shouldAlwaysShow, adPresenterStr: " + adPresenterStr);
            return true;
        }

        // Checked after always-show, so if both switches are set the ad is shown.
        if (adConfigController.shouldNeverShowAd()) {
            return false;
        }

        // checkDataProvider is called before every read of mDataProvider in this method; keep that
        // pairing when adding reads.
        adConfigController.checkDataProvider();
        if (!adConfigController.mDataProvider.isPresenterEnabled(adPresenterStr)) {
            gDebug.d("Ad is disabled, adPresenterStr: " + adPresenterStr);
            return false;
        }

        // Part 2: if the delay time since fresh install is over or not.
        boolean shouldShow = true;
        adConfigController.checkDataProvider();
        long delayInMillis = adConfigController.mDataProvider.getShowAdsDelayTimeSinceFreshInstall(adPresenterStr);
        // A delay of zero or less turns this gate off.
        if (delayInMillis > 0) {
            long now = System.currentTimeMillis();
            adConfigController.checkDataProvider();
            long freshInstallTime = MainConfigHost.getFreshInstallTime(
                    adConfigController.mDataProvider.mAppContext);
            // The now >= freshInstallTime guard lets an install time later than the clock pass
            // instead of blocking. With a 60000 ms delay, an install 30000 ms ago blocks, while
            // one 90000 ms ago passes.
            if (now >= freshInstallTime && now - freshInstallTime < delayInMillis) {
                gDebug.d("" + adPresenterStr + ") is within the delay time, skip showing, delayInSeconds=" + delayInMillis);
                shouldShow = false;
            }
        }
        if (!shouldShow) {
            return false;
        }

        // Part 3: if the interval of this kind of ad is over or not.
        adConfigController.checkDataProvider();
        long interval = adConfigController.mDataProvider.getShowAdsInterval(adPresenterStr);
        long last = AdConfigController.getInstance().getAdLastShowTime(adPresenterStr);
        long now = System.currentTimeMillis();
        long sinceLastShow = now - last;
        // Requiring a positive gap lets a last-show time at or after now pass. With a 120000 ms
        // interval, a show 50000 ms ago blocks and one 130000 ms ago passes.
        if (sinceLastShow > 0 && sinceLastShow < interval) {
            gDebug.d("" + adPresenterStr + ") is within the ads internal limitation(" + interval + ")");
            shouldShow = false;
        }
        if (!shouldShow) {
            return false;
        }

        // Part 4: if the interval of two ads is over or not.
        shouldShow = shouldShowByIntervalOfTwoAds(adPresenterStr);
        if (!shouldShow) {
            return false;
        }

        return true;
    }

    /**
     * Reads "IntervalOfTwoAds" from the trigger presenter's remote data as (presenter, minimum
     * gap) pairs. It blocks when any listed presenter showed more recently than its gap.
     */
    private static boolean shouldShowByIntervalOfTwoAds(String triggerAdPresenterStr) {

        boolean shouldShow = true;

        ThJSONObject providerInfo = AdRemoteConfigHelper.getAdPresenterData(triggerAdPresenterStr);
        List<Pair<String, Long>> maxShowTotalAccumulateOfEachAdPresenter = null;
        if (providerInfo != null) {
            ThJSONObjectReader reader = providerInfo.mReader;
            JSONArray jsonArray = reader.getJSONArray(providerInfo.mJsonObject, "IntervalOfTwoAds");
            maxShowTotalAccumulateOfEachAdPresenter = reader.mParser.getKeyTimeValuePairList(jsonArray, null);
        }

        // No presenter data, no array or an empty list all mean this gate passes.
        if (maxShowTotalAccumulateOfEachAdPresenter != null && maxShowTotalAccumulateOfEachAdPresenter.size() > 0) {
            for (Pair<String, Long> item : maxShowTotalAccumulateOfEachAdPresenter) {
                String targetAdPresenter = item.first;
                long intervalOfTwoAds = item.second;
                long lastShowTime = AdConfigController.getInstance().getAdLastShowTime(targetAdPresenter);
                // A last-show time of zero or less means no record; the pair is only logged and
                // the loop moves on.
                if (lastShowTime <= 0) {
                    gDebug.d("No last show time of " + targetAdPresenter + ", return true for shouldShowByIntervalOfTwoAds");

                } else {
                    long now = System.currentTimeMillis();
                    long interval = now - lastShowTime;
                    // Unlike part 3, a negative gap, meaning a last-show time after now, counts as
                    // too soon here. With a 30000 ms minimum, a show 10000 ms ago fails.
                    boolean isLargerThanMin = interval >= 0 && interval >= intervalOfTwoAds;
                    if (!isLargerThanMin) {
                        gDebug.d("The show interval " + interval + " between " + triggerAdPresenterStr + " and "
                                + targetAdPresenter + " is less than min interval of two ads " + intervalOfTwoAds);
                        shouldShow = false;
                        // Stops at the first failing pair; later pairs are not checked.
                        break;
                    } else {
                        gDebug.d("The show interval " + interval + " between " + triggerAdPresenterStr + " and "
                                + targetAdPresenter + " is larger than min interval of two ads " + intervalOfTwoAds);
                    }
                }
            }

            gDebug.d("Should show ad by interval: " + shouldShow);
            return shouldShow;

        } else {
            gDebug.d("No interval of two ads for " + triggerAdPresenterStr);
            return true;
        }
    }
}
