/*
 * Places a RootsCommonFragment in the container with id e1 and reads it back from the same
 * container. show stores the given Intent under the "includeApps" argument key.
 */
package dev.seltadex.apps.anexplorer.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dev.seltadex.apps.anexplorer.fragment.RootsFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

public class RootsCommonFragment extends RootsFragment {

    public static void show(FragmentManager fm, Intent includeApps) {
        final Bundle args = new Bundle();
        args.putParcelable("includeApps", includeApps);

        final RootsCommonFragment fragment = new RootsCommonFragment();
        fragment.setArguments(args);

        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.e1, fragment, null);
        // Commits even after the host has saved its state, so the swap can be lost if the activity
        // is later restored.
        ft.commitAllowingStateLoss();
    }

    public static RootsCommonFragment get(FragmentManager fm) {
        // Returns null when the container is empty, and throws ClassCastException if it holds
        // another fragment type.
        return (RootsCommonFragment) fm.findFragmentById(R.id.e1);
    }
}
