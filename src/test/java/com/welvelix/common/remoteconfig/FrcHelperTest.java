/*
 * Feeds remote config values from a JSON file through FrcHelper and checks how
 * AppRemoteConfigController and RemoteConfigValueParser read them. fetchConfig writes the values
 * to a temp file, points FirebaseRemoteConfig at it through a system property, rebuilds the
 * controller's fetcher, parser, key finder and JSON reader, then fetches and activates. The tests
 * check plain values, region keys, user ranges picked by the user random number, and values whose
 * alternatives all drop out. UpdateControllerTest uses fetchConfig too.
 */
package com.welvelix.common.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import dev.seltadex.apps.anexplorer.DocumentsApplication;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrcHelperTest {

    /**
     * Sets remote config up as the app's start does, then fetches the given values from a file.
     */
    public static void fetchConfig(JSONObject values, int userRandomNumber) throws Exception {
        File file = File.createTempFile("frc", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), values.toString().getBytes("UTF-8"));
        // Read by the fetch below; each call writes a new file, so a later call replaces the whole
        // config, not just some keys.
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());

        Application application = RuntimeEnvironment.getApplication();
        FrcHelper.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FrcHelper.mFirebaseRemoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build());
        FrcHelper.gCallback = new DocumentsApplication.RemoteConfigRefreshCallback(application);
        FrcHelper.gIsFrcInitialized = true;
        AppRemoteConfigController controller = AppRemoteConfigController.getInstance();
        controller.mFetcher = new FrcRemoteConfigFetcher();
        // The parser is rebuilt on every call, so each fetch uses the userRandomNumber passed in.
        controller.mValueParser = new RemoteConfigValueParser(userRandomNumber, "");
        controller.mKeyFinder = new RemoteConfigKeyFinder(controller.mKeyCallback);
        // "US" is the region used when reading JSON values.
        controller.mJsonReader = new ThJSONObjectReader(controller.mValueParser, "US");

        FrcHelper.firebaseRemoteFetchAndActivate();
        // Runs the fetch's main-thread callbacks before returning, so callers read the new values
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileValueReachesTheApp() throws Exception {
        fetchConfig(new JSONObject().put("com_FrcVersionId", 7), 10);
        assertEquals(7, FrcHelper.getLong("com_FrcVersionId"));
        assertEquals("7", FrcHelper.getString("com_FrcVersionId"));
    }

    @Test
    public void refreshReplacesParsedJsonAndPicksTheUserRange() throws Exception {
        RemoteConfigKey key = new RemoteConfigKey("app", new String[]{"Promo", "x"}, "US");
        // User number 60 falls in [50,99], not [0,49], so the second alternative, A=2, is picked.
        fetchConfig(new JSONObject().put("app_Promo_US", "{\"A\":1}[0,49]|{\"A\":2}[50,99]"), 60);
        AppRemoteConfigController controller = AppRemoteConfigController.getInstance();
        assertEquals(2, controller.getJsonObject(key, null).getLong("A", 0));

        // Only app_Promo exists now; the key finder falls back to it and the controller returns
        // A=3, not the JSON it parsed before.
        fetchConfig(new JSONObject().put("app_Promo", "{\"A\":3}"), 60);
        assertEquals(3, controller.getJsonObject(key, null).getLong("A", 0));
    }

    @Test
    public void valuesThatPickNoAlternativeGiveTheDefault() throws Exception {
        RemoteConfigKey key = new RemoteConfigKey("app", new String[]{"List"}, "US");
        fetchConfig(new JSONObject().put("app_List", "plain"), 60);
        AppRemoteConfigController controller = AppRemoteConfigController.getInstance();
        String[] defaultList = {"x"};
        // "plain" is not a list, so the default comes back as the same array instance.
        assertSame(defaultList, controller.getStringArray(key, defaultList));

        // No user range holds 60, or every alternative weighs nothing
        RemoteConfigValueParser parser = controller.mValueParser;
        // 60 lies outside [0,49] and [50,59], so no alternative is picked and the default true is
        // returned.
        assertTrue(parser.getBooleanWithYesOrNo("YES[0,49]|YES[50,59]", true));
        // Both alternatives weigh 0, so neither is picked and the default false is returned.
        assertFalse(parser.getBooleanWithYesOrNo("YES{0}|YES{0}", false));
        // The first entry's ranges miss 60 and it is dropped; "c->3s" has no range and stays,
        // which gives size 1.
        assertEquals(1, parser.getKeyTimeValuePairList(
                new JSONArray().put("a->1s[0,49]|b->2s[50,59]").put("c->3s"), null).size());
    }
}
