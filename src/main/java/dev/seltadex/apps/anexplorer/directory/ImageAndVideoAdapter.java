/*
 * Feeds a RecyclerView from a directory cursor laid out as one header row at position 0, then one
 * row per cursor row, then footer rows for info, error and loading states. swapResult installs a
 * new result, rebuilds the footers, decides from remote config and stored preferences whether the
 * gallery recommendation header shows, and refreshes the list. Every cursor lookup subtracts
 * offsetPosition, so an adapter position is one more than its cursor row. Selection is kept by the
 * environment's MultiChoiceHelper under adapter positions, and getSelectedItemDocumentInfos turns
 * those back into DocumentInfo objects. ImageHolder binds an image or video cell with a thumbnail
 * and, for videos, an icon and a name.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.BaseRemoteConfigController;
import com.welvelix.common.remoteconfig.RemoteConfigKey;
import com.welvelix.common.remoteconfig.RemoteConfigKeyFinder;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.adapter.BaseDocumentAdapter;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.MainConfigHost;
import dev.seltadex.apps.anexplorer.common.RecyclerFragment;
import dev.seltadex.apps.anexplorer.fragment.ImageAndVideoHeaderButtonListener;
import dev.seltadex.apps.anexplorer.glide.GlideApp;
import dev.seltadex.apps.anexplorer.model.DirectoryResult;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;

public class ImageAndVideoAdapter extends BaseDocumentAdapter {

	public final RecyclerFragment.RecyclerItemClickListener.OnItemClickListener mOnItemClickListener;
	public final DocumentsAdapter.Environment mEnv;
	public Cursor mCursor;
	/**
	 * Cached row count, 0 when there is no cursor; every position calculation uses it, so it has
	 * to change together with mCursor, as swapResult does.
	 */
	public int mCursorCount;
	/**
	 * Chooses the holder for view type 2: ImageAndVideoHolder when true, ImageHolder over a
	 * separate layout when false.
	 */
	public boolean mIsDirectoryMode = true;
	/**
	 * Position 0 is the header even when it is hidden, so cursor row n sits at adapter position n
	 * + 1.
	 */
	public final int offsetPosition = 1;
	/**
	 * Whether the header row gets a real size; swapResult recomputes it, and
	 * setShowRecommendToUsEzGallery can set it directly.
	 */
	public boolean mShowHeader;
	public ArrayList<Footer> mFooters = new ArrayList<Footer>();
	public HeaderButtonClickListener mHeaderButtonClickListener;

	public interface HeaderButtonClickListener {
		void onClick(boolean toInstalled);
	}

	public ImageAndVideoAdapter(RecyclerFragment.RecyclerItemClickListener.OnItemClickListener onItemClickListener, DocumentsAdapter.Environment environment, boolean showHeader) {
		mEnv = environment;
		mOnItemClickListener = onItemClickListener;
		mShowHeader = showHeader;
	}

	public int getCheckedItemCount() {
		return getMultiChoiceHelper().checkedItemCount;
	}

	public SparseBooleanArray getCheckedItemPositions() {
		return getMultiChoiceHelper().checkStates;
	}

	public Cursor getItem(int position) {
		// Example: with 10 rows, position 5 moves the cursor to row 4 and returns it, while
		// positions 11 and up are footers and give null. The one shared cursor is returned already
		// positioned, so the caller has to read it before another getItem call moves it.
		if ((position - offsetPosition) < mCursorCount) {
			mCursor.moveToPosition(position - offsetPosition);
			return mCursor;
		} else {
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Type 3 is the header. Cursor rows take their type from the user mode for this root: mode
		// 2 gives 2, and any other mode gives 1. Footers report their own type.
		if (position == 0) {
			return 3;
		} else if ((position - offsetPosition) < mCursorCount) {
			final int userMode = FEUtil.getUserMode(mEnv.getContext(), mEnv.getRoot());
			switch (userMode) {
				default:
					return 1;
				case 1:
					return 1;
				case 2:
					return 2;
			}
		} else {
			// Example: with 10 rows, position 12 gives footer index 12 - 11 = 1.
			return mFooters.get(position - (mCursorCount + offsetPosition)).mItemViewType;
		}
	}

	@Override
	public int getItemCount() {
		// Header plus footers plus rows: 10 rows with one loading footer give 12.
		return 1 + mFooters.size() + mCursorCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case 1:
				holder = new ListDocumentHolder(parent.getContext(), parent, mOnItemClickListener, mEnv);
				break;
			case 2:
				if (mIsDirectoryMode) {
					holder = new ImageAndVideoHolder(parent.getContext(), parent, mOnItemClickListener, mEnv);
				} else {
					View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.ce, parent, false);
					holder = new ImageHolder(itemView, mOnItemClickListener, mEnv);
				}
				break;
			case 3:
				View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.ci, parent, false);
				// Click listeners are attached even while the header is hidden, since a later result
				// can show it in this same holder.
				// Dismiss the gallery recommendation for good
				viewHeader.findViewById(R.id.ca).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mHeaderButtonClickListener != null) {
							// The cast requires the registered listener to be an
							// ImageAndVideoHeaderButtonListener; the stored flag keeps later
							// results from showing the header again.
							ImageAndVideoHeaderButtonListener listener = (ImageAndVideoHeaderButtonListener) mHeaderButtonClickListener;
							MainConfigHost.setNeverShowRecommendtoUsEzGallery(listener.mFragment.getContext(), true);
							listener.mFragment.mAdapter.setShowRecommendToUsEzGallery(false);
						}
					}
				});

				// Open the store page of the gallery app, then hide the recommendation
				viewHeader.findViewById(R.id.cd).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mHeaderButtonClickListener != null) {
							ImageAndVideoHeaderButtonListener listener = (ImageAndVideoHeaderButtonListener) mHeaderButtonClickListener;
							CommonUtils.goToMarket(listener.mFragment.getContext(), "dv.gallery.photos.album.photoeditor.fotos",
									"EzFileExplorer", null, "Image", true);
							MainConfigHost.setNeverShowRecommendtoUsEzGallery(listener.mFragment.getContext(), true);
							listener.mFragment.mAdapter.setShowRecommendToUsEzGallery(false);
						}
					}
				});
				// A hidden header still occupies position 0 but is sized 0 by 0, which keeps the
				// row offset fixed.
				if(!mShowHeader){
					viewHeader.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				}
				holder = new EzGalleryHolder(viewHeader);
				break;
			case DocumentsAdapter.TYPE_ERROR:
			case DocumentsAdapter.TYPE_INFO:
				// Error and info footers share one holder class; each footer's message and icon
				// are supplied at bind time.
				holder = new MessageHolder(mEnv, mEnv.getContext(), parent);
				break;
			case DocumentsAdapter.TYPE_LOADING:
				holder = new LoadingHolder(mEnv, mEnv.getContext(), parent);
				break;
		}
		return holder;
	}

	public void swapResult(DirectoryResult result) {
		mCursor = result != null ? result.cursor : null;
		mCursorCount = (mCursor != null) ? mCursor.getCount() : 0;

		// Cached folder sizes are cleared on every new result, so none carry over from the
		// previous listing.
		DocumentsApplication.getFolderSizes().clear();

		mFooters.clear();

		Bundle extras = (mCursor != null) ? mCursor.getExtras() : null;
		// Footers are appended in a fixed order: info, error, loading, then an error for a failed
		// load. An error in the extras and an exception can therefore add two error footers.
		if (extras != null) {
			final String info = extras.getString("info");
			if (info != null) {
				mFooters.add(new MessageFooter(mEnv, DocumentsAdapter.TYPE_INFO, R.drawable.di, info));
			}

			final String error = extras.getString("error");
			if (error != null) {
				mFooters.add(new MessageFooter(mEnv, DocumentsAdapter.TYPE_ERROR, R.drawable.dh, error));
			}

			final boolean loading = extras.getBoolean("loading", false);
			if (loading) {
				mFooters.add(new LoadingFooter(mEnv, DocumentsAdapter.TYPE_LOADING));
			}
		}

		if (result != null && result.exception != null) {
			mFooters.add(new MessageFooter(mEnv, DocumentsAdapter.TYPE_ERROR, R.drawable.dh,
					mEnv.getContext().getString(R.string.ot)));
		}

		mEnv.setEmptyState();

		Context context = mEnv.getContext();
		RemoteConfigKey key = new RemoteConfigKey("app", new String[]{"PromoteDVGallery"},
				FEUtil.getRegion(context));
		BaseRemoteConfigController controller = AppRemoteConfigController.getInstance();
		boolean showPromo;
		// Until remote config is ready the promotion stays off; after that it is on only when a
		// key matches for the region and its value parses as yes.
		if (!controller.isReady()) {
			BaseRemoteConfigController.gDebug.w("getBooleanWithYesOrNo. RemoteConfigController is not ready, return default. Key: "
					+ key + ", defaultValue: false");
			showPromo = false;
		} else {
			String keyStr = RemoteConfigKeyFinder.findProperKeyStr(key, controller.mKeyFinder.mCallback);
			if (!TextUtils.isEmpty(keyStr)) {
				String value = controller.mFetcher.getString(keyStr);
				showPromo = controller.mValueParser.getBooleanWithYesOrNo(value, false);
			} else {
				showPromo = false;
			}
		}
		// The header shows only when the promotion is on, the user has not dismissed it, the
		// gallery app is not installed, and the listing has at least one row.
		if(showPromo && !MainConfigHost.getNeverShowRecommendtoUsEzGallery(mEnv.getContext())
				&& !AndroidUtils.isAppInstalled(mEnv.getContext(), "dv.gallery.photos.album.photoeditor.fotos")){
			mShowHeader = (mCursorCount != 0);
		}else{
			mShowHeader = false;
		}

		// A full refresh is needed because the row count, the footers and the header size can all
		// change at once.
		notifyDataSetChanged();
	}

	public boolean isEmpty() {
		return mCursorCount == 0;
	}

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        BaseHolder baseHolder = (BaseHolder)holder;
		if (position == 0) {
			// The header's size is set again on each bind, so a recycled header follows the
			// current mShowHeader.
			if(mShowHeader){
				baseHolder.itemView.setLayoutParams(new
						ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}else {
				baseHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			}
		} else if ((position - offsetPosition) < mCursorCount) {
			Cursor cursor = getItem(position);
			baseHolder.setData(mEditMode, cursor, position);
		} else {
			Footer footer = mFooters.get(position - (mCursorCount + offsetPosition));
			baseHolder.setData(footer.mMessage, footer.mIcon);
			// Footer rows are shown disabled.
			baseHolder.itemView.setEnabled(false);
		}
    }


    public final MultiChoiceHelper getMultiChoiceHelper() {
		return mEnv.getMultiChoiceHelper();
	}

	public void setSelected(int position, boolean state) {
		// The header at position 0 can never be checked.
		if(position == 0){
			return;
		}
		getMultiChoiceHelper().setItemChecked(position, state, true);
	}

	public ArrayList<DocumentInfo> getSelectedItemDocumentInfos() {

		SparseBooleanArray checkedItems = getCheckedItemPositions();
		ArrayList<DocumentInfo> documentInfos = new ArrayList<>();
		// Checked keys are adapter positions: getItem maps them to cursor rows and returns null
		// for footers, which are skipped. Entries stored as false are ignored.
		for (int i = 0, count = checkedItems.size(); i < count; i++) {
			if (checkedItems.valueAt(i)) {
				int checkedPosition = checkedItems.keyAt(i);
				Cursor cursor = getItem(checkedPosition);
				if(cursor != null){
					DocumentInfo doc = DocumentInfo.fromDirectoryCursor(cursor);
					documentInfos.add(doc);
				}
			}
		}
		return documentInfos;
	}

    public void setShowRecommendToUsEzGallery(boolean visible) {
		// Overrides the value swapResult chose, until the next swapResult.
		mShowHeader = visible;
		notifyDataSetChanged();
	}

	public class ImageHolder extends DocumentHolder {
		public ImageView mThumbImageView;
		public ImageView mFileTypeImageView;
		public TextView mFileNameTextView;
		public View mRootView;

		public ImageHolder(View itemView, RecyclerFragment.RecyclerItemClickListener.OnItemClickListener listener, DocumentsAdapter.Environment env) {
			super(itemView, listener, env);

			mRootView = itemView;
			mThumbImageView = itemView.findViewById(R.id.hw);
			mFileTypeImageView = itemView.findViewById(R.id.hs);
			mFileNameTextView = itemView.findViewById(R.id.s6);
		}

		@Override
		public void setData(boolean editMode, Cursor cursor, int position) {
			super.setData(editMode, cursor, position);

			// A fresh DocumentInfo is filled from the current cursor row on each bind, using that
			// row's own authority column.
			DocumentInfo doc = new DocumentInfo();
			final String authority =
					DocumentInfo.getCursorString(cursor, "android:authority");
			doc.updateFromCursor(cursor, authority);

			// Glide loads the thumbnail from the DocumentInfo and shows the placeholder until it
			// is ready.
			GlideApp.with(mThumbImageView.getContext())
					.asDrawable()
					.load(doc)
					.centerCrop()
					.placeholder(R.drawable.l4)
					.into(mThumbImageView);

			if (FEUtil.isVideo(doc.mimeType)) {
				mFileTypeImageView.setVisibility(View.VISIBLE);
				mFileNameTextView.setVisibility(View.VISIBLE);
				mFileNameTextView.setText(doc.displayName);

				mFileTypeImageView.setImageResource(R.drawable.li);

				final Resources resources = DocumentsApplication.getInstance().getResources();
				final float density = resources.getDisplayMetrics().density;
				// Example: density 2.0 gives 20 px. The floor of 1 covers densities below 0.1,
				// where the cast would give 0.
				int padding = (int)(10 * density);
				if (padding == 0) padding = 1;
				mRootView.setPadding(padding, padding, padding, padding);
			} else {
				mFileNameTextView.setVisibility(View.GONE);
				mFileTypeImageView.setVisibility(View.GONE);

				// Non-video cells clear the padding, because a recycled holder may still carry the
				// padding set for a video.
				mRootView.setPadding(0, 0, 0, 0);
			}
		}
	}
}
