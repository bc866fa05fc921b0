/*
 * Builds a developer screen of three lists: an info list rebuilt by fillDataOfInfos, a developer
 * list whose adapter is kept in mDiagnosticAdapter, and a single-row ads list. Rows dispatch by
 * item id to three listeners. Toggles and dialogs write keys through MainConfigHost.gConfigProxy,
 * and several then kill the app's own process right after saving. The nested dialog fragments call
 * back into the host, either rebuilding the info list or reaching into mDiagnosticAdapter, so they
 * assume a DeveloperActivity host whose onCreate has run. Item ids must agree between the
 * constants, the rows and the switch cases.
 */
package dev.seltadex.apps.anexplorer.ui.dev;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welvelix.common.ThLog;
import com.welvelix.common.remoteconfig.FrcHelper;
import com.welvelix.common.ui.activity.ThemedBaseActivity;
import com.welvelix.common.ui.dialog.ThinkDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListItemView;
import com.welvelix.common.ui.thinklist.ThinkListItemViewOperation;
import com.welvelix.common.ui.thinklist.ThinkListItemViewTextKeyValue;
import com.welvelix.common.ui.thinklist.ThinkListItemViewToggle;
import com.welvelix.common.ui.view.TitleBar;

import dev.seltadex.apps.anexplorer.BuildConfig;
import dev.seltadex.apps.anexplorer.ads.AdsDebugActivity;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * for debug purpose.
 */
public class DeveloperActivity extends ThemedBaseActivity {

    /**
     * Lets the user pick a user random number from 0 to 99, saves it and kills the process. It
     * expects an int "currentNumber" argument; without arguments or a host it falls back to
     * returnEmptyDialogAndDismiss().
     */
    public static class UserRandomNumberDialogFragment extends ThinkDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            if (context == null || getArguments() == null) {
                return returnEmptyDialogAndDismiss();
            }

            FrameLayout frameLayout = new FrameLayout(context);

            final NumberPicker np = new NumberPicker(context);
            np.setMaxValue(99);
            np.setMinValue(0);
            // With no wrapping, scrolling stops at 0 and at 99 instead of jumping from one end to
            // the other.
            np.setWrapSelectorWheel(false);
            int currentNumber = getArguments().getInt("currentNumber");
            // NumberPicker clamps a stored value outside 0..99 to the nearest bound.
            np.setValue(currentNumber);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            np.setLayoutParams(lp);

