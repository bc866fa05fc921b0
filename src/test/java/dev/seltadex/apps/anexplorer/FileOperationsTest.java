/*
 * Drives the folder list's operations end to end on Robolectric storage. The Ops folder holds
 * three 4-byte files, a dir folder with one 5-byte file, and an empty To folder. Each test chooses
 * rows by their icons to start the choice mode, runs an action from its menu and answers the
 * dialogs. It then waits on the file system, the list rows or the latest toast, since the work
 * completes asynchronously. pickTo and uncompress walk a folder chooser into Ops/To, and CopyHold
 * pauses a copy through EventBus so it can be cancelled.
 */
package dev.seltadex.apps.anexplorer;

import static dev.seltadex.apps.anexplorer.OpsTests.clickRow;
import static dev.seltadex.apps.anexplorer.OpsTests.idle;
import static dev.seltadex.apps.anexplorer.OpsTests.row;
import static dev.seltadex.apps.anexplorer.OpsTests.waitFor;
import static dev.seltadex.apps.anexplorer.OpsTests.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dev.seltadex.apps.anexplorer.event.FileCopyEvent;
import dev.seltadex.apps.anexplorer.fragment.DirectoryFragment;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.ui.ChooseDirectoryDialogFragment;
import dev.seltadex.apps.anexplorer.ui.FileOperationDialogFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The file operations of the folder list, driven as a user does: choose documents by their icons,
 * pick an action, answer its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * The Ops folder on the storage that setUp prepares; every test resolves its expected paths
     * against it.
     */
    private File mOps;
    private DocumentsActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mOps = new File(OpsTests.setUpStorage(), "Ops");
        write(new File(mOps, "a.txt"), "aaaa");
        write(new File(mOps, "b.txt"), "bbbb");
        write(new File(mOps, "c.txt"), "cccc");
        write(new File(mOps, "dir/d.txt"), "ddddd");
        new File(mOps, "To").mkdirs();
        mActivity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        // Opens Ops from the launcher list and waits for a.txt, so each test starts with Ops
        // shown.
        clickRow(list(), "Ops");
        waitFor(() -> row(list(), "a.txt") != null);
    }

    private DirectoryFragment directory() {
        return (DirectoryFragment) DirectoryFragment.get(mActivity.getSupportFragmentManager());
    }

    private RecyclerView list() {
        return directory().mRecyclerView;
    }

    /** Chooses the documents by their icons, then the action of the choice. */
    private void act(int actionId, String... names) throws InterruptedException {
        // Waits before each name, because a row only exists once the list has loaded and bound it.
        for (String name : names) {
            waitFor(() -> row(list(), name) != null);
            // Clicking the icon rather than the row chooses the document instead of opening it;
            // the first click starts the choice mode whose menu is used below.
            row(list(), name).findViewById(android.R.id.icon).performClick();
        }
        // Runs the action straight from the choice mode's menu, with no toolbar tap involved.
        directory().mMultiChoiceHelper.choiceActionMode.getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    private Dialog dialog(String tag) {
        // A tag with no fragment gives null here, and getDialog then throws a
        // NullPointerException.
        return ((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Walks the copy or move picker from the primary storage into Ops/To and presses OK. */
    private FileOperationDialogFragment pickTo() throws InterruptedException {
        // The picker is walked in two taps from the primary root, Ops then To. The wait makes sure
        // the folder shown is To and that mIsClickable is set before OK is pressed.
        final FileOperationDialogFragment picker = (FileOperationDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("FileOperationDialogFragment");
        clickRow(picker.mRecyclerView, "Ops");
        clickRow(picker.mRecyclerView, "To");
        waitFor(() -> picker.mIsClickable && "To".equals(picker.mCurrentDocumentInfo.displayName));
        picker.mOkTextView.performClick();
        return picker;
    }

    @Test
    public void createsAFolderAndRefusesAnEmptyName() throws Exception {
        shadowOf(mActivity).clickMenuItem(R.id.ops_menu_create_folder);
        idle();
        // OK with the name left empty is refused with the ic toast. The second and third tries use
        // the name New, first while it is free and then while it is in use.
        ok(dialog("CommonCreateDirectoryFragment"));
        assertEquals(mActivity.getString(R.string.ic), ShadowToast.getTextOfLatestToast());

        shadowOf(mActivity).clickMenuItem(R.id.ops_menu_create_folder);
        idle();
        final Dialog dialog = dialog("CommonCreateDirectoryFragment");
        ((EditText) dialog.findViewById(android.R.id.text1)).setText("New");
        ok(dialog);
        waitFor(() -> row(list(), "New") != null);
        assertTrue(new File(mOps, "New").isDirectory());

        // A name in use is refused too
        shadowOf(mActivity).clickMenuItem(R.id.ops_menu_create_folder);
        idle();
        final Dialog again = dialog("CommonCreateDirectoryFragment");
        ((EditText) again.findViewById(android.R.id.text1)).setText("New");
        ok(again);
        assertEquals(mActivity.getString(R.string.t5), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesIntoTheRecycleBinOrForGood() throws Exception {
        // The rows have no menu button: the choice's actions are the menu
        assertNull(row(list(), "a.txt").findViewById(R.id.cl));
        // This first deletion keeps d5 ticked, as the dialog is expected to open with it, so a.txt
        // goes to the recycle bin.
        act(R.id.ops_menu_delete, "a.txt");
        final Dialog toBin = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) toBin.findViewById(R.id.d5)).isChecked());
        ok(toBin);
        waitFor(() -> !new File(mOps, "a.txt").exists());
        // The bin holds one folder per deletion, and inside it the file keeps its path from the
        // storage root, Ops/a.txt.
        final File[] bin = recycleBin();
        assertEquals(1, bin.length);
        assertEquals("aaaa", new String(Files.readAllBytes(new File(bin[0], "Ops/a.txt").toPath())));

        act(R.id.ops_menu_delete, "dir");
        final Dialog forGood = ShadowDialog.getLatestDialog();
        // The count and size of what is deleted, then the choice against the recycle bin
        waitFor(() -> mActivity.getString(R.string.pa, 1, "5 B").contentEquals(((TextView) forGood.findViewById(R.id.rz)).getText()));
        // Unticking d5 deletes dir for good, so the bin still holds only the first deletion's
        // folder and no Ops/dir inside it.
        forGood.findViewById(R.id.d5).performClick();
        ok(forGood);
        waitFor(() -> !new File(mOps, "dir").exists());
        assertEquals(1, recycleBin().length);
        assertFalse(new File(recycleBin()[0], "Ops/dir").exists());
        // The list must drop dir while still showing b.txt, so an empty list does not pass.
        waitFor(() -> row(list(), "dir") == null && row(list(), "b.txt") != null);
    }

    /** The folders of the deletions kept in the recycle bin. */
    private File[] recycleBin() {
        return EZFileUtils.getRecycleBinFolder(mActivity).listFiles();
    }

    /** The close button of the ad stand-in's full-screen placeholder, when it shows. */
    private static android.view.View adCloseButton() {
        // Returns null when no dialog shows or none of its views has the text Close, so callers
        // can assert the button is present or gone.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        final java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Matches any view whose text contains Close, ignoring case, and the first match is taken.
        dialog.getWindow().getDecorView().findViewsWithText(found, "Close", android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void theOperationAdShowsAfterACopyAndClosesBackToTheBrowser() throws Exception {
        // The ads are set up before the copy starts, as this test alone expects an ad after it.
        dev.seltadex.apps.anexplorer.ads.AdsTestSetup.setUp(mActivity.getApplication());
        act(R.id.ops_menu_copy_to, "a.txt");
        pickTo();
        waitFor(() -> mActivity.getString(R.string.ek).equals(ShadowToast.getTextOfLatestToast()));
        // The ad is shown 500 ms after the success toast; the paused main looper's clock only
        // moves when told
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(adCloseButton());
        // The copy itself must have landed while the ad shows.
        assertTrue(new File(mOps, "To/a.txt").isFile());
        final Dialog ad = ShadowDialog.getLatestDialog();
        adCloseButton().performClick();
        idle();
        // Closing the ad leaves the browser running rather than finishing the activity.
        assertFalse(ad.isShowing());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void copiesTwoAndMovesOne() throws Exception {
        act(R.id.ops_menu_copy_to, "a.txt", "b.txt");
        pickTo();
        waitFor(() -> mActivity.getString(R.string.ek).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(mOps, "To/a.txt").isFile() && new File(mOps, "To/b.txt").isFile());
        // A copy leaves the source in place, unlike the move below.
        assertTrue(new File(mOps, "a.txt").isFile());

        // Move through the paste bar: choose, go into the folder, paste
        act(R.id.ops_menu_move, "c.txt");
        clickRow(list(), "To");
        // button1 is the paste bar's button, and the move must take c.txt out of Ops and into To.
        mActivity.findViewById(android.R.id.button1).performClick();
        waitFor(() -> new File(mOps, "To/c.txt").isFile() && !new File(mOps, "c.txt").exists());
        waitFor(() -> row(list(), "c.txt") != null);
    }

    @Test
    public void aCopyWhoseSourceIsGoneFails() throws Exception {
        act(R.id.ops_menu_copy_to, "a.txt");
        // The source is deleted after it is chosen but before the target is picked. The copy then
        // finds it gone and reports the ej failure toast.
        new File(mOps, "a.txt").delete();
        pickTo();
        waitFor(() -> mActivity.getString(R.string.ej).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(mOps, "To/a.txt").exists());
    }

    @Test
    public void aQuickSecondTapOnARootOfThePickerOpensItOnce() throws Exception {
        act(R.id.ops_menu_copy_to, "a.txt");
        final FileOperationDialogFragment picker = (FileOperationDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("FileOperationDialogFragment");
        waitFor(() -> picker.mIsClickable && row(picker.mRecyclerView, "Ops") != null);
        // Back to the roots, then the first one tapped twice before its folder shows
        picker.mBackImageView.performClick();
        // Taps the first root's row twice in a row, before any listing can arrive.
        final View root = row(picker.mRecyclerView, picker.mRootInfos.get(0).title);
        root.performClick();
        root.performClick();
        waitFor(() -> picker.mIsClickable && row(picker.mRecyclerView, "Ops") != null);
        // One back leads to the roots again
        picker.mBackImageView.performClick();
        // A single back reaching the roots shows that the second tap did not open the folder a
        // second time.
        assertNull(picker.mCurrentDocumentInfo);
        assertTrue(picker.mRecyclerView.getAdapter() == picker.mRootAdapter);
    }

    @Test
    public void thePickerKeepsTheFolderTappedThoughTheListScrollsWhileItLoads() throws Exception {
        // Eighty folders, Z10 to Z89, make Ops long enough for the 3000 px scroll below to move
        // To's row away.
        for (int i = 10; i < 90; i++) {
            new File(mOps, "Z" + i).mkdirs();
        }
        act(R.id.ops_menu_copy_to, "a.txt");
        final FileOperationDialogFragment picker = (FileOperationDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("FileOperationDialogFragment");
        clickRow(picker.mRecyclerView, "Ops");
        waitFor(() -> picker.mIsClickable && row(picker.mRecyclerView, "To") != null);
        row(picker.mRecyclerView, "To").performClick();
        // The row tapped scrolls away and its place is taken by a later folder before To's listing comes
        picker.mRecyclerView.scrollBy(0, 3000);
        waitFor(() -> picker.mIsClickable);
        // The picker must open To, the folder tapped, and not whatever row now sits where To was.
        assertEquals("To", picker.mCurrentDocumentInfo.displayName);
    }

    @Test
    public void aFolderCopyGoesPastAnEntryThatCannotBeListed() throws Exception {
        // A link whose target is gone is neither a file nor a folder that lists
        Files.createSymbolicLink(new File(mOps, "dir/gone").toPath(), new File(mOps, "nowhere").toPath());
        act(R.id.ops_menu_copy_to, "dir");
        pickTo();
        // The copy still reports the ej failure toast, but it copies d.txt and skips the dangling
        // link.
        waitFor(() -> mActivity.getString(R.string.ej).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ddddd", new String(Files.readAllBytes(new File(mOps, "To/dir/d.txt").toPath())));
        assertFalse(new File(mOps, "To/dir/gone").exists());
    }

    @Test
    public void aBrokenArchiveIsNotOffered() throws Exception {
        // A text file named .zip; the extractor must finish without adding its directory chooser.
        write(new File(mOps, "broken.zip"), "not a zip");
        final Intent intent = new Intent(mActivity, UncompressActivity.class)
                .setData(Uri.fromFile(new File(mOps, "broken.zip")));
        final UncompressActivity uncompress = Robolectric.buildActivity(UncompressActivity.class, intent).setup().get();
        waitFor(uncompress::isFinishing);
        assertNull(uncompress.getSupportFragmentManager().findFragmentByTag("ChooseUncompressDirectoryFragment"));
    }

    /** Holds the copy at its first file until released. */
    public static class CopyHold {
        /**
         * Counted down on the first copy event, telling the test the copy is under way.
         */
        final CountDownLatch mCopying = new CountDownLatch(1);
        /**
         * Released by the test; until then the thread that posted the event stays blocked in
         * onFileCopyEvent.
         */
        final CountDownLatch mRelease = new CountDownLatch(1);

        @Subscribe
        public void onFileCopyEvent(FileCopyEvent event) throws InterruptedException {
            mCopying.countDown();
            mRelease.await();
        }
    }

    @Test
    public void cancelsALongCopy() throws Exception {
        for (int i = 0; i < 30; i++) {
            write(new File(mOps, "big/" + i + ".bin"), "0123456789");
        }
        // The big folder was written after setUp loaded Ops, so the list is reloaded for its row
        // to appear.
        directory().reload();
        final CopyHold hold = new CopyHold();
        EventBus.getDefault().register(hold);
        try {
            act(R.id.ops_menu_copy_to, "big");
            pickTo();
            // Waits until the copy is paused and its progress dialog is there before cancelling.
            waitFor(() -> hold.mCopying.getCount() == 0
                    && mActivity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment") != null);
            final ProgressDialogFragment progress = (ProgressDialogFragment) mActivity.getSupportFragmentManager()
                    .findFragmentByTag("ProgressDialogFragment");
            progress.mCancelButton.performClick();
            // Confirms the cancel in the dialog that the cancel button opens.
            ok(ShadowDialog.getLatestDialog());
        } finally {
            // Released in finally, so the blocked copy thread is never left waiting and the
            // subscriber does not leak into other tests, even if a step above fails.
            hold.mRelease.countDown();
            EventBus.getDefault().unregister(hold);
        }
        waitFor(() -> mActivity.getString(R.string.ne).equals(ShadowToast.getTextOfLatestToast()));
        // Fewer than 30 copied files shows the cancel stopped the copy part way.
        assertTrue(new File(mOps, "To/big").list().length < 30);
    }

    @Test
    public void renamesAndShowsDetails() throws Exception {
        act(R.id.ops_menu_rename, "a.txt");
        final Dialog rename = dialog("rename");
        ((EditText) rename.findViewById(android.R.id.text1)).setText("z.txt");
        ok(rename);
        waitFor(() -> row(list(), "z.txt") != null);
        assertTrue(new File(mOps, "z.txt").isFile());

        act(R.id.ops_menu_details, "z.txt");
        final String details = ((TextView) dialog("document_details").findViewById(android.R.id.message)).getText().toString();
        // The details text must include both the new name and the file's full path.
        assertTrue(details, details.contains("z.txt") && details.contains(new File(mOps, "z.txt").getPath()));
    }

    /** The extractor started by the intent, told to extract into Ops/To with the password. */
    private UncompressActivity uncompress(Intent intent, String secret) throws InterruptedException {
        // The destination dialog must exist before n5 and su are pressed. After the chooser's OK,
        // su shows the chosen path, which is checked before confirming.
        final UncompressActivity uncompress = Robolectric.buildActivity(UncompressActivity.class, intent).setup().get();
        waitFor(() -> uncompress.getSupportFragmentManager().findFragmentByTag("ChooseUncompressDirectoryFragment") != null);
        final Dialog where = ((DialogFragment) uncompress.getSupportFragmentManager()
                .findFragmentByTag("ChooseUncompressDirectoryFragment")).getDialog();
        where.findViewById(R.id.n5).performClick();
        where.findViewById(R.id.su).performClick();
        idle();
        final ChooseDirectoryDialogFragment chooser =
                (ChooseDirectoryDialogFragment) uncompress.getSupportFragmentManager().findFragmentByTag("choose_directory");
        clickRow(chooser.mRecyclerView, "Ops");
        clickRow(chooser.mRecyclerView, "To");
        waitFor(() -> chooser.mIsClickable && "To".equals(chooser.mCurrentDocumentInfo.displayName));
        chooser.mOkTextView.performClick();
        idle();
        assertEquals(new File(mOps, "To").getPath(), ((TextView) where.findViewById(R.id.su)).getText().toString());
        ok(where);

        // The password dialog is looked up only after OK on the destination dialog.
        final Dialog password = ((DialogFragment) uncompress.getSupportFragmentManager()
                .findFragmentByTag("InputPasswordDialogFragment")).getDialog();
        ((EditText) password.findViewById(android.R.id.text1)).setText(secret);
        ok(password);
        return uncompress;
    }

    @Test
    public void compressesWithAPasswordAndUncompressesElsewhereAskingIt() throws Exception {
        act(R.id.ops_menu_compress, "a.txt", "b.txt");
        final Dialog compress = dialog("CompressDialogFragment");
        ((EditText) compress.findViewById(R.id.f3)).setText("pack");
        ((EditText) compress.findViewById(R.id.f5)).setText("secret");
        ok(compress);
        waitFor(() -> row(list(), "pack.zip") != null);
        assertTrue(new net.lingala.zip4j.core.ZipFile(new File(mOps, "pack.zip")).isEncrypted());

        // Opening the zip starts the extractor; a wrong password fails, then the right one extracts
        clickRow(list(), "pack.zip");
        // The same intent starts both extractor runs, the wrong password first and then the right
        // one.
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        final UncompressActivity failed = uncompress(intent, "wrong");
        waitFor(failed::isFinishing);
        assertEquals(failed.getString(R.string.to), ShadowToast.getTextOfLatestToast());
        // A wrong password must end with the to toast, no progress dialog left, and nothing in To.
        assertNull(failed.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment"));
        assertEquals(0, new File(mOps, "To").list().length);

        final UncompressActivity uncompress = uncompress(intent, "secret");
        waitFor(uncompress::isFinishing);
        // Both files come out directly into To with their contents.
        assertEquals(uncompress.getString(R.string.tp), ShadowToast.getTextOfLatestToast());
        assertEquals("bbbb", new String(Files.readAllBytes(new File(mOps, "To/b.txt").toPath())));
        assertEquals("aaaa", new String(Files.readAllBytes(new File(mOps, "To/a.txt").toPath())));
    }
}
