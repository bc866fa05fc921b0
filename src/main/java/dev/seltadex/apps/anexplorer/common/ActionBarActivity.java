package dev.seltadex.apps.anexplorer.common;

/**
 * Base of the app's screens that show their own toolbar as the action bar.
 */
public abstract class ActionBarActivity extends BaseCommonActivity {
}
