package com.welvelix.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.welvelix.common.ProgressListener;
import com.welvelix.common.ThLog;
import com.welvelix.common.ThinkCrashlytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Static util methods to deal with files
 */
public class FileUtils {

    public static final ThLog gDebug = ThLog.fromClass(FileUtils.class);

    /**
     * This holds the control codes 0 to 31 plus the printable characters listed.
     */
    public static final int[] ILLEGAL_CHARS = {'"', '<', '>', '|', '\0', 1,
        2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,
        17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,
        ':', '*', '?', '\\', '/' };

    //need to sort it
    static {
        // The array is sorted in place once at class load, so its order is ascending, not the
        // order listed.
        Arrays.sort(ILLEGAL_CHARS);
    }

    public static class StorageInfo {
        /**
         * Sizes are in bytes.
         */
        public long availableSize;
        public long totalSize;
    }

    /**
     * Check the content of the given two files are equal between the range([offset, offset + length)) or not.
     * @param file1 File one to compare.
     * @param file2 File two to compare.
     * @param offset The start offset of the two files.
     * @param length The length of the content to compare.
     */
    public static boolean contentEquals(final File file1, final File file2,
                                        final long offset, final int length) throws IOException {
        // The range must lie inside both files. For a 100-byte file, offset 95 with length 10
        // needs 105 bytes, so the method returns false. Only an overrun on file2 is also sent to
        // the crash logger.
        if(file1.length() < offset + length) {
            gDebug.e("offset + length is large than the length of file1:" + file1.getAbsolutePath()
                    + ", offset: " + offset + ", length: " + length
                    + ", file1 length: " + file1.length());
            return false;
        } else if(file2.length() < offset + length) {
            final String msg = "offset + length is large than the length of file2:" + file2.getAbsolutePath()
                    + ", offset: " + offset + ", length: " + length
                    + ", file2 length: " + file2.length();
            gDebug.e(msg);
            ThinkCrashlytics.getInstance().logException(new IllegalArgumentException(msg));
            return false;
        }

        RandomAccessFile raf1 = null;
        RandomAccessFile raf2 = null;
        try {
            raf1 = new RandomAccessFile(file1, "r");
            raf2 = new RandomAccessFile(file2, "r");

            byte[] content1 = new byte[length];
            byte[] content2 = new byte[length];

            // A freshly opened RandomAccessFile starts at 0, so seeking is only needed for a
            // positive offset.
            if(offset > 0) {
                raf1.seek(offset);
                raf2.seek(offset);
            }

            raf1.read(content1);
            raf2.read(content2);

            boolean result = (content1 == content2)
                    || (content1.length == content2.length);

            if(result) {
                for(int i = 0; i < content1.length; i++) {
                    if(content1[i] != content2[i]) {
                        result = false;
                        break;
                    }
                }
            }
            return result;
        } finally {
            if(null != raf1) {
                raf1.close();
            }
            if(null != raf2) {
                raf2.close();
            }
        }
    }

