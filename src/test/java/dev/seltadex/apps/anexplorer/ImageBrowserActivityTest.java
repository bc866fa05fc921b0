/*
 * Drives ImageBrowserActivity under Robolectric. Before each test, three small PNGs are written
 * into a Pics folder of the mounted external storage. Each test starts the viewer through open,
 * which builds the intent and then spins the main looper until the activity has filled
 * mImagePaths. It then reads the toolbar title, the pager adapter and the options menu to check
 * position, order and deletion. confirmDelete wraps the select-then-confirm step that two tests
 * share, and mountCard registers a removable volume so the roots cache reports a secondary root
 * before a recycle-bin image is opened.
 */
package dev.seltadex.apps.anexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import dev.seltadex.apps.anexplorer.fragment.ImageAndVideoFragmentTest;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;

import dv.fileexplorer.filebrowser.filemanager.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserActivityTest {
    /**
     * The Pics folder under external storage; setUp refills it with a.png, b.png and c.png before
     * each test, so every test starts from these three images.
     */
    private File mPics;

    @Before
    public void setUp() throws IOException {
        // Marks external storage as mounted so the folder, and the viewer's listing of it, see a
        // usable volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mPics = new File(Environment.getExternalStorageDirectory(), "Pics");
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            ImageAndVideoFragmentTest.writeImage(new File(mPics, name));
        }
    }

    /** The viewer started on the file, once it has listed the file's folder. */
    private static ImageBrowserActivity open(File file, Bundle args) throws InterruptedException {
        // The file's URI is the intent's data, with sort order 1 and an optional argument bundle;
        // the recycle-bin test passes its root in the bundle, the others pass null.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class)
                .setData(Uri.fromFile(file)).putExtra("intent_key_sort_order", 1).putExtra("intent_key_bundle", args);
        final ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        // The folder is listed off the main thread, so this polls up to 300 times, each round
        // advancing the looper clock 10 ms and sleeping 10 ms of real time, about 3 s at most; on
        // time-out it still returns, and the caller's first assertion then fails.
        for (int i = 0; i < 300 && activity.mImagePaths == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return activity;
    }

    /**
     * Selects the item R.id.jq and lets the looper show the dialog it opens, then presses that
     * dialog's positive button and idles again so its effects land before the caller asserts.
     */
    private static AlertDialog confirmDelete(ImageBrowserActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.jq));
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void viewerSwipesInOrderSharesShowsInfoAndDeletes() throws Exception {
        // The title is the position counted from one over the image count: b.png comes second of
        // a, b and c, so it reads 2/3.
        final ImageBrowserActivity activity = open(new File(mPics, "b.png"), null);
        assertEquals("2/3", activity.mToolbar.getTitle().toString());

        // A tap on the image hides the toolbar, another shows it again
        activity.mImageShow.getChildAt(0).performClick();
        // Each tap is followed by a second of looper time so any delayed hide or show has run
        // before mIsHide is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.mIsHide);
        activity.mImageShow.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.mIsHide);

        // Moving the pager to index 2 must also move mCurrentPosition, which the adapter lookup
        // below reads.
        activity.mImageShow.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", activity.mToolbar.getTitle().toString());
        final String c = new File(mPics, "c.png").getPath();
        assertEquals(c, activity.mImageGalleryPagerAdapter.getItem(activity.mCurrentPosition));

        // R.id.k7 starts a chooser whose EXTRA_INTENT wraps an ACTION_SEND intent; its stream must
        // be the current image, c.png.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.k7));
        final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/Pics/c.png"));

        // R.id.jv shows an alert whose message holds the current file's path; it is dismissed so
        // that the next dialog found is the one confirmDelete opens.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.jv));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(c));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // After confirming, c.png is gone from disk and the count drops to two, leaving the pager
        // on b.png, now the last image: 2/2.
        confirmDelete(activity);
        assertFalse(new File(c).exists());
        assertEquals("2/2", activity.mToolbar.getTitle().toString());
        assertEquals(new File(mPics, "b.png").getPath(), activity.mImageGalleryPagerAdapter.getItem(activity.mImageShow.getCurrentItem()));
    }

    @Test
    public void theImageOpenedShowsThoughItsNameEndsInCapitals() throws Exception {
        // An upper-case extension must still count as an image: d.JPG joins a, b and c and comes
        // last, so it opens as 4/4.
        final File d = new File(mPics, "d.JPG");
        ImageAndVideoFragmentTest.writeImage(d);
        final ImageBrowserActivity activity = open(d, null);
        assertEquals("4/4", activity.mToolbar.getTitle().toString());
        assertEquals(d.getPath(), activity.mImageGalleryPagerAdapter.getItem(activity.mImageShow.getCurrentItem()));
    }

    @Test
    public void anImageAnotherAppHandsInShowsAloneWithoutTheSpinner() {
        // A content URI from another app: the viewer is expected to hold only this one image, with
        // its progress container gone.
        final Uri image = Uri.parse("content://other.app.files/images/7");
        final Intent intent = new Intent(Intent.ACTION_VIEW, image,
                RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        // No polling is needed here, because the adapter already holds its single item once setup
        // returns.
        final ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        assertEquals(1, activity.mImageGalleryPagerAdapter.getCount());
        assertEquals(View.GONE, activity.mProgressContainerView.getVisibility());

        // Set as: the image goes out as the app handed it in
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.k6));
        // R.id.k6 must start ACTION_ATTACH_DATA carrying the very URI that was handed in.
        final Intent attach = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(image, attach.getData());
    }

    /** Mounts a memory card beside the device's own storage. */
    private static void mountCard() {
        // The card folder sits beside the device's storage directory; DCIM is created so the
        // card's path exists on disk.
        final File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "card");
        new File(card, "DCIM").mkdirs();
        final StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Two volumes are registered: the primary emulated one at the storage directory, and a
        // removable one with an fsUuid at the card; only the second should become a secondary
        // root.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:1234-ABCD", card,
                "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid("1234-ABCD").build());
        // The roots cache is rebuilt so it sees the new volumes; the caller checks that the card
        // is the single secondary root.
        DocumentsApplication.getRootsCache().updateAsync();
    }

    @Test
    public void anImageInTheRecycleBinShowsWhereItCameFromAndIsDeletedForGood() throws Exception {
        mountCard();
        assertEquals(1, DocumentsApplication.getRootsCache().getAllSecondaryRoot().size());
        // The kept image lies under the recycle bin folder at 1/Pics, and the info dialog is
        // expected to give its origin as Pics/a.png in external storage.
        final File bin = new File(EZFileUtils.getRecycleBinFolder(RuntimeEnvironment.getApplication()), "1/Pics");
        final File kept = new File(bin, "a.png");
        ImageAndVideoFragmentTest.writeImage(kept);
        final Bundle args = new Bundle();
        // The recycle-bin root goes in the argument bundle; with it, the menu below is expected to
        // hide k7 and js and keep jq.
        args.putParcelable("intent_key_root", DocumentsApplication.getRootsCache().getRecycleBinRoot());
        final ImageBrowserActivity activity = open(kept, args);

        final Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.k7).isVisible());
        assertFalse(menu.findItem(R.id.js).isVisible());
        assertTrue(menu.findItem(R.id.jq).isVisible());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.jv));
        shadowOf(Looper.getMainLooper()).idle();
        // The original path must appear as a whole line of the message, preceded by a space and
        // followed by a newline.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(" " + new File(mPics, "a.png").getPath() + "\n"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Confirming removes the file outright: the bin folder keeps exactly one entry, so nothing
        // was moved back into it, and the viewer finishes.
        confirmDelete(activity);
        assertFalse(kept.exists());
        // Nothing of the bin is kept in the bin again
        assertEquals(1, EZFileUtils.getRecycleBinFolder(activity).list().length);
        assertTrue(activity.isFinishing());
    }
}
