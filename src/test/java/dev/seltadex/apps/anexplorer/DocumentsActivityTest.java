/*
 * Exercises DocumentsActivity on Robolectric storage: the launcher folder list, the roots drawer,
 * going into a folder and back, sorting, the options menu and opening files. Setup writes Docs
 * with three files of distinct sizes and modified times plus an empty folder, so each sort key
 * gives a different order. The helpers read the list only after its loader has delivered, by
 * idling the paused main looper and polling. They click rows after laying the RecyclerView out, so
 * the rows are bound.
 */
package dev.seltadex.apps.anexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import dev.seltadex.apps.anexplorer.ads.AdsDebugActivity;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.RootsCommonFragment;
import dev.seltadex.apps.anexplorer.fragment.DirectoryFragment;
import dev.seltadex.apps.anexplorer.fragment.RootsFragment;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.GroupInfo;
import dev.seltadex.apps.anexplorer.ui.EzRateStarsDialogFragment;
import dev.seltadex.apps.anexplorer.ui.SortByDialogFragment;
import dev.seltadex.apps.anexplorer.ui.dev.DeveloperActivity;

import dv.fileexplorer.filebrowser.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityTest {
    private DocumentsActivity mActivity;

    @Before
    public void setUp() throws IOException {
        // Marks external storage mounted before the roots cache refreshes and before any file is
        // written to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DocumentsApplication.getRootsCache().updateAsync();
        final File storage = Environment.getExternalStorageDirectory();
        // Sizes are 10, 1 and 5 bytes, and modified times rise from b.txt through c.jpg to a.zip.
        // Newest first therefore gives a.zip, c.jpg, b.txt, and largest first gives b.txt, c.jpg,
        // a.zip.
        write(new File(storage, "Docs/b.txt"), "0123456789", 1000000000000L);
        write(new File(storage, "Docs/a.zip"), "0", 1300000000000L);
        write(new File(storage, "Docs/c.jpg"), "01234", 1200000000000L);
        new File(storage, "Docs/sub").mkdirs();
        mActivity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
    }

    /**
     * The modified time is set only after the stream closes, because writing updates it and would
     * undo an earlier setLastModified.
     */
    private static void write(File file, String text, long modified) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        file.setLastModified(modified);
    }

    /** The names the folder list shows, once its loader has delivered. */
    private List<String> names() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final DirectoryFragment fragment = (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
        // Polls up to 200 times, about 10 ms apart, for an adapter, its cursor and a shown list,
        // then gives up after about two seconds rather than waiting forever.
        for (int i = 0; i < 200 && (fragment.mAdapter == null || fragment.mAdapter.mCursor == null || !fragment.mListShown); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.mAdapter.mCursorCount; i++) {
            names.add(DocumentInfo.fromDirectoryCursor(fragment.mAdapter.getItem(i)).displayName);
        }
        return names;
    }

    /** Clicks the row of the name in the laid-out list. */
    private void click(String name) throws InterruptedException {
        // A name missing from the list gives position -1, which has no view holder, so the click
        // below fails.
        final int position = names().indexOf(name);
        final RecyclerView list = ((DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager())).mRecyclerView;
        // Measuring and laying the list out 4000 px tall binds every row of these small folders.
        // findViewHolderForAdapterPosition only finds rows that are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the sort dialog from the options menu, presses the given button and returns the
     * reordered names. The idle after each step runs the work posted to the main looper.
     */
    private List<String> sortBy(int buttonId) throws InterruptedException {
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.launch_menu_sort));
        shadowOf(Looper.getMainLooper()).idle();
        final SortByDialogFragment dialog = (SortByDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("SortByDialogFragment");
        dialog.getView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return names();
    }

    @Test
    public void launcherListsPrimaryStorageAndDrawerListsRoots() throws Exception {
        assertTrue(names().contains("Docs"));
        assertEquals(DocumentsApplication.getRootsCache().getPrimaryRoot().title, mActivity.getTitle().toString());

        final RootsFragment roots = RootsCommonFragment.get(mActivity.getSupportFragmentManager());
        final List<String> titles = new ArrayList<>();
        for (GroupInfo group : roots.mAdapter.mGroup) {
            titles.add(group.label);
            for (RootsFragment.Item item : group.itemList) {
                titles.add(((RootsFragment.RootItem) item).root.title);
            }
        }
        // The drawer must hold the js and jp strings and the primary root's title among its group
        // labels and root titles.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(mActivity.getString(R.string.js),
                DocumentsApplication.getRootsCache().getPrimaryRoot().title, mActivity.getString(R.string.jp))));
    }

    @Test
    public void choosingAFolderListsItAndBackGoesUp() throws Exception {
        click("Docs");
        // Inside the folder, sub comes before the files, which follow by name.
        assertEquals(Arrays.asList("sub", "a.zip", "b.txt", "c.jpg"), names());
        assertEquals("Docs", mActivity.getTitle().toString());
        // One back leaves Docs for the storage root, whose list again holds Docs.
        mActivity.onBackPressed();
        assertTrue(names().contains("Docs"));

        // Back at the root leaves through ExitingActivity
        mActivity.onBackPressed();
        assertEquals(ExitingActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    /** The list's date of a document modified at then, as seen at now (local times). */
    private String listDate(int thenYear, int thenMonth, int thenDay, int nowYear, int nowMonth, int nowDay) {
        // Both moments are put at noon, so the dates and not the hour of the run decide the
        // result.
        final Calendar then = Calendar.getInstance();
        then.set(thenYear, thenMonth, thenDay, 12, 0, 0);
        final Calendar now = Calendar.getInstance();
        now.set(nowYear, nowMonth, nowDay, 12, 0, 0);
        return FEUtil.getHumanFriendlyTimeString(mActivity, then.getTimeInMillis(), now.getTimeInMillis(), true);
    }

    @Test
    public void datesShowTheirYearOnlyWhenItIsNotThisYear() {
        // A date in the previous year, though only weeks earlier, shows its year; one from earlier
        // in the same year does not.
        assertTrue(listDate(2023, Calendar.DECEMBER, 20, 2024, Calendar.JANUARY, 10).contains("2023"));
        assertFalse(listDate(2023, Calendar.MARCH, 1, 2023, Calendar.DECEMBER, 20).contains("2023"));
    }

    @Test
    public void sortingByNameDateSizeAndTypeReordersTheList() throws Exception {
        click("Docs");
        // Every order keeps sub first. Among the files, the expected lists are name descending (c,
        // b, a), newest first (a, c, b), largest first (b, c, a) and name ascending (a, b, c). The
        // button ia is expected to give the same order as ib.
        assertEquals(Arrays.asList("sub", "c.jpg", "b.txt", "a.zip"), sortBy(R.id.ib));
        assertEquals(Arrays.asList("sub", "a.zip", "c.jpg", "b.txt"), sortBy(R.id.ig));
        assertEquals(Arrays.asList("sub", "b.txt", "c.jpg", "a.zip"), sortBy(R.id.ie));
        assertEquals(Arrays.asList("sub", "c.jpg", "b.txt", "a.zip"), sortBy(R.id.ia));
        assertEquals(Arrays.asList("sub", "a.zip", "b.txt", "c.jpg"), sortBy(R.id.ic));
    }

    @Test
    public void menuLeadsToPrivacyPolicyRatingAndDeveloperScreens() {
        shadowOf(mActivity).clickMenuItem(R.id.launch_menu_privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // Five stars open the store page
        shadowOf(mActivity).clickMenuItem(R.id.launch_menu_rate);
        shadowOf(Looper.getMainLooper()).idle();
        final EzRateStarsDialogFragment rate = (EzRateStarsDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("EzRateStarsDialogFragment");
        rate.mRatingBar.setRating(5);
        ((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getDataString().endsWith("?id=" + mActivity.getPackageName()));

        // The developer screen's Ads Debug row leads on to the ads debug screen
        shadowOf(mActivity).clickMenuItem(R.id.launch_menu_developer);
        final Intent developer = shadowOf(mActivity).getNextStartedActivity();
        // The captured intent starts a real DeveloperActivity, since Robolectric only records
        // starts and never launches the next screen.
        final DeveloperActivity screen = Robolectric.buildActivity(DeveloperActivity.class, developer).setup().get();
        // Calls the listener directly with null, 0 and 45, which the test expects to open the ads
        // debug screen.
        screen.mDeveloperOperationClickListener.onThinkItemClick(null, 0, 45);
        assertEquals(AdsDebugActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingAFileStartsItsViewer() throws Exception {
        click("Docs");
        click("c.jpg");
        // Each click starts one activity, and getNextStartedActivity removes it from the recorded
        // queue, so each check reads the intent of the click just before it.
        assertEquals(ImageBrowserActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        click("a.zip");
        final Intent uncompress = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(UncompressActivity.class.getName(), uncompress.getComponent().getClassName());
        assertEquals("primary:Docs/a.zip", dev.seltadex.apps.anexplorer.model.DocumentsContract.getDocumentId(uncompress.getData()));
        click("b.txt");
        final Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A plain text file goes to a generic view intent with its MIME type rather than to a
        // screen of the app.
        assertEquals("text/plain", view.getType());
    }
}