    /**
     * A cheaper way to compare the content of two files roughly, which compares the whole content for small files(smaller than 50 bytes),
     * but only compares three 10-byte ranges (head, middle and tail) for larger files.
     * @param file1 File one to compare
     * @param file2 File two to compare
     * @return Indicate if the file content is equal.
     * @throws IOException
     */
    public static boolean contentEqualsRoughly(final File file1, final File file2) throws IOException {
        gDebug.d("contentEqualsRoughly, file 1: " + file1 + ", file2:" + file2);
        int precheckRet = precheck4ContentEquals(file1, file2);

        if(precheckRet >= 0) {
            return 0 != precheckRet;
        }

        final long length1 = file1.length();
        final long length2 = file2.length();

        if(length1 != length2) {
            gDebug.d("length not equal, file1:" + length1 + ", file2:" + length2);
            return false;
        }

        // Files under 50 bytes are compared in full, byte by byte.
        if(length1 < 50) {
            int smallFilePrecheckRet = precheck4ContentEquals(file1, file2);
            if(smallFilePrecheckRet >= 0) {
                return 0 != smallFilePrecheckRet;
            }

            FileInputStream input1 = null;
            FileInputStream input2 = null;
            try {
                input1 = new FileInputStream(file1);
                input2 = new FileInputStream(file2);
                InputStream bufferedInput1 = new BufferedInputStream(input1);
                InputStream bufferedInput2 = new BufferedInputStream(input2);

                // Compare byte by byte
                int ch = bufferedInput1.read();
                while (-1 != ch) {
                    if (ch != bufferedInput2.read()) {
                        return false;
                    }
                    ch = bufferedInput1.read();
                }
                // The first stream is exhausted here, so the files match only if the second one is
                // exhausted too.
                return bufferedInput2.read() == -1;
            } finally {
                if(null != input1) {
                    try {
                        input1.close();
                    } catch (IOException e) {
                    }
                }
                if(null != input2) {
                    try {
                        input2.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        final int intervalSize = 10;
        if(!contentEquals(file1, file2, 0, intervalSize)) {
            return false;
        }
        // Files reaching this point are at least 50 bytes long, so all three windows fit. For
        // example, with length 100 the windows are [0,10), [90,100) and the middle one, 100/2 - 5
        // = 45, giving [45,55).
        if(!contentEquals(file1, file2, length1 - intervalSize, intervalSize)) {
            return false;
        }
        return contentEquals(file1, file2, length1 / 2 - intervalSize / 2, intervalSize);
    }

    /**
     * Precheck for contentEquals and contentEqualsRoughly.
     * @param file1
     * @param file2
     * @return 0 means false, 1 means true, -1 means can not precheck, continue main check,
     * @throws IOException
     */
    public static int precheck4ContentEquals(final File file1 , final File file2) throws IOException{
        if (file1 == null) {
            throw new NullPointerException("File1 must not be null");
        }
        if (file2 == null) {
            throw new NullPointerException("File2 must not be null");
        }
        if (!file1.exists()) {
            throw new FileNotFoundException(file1 + " is not found");
        }
        if (!file2.exists()) {
            throw new FileNotFoundException(file2 + " is not found");
        }
        if (file1.isDirectory() || file2.isDirectory()) {
            throw new IOException("Can't compare directories, only files");
        }
        if(file1.length() != file2.length()) {
            gDebug.d("length not equal, file1:" + file1.length() + ", file2:" + file2.length());
            return 0;
        }
        if(file1.getCanonicalFile().equals(file2.getCanonicalFile())) {
            // same file
            return 1;
        }
        return -1;
    }


    /**
     * Copy a file to a new location.
     * <p>
     * This method copies the contents of the specified source file
     * to the specified destination file.
     * The directory holding the destination file is created if it does not exist.
     * If the destination file exists, an {@link IOException} is thrown.
     * </p>
     *
     * @param sourceFile  an existing file to copy, must not be {@code null}
     * @param destinationFile  the new file, must not be {@code null}
     * @param preserveFileDate true if the file date of the copy should be the same as the original
     * @param listener a {@link ProgressListener} object to check whether the copy is cancelled or not.
     * @return true if the copy is cancelled, false if copied successfully
     * @throws NullPointerException if source or destination is {@code null}
     * @throws IOException if source or destination is invalid
     * @throws IOException if an IO error occurs during copying
     * @see #copyFile(File, File, boolean, ProgressListener, boolean)
     */
    public static boolean copyFile(final File sourceFile, final File destinationFile, boolean preserveFileDate, ProgressListener listener) throws IOException{
        return copyFile(sourceFile, destinationFile, preserveFileDate, listener, false);
    }

    /**
     * Copy a file to a new location.
     * <p>
     * This method copies the contents of the specified source file to the specified destination file.
     * The directory holding the destination file is created if it does not exist.
     * If the destination file exists, it is replaced only when overwriting is allowed.
     * </p>
     *
     * @param srcFile  an existing file to copy, must not be {@code null}
     * @param destFile  the new file, must not be {@code null}
     * @param preserveFileDate  true if the file date of the copy
     *  should be the same as the original
     * @return true if the copy is cancelled, false if copied successfully
     * @throws NullPointerException if source or destination is {@code null}
     * @throws IOException if an IO error occurs during copying
     * @see #copyFolder(File, File, boolean, boolean)
     * @see #moveFile(File, File, boolean, ProgressListener)
     */
    public static boolean copyFile(final File srcFile, final File destFile,
                                final boolean preserveFileDate, ProgressListener listener,
                                boolean allowOverwrite) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source file must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination file must not be null");
        }

        gDebug.event("==> Copy : " + srcFile.toString() + " -> " + destFile.toString());

        if (!srcFile.exists()) {
            throw new FileNotFoundException(srcFile.getAbsolutePath() + " doesn't exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        if ((destFile.getParentFile() != null) && (!destFile.getParentFile().exists())
                && (!destFile.getParentFile().mkdirs())) {
            throw new IOException("Destination '" + destFile + "' directory cannot be created");
        }

        // The parent directory was created just above, so the path exists here. For a missing path
        // getStorageInfo returns availableSize 0, which would reject any non-empty copy. The full
        // source size is required even when overwriting, because the old file stays until the
        // final rename.
        StorageInfo storage = FileUtils.getStorageInfo(destFile.getParent());
        if(storage.availableSize < srcFile.length()) {
            throw new IOException("No enough space for " + destFile.getParent()
                    + ", its available size is: " + AndroidUtils.getHumanFriendlyByteCount(storage.availableSize));
        }

        if (destFile.exists()) {
            if (destFile.isDirectory()) {
                throw new IOException("Destination '" + destFile + "' exists and is a directory.");
            } else if (allowOverwrite) {
                if (!destFile.canWrite()) {
                    throw new IOException("Destination '" + destFile + "' exists but is read-only");
                }
            } else {
                throw new IOException("Destination '" + destFile + "' exists.");
            }
        }

        if (!FileUtils.ensureParentDirectoryOfFile(destFile)) {
            throw new IOException("Failed to ensure the parent directory of the file:" + destFile);
        }

        // onBeforeCopy fires before any bytes are written, even if the copy later fails or is
        // cancelled. onAfterCopy fires only on success.
        for (FileAction observer : gFileActionObservers) {
            observer.onBeforeCopy(srcFile, destFile);
        }

        gDebug.d("Copy, " + srcFile.getAbsolutePath() + " -> " + destFile.getAbsolutePath());

        // When the destination already exists and overwriting is allowed, the copy goes to a
        // sibling named "<name>_<random UUID>", so the old destination stays intact until the new
        // content has been written and verified.
        File tempDestFile = null;
        if (destFile.exists()) {
            if (!allowOverwrite) {
                throw new IOException("Destination '" + destFile + "' exists.");
            }
            tempDestFile = new File(destFile.getParentFile(), destFile.getName()
                    + "_" + UUID.randomUUID().toString());
            gDebug.d("destFile exist, create temp file::" + tempDestFile.getName());
        }

        File finalDestFile = tempDestFile != null ? tempDestFile : destFile;

        boolean cancelled = false;
        boolean hasByteCountZeroIssue = false;

        // This 256 KiB buffer is used only in the branch for positions beyond Integer.MAX_VALUE.
        // The transferFrom branch never touches it.
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 256);

        FileInputStream srcInputStream = null;
        FileChannel srcFileChannel = null;
        FileOutputStream dstOutputStream = null;
        FileChannel dstFileChannel = null;
        try {
            srcInputStream = new FileInputStream(srcFile);
            dstOutputStream = new FileOutputStream(finalDestFile);

            srcFileChannel = srcInputStream.getChannel();
            dstFileChannel = dstOutputStream.getChannel();

            final long size = srcFileChannel.size();
            long position = 0;
            boolean hasForceToDisk = false;
            while (position < size) {
                if (null != listener && listener.isCancelled()) {
                    // Cancelled, delete the partially copied file
                    if (finalDestFile.exists()) {
                        FileUtils.delete(finalDestFile);
                    }
                    gDebug.i("Copy is cancelled.");
                    // Cancelled and the partially copied file had been deleted.
                    cancelled = true;
                    break;
                }

                final long readSize = size - position;
                // The copy moves at most 4096 bytes per pass, so cancellation is checked every 4
                // KiB. For example, a 10000-byte file goes in chunks of 4096, 4096 and 1808 bytes.
                final long bufferSize = readSize > 4096 ? 4096 : readSize;

                long writtenSize;
                try {
                    // Positions beyond the int range fall back to buffered read/write
                    if (position <= Integer.MAX_VALUE) {
                        writtenSize = dstFileChannel.transferFrom(srcFileChannel, position, bufferSize);
                    } else {
                        if (!hasForceToDisk) {
                            // Before the first positional write, everything already sent through
                            // transferFrom is forced to disk. This happens only once per copy,
                            // tracked by hasForceToDisk.
                            dstFileChannel.force(true);
                            hasForceToDisk = true;
                        }
                        srcFileChannel.read(byteBuffer, position);
                        byteBuffer.flip();
                        writtenSize = dstFileChannel.write(byteBuffer, position);

                        dstFileChannel.force(true);
                        byteBuffer.compact();
                    }
                } catch (final ClosedByInterruptException e) {
                    // Cancelled, actually by interrupt
                    gDebug.d("Cancel copy by interrupt");
                    if (finalDestFile.exists()) {
                        FileUtils.delete(finalDestFile);
                    }
                    if (null != listener && listener.isCancelled()) {
                        gDebug.i("Copy is cancelled.");
                        cancelled = true;
                    }
                    break;
                } catch (final IllegalArgumentException e) {
                    if (finalDestFile.exists()) {
                        FileUtils.delete(finalDestFile);
                    }
                    throw new IOException(e);
                }

                // A pass that wrote nothing is logged once here and once more after the loop. The
                // position does not advance on such a pass.
                if (0 >= writtenSize) {
                    if (!hasByteCountZeroIssue) {
                        gDebug.e("hasByteCountZeroIssue");
                    }
                    hasByteCountZeroIssue = true;
                }

                position += writtenSize;
            }

            // Flush and sync run only when the copy finished, so the bytes are on disk before the
            // content check and the rename below.
            if (!cancelled) {
                dstOutputStream.flush();
                dstOutputStream.getFD().sync();
            }
        } catch (final Exception e) {
            if (finalDestFile.exists()) {
                FileUtils.delete(finalDestFile);
            }
            throw e;
        } finally {
            if(null != dstFileChannel) {
                try {
                    dstFileChannel.close();
                } catch (IOException e) {
                }
            }
            if(null != dstOutputStream) {
                try {
                    dstOutputStream.close();
                } catch (IOException e) {
                }
            }
            if(null != srcFileChannel) {
                try {
                    srcFileChannel.close();
                } catch (IOException e) {
                }
            }
            if(null != srcInputStream) {
                try {
                    srcInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        if(hasByteCountZeroIssue) {
            gDebug.e("hasByteCountZeroIssue");
        }

        // A true return means cancelled, not success. The partial file is already gone by this
        // point.
        if (cancelled) {
            // Treat it as cancelled, the partially copied file was already deleted.
            return true;
        }

        // For files of 50 bytes or more this checks only three 10-byte windows, not every byte. On
        // mismatch the target is deleted and the call throws.
        if (!contentEqualsRoughly(srcFile, finalDestFile)) {
            FileUtils.delete(finalDestFile);
            throw new IOException("targetFile is not content equal with srcFile");
        }

        // The old destination is moved aside to "<path>-<random UUID>" before the temp file takes
        // its name. If that rename fails, the temp file is deleted and the backup is renamed back,
        // so the caller keeps the original file.
        File tempDestFileForBackup = null;

        if (tempDestFile != null && destFile.exists()) {
            tempDestFileForBackup = new File(destFile.getPath() + "-" + UUID.randomUUID().toString());
            FileUtils.renameTo(destFile, tempDestFileForBackup);
        }

        if (tempDestFile != null) {
            boolean renameSuccess = FileUtils.renameTo(tempDestFile, destFile);
            if (!renameSuccess) {
                if (tempDestFile.exists()) {
                    FileUtils.delete(tempDestFile);
                }
                if (tempDestFileForBackup != null && tempDestFileForBackup.exists()) {
                    FileUtils.renameTo(tempDestFileForBackup, destFile);
                }

                throw new IOException("Rename tempDestFile to destFile failed");
            }

            if (tempDestFileForBackup != null && tempDestFileForBackup.exists()) {
                FileUtils.delete(tempDestFileForBackup);
            }
        }

        // The date goes onto destFile after the rename. A lastModified of 0 is skipped, and
        // failing to set the date is only logged.
        if (preserveFileDate) {
            long lastModified = srcFile.lastModified();
            if (lastModified > 0) {
                boolean result = destFile.setLastModified(lastModified);
                if(!result) {
                    gDebug.e("Fail to set last modified time");
                }
            }
        }

        for (FileAction observer : gFileActionObservers) {
            observer.onAfterCopy(srcFile, destFile);
        }

        return false;
    }

    /**
     * Copy one directory(folder) to another loation.
     *
     * @param srcFolder The directory to be copied.
     * @param destFolder The new directory the original one will be copied to.
     * @param preserveFileDate true if the file date of the copy should be the same as the original
     * @param isOverwriteExisted indicate whether overwrite exiated file or not.
     * @throws NullPointerException If the source or destination is null
     * @throws IOException If an IO error occurs during the copying.
     */
    public static void copyFolder(final File srcFolder, final File destFolder, final boolean preserveFileDate, final boolean isOverwriteExisted) throws IOException{
        // A missing source is ignored without error.
        if(!srcFolder.exists()) {
            return;
        }

        if(srcFolder.isFile()) {
            // A single file goes through the overload without overwrite, so an existing
            // destination makes it throw regardless of isOverwriteExisted.
            FileUtils.copyFile(srcFolder, destFolder, preserveFileDate, null);
            return;
        }

        File[] listFiles = srcFolder.listFiles();
        // Empty source directories produce nothing at the destination, because directories are
        // only created as parents of copied files.
        if(null != listFiles && 0 < listFiles.length) {
            File newDestFile = null;
            for(File file : listFiles) {
                newDestFile = new File(destFolder + "/" + file.getName());
                if(file.isFile()) {
                    FileUtils.copyFile(file, newDestFile, preserveFileDate, null, isOverwriteExisted);
                } else {
                    copyFolder(file, newDestFile, preserveFileDate, isOverwriteExisted);
                }
            }
        }
    }

    /**
     * Count the file amount of the given folder recursively.
     * @param folder The folder holding the files to be counted.
     * @return The number of files contained in the folder.
     */
    public static long countFileCount(final File folder) {
        long fileCount = 0;
        File[] listFiles = folder.listFiles();
        // An unreadable directory counts as 0. Only regular files are counted, never directories.
        if(null == listFiles){
            return fileCount;
        }
        for (File file : listFiles) {
            if (file.isFile()) {
                fileCount++;
            } else {
                fileCount += countFileCount(file);
            }
        }
        return fileCount;
    }

    /**
     * Delete the given file include file and directory
     *
     * @param file The original file.
     * @return true -- delete successfully; else -- the file is not existed or cound not delete
     */
    public static boolean delete(final File file) {
        // This is not recursive, so a directory must already be empty. The after-notice is sent
        // only when the delete succeeded.
        reportBeforeFileDelete(file);

        boolean ret = file.delete();
        if (ret) {
            reportAfterFileDelete(file);
        }
        return ret;
    }

    /**
     * Delete the given file/directory recursively
     *
     * @param file The original file.
     * @return true -- delete successfully or the file is not existed; else -- cound not delete
     */
    public static boolean deleteRecursively(final File file) {
        gDebug.d("==> deleteRecursively: " + file);

        // A missing file counts as deleted.
        if(!file.exists()){
            return true;
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if(children != null && children.length > 0){
                for (File child : children) {
                    if(child.isFile()) {
                        reportBeforeFileDelete(child);
                        if(!child.delete()) {
                            gDebug.e("Fail to delete file, path: " + child.getAbsolutePath());
                            // The walk stops at the first file that cannot be deleted, leaving the
                            // remaining entries and the directory in place.
                            return false;
                        } else {
                            reportAfterFileDelete(child);
                        }
                    } else {
                        if(!deleteRecursively(child)){
                            return false;
                        }
                    }
                }
            }
        }

        reportBeforeFileDelete(file);
        boolean ret = file.delete();
        if (ret) {
            reportAfterFileDelete(file);
        } else {
            gDebug.e("Fail to delete file, path: " + file.getAbsolutePath());
        }
        return ret;
    }

    /**
     * Checks whether the parent directory of the given file exists. Creates any required directories.
     *
     * @return true if the check succeed(the path already exists or mkdirs succeed)
     */
    public static boolean ensureParentDirectoryOfFile(File fileObj) {
        // A null file, or a path with no parent component, gives false.
        if(null == fileObj){
            return false;
        }
        File parentDir = fileObj.getParentFile();
        if(null == parentDir){
            return false;
        }
        if(parentDir.exists() && parentDir.isDirectory()){
            return true;
        }
        // A parent that exists as a regular file is not a directory and cannot be made by mkdirs,
        // so the result is false.
        return parentDir.isDirectory() || parentDir.mkdirs();
    }

    /**
     * Saves the content of a String into a file.
     *
     * @param summary The content to be saved
     * @param file The file the summary String will be written to
     * @param append true to append to the file instead of overwriting it
     * @return true if saved, false if the content is null
     * @throws IOException if an IO error occurs during saving
     */
    public static boolean saveToFile(final String summary, final File file, final boolean append) throws IOException {
        // A null summary leaves the file untouched. An empty string still creates the file, or
        // truncates it when not appending.
        if(null == summary){
            return false;
        }
        // The string is encoded with the platform default charset.
        InputStream inputStream = new ByteArrayInputStream(summary.getBytes());
        if(!ensureParentDirectoryOfFile(file)){
            throw new IOException("EnsureParentDirectoryOfFile failed, path: " + file);
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file, append);

            int bufferSize = 1024 * 4;
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                outputStream.write(buffer, 0, count);
            }

            outputStream.flush();
            // The data is synced to the device before true is returned.
            outputStream.getFD().sync();
            return true;
        } finally {
            if(null != outputStream){
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                    //ignored
                }
            }
        }
    }

    /**
     * Get the usable and total space of the given storage path.
     */
    @SuppressLint("NewApi")
    public static StorageInfo getStorageInfo(final String storagePath) {
        final StorageInfo info = new StorageInfo();
        // Both sizes stay 0 when the path does not exist.
        if(!new File(storagePath).exists()) {
            return info;
        }

        final File pathFile = new File(storagePath);

        info.availableSize = pathFile.getUsableSpace();
        info.totalSize = pathFile.getTotalSpace();
        return info;
    }

    /**
     * Move a file from a place to another loation.
     *
     * @param srcFile THe original file.
     * @param destFile THe new file.
     * @param copyIfRenameFails copy if simple rename operation fails
     * @return true if the fallback copy is cancelled, false otherwise
     * @throws FileNotFoundException If the source is not existed
     * @throws IOException If an IO error occurs during the moving
     */
    public static boolean moveFile(File srcFile, File destFile, boolean copyIfRenameFails, ProgressListener listener) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("Source file must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination file must not be null");
        }
        gDebug.event("Move file, " + " " + srcFile.getAbsolutePath() + " -> " + destFile.getAbsolutePath());
        if (!srcFile.exists()) {
            throw new FileNotFoundException(srcFile.getAbsolutePath() + " doesn't exist");
        }
        // The destination must not exist. Unlike copyFile, a move never overwrites.
        if (destFile.exists()) {
            throw new IOException("Dest file already exists, path: " + destFile.getAbsolutePath());
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Src and dest are the same, src: " + srcFile.getAbsolutePath()
                    + ", dest: " + destFile.getAbsolutePath());
        }
        File parentDestFile = destFile.getParentFile();
        if (parentDestFile != null && !parentDestFile.exists() && !parentDestFile.mkdirs()) {
            throw new IOException("Fail to create directory, path: " + parentDestFile.getAbsolutePath());
        }

