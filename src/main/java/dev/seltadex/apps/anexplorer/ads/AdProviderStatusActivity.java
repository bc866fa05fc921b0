/*
 * Shows a debug screen listing each ad provider factory registered in the AdController singleton,
 * together with whether it has been initialised. onCreate sets up a title bar whose back button
 * calls onBackPressed, then walks the factory map once and writes one line per entry into a text
 * view. The text is a snapshot taken at creation and is not refreshed while the screen stays open.
 */
package dev.seltadex.apps.anexplorer.ads;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.ad.AdController;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ui.view.TitleBar;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.Iterator;
import java.util.Map;

public class AdProviderStatusActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);

        TitleBar titleBar = findViewById(R.id.r7);
        TitleBar.Configure configure = titleBar.getConfigure();
        // Removes the title bar's elevation on this screen.
        titleBar.mElevation = 0.0F;
        configure.setTitleText(TitleBar.TitleMode.View, "AdProvider Status");
        configure.showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        configure.apply();

        TextView statusTextView = findViewById(R.id.ru);
        Iterator<Map.Entry<String, AdProviderFactory>> iterator = AdController.getInstance().mAdProviderFactoriesMap
                .entrySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, AdProviderFactory> entry = iterator.next();
            builder.append(entry.getKey());
            builder.append("---");
            // Every registered factory is cast to BaseAdProviderFactory, so any other type throws
            // ClassCastException here. Each entry produces a line of the form key---inited or
            // key---not inited.
            builder.append(((BaseAdProviderFactory) entry.getValue()).mInited ? "inited" : "not inited");
            builder.append("\n");
        }

        statusTextView.setText(builder);
    }
}
