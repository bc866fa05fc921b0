/*
 * Abstract activity base that adds nothing to ThinkActivity; subclasses extend it.
 */
package dev.seltadex.apps.anexplorer.common;

import com.welvelix.common.activity.ThinkActivity;

public abstract class BaseCommonActivity extends ThinkActivity {
}