        if (!FileUtils.ensureParentDirectoryOfFile(destFile)) {
            throw new IOException("Failed to ensure the parent directory of the file:" + destFile);
        }

        boolean needToDelete = false;
        // A plain rename is tried first. It goes through FileUtils.renameTo, so observers see a
        // move. The copy fallback is used only when copyIfRenameFails is set.
        if (!FileUtils.renameTo(srcFile, destFile)) {
            gDebug.d("Rename in normal way failed.");
            if(copyIfRenameFails) {
                gDebug.d("Copy file");
                if(srcFile.isFile()) {
                    // A cancelled fallback copy returns true right away. The source is left
                    // untouched and the partial destination has already been deleted.
                    if(copyFile(srcFile, destFile, true, listener)) {
                        return true;
                    }
                } else {
                    // A folder fallback does not overwrite, and it has no cancellation because no
                    // listener is passed.
                    copyFolder(srcFile, destFile, true, false);
                }

                deleteRecursively(srcFile);
                needToDelete = true;
            }
        }

        // If the rename failed and no copy was allowed, the destination is still missing, so the
        // move fails here.
        if(!destFile.exists()) {
            throw new IOException("Rename " + srcFile.getAbsolutePath() + " to " + destFile.getAbsolutePath() + " failed.");
        }