            frameLayout.addView(np);

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(context);
            builder.mTitle = "User Random Number";
            builder.mContentView = frameLayout;
            // The negative button has no listener, so it only closes the dialog.
            builder.setNegativeButton(R.string.bs, null);
            builder.setPositiveButton(R.string.ql, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int newValue = np.getValue();

                    MainConfigHost.gConfigProxy.setValue(getContext(), "user_random_number", newValue);

                    // The process is killed right after the write, so nothing on screen is
                    // refreshed first.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            return builder.create();
        }
    }

    /**
     * Offers two install-time presets. Either choice writes a time and then rebuilds the host's
     * info list.
     */
    public static class InstallTimeDialogFragment extends ThinkDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            List<ListItemData> listItemDataList = new ArrayList<>();
            // The list position arrives as which: 0 writes the fixed constant below and 1 writes
            // the current time.
            listItemDataList.add(new ListItemData(0, "Reset to Show Ads"));
            listItemDataList.add(new ListItemData(1, "Set to Current"));

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(getActivity());
            builder.mTitle = "Change Install Time";
            builder.mListItems = listItemDataList;
            builder.mOnListItemClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        MainConfigHost.setFirstInstallTime(getActivity(), 946684800000L);

                        if (getActivity() != null) {
                            // The cast assumes the host is a DeveloperActivity; fillDataOfInfos
                            // replaces the info list's adapter.
                            DeveloperActivity developerActivity = (DeveloperActivity) getActivity();
                            developerActivity.fillDataOfInfos();
                        }

                    } else if (which == 1) {
                        MainConfigHost.setFirstInstallTime(getActivity(), System.currentTimeMillis());

                        if (getActivity() != null) {
                            DeveloperActivity developerActivity = (DeveloperActivity) getActivity();
                            developerActivity.fillDataOfInfos();
                        }
                    }

                }
            };
            return builder.create();
        }
    }

    /**
     * Asks for a country code. A non-blank entry is trimmed, upper-cased and saved as
     * "FakeRegion", and the host's fake-region toggle is then switched on with the code as its
     * comment.
     */
    public static class UseFakeRegionDialogFragment extends ThinkDialogFragment {

        /**
         * Kept as a field because the positive-button handler set in onResume reads it.
         */
        public EditText mEditText;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Context context = getContext();
            if (context == null) {
                return returnEmptyDialogAndDismiss();
            }

            mEditText = new EditText(context);
            mEditText.setTextColor(ContextCompat.getColor(context, R.color.kv));
            mEditText.setHint("Country Code");
            mEditText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.ik), getResources().getDimensionPixelSize(R.dimen.il), getResources().getDimensionPixelSize(R.dimen.ik), getResources().getDimensionPixelSize(R.dimen.il));
            mEditText.setLayoutParams(layoutParams);

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(getActivity());
            builder.mTitle = "Fake Region";
            builder.mContentView = mEditText;
            // The real click handling is installed in onResume so the dialog stays open on empty input
            builder.setPositiveButton(R.string.nb, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            return builder.create();
        }

        @Override
        public void onResume() {
            super.onResume();

            // The positive button exists only once the dialog has been shown, which happens before
            // onResume. A View listener assigned here replaces the dialog's own handler, so the
            // dialog closes only through the dismiss() below.
            AlertDialog alertDialog = (AlertDialog) getDialog();

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final FragmentActivity activity = getActivity();

                    String countryCode = mEditText.getText().toString();
                    // Empty input, or only spaces, shakes the field and keeps the dialog open.
                    if (TextUtils.isEmpty(countryCode.trim())) {

                        Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.aa);
                        mEditText.startAnimation(shakeAnim);
                        return;
                    }
                    // For example " us " becomes "US"; Locale.ENGLISH keeps the result the same
                    // whatever the device language.
                    countryCode = countryCode.trim();
                    countryCode = countryCode.toUpperCase(Locale.ENGLISH);
                    MainConfigHost.gConfigProxy.setValue(activity, "FakeRegion", countryCode);

                    // Only a DeveloperActivity host gets its toggle updated. The lookup by
                    // DIAGNOSTIC_TOGGLE_FAKE_REGION finds the "Use Fake Region" row in the
                    // developer list.
                    if (activity instanceof DeveloperActivity) {
                        DeveloperActivity developerActivity = (DeveloperActivity) activity;
                        ThinkListItemViewToggle developerAdapterItemByItemId = (ThinkListItemViewToggle) developerActivity.mDiagnosticAdapter.getItemByItemId(DIAGNOSTIC_TOGGLE_FAKE_REGION);
                        // The toggle is set on here because beforeToggleButtonSwitched blocked the
                        // switch when it opened this dialog.
                        developerAdapterItemByItemId.setToggleButtonStatus(true);

                        developerAdapterItemByItemId.setComment(countryCode.toUpperCase(Locale.ENGLISH));
                    }
                    // Closes only after a save; blank input returned above and leaves the dialog
                    // open.
                    dismiss();
                }
            });
        }
    }

    /**
     * Item ids, compared with the itemId that each listener receives; within one list they tell
     * the rows apart.
     */
    private static final int DEVELOPER_POSITION_GLIDE_CACHE = 22;
    private static final int DEVELOPER_TOGGLE_DEBUG_LOG = 8;
    private static final int DEVELOPER_TOGGLE_FAKE_REGION = 19;

    /**
     * Same value as DEVELOPER_TOGGLE_FAKE_REGION, so both name the one fake-region toggle that
     * getItemByItemId finds in mDiagnosticAdapter.
     */
    private static final int DIAGNOSTIC_TOGGLE_FAKE_REGION = 19;
    //Local Test
    private static final int DIAGNOSTIC_TOGGLE_FRC_TEST = 43;
    //Firebase Refresh
    private static final int DIAGNOSTIC_FRC_VERSION_ID = 6;
    private static final int DIAGNOSTIC_FRC_FORCE_REFRESH = 41;

    /**
     * 0 is also the literal id of the Build Time row. That row has no listener, so only the
     * Install Time row reaches the click switch with this id.
     */
    private static final int DIAGNOSTIC_INSTALL_TIME = 0;
    private static final int DEVELOPER_ITEM_GTM_TEST = 5;
    private static final int DIAGNOSTIC_ITEM_INSTANCE_ID = 7;
    private static final int DIAGNOSTIC_USER_RANDOM_NUMBER = 4;

    /**
     * Adapter of the developer list, assigned in onCreate. The fake-region dialog and the toggle
     * listener look up rows in it by id.
     */
    public ThinkListAdapter mDiagnosticAdapter;

    /**
     * Handles taps on the operation rows of the developer and ads lists: clearing Glide's caches,
     * and opening AdsDebugActivity for id 45, the same literal used for the ads row in onCreate.
     */
    public ThinkListItemView.OnThinkItemClickListener mDeveloperOperationClickListener = new ThinkListItemView.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int adapterPosition, int itemId) {
            switch (itemId) {
                case DEVELOPER_POSITION_GLIDE_CACHE:
                    // Glide's disk cache must be cleared off the main thread and its memory cache
                    // on it, hence the thread here and the direct call below. The toast is shown
                    // before the disk clear has finished.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(getApplicationContext()).clearDiskCache();
                        }
                    }).start();
                    Glide.get(getApplicationContext()).clearMemory();
                    Toast.makeText(DeveloperActivity.this, "Glide cache cleared!", Toast.LENGTH_SHORT).show();
                    break;
                case 45:
                    Intent intent = new Intent(DeveloperActivity.this, AdsDebugActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Runs after a toggle has switched; each case saves isOn under its own key.
     */
    public ThinkListItemViewToggle.OnToggleButtonClickListener mDeveloperToggleClickListener = new ThinkListItemViewToggle.OnToggleButtonClickListener() {

        @Override
        public void afterToggleButtonSwitched(View view, int adapterPosition, int itemId, boolean isOn) {
            switch (itemId) {
                case DEVELOPER_TOGGLE_DEBUG_LOG:
                    // The flag is saved first and then applied to ThLog at once, so logging
                    // changes without a restart.
                    MainConfigHost.gConfigProxy.setValue(DeveloperActivity.this, "debug_enabled", isOn);

                    if (isOn) {
                        ThLog.enableAllLogLevels();
                    } else {
                        // Switching off sets gLogLevel to 5 directly instead of calling a ThLog
                        // method.
                        ThLog.gLogLevel = 5;
                    }
                    break;
                case DEVELOPER_TOGGLE_FAKE_REGION:
                    // Only switching off is handled here, because switching on goes through
                    // beforeToggleButtonSwitched and the dialog. The key is cleared with null and
                    // the row comment then shows what FEUtil.getRegion returns.
                    if (!isOn) {
                        MainConfigHost.gConfigProxy.setValue(DeveloperActivity.this, "FakeRegion", null);
                        ThinkListItemViewToggle developerAdapterItemByItemId = (ThinkListItemViewToggle) mDiagnosticAdapter.getItemByItemId(DIAGNOSTIC_TOGGLE_FAKE_REGION);
                        developerAdapterItemByItemId.setComment(FEUtil.getRegion(DeveloperActivity.this));
                    }
                    break;
                case DIAGNOSTIC_ITEM_INSTANCE_ID: {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, FirebaseInstanceId.getInstance().getId());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(DeveloperActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                }
                break;
                case DEVELOPER_ITEM_GTM_TEST: {
                    // GTM test, FRC test and FRC force refresh each save the flag and then kill
                    // the process.
                    MainConfigHost.gConfigProxy.setValue(DeveloperActivity.this, "gtm_test_enabled", isOn);

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
                case DIAGNOSTIC_TOGGLE_FRC_TEST:
                    MainConfigHost.gConfigProxy.setValue(DeveloperActivity.this, "frc_test_enabled", isOn);

                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case DIAGNOSTIC_FRC_FORCE_REFRESH:
                    MainConfigHost.gConfigProxy.setValue(DeveloperActivity.this, "frc_force_refresh_enabled", isOn);

                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        }

        // Can veto a switch by returning false. For the fake-region toggle, isOn true lets the
        // switch go ahead, while false opens UseFakeRegionDialogFragment and blocks the switch,
        // leaving the dialog to turn the toggle on. Every other id is allowed.
        @Override
        public boolean beforeToggleButtonSwitched(View view, int adapterPosition, int itemId, boolean isOn) {
            switch (itemId) {
                case DEVELOPER_TOGGLE_FAKE_REGION: {
                    if (isOn) {
                        return true;
                    } else {
                        UseFakeRegionDialogFragment useFakeRegionDialogFragment = new UseFakeRegionDialogFragment();
                        useFakeRegionDialogFragment.show(getSupportFragmentManager(), "UseFakeRegionDialogFragment");
                        return false;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Handles taps on the operation rows of the info list. Install time and random number open
     * dialogs, the instance id is copied, and the FRC version row starts a refresh.
     */
    public ThinkListItemView.OnThinkItemClickListener mInfoOperationClickListener = new ThinkListItemView.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(View view, int adapterPosition, int itemId) {

            switch (itemId) {
                case DIAGNOSTIC_INSTALL_TIME: {
                    InstallTimeDialogFragment installTimeDialogFragment = new InstallTimeDialogFragment();
                    installTimeDialogFragment.show(getSupportFragmentManager(), "InstallTimeDialogFragment");
                }
                break;
                case DIAGNOSTIC_USER_RANDOM_NUMBER: {
                    // Passes the stored number so the picker opens on it.
                    int currentNumber = MainConfigHost.getUserRandomNumber(DeveloperActivity.this);

                    UserRandomNumberDialogFragment numberDialogFragment = new UserRandomNumberDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("currentNumber", currentNumber);
                    numberDialogFragment.setArguments(bundle);
                    numberDialogFragment.show(getSupportFragmentManager(), "UserRandomNumberDialogFragment");
                }
                break;
                case DIAGNOSTIC_ITEM_INSTANCE_ID: {
                    // The Firebase instance id is read again at tap time instead of reusing the
                    // row's comment, and the clip label is null.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, FirebaseInstanceId.getInstance().getId());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(DeveloperActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                }
                break;
                case DIAGNOSTIC_FRC_VERSION_ID:
                    // The fetch starts only when FrcHelper is ready and holds a remote config
                    // instance, but the toast and the delayed reload run either way.
                    if (FrcHelper.isReady()) {
                        if (null != FrcHelper.mFirebaseRemoteConfig) {

                            FrcHelper.firebaseRemoteFetchAndActivate();
                        }
                    }

                    Toast.makeText(DeveloperActivity.this, "Refreshing Firebase Remote Config...", Toast.LENGTH_SHORT).show();
                    // After 2000 ms the info list is rebuilt so it shows the fetched version id;
                    // the isDestroyed check keeps it from touching the views of a finished
                    // activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            fillDataOfInfos();
                        }
                    }, 2000);
                    break;
            }

        }
    };

    /**
     * Rebuilds the info list from scratch on each call: a new item list and a new adapter replace
     * the old ones, so a second call refreshes every row instead of appending rows. No field keeps
     * this adapter.
     */
    public final void fillDataOfInfos() {
        List<ThinkListItem> diagnosticItemList = new LinkedList<>();


        long buildTimeStamp = BuildConfig.BUILD_TIME;
        // Formatted in the device's default time zone; Locale.US fixes the digits and separators.
        String buildTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(buildTimeStamp));
        ThinkListItemViewTextKeyValue buildTimeItem = new ThinkListItemViewTextKeyValue(this, 0, "Build Time", buildTimeStr);
        diagnosticItemList.add(buildTimeItem);

        // A click opens the install-time dialog.
        ThinkListItemViewOperation installTimeItem = new ThinkListItemViewOperation(this, DIAGNOSTIC_INSTALL_TIME, "Install Time");
        long installTime = MainConfigHost.getFreshInstallTime(this);
        String installTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                format(new Date(installTime));
        installTimeItem.setValue(installTimeStr);
        installTimeItem.setThinkItemClickListener(mInfoOperationClickListener);
        diagnosticItemList.add(installTimeItem);

        ThinkListItemViewOperation diagnosticUserRandomRumberItem = new ThinkListItemViewOperation(this, DIAGNOSTIC_USER_RANDOM_NUMBER, "User Random Number");
        int userRandomNumber = MainConfigHost.getUserRandomNumber(this);
        diagnosticUserRandomRumberItem.setValue(String.valueOf(userRandomNumber));
        diagnosticUserRandomRumberItem.setThinkItemClickListener(mInfoOperationClickListener);
        diagnosticItemList.add(diagnosticUserRandomRumberItem);

        // Reads the config proxy's own file so the toggle starts at the saved flag. A null result
        // counts as off.
        SharedPreferences sharedPreferences = getSharedPreferences(MainConfigHost.gConfigProxy.mConfigFileName, Context.MODE_PRIVATE);
        // getBoolean's default of false covers a missing key.
        boolean isEnableGtmTest = sharedPreferences != null && sharedPreferences.getBoolean("gtm_test_enabled", false);
        ThinkListItemViewToggle developerGtmTestToggle = new ThinkListItemViewToggle(this, DEVELOPER_ITEM_GTM_TEST, "Enable GTM Test", isEnableGtmTest);
        developerGtmTestToggle.setToggleButtonClickListener(mDeveloperToggleClickListener);
        diagnosticItemList.add(developerGtmTestToggle);

        // The FRC toggles start from FrcHelper's static flags, not from the keys the toggle
        // listener writes.
        ThinkListItemViewToggle developerFrcTestToggle = new ThinkListItemViewToggle(this, DIAGNOSTIC_TOGGLE_FRC_TEST, "Enable FRC Test", FrcHelper.mIsTestMode);
        developerFrcTestToggle.setToggleButtonClickListener(mDeveloperToggleClickListener);
        diagnosticItemList.add(developerFrcTestToggle);


        ThinkListItemView firebaseInstanceIdItem = new ThinkListItemViewOperation(this, DIAGNOSTIC_ITEM_INSTANCE_ID, "Firebase Instance ID\uff08Tap to Copy)");
        String instanceId = FirebaseInstanceId.getInstance().getId();
        // The id is read synchronously while the list is built and is shown as the row's comment.
        firebaseInstanceIdItem.setComment(instanceId);
        firebaseInstanceIdItem.setThinkItemClickListener(mInfoOperationClickListener);
        diagnosticItemList.add(firebaseInstanceIdItem);

        ThinkListItemViewOperation remoteVersionIdItem = new ThinkListItemViewOperation(this, DIAGNOSTIC_FRC_VERSION_ID, "FRC Version ID");
        // The version id is read from remote config as a long and shown as its decimal string.
        String remoteConfigId = String.valueOf(FrcHelper.getLong("com_FrcVersionId"));
        remoteVersionIdItem.setValue(remoteConfigId);
        remoteVersionIdItem.setThinkItemClickListener(mInfoOperationClickListener);
        diagnosticItemList.add(remoteVersionIdItem);

        ThinkListItemViewToggle developerFrcForceRefresh = new ThinkListItemViewToggle(this, DIAGNOSTIC_FRC_FORCE_REFRESH, "FRC Force Refresh", FrcHelper.mForceRefresh);
        developerFrcForceRefresh.setToggleButtonClickListener(mDeveloperToggleClickListener);
        diagnosticItemList.add(developerFrcForceRefresh);

        ThinkList diagnosticThinkList = findViewById(R.id.rb);
        ThinkListAdapter diagnosticAdapter = new ThinkListAdapter(diagnosticItemList);
        diagnosticThinkList.setAdapter(diagnosticAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so the findViewById calls for the title bar and the three
        // lists can find their views.
        setContentView(R.layout.a6);

        {
            TitleBar titleBar = findViewById(R.id.r7);
            TitleBar.Configure titleConfigure = titleBar.getConfigure();
            titleConfigure.setTitleText(TitleBar.TitleMode.View, "Developer");
            titleConfigure.showBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleConfigure.apply();
        }

        // Fills the info list. The developer list below is built only here, so its rows are later
        // changed in place through mDiagnosticAdapter.
        fillDataOfInfos();

        List<ThinkListItem> diagnosticItemList = new ArrayList<>();

        ThinkListItemViewToggle developerDebugLogToggle = new ThinkListItemViewToggle(this, DEVELOPER_TOGGLE_DEBUG_LOG, "Enable Debug Log", MainConfigHost.isDebugEnabled(this));
        developerDebugLogToggle.setToggleButtonClickListener(mDeveloperToggleClickListener);
        diagnosticItemList.add(developerDebugLogToggle);

        String fakeRegion = MainConfigHost.getFakeRegion(this);
        // Any non-empty saved region turns the toggle on, while null or an empty string leaves it
        // off.
        boolean isEnableFakeRegion = !TextUtils.isEmpty(fakeRegion);
        ThinkListItemViewToggle developerFakeRegionToggle = new ThinkListItemViewToggle(this, DEVELOPER_TOGGLE_FAKE_REGION, "Use Fake Region", isEnableFakeRegion);
        // The comment shows FEUtil.getRegion's result whether or not a fake region is saved.
        developerFakeRegionToggle.setComment(FEUtil.getRegion(this));
        developerFakeRegionToggle.setToggleButtonClickListener(mDeveloperToggleClickListener);
        diagnosticItemList.add(developerFakeRegionToggle);

        ThinkListItemView glideOperationItem = new ThinkListItemViewOperation(this, DEVELOPER_POSITION_GLIDE_CACHE, "Clear Glide Cache");
        glideOperationItem.setThinkItemClickListener(mDeveloperOperationClickListener);
        diagnosticItemList.add(glideOperationItem);

        ThinkList developerThinkList = findViewById(R.id.ra);
        // Kept in the field so the fake-region dialog and the toggle listener can find the toggle
        // by id later.
        mDiagnosticAdapter = new ThinkListAdapter(diagnosticItemList);
        developerThinkList.setAdapter(mDiagnosticAdapter);

        List<ThinkListItem> adsDebugItemList = new ArrayList<>();

        // 45 must equal the case in mDeveloperOperationClickListener that opens AdsDebugActivity.
        ThinkListItemViewOperation adsOperationItem = new ThinkListItemViewOperation(this, 45, "Ads Debug");
        adsOperationItem.setThinkItemClickListener(mDeveloperOperationClickListener);
        adsDebugItemList.add(adsOperationItem);

        ThinkList diagnosticThinkList = findViewById(R.id.r_);
        ThinkListAdapter adsDebugAdapter = new ThinkListAdapter(adsDebugItemList);
        diagnosticThinkList.setAdapter(adsDebugAdapter);
    }

    @Override
    public void onDestroy() {
        // The delayed FRC reload callback is not removed here; its own isDestroyed check covers a
        // finished activity.
        super.onDestroy();
    }

}
