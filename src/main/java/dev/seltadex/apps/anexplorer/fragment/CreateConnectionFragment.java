/*
 * Builds a dialog form for a network server connection, prefilled from the fragment arguments, and
 * on save inserts a row through the network storage provider. The scheme radio group sets the port
 * field's hint to that scheme's default port, and save reads each field back from the same content
 * view. After a successful insert the roots cache for the provider is refreshed, the roots list is
 * told to reload, and the activity opens the new root using the id at the end of the returned URI.
 * The dialog closes only when save returns true.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.dialog.ThinkDialogFragment;

import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.RootsCommonFragment;
import dev.seltadex.apps.anexplorer.misc.RootsCache;
import dev.seltadex.apps.anexplorer.provider.NetworkStorageProvider;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Dialog that saves a connection to an FTP, SFTP or SMB server: the scheme ("scheme"), and the
 * server's name ("network_name") and address ("host") when a scan found it. The saved connection
 * joins the roots and opens.
 */
public class CreateConnectionFragment extends ThinkDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        // Missing arguments become an empty bundle, so every prefill below reads null and the
        // fields start empty.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final View content = LayoutInflater.from(context).inflate(R.layout.net_create_connection, null, false);
        final RadioGroup scheme = content.findViewById(R.id.net_scheme);
        final EditText port = content.findViewById(R.id.net_port);
        // The listener is set before the check below, so the initial selection fills the hint too.
        scheme.setOnCheckedChangeListener((group, checkedId) ->
                port.setHint(String.valueOf(NetworkStorageProvider.getDefaultPort(getScheme(checkedId)))));
        final String argScheme = args.getString("scheme");
        // An absent or unrecognised scheme falls back to FTP.
        scheme.check(NetworkStorageProvider.SCHEME_SFTP.equals(argScheme) ? R.id.net_scheme_sftp
                : NetworkStorageProvider.SCHEME_SMB.equals(argScheme) ? R.id.net_scheme_smb : R.id.net_scheme_ftp);
        ((EditText) content.findViewById(R.id.net_name)).setText(args.getString("network_name"));
        ((EditText) content.findViewById(R.id.net_host)).setText(args.getString("host"));

        final ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(context);
        builder.setTitle(R.string.net_add_connection);
        builder.mContentView = content;
        // The listener is null here and the real one is attached on show, because an AlertDialog
        // button dismisses the dialog after its own listener runs.
        builder.setPositiveButton(R.string.net_save, null);
        builder.setNegativeButton(R.string.bs, null);
        final AlertDialog dialog = builder.create();
        // The dialog stays open while the host is missing
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (save(content)) {
                dismissSafely(getActivity());
            }
        }));
        return dialog;
    }

    private static String getScheme(int checkedId) {
        // Any id other than the SFTP and SMB buttons maps to FTP, including -1 when no button is
        // checked.
        return checkedId == R.id.net_scheme_sftp ? NetworkStorageProvider.SCHEME_SFTP
                : checkedId == R.id.net_scheme_smb ? NetworkStorageProvider.SCHEME_SMB : NetworkStorageProvider.SCHEME_FTP;
    }

    private static String getText(View content, int id) {
        // Trimmed, so a host made only of spaces counts as empty.
        return ((EditText) content.findViewById(id)).getText().toString().trim();
    }

    /** Saves the connection and shows its root; false when the host is missing. */
    public final boolean save(View content) {
        final String host = getText(content, R.id.net_host);
        if (TextUtils.isEmpty(host)) {
            Toast.makeText(getContext(), R.string.net_host_required, Toast.LENGTH_SHORT).show();
            return false;
        }
        final String scheme = getScheme(((RadioGroup) content.findViewById(R.id.net_scheme)).getCheckedRadioButtonId());
        final String port = getText(content, R.id.net_port);
        final String name = getText(content, R.id.net_name);
        final ContentValues values = new ContentValues();
        // When no name is given, the host serves as the connection's display name.
        values.put(NetworkStorageProvider.COLUMN_NAME, TextUtils.isEmpty(name) ? host : name);
        values.put(NetworkStorageProvider.COLUMN_SCHEME, scheme);
        values.put(NetworkStorageProvider.COLUMN_HOST, host);
        // A blank port takes the scheme's default, the same value the hint showed.
        values.put(NetworkStorageProvider.COLUMN_PORT, TextUtils.isEmpty(port) ? NetworkStorageProvider.getDefaultPort(scheme) : Integer.parseInt(port));
        values.put(NetworkStorageProvider.COLUMN_USERNAME, getText(content, R.id.net_username));
        values.put(NetworkStorageProvider.COLUMN_PASSWORD, getText(content, R.id.net_password));
        values.put(NetworkStorageProvider.COLUMN_ANONYMOUS, ((CheckBox) content.findViewById(R.id.net_anonymous)).isChecked());
        values.put(NetworkStorageProvider.COLUMN_PRIVATE_KEY, getText(content, R.id.net_private_key));
        values.put(NetworkStorageProvider.COLUMN_PASSPHRASE, getText(content, R.id.net_passphrase));
        // A null URI means the provider stored nothing; returning false keeps the dialog open.
        final Uri uri = getContext().getContentResolver().insert(NetworkStorageProvider.buildConnection(), values);
        if (uri == null) {
            return false;
        }
        // Asks the roots cache to reload this provider's roots before the lookup below.
        RootsCache.updateRoots(getContext(), NetworkStorageProvider.AUTHORITY);
        if (getActivity() instanceof DocumentsActivity) {
            final DocumentsActivity activity = (DocumentsActivity) getActivity();
            final RootsCommonFragment roots = RootsCommonFragment.get(activity.getSupportFragmentManager());
            if (roots != null) {
                roots.onRootsChanged();
            }
            // The last path segment of the inserted row's URI serves as the root id of the new
            // connection.
            activity.onRootPicked(DocumentsApplication.getRootsCache().getRootInfo(NetworkStorageProvider.AUTHORITY,
                    uri.getLastPathSegment()), false);
        }
        // Outside DocumentsActivity the row is still saved and the dialog still closes, but
        // nothing is opened.
        return true;
    }
}
