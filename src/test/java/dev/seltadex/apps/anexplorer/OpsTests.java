/*
 * Holds static helpers for the file-operation tests, with a private constructor so the class is
 * never built. setUpStorage runs first in a test's setup and returns the external storage root
 * that write then fills. waitFor, row and clickRow step the main looper and lay out a
 * RecyclerView, so rows can be found and tapped while background tasks finish.
 */
package dev.seltadex.apps.anexplorer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ThLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

import dev.seltadex.apps.anexplorer.common.CopyToTask;
import dev.seltadex.apps.anexplorer.common.MoveToTask;
import dev.seltadex.apps.anexplorer.fragment.CommonCreateDirectoryFragment;
import dev.seltadex.apps.anexplorer.ui.ChooseUncompressDirectoryFragment;
import dev.seltadex.apps.anexplorer.ui.FileOperationDialogFragment;

/**
 * What the file operation tests share: the log tags the app's start registers, the mounted
 * storage, files, and waiting on the screens while the background work runs.
 */
final class OpsTests {
    private OpsTests() {
    }

    static File setUpStorage() {
        // Each class the tests run gets an entry in ThLog's tag map; storage is mounted before the
        // roots cache is refreshed.
        for (Class<?> clazz : new Class<?>[] {CopyToTask.class, MoveToTask.class, CommonCreateDirectoryFragment.class,
                FileOperationDialogFragment.class, ChooseUncompressDirectoryFragment.class, UncompressActivity.class,
                SaveToEZActivity.class}) {
            ThLog.gEncryptedTagNameMap.put(clazz, "");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DocumentsApplication.getRootsCache().updateAsync();
        // The storage directory returned is where the tests write their files.
        return Environment.getExternalStorageDirectory();
    }

    static File write(File file, String text) throws IOException {
        // Parent folders are made first, so a path of any depth can be written; the text goes out
        // in the platform's default charset and replaces any file already there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idle, check, then a 10 ms sleep, about 10 s; the check follows idle
        // so that work posted to the looper has run.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out");
    }

    /** The row of the list that shows the name, or null. */
    static View row(RecyclerView list, String name) {
        // The list has no window, so on every call it is measured and laid out at 480 by 4000
        // pixels to create rows for the current adapter data; rows below that height get no view
        // and are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares the title's text whatever CharSequence type holds it; the
            // first matching row is returned.
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the row of the name once the list shows it. */
    static void clickRow(RecyclerView list, String name) throws InterruptedException {
        // row lays the list out again for the click, so the row clicked comes from the latest
        // layout.
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        idle();
    }
}
