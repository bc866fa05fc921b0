/*
 * Scans the local SMB network in the background and lists the servers it finds; tapping one opens
 * a connection dialog filled in with that server's name and resolved address. onViewCreated builds
 * a LocalNetworkScanner around the fragment's listener and starts a ScanTask. The task walks the
 * root listing, then each workgroup, then each server, and publishes every newly resolved server
 * once. The listener appends each result to a list shared with the adapter, refreshes it, and
 * swaps between the empty view and the list. onDestroy cancels the task and detaches the listener,
 * so late callbacks reach no views.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.AsyncTaskHighPriority;
import com.welvelix.common.ThLog;
import com.welvelix.common.business.ManagedAsyncTask;
import com.welvelix.common.ui.dialog.ThinkDialogFragment;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.directory.DividerItemDecoration;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jcifs.UniAddress;
import jcifs.smb.SmbFile;

/**
 * Dialog whose views are bound in onCreateView and whose scan starts in onViewCreated, so the scan
 * listener never runs before the views it updates exist.
 */
public class ScanLocalNetworkDialogFragment extends ThinkDialogFragment {

    /**
     * Only used to log exceptions thrown during a scan pass.
     */
    private static final ThLog gDebug = ThLog.fromClass(ScanLocalNetworkDialogFragment.class);

    private ProgressBar mProgressBar;

    private LocalNetworkAdapter mLocalNetworkAdapter;

    private View mEmptyView;
    private RecyclerView mRecyclerView;

