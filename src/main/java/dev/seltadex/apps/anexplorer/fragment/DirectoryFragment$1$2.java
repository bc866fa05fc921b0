package dev.seltadex.apps.anexplorer.fragment;

import dev.seltadex.apps.anexplorer.misc.ProviderExecutor;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.ui.CompressDialogFragment;

import java.util.ArrayList;

/**
 * The folder list's answer to the compress dialog: the chosen documents go into a zip of the
 * folder shown, under the name and with the password given.
 */
public class DirectoryFragment$1$2 implements CompressDialogFragment.CompressListener {
    public final DirectoryFragment this$0;

    public DirectoryFragment$1$2(DirectoryFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onCompress(String name, String password, ArrayList<DocumentInfo> documentInfos) {
        if (this$0.getActivity() == null) {
            return;
        }
        new DirectoryFragment.CompressTask(this$0.getActivity(), this$0.mDoc, documentInfos, name, password)
                .executeOnExecutor(ProviderExecutor.forAuthority(this$0.mDoc.authority));
    }
}
