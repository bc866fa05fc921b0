/*
 * Answers the ad framework's configuration queries from remote config. The constructor refuses to
 * build the object until AdRemoteConfigHelper reports ready. After that, each getter fetches the
 * global ad config object, one presenter's object or one provider's entry from
 * AdRemoteConfigHelper, reads a single key and falls back to a fixed default (0, false, true or
 * null) when the object or the key is missing. Presenter reads cover enablement, interval, install
 * delay, muting and the provider flow; global reads cover vendor timeouts, show caps, tracking
 * lists and preloading; provider reads cover ad size.
 */
package dev.seltadex.apps.anexplorer.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvelix.common.ad.AdRemoteConfigHelper;
import com.welvelix.common.ad.config.AdSize;
import com.welvelix.common.ad.config.BaseAdConfigDataProvider;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.RemoteConfigKey;
import com.welvelix.common.remoteconfig.ThJSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FEAdConfigDataProvider extends BaseAdConfigDataProvider {
    public FEAdConfigDataProvider(@NonNull Context context) {
        super(context);

        // The check comes after super(context) because the super call has to run first; the
        // exception message names the call that must happen beforehand.
        if (!AdRemoteConfigHelper.isReady()) {
            throw new IllegalStateException("AppRemoteConfigController.getInstance().init() must be called first.");
        }
    }

    @Override
    public boolean shouldNeverShowAd() {
        // Ads are never blocked globally from here, so whether an ad shows rests on the presenter
        // and vendor settings read below.
        return false;
    }

    @Override
    public long getAdRequestTimeoutTime(String vendor) {
        // Stays 0 when the ad config, its AdVendorRequestTimeoutPeriod object or the vendor's key
        // inside it is absent.
        long result = 0;
        ThJSONObject base = AdRemoteConfigHelper.getAdConfigData();
        if (base != null) {
            ThJSONObject adVendorRequestTimeoutPeriodJson = base.getJSONObject("AdVendorRequestTimeoutPeriod");
            if (adVendorRequestTimeoutPeriodJson != null) {
                result = adVendorRequestTimeoutPeriodJson.getTimePeriod(vendor, 0);
            }
        }
        return result;
    }

    @Override
    public long getShowAdsInterval(String presenter) {
        long result = 0;
        ThJSONObject presenterJson = AdRemoteConfigHelper.getAdPresenterData(presenter);
        if (presenterJson != null && presenterJson != null) {
            // Reads the presenter's Interval period, with 0 when the presenter or the key is
            // missing.
            result = presenterJson.getTimePeriod("Interval", 0);
        }
        return result;
    }

    @Override
    public long getShowAdsDelayTimeSinceFreshInstall(String presenter) {
        long result = 0;
        ThJSONObject presenterJson = AdRemoteConfigHelper.getAdPresenterData(presenter);
        if (presenterJson != null) {
            // A presenter with no DelaySinceFreshInstall setting has no delay after a fresh
            // install.
            result = presenterJson.getTimePeriod("DelaySinceFreshInstall", 0);
        }
        return result;
    }

    @Override
    public boolean isPresenterEnabled(String presenter) {
        boolean result = false;
        ThJSONObject presenterJson = AdRemoteConfigHelper.getAdPresenterData(presenter);
        if (presenterJson != null) {
            // Read through getBooleanWithYesOrNo; a missing presenter or a missing Enabled key
            // leaves the presenter disabled.
            result = presenterJson.getBooleanWithYesOrNo("Enabled", false);
        }
        return result;
    }

    @Override
    public boolean isVideoStartMuted(String presenter, @NonNull AdProviderEntity providerEntity) {
        // Videos start muted unless the presenter's VideoMute setting says otherwise.
        boolean result = true;
        ThJSONObject presenterJson = AdRemoteConfigHelper.getAdPresenterData(presenter);
        if (presenterJson != null) {
            result = presenterJson.getBooleanWithYesOrNo("VideoMute", true);
        }
        return result;
    }

    @Override
    public long getAdMaxShowTimes(String vendor) {
        long result = 0;
        ThJSONObject base = AdRemoteConfigHelper.getAdConfigData();
        if (base != null) {
            ThJSONObject adVendorMaxShowTimesPerDayJson = base.getJSONObject("AdVendorMaxShowTimesPerDay");
            if (adVendorMaxShowTimesPerDayJson != null) {
                // The vendor's count is read as a long and is 0 when the object or the vendor key
                // is missing.
                result = adVendorMaxShowTimesPerDayJson.getLong(vendor, 0);
            }
        }
        return result;
    }

    @Override
    public long getPreloadTimeoutPeriod(AdProviderEntity providerEntity) {
        long result = 0;
        ThJSONObject base = AdRemoteConfigHelper.getAdConfigData();
        if (base != null) {
            ThJSONObject preloadTimeoutPeriodJson = base.getJSONObject("PreloadTimeoutPeriod");
            if (preloadTimeoutPeriodJson != null) {
                // The lookup uses the provider entity's type as the key, not the vendor name.
                result = preloadTimeoutPeriodJson.getTimePeriod(providerEntity.getProviderType(), 0);
            }
        }

        return result;
    }

    @Override
    public AdProviderEntity[] getProviderStrs(String presenter) {
        // The result is null when the presenter has no config or when Flow is missing or empty. It
        // is an empty array when Flow names only unusable entries, so callers see both forms.
        AdProviderEntity[] result = null;

        ThJSONObject presenterRemoteConfigJson = AdRemoteConfigHelper.getAdPresenterData(presenter);
        if (presenterRemoteConfigJson != null) {
            String[] flowString = presenterRemoteConfigJson.getStringArray("Flow", null);
            if (flowString != null && flowString.length > 0) {
                ThJSONObject providerInfos = presenterRemoteConfigJson.getJSONObject("Providers");
                List<AdProviderEntity> providers = new ArrayList<>();

                // Flow sets the order, and each tag names an entry under Providers. With Flow
                // ["a","b"], where only "b" has a non-empty ProviderType, the result holds a
                // single entity for "b".
                for (String flowEntryTag : flowString) {
                    ThJSONObject providerConfig = providerInfos.getJSONObject(flowEntryTag);
                    AdRemoteConfigHelper.gDebug.d("Provider " + flowEntryTag + ": " + providerConfig);

                    if (providerConfig != null) {
                        // An entry whose ProviderType is missing or empty is skipped instead of
                        // producing an entity.
                        String providerType = providerConfig.mReader.getString(providerConfig.mJsonObject, "ProviderType", null);
                        if (!TextUtils.isEmpty(providerType)) {
                            AdProviderEntity providerEntity = new AdProviderEntity(providerType, flowEntryTag, providerConfig);
                            providers.add(providerEntity);
                        }
                    }
                }

                result = providers.toArray(new AdProviderEntity[0]);
            } else {
                AdRemoteConfigHelper.gDebug.d("No Flow setting for " + presenter);
            }
        }

        return result;
    }

    @Override
    public boolean isTrackAdVendorEnabled(String vendor) {
        boolean result = false;
        ThJSONObject base = AdRemoteConfigHelper.getAdConfigData();
        if (base != null) {
            String[] trackAdVendorList = base.getStringArray("TrackAdVendorList", null);
            if (trackAdVendorList != null) {
                // A list that is exactly ["ALL"] turns on tracking for every vendor. Otherwise the
                // vendor must appear in the list by an exact, case-sensitive match, and a missing
                // list turns tracking off.
                if (trackAdVendorList.length == 1 && trackAdVendorList[0].equals("ALL")) {
                    result = true;
                } else {
                    result = Arrays.asList(trackAdVendorList).contains(vendor);
                }
            }
        }

        return result;
    }

    @Override
    public boolean isTrackAdPresenterEnabled(String presenter) {
        boolean result = false;
        ThJSONObject base = AdRemoteConfigHelper.getAdConfigData();
        if (base != null) {
            String[] trackAdPresenterList = base.getStringArray("TrackAdPresenterList", null);
            if (trackAdPresenterList != null) {
                // The same ALL rule applies as for vendors; when "ALL" appears alongside other
                // names, such as ["ALL","x"], it counts only as a literal presenter name.
                if (trackAdPresenterList.length == 1 && trackAdPresenterList[0].equals("ALL")) {
                    result = true;
                } else {
                    result = Arrays.asList(trackAdPresenterList).contains(presenter);
                }
            }
        }

        return result;
    }

    @Override
    public boolean isAdResourcePreloadEnabled() {
        boolean result = false;
        ThJSONObject base = AdRemoteConfigHelper.getAdConfigData();
        if (base != null) {
            // Preloading stays off unless the ad config turns it on.
            result = base.getBooleanWithYesOrNo("AdResourcePreloadEnabled", false);
        }
        return result;
    }

    //----------------ad remote config中每个广告提供商的具体配置-----------------------------
    @Override
    public AdSize getAdSize(String presenter, @NonNull AdProviderEntity providerEntity) {
        AdSize result = null;
        ThJSONObject providerJson = AdRemoteConfigHelper.getProviderInfo(presenter, providerEntity);
        if (providerJson != null) {
            String adSizeStr = providerJson.mReader.getString(providerJson.mJsonObject, "AdSize", null);
            if (!TextUtils.isEmpty(adSizeStr)) {
                // AdSize holds two comma-separated numbers, so "320, 50" splits into "320" and "
                // 50" and becomes AdSize(320, 50). Fewer than two parts logs a warning, parts
                // after the second are ignored, and a non-numeric part is caught and logged,
                // leaving null.
                String[] sizeStrs = adSizeStr.split(",");
                if (sizeStrs.length < 2) {
                    AdRemoteConfigHelper.gDebug.w("AdSize string is invalid:" + adSizeStr);
                } else {
                    try {
                        result = new AdSize(Integer.valueOf(sizeStrs[0].trim()), Integer.valueOf(sizeStrs[1].trim()));
                    } catch (Exception e) {
                        AdRemoteConfigHelper.gDebug.e(e);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String getAdUnitId(String presenter, AdProviderEntity providerEntity) {
        String result = null;
        ThJSONObject providerJson = AdRemoteConfigHelper.getProviderInfo(presenter, providerEntity);
        if (providerJson != null) {
            result = providerJson.mReader.getString(providerJson.mJsonObject, "", null);
        }
        return result;
    }

    @Override
    public JSONObject getAdVendorInitInfo(String vendor) {
        JSONObject result = null;
        // Vendor init data is kept under its own remote config key rather than inside the ad
        // config object, so it is read directly from AppRemoteConfigController.
        RemoteConfigKey remoteConfigKey = AdRemoteConfigHelper.getRemoteConfigKey("VendorInitData");
        ThJSONObject json = AppRemoteConfigController.getInstance().getJsonObject(remoteConfigKey, null);
        if (json != null) {
            ThJSONObject vendorJson = json.getJSONObject(vendor);
            if (vendorJson != null) {
                // Returns the vendor entry's underlying org.json object, or null when either level
                // is missing.
                result = vendorJson.mJsonObject;
            }
        }
        return result;
    }
}