        // This runs only after the copy fallback. The source is deleted again only if it still
        // exists and roughly matches the destination.
        if (needToDelete) {
            if(srcFile.exists() && contentEqualsRoughly(srcFile, destFile)) {
                gDebug.d("Delete source file:" + srcFile);
                delete(srcFile);
            }
        }
        return false;
    }

    public interface FileAction {
        void onBeforeDelete(final File file);
        void onAfterDelete(final File file);
        void onBeforeCopy(final File srcFile, final File destFile);
        void onAfterCopy(final File srcFile, final File destFile);
        void onBeforeMove(final File srcFile, final File destFile);
        void onAfterMove(final File srcFile, final File destFile);
    }

    /**
     * Every copy, delete and rename in this class iterates this plain ArrayList. An observer that
     * adds or removes entries during a callback causes a ConcurrentModificationException.
     */
    public static List<FileAction> gFileActionObservers = new ArrayList<>();

    /**
     * Reports that a file will be deleted.
     * All registed {@link FileAction}s will be called with the onBeforeDelete method.
     * @param file The file to be deleted.
     */
    public static void reportBeforeFileDelete (final File file) {
        for(FileAction observer : gFileActionObservers) {
            observer.onBeforeDelete(file);
        }
    }

    /**
     * Reports that a file has been deleted.
     * All registed {@link FileAction}s will be called with the onAfterDelete method.
     * @param file The file tha has been deleted.
     */
    public static void reportAfterFileDelete(final File file) {
        for(FileAction observer : gFileActionObservers) {
            observer.onAfterDelete(file);
        }
    }

    /**
     * onBeforeMove always fires. onAfterMove fires only when the rename succeeded.
     */
    public static boolean renameTo(final File oldFile, final File newFile) {
        for(FileAction observer : gFileActionObservers) {
            observer.onBeforeMove(oldFile, newFile);
        }

        boolean success = oldFile.renameTo(newFile);
        if(success) {
            for(FileAction observer : gFileActionObservers) {
                observer.onAfterMove(oldFile, newFile);
            }
        }
        return success;
    }

    /**
     * Try to find the extension of the given name of media file according to possible mime types.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        if (null == mimeType) {
            return null;
        }

        // Any image type ending in "/jpeg" maps to ".jpg". Unknown image types default to ".jpg",
        // unknown video types to ".mp4", and everything else gives null. The leading dot is
        // included.
        if (mimeType.startsWith("image/")) {
            if (mimeType.endsWith("/jpeg")) {
                return ".jpg";
            } else if (mimeType.equals("image/png")) {
                return ".png";
            } else if (mimeType.equals("image/gif")) {
                return ".gif";
            } else if (mimeType.equals("image/webp")) {
                return ".webp";
            }
            return ".jpg";
        } else if (mimeType.startsWith("video/")) {
            if (mimeType.equals("video/mp4")) {
                return ".mp4";
            } else if (mimeType.equals("video/rmvb")) {
                return ".rmvb";
            } else if (mimeType.equals("video/flv")) {
                return ".flv";
            } else if (mimeType.equals("video/quicktime")) {
                return ".mov";
            }

            return ".mp4";
        }

        return null;
    }

    /**
     * Get the file count of the given folder, if the given {@link File} is a file, 0 will be returned.
     * @param file The file or folder to be inspected.
     * @return The file count of the given folder.
     */
    public static long getFileCountOfFolder(File file) {
        long fileCount = 0;
        // A regular file or a missing path gives 0.
        if(file.exists() && file.isDirectory()) {
            fileCount = countFileCount(file);
        } else {
            gDebug.w(file.getAbsolutePath() + " doesn't exist.");
        }

        return fileCount;
    }

    /**
     * Get the file name from the url.
     * @param urlStr The url need be handling
     * @return the file name in the url
     */
    public static String getFileNameFromUrl(final String urlStr){
        String filename = urlStr;
        //remove query params
        final int queryIndex = filename.indexOf("?");
        if(queryIndex > 0){
            filename = filename.substring(0, queryIndex);
        }

        final int index = filename.lastIndexOf("/");
        final int length = filename.length();
        // A URL with no "/", or one ending in "/", gets the current time in milliseconds as its
        // name.
        if (index < 0 || index >= length - 1) { //can't find a file name after "/" in the url
            return String.valueOf(System.currentTimeMillis());
        }

        filename = filename.substring(index + 1);

        try {
            filename= URLDecoder.decode(filename, "UTF-8");
            int indexFirstDot = filename.indexOf(".");
            int indexEncodingTag = filename.indexOf("!");
            // The suffix from "!" is dropped only when a dot comes before it. For example,
            // "pic.jpg!4w.jpg" becomes "pic.jpg".
            if (indexFirstDot > 0 && indexEncodingTag > 0 && indexFirstDot < indexEncodingTag) {
                filename = filename.substring(0, indexEncodingTag); //remove encoding part like !4w.jpg
            }

            filename = filename.replaceAll("[\\|/|:|*|?|\"|<|>|\\|]", "_");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(System.currentTimeMillis());
        } catch (IllegalArgumentException e) {
            return String.valueOf(System.currentTimeMillis());
        }

        return filename;
    }

    /**
     * These sets are public and mutable. Any change to them alters what getMimeType returns.
     */
    public static Set<String> HASH_SET_FILE_EXTENSION_IMAGE = new HashSet<>(
            Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "raw")
    );

    public static Set<String> HASH_SET_FILE_EXTENSION_VIDEO = new HashSet<>(
            Arrays.asList("rm", "rmvb", "wmv", "mkv", "flv", "avi", "3g2", "3gp", "3gpp",
                    "asx", "m4v", "mov", "mp4", "srt", "swf", "vob", "asf", "mpg", "m3u8")
    );

    public static Set<String> HASH_SET_FILE_EXTENSION_AUDIO = new HashSet<>(
            Arrays.asList("ogg", "mp3", "wav", "wma", "gsm", "au", "amr")
    );

    public static String getMimeType(String filePath) {

        String type = null;
        try {
            // The JDK file-name table is consulted first. Extension lookup is only a fallback when
            // it has no answer.
            type = URLConnection.getFileNameMap().getContentTypeFor(filePath);
        } catch (Exception ex) {
            gDebug.w(ex);
        }

        if (null == type) {
            final int lastPosOfDot = null != filePath ? filePath.lastIndexOf(".") : -1;
            // An extension needs a dot that is neither the first nor the last character.
            if (0 < lastPosOfDot && lastPosOfDot < filePath.length() - 1) {
                // The character before the dot must not be "/", so a name like "dir/.hidden"
                // yields no type. "a/b.M4V" gives the extension "m4v".
                if (filePath.charAt(lastPosOfDot - 1) != '/') {
                    String extension = null;
                    try {
                        extension =
                            filePath.substring(lastPosOfDot + 1, null != filePath ? filePath.length() : 0).toLowerCase(
                                    Locale.getDefault());
                    } catch (Exception e) {
                        throw new Error(e.getMessage() + ", File Path:" + filePath, e);
                    }
                    if (!TextUtils.isEmpty(extension)) {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        // If the platform map has no entry, the sets below are tried in the order
                        // video, image, audio, and each produces only a wildcard type.
                        if (null == type) {
                            final boolean isVideo =
                                    !TextUtils.isEmpty(extension) && HASH_SET_FILE_EXTENSION_VIDEO.contains(
                                            extension.toLowerCase(Locale.getDefault()));
                            if (isVideo) {
                                // Mimtype为空的格式，例如m4v
                                type = "video/*";
                            } else {
                                final boolean isImage =
                                        !TextUtils.isEmpty(extension) && HASH_SET_FILE_EXTENSION_IMAGE.contains(
                                                extension.toLowerCase(Locale.getDefault()));
                                if (isImage) {
                                    type = "image/*";
                                } else {
                                    final boolean isAudio =
                                            !TextUtils.isEmpty(extension) && HASH_SET_FILE_EXTENSION_AUDIO.contains(
                                                    extension.toLowerCase(Locale.getDefault()));
                                    if (isAudio) {
                                        type = "audio/*";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return type;
    }
}
