/*
 * Inflates the message row and fills its title and icon from the message and icon resource given
 * to setData.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Footer row with an icon and a message (information or error).
 */
public class MessageHolder extends BaseHolder {
    public final ImageView mIcon;
    public final TextView mTitle;

    public MessageHolder(DocumentsAdapter.Environment environment, Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.launch_item_message, parent, false));
        // The views are looked up once here and reused on every bind.
        mIcon = itemView.findViewById(android.R.id.icon);
        mTitle = itemView.findViewById(android.R.id.title);
    }

    @Override
    public void setData(String message, int icon) {
        mTitle.setText(message);
        mIcon.setImageResource(icon);
    }
}
