package dev.seltadex.apps.anexplorer.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.io.InputStream;

/**
 * The app's Glide module (from which Glide's processor makes GlideApp and GlideRequest): a
 * document loads from its content.
 */
@GlideModule
public final class FEGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(DocumentInfo.class, InputStream.class, new DocumentModelLoader.Factory(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
