/*
 * Drives the image gallery of DocumentsActivity under Robolectric with real files on the mounted
 * external storage: setUp writes three PNGs into a "Pics" album, starts the activity and picks the
 * media images root. Helpers wait for the fragment's loader to deliver, lay its RecyclerView out
 * at a fixed size so view holders exist, select items, press bottom-bar buttons by label and
 * search the window for shown text. Tests cover thumbnails, the promotion header, sharing,
 * deleting to the recycle bin, copying, backing up, sorting and the share limit. Loaders and file
 * work finish off the main thread, so tests alternate looper idling with short real sleeps and
 * poll for results.
 */
package dev.seltadex.apps.anexplorer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welvelix.common.remoteconfig.FrcHelperTest;

import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.MainConfigHost;
import dev.seltadex.apps.anexplorer.directory.ImageAndVideoAdapter;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.ui.FileOperationDialogFragment;
import dev.seltadex.apps.anexplorer.ui.SortByDialogFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndVideoFragmentTest {
    /**
     * Built anew in each setUp, so no test sees another's selection or dialogs.
     */
    private DocumentsActivity mActivity;
    /**
     * The one album folder; the gallery lists it by this name before it is opened.
     */
    private File mPics;

    @Before
    public void setUp() throws IOException {
        // Storage must count as mounted before the roots are read again, or the external storage
        // and its media would be left out of the roots cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DocumentsApplication.getRootsCache().updateAsync();
        mPics = new File(Environment.getExternalStorageDirectory(), "Pics");
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            writeImage(new File(mPics, name));
        }
        // An empty folder that the copy test picks as its destination.
        new File(Environment.getExternalStorageDirectory(), "Target").mkdirs();
        // The share chooser has an app to go to
        final ComponentName chooser = new ComponentName("android", "Chooser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        // Implicit intents only resolve to filters that include CATEGORY_DEFAULT, so the filter
        // needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);

        mActivity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        // Switches to the media images root, whose listing the tests then read through
        // ImageAndVideoFragment.
        mActivity.onRootPicked(DocumentsApplication.getRootsCache().getRootInfo(RootInfo.MEDIA_AUTHORITY, RootInfo.ROOT_ID_IMAGES), false);
    }

    public static void writeImage(File file) throws IOException {
        // Creates the parent folders first, so a file can be written into a new album.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle(int times) throws InterruptedException {
        // Each round moves the main looper clock 10 ms ahead and then sleeps 10 ms of real time,
        // letting background threads post results for the next round to run; idle(30) thus gives
        // about 300 ms of each.
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The gallery, once its loader has delivered, laid out. */
    private ImageAndVideoFragment gallery() throws InterruptedException {
        ImageAndVideoFragment fragment = null;
        // Polls at most 300 rounds of about 10 ms, looking the fragment up again each round
        // instead of keeping a reference, since it may not exist yet.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (ImageAndVideoFragment) ImageAndVideoFragment.get(mActivity.getSupportFragmentManager());
            // Ready means the adapter has a cursor and the list is shown; only then do positions
            // and names match the files.
            if (fragment != null && fragment.mAdapter != null && fragment.mAdapter.mCursor != null && fragment.mListShown) {
                break;
            }
            Thread.sleep(10);
        }
        final RecyclerView list = fragment.mRecyclerView;
        // Measures and lays out the list by hand at 480 by 4000 px, so
        // findViewHolderForAdapterPosition finds bound holders for the rows the tests touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return fragment;
    }

    private List<String> names(ImageAndVideoFragment fragment) {
        final List<String> names = new ArrayList<>();
        // Adapter position 0 is the header row, so cursor rows run from 1 to mCursorCount; with
        // three images the names come from positions 1, 2 and 3.
        for (int i = 1; i <= fragment.mAdapter.mCursorCount; i++) {
            names.add(DocumentInfo.fromDirectoryCursor(fragment.mAdapter.getItem(i)).displayName);
        }
        return names;
    }

    /** Opens the album and returns its gallery. */
    private ImageAndVideoFragment openPics() throws InterruptedException {
        ImageAndVideoFragment fragment = gallery();
        // The root lists albums first, and the only album is "Pics".
        assertEquals(Arrays.asList("Pics"), names(fragment));
        // Clicking the album row opens it; gallery() is called again to wait for the new listing
        // to load.
        fragment.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = gallery();
        // The images come back in name order.
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), names(fragment));
        return fragment;
    }

    /** A long click chooses the first, a click each of the others. */
    private static void select(ImageAndVideoFragment fragment, int... positions) {
        for (int i = 0; i < positions.length; i++) {
            // The long click starts selection; after that plain clicks toggle further items, so
            // select(fragment, 1, 3) leaves two checked. Idling after each click lets the
            // selection settle before the next.
            final View item = fragment.mRecyclerView.findViewHolderForAdapterPosition(positions[i]).itemView;
            if (i == 0) {
                item.performLongClick();
            } else {
                item.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the bottom bar's button of that name. */
    private static void clickBar(ImageAndVideoFragment fragment, int nameRes) {
        // Buttons are matched by the label in their R.id.sd text view, not by position, so the
        // test does not depend on the bar's button order.
        final ViewGroup buttons = fragment.mBottomBar.mBarButtonsContainer;
        final String name = fragment.getString(nameRes);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            final TextView text = buttons.getChildAt(i).findViewById(R.id.sd);
            if (name.equals(text.getText().toString())) {
                buttons.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching here means no button carried the label.
        throw new AssertionError("No bar button " + name);
    }

    private static Cursor moveTo(Cursor cursor, int position) {
        // The boolean result is ignored; returning the cursor lets a call pass it on inline.
        cursor.moveToPosition(position);
        return cursor;
    }

    /** Whether the window shows a text view with that text, as a snackbar does. */
    private boolean shows(int textRes) {
        return shows(mActivity.getWindow().getDecorView(), mActivity.getString(textRes));
    }

    private static boolean shows(View view, String text) {
        // Searches the whole view tree depth first and stops at the first TextView whose complete
        // text equals the string; partial matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void galleryListsAlbumThenItsImagesWithThumbnails() throws Exception {
        final ImageAndVideoFragment fragment = openPics();
        // Thumbnails load asynchronously, so this polls up to 300 rounds and returns as soon as
        // all three image rows show a bitmap.
        for (int i = 0; i < 300; i++) {
            boolean loaded = true;
            for (int position = 1; position <= 3; position++) {
                final ImageAndVideoAdapter.ImageHolder holder = (ImageAndVideoAdapter.ImageHolder) fragment.mRecyclerView.findViewHolderForAdapterPosition(position);
                // With &=, one row still lacking its bitmap makes the whole round count as not
                // loaded.
                loaded &= holder.mThumbImageView.getDrawable() instanceof BitmapDrawable;
            }
            if (loaded) {
                return;
            }
            idle(1);
        }
        throw new AssertionError("Thumbnails not loaded");
    }

    @Test
    public void promotionHeaderShowsAsConfiguredAndNotNowHidesItForGood() throws Exception {
        // Turns the gallery promotion on in the remote config; refresh(0) then reloads the listing
        // so the adapter reads the flag.
        FrcHelperTest.fetchConfig(new JSONObject().put("app_PromoteDVGallery", "YES"), 10);
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
        mActivity.refresh(0);
        idle(30);
        final ImageAndVideoFragment fragment = gallery();
        assertTrue(fragment.mAdapter.mShowHeader);
        // The dismiss control R.id.ca sits in the header row at position 0; clicking it hides the
        // header at once and stores the never-show setting.
        fragment.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ca).performClick();
        assertFalse(fragment.mAdapter.mShowHeader);
        assertTrue(MainConfigHost.getNeverShowRecommendtoUsEzGallery(mActivity));
    }

    @Test
    public void promotionHeaderTurnedOnAfterItsRowWasMadeStillDismisses() throws Exception {
        ImageAndVideoFragment fragment = gallery();
        // Here the header row is made while the promotion is still off, and the test keeps that
        // view to click later.
        assertFalse(fragment.mAdapter.mShowHeader);
        final View header = fragment.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        FrcHelperTest.fetchConfig(new JSONObject().put("app_PromoteDVGallery", "YES"), 10);
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
        mActivity.refresh(0);
        idle(30);
        fragment = gallery();
        assertTrue(fragment.mAdapter.mShowHeader);
        // The same row, now shown
        assertTrue(header == fragment.mRecyclerView.findViewHolderForAdapterPosition(0).itemView);
        header.findViewById(R.id.ca).performClick();
        assertFalse(fragment.mAdapter.mShowHeader);
        assertTrue(MainConfigHost.getNeverShowRecommendtoUsEzGallery(mActivity));
    }

    @Test
    public void twoChosenImagesAreSharedTogether() throws Exception {
        final ImageAndVideoFragment fragment = openPics();
        // Long-clicks a.png at position 1 and clicks c.png at position 3, leaving b.png unchosen.
        select(fragment, 1, 3);
        assertEquals(2, fragment.mAdapter.getCheckedItemCount());
        clickBar(fragment, R.string.l5);

        // Sharing starts a chooser, and the send intent itself rides in its EXTRA_INTENT.
        final Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/png", send.getType());
        final ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two images go as file URIs, in selection order.
        assertEquals(Arrays.asList(Uri.fromFile(new File(mPics, "a.png")), Uri.fromFile(new File(mPics, "c.png"))), uris);
        // The action mode closes after sharing
        assertEquals(0, fragment.mAdapter.getCheckedItemCount());
    }

    @Test
    public void oneImageIsSharedThroughItsProviderWhichGrantsTheReceiverRead() throws Exception {
        final ImageAndVideoFragment fragment = openPics();
        // Only b.png, at position 2, is chosen.
        select(fragment, 2);
        clickBar(fragment, R.string.l5);

        final Intent send = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // One image goes as a content URI of the media provider rather than a file URI; the
        // read-grant flag only takes effect if the provider allows grants, which the last line
        // checks.
        assertEquals(RootInfo.MEDIA_AUTHORITY, uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(mActivity.getPackageManager().resolveContentProvider(uri.getAuthority(), 0).grantUriPermissions);
    }

    @Test
    public void deletingAnImageKeepsItInTheRecycleBin() throws Exception {
        ImageAndVideoFragment fragment = openPics();
        select(fragment, 2);
        // The button labelled R.string.kr asks for confirmation in an AlertDialog, and its
        // positive button goes ahead.
        clickBar(fragment, R.string.kr);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until b.png is gone, then idles a further 30 rounds so the listing has reloaded
        // before it is read.
        for (int i = 0; i < 300 && new File(mPics, "b.png").exists(); i++) {
            idle(1);
        }
        idle(30);
        assertFalse(new File(mPics, "b.png").exists());
        assertEquals(Arrays.asList("a.png", "c.png"), names(gallery()));
        // Exactly one entry appears in the bin, holding the file under its path below the storage
        // root, Pics/b.png.
        final File[] bin = EZFileUtils.getRecycleBinFolder(mActivity).listFiles();
        assertEquals(1, bin.length);
        assertTrue(new File(bin[0], "Pics/b.png").exists());
    }

    @Test
    public void anAlbumsMenuDeletesIt() throws Exception {
        final ImageAndVideoFragment fragment = gallery();
        // R.id.cl on the album row opens its popup menu; the delete item is then fed straight to
        // the menu's click listener.
        fragment.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        final MenuItem delete = popup.getMenu().findItem(R.id.jq);
        assertTrue(delete.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(delete);
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // listFiles is read on the folder itself, so the test expects the album's files removed
        // while the folder remains to be listed.
        for (int i = 0; i < 300 && mPics.listFiles().length > 0; i++) {
            idle(1);
        }
        assertEquals(0, mPics.listFiles().length);
    }

    @Test
    public void deletingTellsOfAnEarlierImageThatFailsBeforeALaterOneGoes() throws Exception {
        final ImageAndVideoFragment fragment = openPics();
        select(fragment, 1, 3);
        clickBar(fragment, R.string.kr);
        // Another app removes the first one meanwhile
        assertTrue(new File(mPics, "a.png").delete());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The earlier a.png is already gone when deletion starts, yet the later c.png must still
        // be deleted and R.string.t6 shown.
        for (int i = 0; i < 300 && new File(mPics, "c.png").exists(); i++) {
            idle(1);
        }
        idle(30);
        assertFalse(new File(mPics, "c.png").exists());
        assertTrue(shows(R.string.t6));
    }

    @Test
    public void backingUpTellsOfAnEarlierImageThatFailsBeforeALaterOneIsCopied() throws Exception {
        final ImageAndVideoFragment fragment = openPics();
        select(fragment, 1, 3);
        // a.png is removed after it was chosen but before the backup starts.
        assertTrue(new File(mPics, "a.png").delete());
        // Fires the bar's menu listener directly with 9 instead of clicking a labelled button; the
        // file it must produce is AppBackup/c.png on the external storage.
        fragment.mBottomBar.mOnMenuClickListener.onMenuClick(9);
        final File backup = new File(Environment.getExternalStorageDirectory(), "AppBackup/c.png");
        for (int i = 0; i < 300 && !backup.exists(); i++) {
            idle(1);
        }
        idle(30);
        assertTrue(backup.exists());
        // R.string.qm must show and R.string.b5 must not, even though c.png was copied.
        assertTrue(shows(R.string.qm));
        assertFalse(shows(R.string.b5));
    }

    @Test
    public void anImageIsCopiedToAnotherFolder() throws Exception {
        final ImageAndVideoFragment fragment = openPics();
        select(fragment, 1);
        clickBar(fragment, R.string.el);
        final FileOperationDialogFragment dialog = (FileOperationDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("FileOperationForImageVideoDialogFragment");
        // The button labelled R.string.el opens the operation dialog with mAction set to 1.
        assertEquals(1, dialog.mAction);
        // Into the folder "Target" of the primary storage, then OK
        for (int i = 0; i < 300 && (dialog.mDocumentsAdapter.mCursorCount == 0 || !dialog.mIsClickable); i++) {
            idle(1);
        }
        int target = 0;
        // Scans the cursor for the row named Target; its cursor index is used directly as the
        // adapter position below.
        while (!"Target".equals(DocumentInfo.fromDirectoryCursor(moveTo(dialog.mDocumentsAdapter.mCursor, target)).displayName)) {
            target++;
        }
        // Laid out by hand like the gallery, so the row's view holder exists.
        dialog.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        dialog.mRecyclerView.layout(0, 0, 480, 2000);
        dialog.mRecyclerView.findViewHolderForAdapterPosition(target).itemView.performClick();
        idle(30);
        // Clicking a folder moves the dialog into it.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Target").getPath(), dialog.mCurrentDocumentInfo.path);
        dialog.getDialog().findViewById(R.id.si).performClick();
        for (int i = 0; i < 300 && !new File(Environment.getExternalStorageDirectory(), "Target/a.png").exists(); i++) {
            idle(1);
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Target/a.png").exists());
        // The source remains, so the operation copied rather than moved.
        assertTrue(new File(mPics, "a.png").exists());
    }

    @Test
    public void sortingByNameDescendingReordersTheImages() throws Exception {
        openPics();
        // RoboMenuItem hands the sort menu id to onOptionsItemSelected as a toolbar tap would.
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.launch_menu_sort));
        shadowOf(Looper.getMainLooper()).idle();
        final SortByDialogFragment dialog = (SortByDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("SortByDialogFragment");
        // Choosing R.id.ib in the sort dialog reloads the album in descending name order.
        dialog.getView().findViewById(R.id.ib).performClick();
        idle(30);
        assertEquals(Arrays.asList("c.png", "b.png", "a.png"), names(gallery()));
    }

    @Test
    public void sharingMoreThanTheLimitSendsNothing() throws Exception {
        // 100 more images make 103 in the album.
        for (int i = 0; i < 100; i++) {
            writeImage(new File(mPics, "m" + i + ".png"));
        }
        ImageAndVideoFragment fragment = gallery();
        fragment.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = gallery();
        assertEquals(103, fragment.mAdapter.mCursorCount);
        fragment.mMultiChoiceHelper.startSupportActionModeIfNeeded();
        // Positions 1 to 101 are checked through the helper rather than by clicking rows, 101
        // images in all.
        for (int position = 1; position <= 101; position++) {
            fragment.mMultiChoiceHelper.setItemChecked(position, true, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        clickBar(fragment, R.string.l5);
        // With 101 chosen, sharing starts no activity at all.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