    /**
     * Created in onViewCreated and cancelled in onDestroy; there is one scanner, and so one scan,
     * per view creation.
     */
    private LocalNetworkScanner mLocalNetworkScanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bl, container, false);

        mEmptyView = view.findViewById(R.id.ev);
        mProgressBar = view.findViewById(R.id.mx);

        // Both buttons share mOnClickListener, which tells them apart by view id.
        View cancelButton = view.findViewById(R.id.rv);
        cancelButton.setOnClickListener(mOnClickListener);

        View manualInputButton = view.findViewById(R.id.sb);
        manualInputButton.setOnClickListener(mOnClickListener);

        initRecyclerView(view);
        return view;
    }

    private void initRecyclerView(View view) {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);

        mRecyclerView = view.findViewById(R.id.n9);
        mRecyclerView.addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        mLocalNetworkAdapter = new LocalNetworkAdapter();
        mRecyclerView.setAdapter(mLocalNetworkAdapter);

        // The position argument is unused; the item alone supplies the name and the address that
        // the task resolved from it.
        mLocalNetworkAdapter.setLocalNetworkAdapterListener(new LocalNetworkAdapter.LocalNetworkAdapterListener() {
            @Override
            public void onItemClick(LocalNetworkScanner.LocalNetWork localNetWork, int position) {
                String networkName = localNetWork.name;
                String networkAddress = localNetWork.address;
                CreateConnectionFragment fragment = new CreateConnectionFragment();
                Bundle bundle = new Bundle();
                // Same arguments key set as the manual path, plus the chosen server's network_name
                // and host.
                bundle.putString("scheme", "smb");
                bundle.putString("network_name", networkName);
                bundle.putString("host", networkAddress);
                fragment.setArguments(bundle);
                fragment.show(requireFragmentManager(), "create_connection");
                // The connection dialog is shown first, then this one is closed, so only the new
                // dialog remains.
                dismissSafely(getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Besides cancelling, this nulls the task's listener; any onProgressUpdate or onPostRun
        // that still runs then finds it null and touches no views of this destroyed fragment.
        mLocalNetworkScanner.cancelScanTask();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLocalNetworkScanner = new LocalNetworkScanner(mScanLocalNetWorkListener);
        // Started here rather than in onCreateView because the listener updates
        // mLocalNetworkAdapter, mEmptyView and mRecyclerView, which are all set by then.
        mLocalNetworkScanner.startScan();
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The rv view just closes the dialog; no scan cleanup happens here, as onDestroy does
            // that.
            if (viewId == R.id.rv) {
                dismissSafely(getActivity());
            } else if (viewId == R.id.sb) {
                CreateConnectionFragment fragment = new CreateConnectionFragment();
                Bundle bundle = new Bundle();
                // Only the scheme is passed, with no host or name, leaving the address to be
                // entered in the connection dialog.
                bundle.putString("scheme", "smb");
                fragment.setArguments(bundle);
                fragment.show(requireFragmentManager(), "create_connection");
                dismissSafely(getActivity());
            }
        }
    };

    /**
     * Keeps the list of found servers itself and hands the same list object to the adapter, so
     * each add is visible to the adapter before notifyDataSetChanged redraws it.
     */
    private final ScanLocalNetWorkListener mScanLocalNetWorkListener = new ScanLocalNetWorkListener() {

        private List<LocalNetworkScanner.LocalNetWork> mLocalNetWorks = new ArrayList<>();

        @Override
        public void onFoundLocalNetWork(LocalNetworkScanner.LocalNetWork localNetWork) {
            // No duplicate check is needed here because ScanTask publishes each name and address
            // pair only once per run.
            mLocalNetWorks.add(localNetWork);
            mLocalNetworkAdapter.setLocalNetWorks(mLocalNetWorks);
            mLocalNetworkAdapter.notifyDataSetChanged();
            showScanResult();
        }

        @Override
        public void onPostRun() {
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            mProgressBar.setVisibility(View.INVISIBLE);
            showScanResult();
        }

        // Called after every find and once at the end; before the first find nothing calls it, so
        // the layout's initial visibility holds while scanning. Example: zero servers at onPostRun
        // shows the empty view, one or more shows the list.
        private void showScanResult() {
            if (CommonUtils.isCollectionEmpty(mLocalNetWorks)) {
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The task calls onFoundLocalNetWork from onProgressUpdate and onPostRun from its own
     * onPostRun, each only while a listener is set.
     */
    public interface ScanLocalNetWorkListener {
        void onFoundLocalNetWork(LocalNetworkScanner.LocalNetWork localNetWork);

        void onPostRun();
    }

    /**
     * Holds at most one ScanTask, and replaces it on each startScan.
     */
    public static class LocalNetworkScanner {

        private ScanLocalNetWorkListener mScanLocalNetWorkListener;
        private ScanTask mScanTask;

        public LocalNetworkScanner(ScanLocalNetWorkListener scanLocalNetWorkListener) {
            mScanLocalNetWorkListener = scanLocalNetWorkListener;
        }

        public void startScan() {
            // Cancelling any earlier task first stops two tasks from reporting to the same
            // listener.
            cancelScanTask();

            mScanTask = new ScanTask();
            mScanTask.setScanLocalNetWorkListener(mScanLocalNetWorkListener);

            AsyncTaskHighPriority.executeParallel(mScanTask);
        }

        void cancelScanTask() {
            // Does nothing if startScan was never called.
            if(mScanTask != null) {
                mScanTask.cancel(true);
                mScanTask.setScanLocalNetWorkListener(null);
            }
        }

        /**
         * Equality uses both name and address, and hashCode hashes the same two fields, so the
         * task's HashSet treats a server with the same name and address as one entry.
         */
        public static class LocalNetWork {

            public String name;
            public String address;

            public LocalNetWork(String name, String address) {
                this.name = name;
                this.address = address;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o)
                    return true;

                if (o != null && LocalNetWork.class == o.getClass()) {
                    LocalNetWork that = (LocalNetWork) o;
                    return this.name.equals(that.name) && this.address.equals(that.address);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return Objects.hash(name, address);
            }
        }

        /**
         * Progress values are LocalNetWork items, published one per newly found server.
         */
        public static class ScanTask extends ManagedAsyncTask<Void, LocalNetWork, Void> {

            ScanLocalNetWorkListener mScanLocalNetWorkListener;
            /**
             * Lives across all five passes of one run, so a server seen again in a later pass is
             * not published twice.
             */
            Set<LocalNetWork> mLocalNetWorks = new HashSet<>();

            void setScanLocalNetWorkListener(ScanLocalNetWorkListener scanLocalNetWorkListener) {
                mScanLocalNetWorkListener = scanLocalNetWorkListener;
            }

            @Override
            public void onPreRun() {
                super.onPreRun();
                // Cleared at the start of each run, so a reused task starts with an empty set.
                mLocalNetWorks.clear();
            }

            // Tries the workgroup -> server listing several times, since SMB browsing is unreliable
            @Override
            public Void runInBackground(Void... params) {
                // Five passes; an exception anywhere in a pass is logged by the outer catch and
                // the next pass starts, keeping the servers already found.
                for(int i = 0; i < 5; i++) {
                    try {
                        SmbFile rootSmbFile = new SmbFile("smb://");
                        // 5000 ms connect timeout, set on the root listing.
                        rootSmbFile.setConnectTimeout(5000);

                        SmbFile[] domainsSmbFiles = rootSmbFile.listFiles();
                        for(SmbFile domainSmbFile : domainsSmbFiles) {

                            // Cancellation is checked only between entries, so a listFiles call
                            // already in progress is not cut short by it; returning also ends the
                            // outer five-pass loop.
                            if (isCancelled()) {
                                return null;
                            }

                            SmbFile[] serversSmbFiles = domainSmbFile.listFiles();
                            for (SmbFile serversSmbFile : serversSmbFiles) {

                                if (isCancelled()) {
                                    return null;
                                }

                                // Server names end with a trailing '/'
                                String rawLocalNetWorkName = serversSmbFile.getName();
                                // Drops the last character, for example "NAS/" becomes "NAS".
                                String localNetWorkName = rawLocalNetWorkName.substring(0, rawLocalNetWorkName.length() - 1);

                                UniAddress uniAddress = null;
                                try {
                                    // Resolves the server name to an address with jcifs; failure
                                    // only skips this server, unlike errors in listing, which end
                                    // the whole pass.
                                    uniAddress = UniAddress.getByName(localNetWorkName);
                                } catch (UnknownHostException e) {
                                    // left null, so only this server is skipped
                                }
                                if (uniAddress != null) {

                                    LocalNetWork localNetWork = new LocalNetWork(localNetWorkName, uniAddress.getHostAddress());
                                    if (!mLocalNetWorks.contains(localNetWork)) {
                                        mLocalNetWorks.add(localNetWork);
                                        publishProgress(localNetWork);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        gDebug.e(e);
                    }
                }
                return null;
            }

            @Override
            public void onProgressUpdate(LocalNetWork... localNetWorks) {
                // publishProgress is always given a single item here, so only index zero is read.
                if (localNetWorks.length > 0 && mScanLocalNetWorkListener != null) {
                    mScanLocalNetWorkListener.onFoundLocalNetWork(localNetWorks[0]);
                }
            }

            @Override
            public void onPostRun(Void param) {
                // Null after cancelScanTask, in which case the end of the scan goes unreported.
                if(mScanLocalNetWorkListener != null) {
                    mScanLocalNetWorkListener.onPostRun();
                }
            }
        }
    }

    /**
     * Shows only each server's name; it reads the list it was given and copies nothing.
     */
    public static class LocalNetworkAdapter extends RecyclerView.Adapter<LocalNetworkAdapter.LocalNetworkViewHolder> {

        List<LocalNetworkScanner.LocalNetWork> mLocalNetWorks;

        void setLocalNetWorks(List<LocalNetworkScanner.LocalNetWork> localNetWorks) {
            // Stores the caller's list reference, so later changes to that list show up once the
            // caller notifies the adapter.
            mLocalNetWorks = localNetWorks;
        }

        @Override
        public int getItemCount() {
            // Before the first result the list is null, which counts as zero rows.
            return mLocalNetWorks == null ? 0 : mLocalNetWorks.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LocalNetworkViewHolder holder, int position) {
            holder.localNetworkNameTextView.setText(mLocalNetWorks.get(position).name);
        }

        @NonNull
        @Override
        public LocalNetworkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d7, parent, false);
            return  new LocalNetworkViewHolder(view);
        }

        public interface LocalNetworkAdapterListener {

            void onItemClick(LocalNetworkScanner.LocalNetWork localNetWork, int position);
        }

        private LocalNetworkAdapterListener mLocalNetworkAdapterListener;

        void setLocalNetworkAdapterListener(LocalNetworkAdapterListener localNetworkAdapterListener) {
            mLocalNetworkAdapterListener = localNetworkAdapterListener;
        }

        /**
         * Inner, not static, so a click can reach the adapter's listener and getItem.
         */
        public class LocalNetworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView localNetworkNameTextView;

            LocalNetworkViewHolder(View itemView) {
                super(itemView);

                localNetworkNameTextView = itemView.findViewById(R.id.sa);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Uses the adapter position at click time, not the position at bind time, so it
                // stays correct after the list is refreshed.
                int position = getAdapterPosition();
                // No position while a refreshed list is not laid out yet
                if (mLocalNetworkAdapterListener != null && position != RecyclerView.NO_POSITION) {
                    mLocalNetworkAdapterListener.onItemClick(getItem(position), position);
                }
            }
        }

        /**
         * Reads the shared list directly; the caller passes a position already checked against
         * NO_POSITION.
         */
        LocalNetworkScanner.LocalNetWork getItem(int position) {
            return mLocalNetWorks.get(position);
        }
    }
}
