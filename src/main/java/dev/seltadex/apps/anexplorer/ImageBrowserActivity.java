package dev.seltadex.apps.anexplorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.welvelix.common.ThLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.adapter.ImageGalleryPagerAdapter;
import dev.seltadex.apps.anexplorer.common.ActionBarActivity;
import dev.seltadex.apps.anexplorer.common.DialogFragment;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.MediaFile;
import dev.seltadex.apps.anexplorer.common.MediaStoreHelper;
import dev.seltadex.apps.anexplorer.common.ShareHelper;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.misc.RootsCache;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;
import dev.seltadex.apps.anexplorer.ui.DeleteConfirmDialogBuilder;
import dev.seltadex.apps.anexplorer.ui.MaterialProgressBar;
import dev.seltadex.apps.anexplorer.ui.ViewPagerFixed;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageBrowserActivity extends ActionBarActivity {



    /**
     * Read from the intent's bundle extra and left null when there is no bundle; a null root hides
     * no menu items and makes getDocumentInfoFromUri return null for every URI.
     */
    public RootInfo mRoot;
    public RootsCache mRootsCache;

    public Toolbar mToolbar;
    public ViewPagerFixed mImageShow;
    public GetImagesTask mGetImagesTask;
    public View mProgressContainerView;

    /**
     * True while the toolbar is slid off screen. It is set only when a hide or show animation
     * ends, so a tap during an animation still sees the old value.
     */
    public boolean mIsHide = false;

    public ImageGalleryPagerAdapter mImageGalleryPagerAdapter;
    /**
     * True when the pager holds only the opened URI string rather than file paths; the menu
     * actions then use mUri instead of building a File from the adapter entry.
     */
    public boolean mLoadDirectlyFromUri = false;

    public Uri mUri;
    public String mPath;
    public String mDirectory;
    /**
     * Both loading paths give the adapter this same list object, so the remove in deleteImage is
     * seen through either reference. Null until the folder listing arrives or the single-URI
     * branch runs.
     */
    public List<String> mImagePaths;
    /**
     * Index of the shown page, set by the page-change listener and by the loaded result; it picks
     * the entry that every menu action works on.
     */
    public int mCurrentPosition = 0;
    /**
     * Request codes for the edit chooser and the attach activity; onActivityResult looks only at
     * REQUEST_ATTACH.
     */
    private static final int REQUEST_EDIT = 2;
    private static final int REQUEST_ATTACH = 1;
    public static final ThLog gDebug = ThLog.fromClass(ImageBrowserActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the image fills the screen; the toolbar itself is slid in and
        // out by taps through ImageGalleryListener.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.a8);
        mToolbar = findViewById(R.id.rf);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.m5));
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.m6));
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mImageShow = findViewById(R.id.hf);
        // The adapter starts with no list; its listener receives taps on the image so the toolbar
        // can be toggled.
        mImageGalleryPagerAdapter = new ImageGalleryPagerAdapter(null);
        mImageGalleryPagerAdapter.mListener = new ImageGalleryListener(this);
        mImageShow.setAdapter(mImageGalleryPagerAdapter);
        mImageShow.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing to do
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the position in step with swipes so the menu acts on the visible image;
                // for index 2 of 10 entries the title reads 3/10.
                mCurrentPosition = position;
                String title = getTitle(position);
                mToolbar.setTitle(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing to do
            }
        });

        mProgressContainerView = findViewById(R.id.n1);
        MaterialProgressBar mpb = findViewById(R.id.my);
        mpb.setColor(SettingsActivity.getAccentColor());

        Intent intent = getIntent();
        mUri = intent.getData();
        Bundle args = intent.getBundleExtra("intent_key_bundle");
        if (args != null) {
            mRoot = args.getParcelable("intent_key_root");
        }
        mRootsCache = ((DocumentsApplication) getApplicationContext()).mRoots;
        // When the caller gives no sort order, 5 is used, which GetImagesTask sorts
        // newest-modified first.
        int sortOrder = intent.getIntExtra("intent_key_sort_order", 5);
        // Without a data URI there is nothing to show, so the activity closes; the view setup
        // above has already run by then.
        if (mUri == null) {
            finish();
        } else {
            boolean canGetImages = false;

            String uriString = mUri.toString().toLowerCase();
            if (uriString.startsWith("file://")) {
                // keep the original case of the path, only the scheme check ignores case
                mPath = Uri.decode(mUri.toString().substring("file://".length()));
                File dir = new File(mPath);
                mDirectory = dir.getParent();
                canGetImages = true;
            } else if (uriString.startsWith("content://media")) {
                MediaFile mediaFile = MediaStoreHelper.getImageInfo(this, mUri);
                if (mediaFile != null) {
                    mPath = mediaFile.path;
                    File dir = new File(mPath);
                    mDirectory = dir.getParent();
                    canGetImages = true;
                }
            }

            // With a real path, the folder listing runs off the main thread and the progress view
            // stays visible until the result arrives.
            if (canGetImages) {
                mLoadDirectlyFromUri = false;

                mGetImagesTask = new GetImagesTask(mPath, mDirectory, sortOrder);
                mGetImagesTask.setGetImagesTaskListener(new GetImagesTask.GetImagesTaskListener() {
                    @Override
                    public void onPreExecute() {
                        mProgressContainerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostResult(GetImagesTask.ImagesResult result) {
                        // On success the adapter takes the loaded list and the pager jumps to the
                        // opened image without animation; a failed listing closes the viewer.
                        if (result.succeed) {
                            mCurrentPosition = result.currentPosition;
                            mImagePaths = result.imagePaths;
                            mImageGalleryPagerAdapter.mImagePaths = mImagePaths;
                            mImageGalleryPagerAdapter.notifyDataSetChanged();
                            mImageShow.setCurrentItem(mCurrentPosition, false);
                            String title = getTitle(mCurrentPosition);
                            mToolbar.setTitle(title);

                            mProgressContainerView.setVisibility(View.GONE);
                        } else {
                            finish();
                        }
                    }
                });
                mGetImagesTask.execute();
            } else {
                // Any other URI, or a media URI with no file path, is shown alone as a one-entry
                // list holding the URI string itself, so the title reads 1/1.
                mLoadDirectlyFromUri = true;

                mCurrentPosition = 0;
                mImagePaths = new ArrayList<String>();
                mImagePaths.add(mUri.toString());
                mImageGalleryPagerAdapter.mImagePaths = mImagePaths;
                mImageGalleryPagerAdapter.notifyDataSetChanged();
                mImageShow.setCurrentItem(mCurrentPosition, false);
                String title = getTitle(mCurrentPosition);
                mToolbar.setTitle(title);
            }
        }
    }

    public final String getTitle(int position) {
        // One-based position over the list size; position 0 of 12 entries gives 1/12, and before
        // any list exists position 0 gives 1/0.
        return String.format("%s/%s", position + 1, mImagePaths != null ? mImagePaths.size() : 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.g, menu);
        // Images opened from a recycle-bin root cannot be edited, attached or shared, so those
        // three items are hidden.
        if (mRoot != null && mRoot.isRecycleBin()) {
            MenuItem editItem = menu.findItem(R.id.js);
            editItem.setVisible(false);

            MenuItem attachItem = menu.findItem(R.id.k6);
            attachItem.setVisible(false);

            MenuItem shareItem = menu.findItem(R.id.k7);
            shareItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (mGetImagesTask != null) {
            mGetImagesTask.setGetImagesTaskListener(null);
            mGetImagesTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.jq) {
            // The current entry is a file path in folder mode or a URI string in single-URI mode;
            // null means there is nothing to delete.
            String path = mImageGalleryPagerAdapter.getItem(mCurrentPosition);
            if (path != null) {
                DocumentInfo doc = null;
                if (!mLoadDirectlyFromUri) {
                    // A file already gone from disk only needs its media-store entry removed,
                    // after which the viewer closes.
                    if (!new File(path).exists()) {
                        MediaStoreHelper.delete(this, path);
                        finish();
                        return true;
                    }

                    // A failed lookup leaves doc null, which leads to the error toast below
                    // instead of the confirm dialog.
                    try {
                        doc = DocumentInfo.fromFile(this, getContentResolver(), new File(path));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Media URIs are deleted through the media store and the viewer closes; any
                    // other URI is looked up as a provider document.
                    if (path.startsWith("content://media/")) {
                        MediaStoreHelper.deleteFile(this, Uri.parse(path));
                        finish();
                        return true;
                    }

                    doc = getDocumentInfoFromUri(Uri.parse(path));
                }

                if (doc == null) {
                    Toast.makeText(this,
                            getString(R.string.t6), Toast.LENGTH_SHORT).show();
                } else {
                    final DocumentInfo finalDoc = doc;
                    boolean isSecondaryStorage = false;
                    boolean isRecycleBin = false;
                    // Each secondary root and the recycle-bin root is matched by path prefix, so a
                    // root at /storage/X matches /storage/X/a.jpg. Both flags go to the dialog and
                    // later decide in deleteImage whether a move to the recycle bin is allowed.
                    if (mRootsCache.getAllSecondaryRoot().size() != 0) {
                        for (RootInfo root : mRootsCache.getAllSecondaryRoot()) {
                            if (path.startsWith(root.path)) {
                                isSecondaryStorage = true;
                                break;
                            }
                        }
                    }
                    isRecycleBin = path.startsWith(mRootsCache.getRecycleBinRoot().path);
                    final boolean finalIsRecycleBin = isRecycleBin;
                    final boolean finalIsSecondaryStorage = isSecondaryStorage;

                    ArrayList<DocumentInfo> docs = new ArrayList<>();
                    docs.add(doc);
                    final DeleteConfirmDialogBuilder builder = new DeleteConfirmDialogBuilder(
                            this, docs, false, finalIsRecycleBin, finalIsSecondaryStorage);
                    // The builder is made non-cancelable; the recycle-bin checkbox is read only
                    // when OK is pressed, and Cancel does nothing.
                    builder.mCancelable = false;
                    builder.setPositiveButton(
                            android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean moveToRecycleBin = builder.getCheckboxState();
                                    deleteImage(finalDoc, finalIsRecycleBin, finalIsSecondaryStorage, moveToRecycleBin);
                                }
                            });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.showDialog();
                }
            }
            return true;
        } else if (id == R.id.js) {
            // Editing is sent to one fixed package: setPackage limits the chooser to that app, and
            // the read grant lets it open the image URI.
            final String packageName = "dv.gallery.photos.album.photoeditor.fotos";
            // Editing needs this one package. If it is missing, the user is sent on through
            // CommonUtils.goToMarket and told why.
            if (AndroidUtils.isAppInstalled(this, packageName)) {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage(packageName);

                // In single-URI mode the original URI goes out as is; otherwise the file path is
                // turned into a URI by AndroidUtils.getFileUri.
                if (mLoadDirectlyFromUri) {
                    intent.setDataAndType(mUri, "image/*");
                } else {
                    String path = mImageGalleryPagerAdapter.getItem(mCurrentPosition);
                    File file = new File(path);
                    Uri uri = AndroidUtils.getFileUri(this, file);
                    intent.setDataAndType(uri, "image/*");
                }

                try {
                    Intent chooser = Intent.createChooser(intent, getString(R.string.g4));
                    startActivityForResult(chooser, REQUEST_EDIT);
                } catch (ActivityNotFoundException e) {
                    Log.e(ImageBrowserActivity.class.getSimpleName(), e.getMessage(), e);
                    finish();
                }
            } else {
                CommonUtils.goToMarket(this, packageName, "DVFileExplorer", null, "Edit", true);
                Toast.makeText(this, getString(R.string.jg,
                        getString(R.string.hv)), Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.k6) {
            // Any failure here, including a null entry reaching new File, is caught and reported
            // instead of leaving the menu handler.
            try {
                String path = mImageGalleryPagerAdapter.getItem(mCurrentPosition);
                File file = new File(path);
                // Builds the URI for the current entry with the extra true flag that the edit
                // branch does not pass; in single-page mode, as there, the original URI is passed.
                Uri uri = mLoadDirectlyFromUri ? mUri : AndroidUtils.getFileUri(this, file, true);

                // ACTION_ATTACH_DATA offers the image to another app, for example to set it as a
                // wallpaper or contact photo; the mimeType extra and the read grant go with it.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("mimeType", "image/*");
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_ATTACH);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return true;
        } else if (id == R.id.k7) {
            // In single-URI mode the original URI is sent as the shared stream; in folder mode
            // ShareHelper shares from the file path. Failures are logged with the URI or path and
            // reported, not thrown.
            if (mLoadDirectlyFromUri) {
                try {
                    Uri uri = mUri;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.ra)));
                } catch (Exception e) {
                    gDebug.e("Failed to share, uri: " + mUri, e);
                    Crashlytics.logException(e);
                }
            } else {
                String path = "";
                try {
                    path = mImageGalleryPagerAdapter.getItem(mCurrentPosition);
                    ShareHelper.shareFile(this, path, "image/*");
                } catch (Exception e) {
                    gDebug.e("Failed to share, path: " + path, e);
                    Crashlytics.logException(e);
                }
            }
            return true;
        } else if (id == R.id.jv) {
            // The details dialog needs a real file path, since it reads size and time from a File;
            // in single-URI mode a content URI counts only if it resolves to a document that has a
            // path.
            String path = null;
            if (mLoadDirectlyFromUri) {
                String uriString = mUri.toString();
                if (uriString.startsWith("file://")) {
                    path = uriString.substring("file://".length());
                } else {
                    DocumentInfo doc = getDocumentInfoFromUri(mUri);
                    if (doc != null && doc.path != null) {
                        path = doc.path;
                    }
                }
            } else {
                path = mImageGalleryPagerAdapter.getItem(mCurrentPosition);
            }

            // With no path found no dialog is shown, yet the item is still reported as handled.
            if (!TextUtils.isEmpty(path)) {
                ImageInfoDialogFragment imageInfoDialogFragment = new ImageInfoDialogFragment();
                Bundle args = new Bundle();
                args.putString("path", path);
                imageInfoDialogFragment.setArguments(args);
                imageInfoDialogFragment.show(getSupportFragmentManager(), "ImageInfoDialogFragment");
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only document-provider URIs resolve here: file and media URIs give null, and so does every
     * URI when no root was passed in. The document id from the URI is rebuilt into a document URI
     * under the root's authority and queried through the content resolver; a failing query is
     * logged and reported and also gives null.
     */
    public final DocumentInfo getDocumentInfoFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        // path
        String uriString = uri.toString();
        if (uriString.startsWith("file://")) {
            return null;
        }

        // media
        if (uriString.startsWith("content://media/")) {
            return null;
        }

        // document
        if (mRoot == null) {
            return null;
        }
        String docId = DocumentsContract.getDocumentId(uri);
        Uri docUri = DocumentsContract.buildDocumentUri(mRoot.authority, docId);

        try {
            return DocumentInfo.fromUri(getContentResolver(), docUri);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Runs after the user confirms: it may first move the image to the recycle bin, then deletes
     * the document through its derived URI if the file still exists, drops the current entry from
     * the pager and hands the path to the media scanner. moveToRecycleBin is honoured only for
     * images on primary storage that are not already in the bin.
     */
    public final void deleteImage(DocumentInfo doc, boolean isRecycleBin,
                             boolean isSecondaryStorage, boolean moveToRecycleBin) {
        String path = doc.path;
        if (!isRecycleBin && !isSecondaryStorage && moveToRecycleBin){
            // The current time in milliseconds is passed as a string to the recycle-bin move.
            EZFileUtils.moveFileToRecycleBin(this, doc, String.valueOf(System.currentTimeMillis()));
        }

        if (!TextUtils.isEmpty(path)) {
            boolean ret = false;
            File docFile = new File(path);
            // A file no longer on disk counts as deleted without calling the provider.
            if (!docFile.exists()) {
                ret = true;
            } else {
                ret = DocumentsContract.deleteDocument(getContentResolver(),
                        doc.derivedUri);
            }
            if (ret) {
                List<String> imagePaths = mImageGalleryPagerAdapter.mImagePaths;
                // The remove needs a non-empty list and an index inside it; removing the only
                // remaining image closes the viewer.
                if (imagePaths != null && imagePaths.size() > 0 &&
                        mCurrentPosition < imagePaths.size()) {
                    imagePaths.remove(mCurrentPosition);
                    if (imagePaths.size() <= 0) {
                        finish();
                    } else {
                        mImageGalleryPagerAdapter.mImagePaths = imagePaths;
                        mImageGalleryPagerAdapter.notifyDataSetChanged();

                        // When the removed entry was the last one, the pager moves to the new last
                        // index; deleting index 4 of 5 leaves 4 entries and shows index 3.
                        int count = imagePaths.size();
                        if (mCurrentPosition < count) {
                            mImageShow.setCurrentItem(mCurrentPosition);
                        } else {
                            mImageShow.setCurrentItem(count - 1);
                        }

                        String title = getTitle(mCurrentPosition);
                        mToolbar.setTitle(title);
                    }
                }
            }
        }

        // The path is handed to the media scanner whether or not the delete succeeded.
        if (path != null) {
            File file = new File(path);
            MediaStoreHelper.scanFile(this, file);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful attach result is consumed here and not passed on; every other result,
        // including the edit result, goes to the superclass.
        switch (requestCode) {
            case REQUEST_ATTACH: {
                if (resultCode == RESULT_OK) {
                    return;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the path, size and modification time for the "path" argument. For a file inside the
     * recycle-bin folder the shown path is the one EZFileUtils.getOriginalPath returns, while size
     * and time still come from the file in the bin.
     */
    public static class ImageInfoDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String path = getArguments().getString("path");
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.jd);


            Context context = getContext();
            File file = new File(path);
            String actualPath;
            if (path != null && path.startsWith(EZFileUtils.getRecycleBinFolder(context).getAbsolutePath())) {
                actualPath = EZFileUtils.getOriginalPath(getActivity(), file);
            } else {
                actualPath = path;
            }
            // File.length and File.lastModified both return 0 for a missing file, so such a file
            // shows size 0 and a time of 0. The time is formatted with date, time and year.
            String message = getString(R.string.nr) + " " + actualPath + "\n\n" +
                    getString(R.string.rj) + " " + FEUtil.getHumanFriendlyByteCount(file.length()) + "\n\n" +
                    getString(R.string.lb) + " " + DateUtils.formatDateTime(context,
                    file.lastModified(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);

            return builder.setMessage(message).setPositiveButton(R.string.cy, null).create();
        }
    }

    /**
     * Lists the image files beside the opened image and finds its index, off the main thread. The
     * raw AsyncTask passes Objects, so doInBackground returns an ImagesResult that onPostExecute
     * casts back before handing it to the listener; with no listener set, the result is dropped.
     */
    public static class GetImagesTask extends AsyncTask {

        public String mCurrentImagePath;
        public String mDirectory;
        public int mSortOrder;

        public GetImagesTaskListener mGetImagesTaskListener;
        /**
         * directory must be the parent of currentImagePath, or the opened image is never matched
         * and the position stays 0.
         */
        public GetImagesTask(String currentImagePath, String directory, int sortOrder){
            mCurrentImagePath = currentImagePath;
            mDirectory = directory;
            mSortOrder = sortOrder;
        }

        @Override
        public void onPreExecute() {
            if (mGetImagesTaskListener != null) {
                mGetImagesTaskListener.onPreExecute();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            ImagesResult result = new ImagesResult();

            // If the opened file does not exist, the result is that path alone at index 0, still
            // marked as success so the viewer shows it.
            if (!new File(mCurrentImagePath).exists()) {
                result.currentPosition = 0;
                result.imagePaths = Collections.singletonList(mCurrentImagePath);
                result.succeed = true;
            } else {
                // get total image list in the directory
                File file = new File(mDirectory);
                List<String> files = new ArrayList<String>();

                // File.list returns null when the folder cannot be read or is not a directory; the
                // result then fails and the activity closes.
                if (file.list() == null) {
                    gDebug.e("Directory path: " + mDirectory);
                    result.succeed = false;
                } else {
                    List<String> fileList = Arrays.asList(file.list());
                    // sort file names by order
                    if (mSortOrder == 0){
                        mSortOrder = 6;
                    }
                    // Orders 1 to 4 all sort names in ascending, case-sensitive String order; 5
                    // and 6 put the newest modified file first, so a.jpg modified at 200 comes
                    // before b.jpg at 100; 7 and 8 put the largest file first. Any other value
                    // keeps the order File.list returned.
                    switch (mSortOrder) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            Collections.sort(fileList, new Comparator<Object>() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return ((String) o1).compareTo((String) o2);
                                }
                            });
                            break;
                        case 5:
                        case 6:
                            Collections.sort(fileList,new Comparator<Object>() {
                                public int compare(Object o1, Object o2) {
                                    File file1 = new File(mDirectory, (String) o1);
                                    return Long.compare(new File(mDirectory,(String) o2).lastModified(), file1.lastModified());
                                }
                            });
                            break;
                        case 7:
                        case 8:
                            Collections.sort(fileList, new Comparator<Object>() {
                                public int compare(Object o1, Object o2) {
                                    File file1 = new File(mDirectory, (String) o1);
                                    return Long.compare(new File(mDirectory,(String) o2).length(), file1.length());
                                }
                            });
                            break;
                    }

                    // Counts only the kept files, so non-image names before the opened image do
                    // not shift it; stays 0 if the image is not found.
                    int currentPosition = 0;

                    for (String fileName : fileList) {
                        // The check is case-sensitive, so for example "a.JPG" is left out, unless
                        // it is the image opened.
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".jpeg")
                                || mCurrentImagePath.equals(mDirectory + File.separator + fileName)) {
                            // The path is rebuilt as directory, separator and name, so it must
                            // equal mCurrentImagePath exactly; with kept files a.jpg and b.png and
                            // b.png opened, currentPosition becomes 1.
                            String imagePath = mDirectory + File.separator + fileName;
                            files.add(imagePath);

                            // find position of current image in list
                            if (mCurrentImagePath.equals(imagePath)) {
                                currentPosition = files.size() - 1;
                            }
                        }
                    }

                    result.succeed = true;
                    result.currentPosition = currentPosition;
                    result.imagePaths = files;
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the main thread; the listener is null once the activity has cleared it.
            ImagesResult result = (ImagesResult) o;
            if (mGetImagesTaskListener != null) {
                mGetImagesTaskListener.onPostResult(result);
            }
        }

        public void setGetImagesTaskListener(GetImagesTaskListener getImagesTaskListener) {
            mGetImagesTaskListener = getImagesTaskListener;
        }

        /**
         * Own logger for the task; as a static field of the nested class it shadows the activity's
         * gDebug inside this class.
         */
        public static ThLog gDebug = ThLog.createCommonLogger("GetImagesTask");

        /**
         * Non-static result holder; currentPosition indexes imagePaths, and imagePaths stays null
         * when succeed is false.
         */
        public class ImagesResult {
            public boolean succeed;
            public int currentPosition;
            public List<String> imagePaths;
        }

        /**
         * AsyncTask calls both on the main thread: onPreExecute before the listing starts,
         * onPostResult once with the finished result.
         */
        public interface GetImagesTaskListener {
            void onPreExecute();

            void onPostResult(ImagesResult result);
        }
    }
}
