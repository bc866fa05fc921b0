package dev.seltadex.apps.anexplorer.zip;

import dev.seltadex.apps.anexplorer.zip.exception.ZipException;

import java.io.File;

/**
 * A zip archive of this device, read through zip4j; the file is only opened when asked about.
 */
public class ZipFile {
    public final File mFile;

    public ZipFile(File file) {
        mFile = file;
    }

    public boolean isEncrypted() throws ZipException {
        try {
            return new net.lingala.zip4j.core.ZipFile(mFile).isEncrypted();
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new ZipException(e);
        }
    }
}
