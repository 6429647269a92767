/*
 * Holds static helpers for logging, device info, folders and zip extraction. SDCARD_FOLDER is
 * computed once when the class loads, so MainActivity.getInstance() must already return the
 * activity when Tools is first used. The log wrappers are gated by constant flags. unzip writes a
 * stream's entries into an existing folder and skips any entry that would land outside it.
 */
package com.lornevo.engine;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tools {
    public static final String TAG = "Tools";

    /**
     * Concatenating the File gives its path followed by a slash.
     */
    private static final String SDCARD_FOLDER = MainActivity.getInstance().getExternalFilesDir(null) + "/";

    // log wrapper functions
    private final static boolean mErrorLog = false;
    /**
     * Both flags are false, so every wrapper below logs nothing until a flag is changed here.
     */
    private final static boolean mDebugLog = false;

    public static void logError(String TAG, String msg) {
        if (mErrorLog) Log.e(TAG, msg);
    }

    public static void logError(String TAG, String msg, Throwable tr) {
        if (mErrorLog) Log.e(TAG, msg, tr);
    }

    public static void logDebug(String TAG, String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public static String GetSdCardGameFolder() {
        return SDCARD_FOLDER;
    }

    public static String GetDeviceName() {
        return Build.MODEL;
    }

    // delete folder and all its contents
    public static boolean deleteSdCardFolder(String aFolderName) {
        File folder = new File(aFolderName);
        return deleteFolder(folder);
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only when it is empty. The
     * result reflects only the top folder's own delete, and it is false for a missing path or a
     * plain file.
     */
    private static boolean deleteFolder(File aFolder) {
        if (aFolder.exists() && aFolder.isDirectory()) {
            // listFiles returns null on an I/O error, which is why the check follows.
            File[] files = aFolder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFolder(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
            return (aFolder.delete());
        } else {
            return false;
        }
    }

    public static boolean SdCardFolderExist(String aFolderName) {
        File folder = new File(aFolderName);
        return folder.exists() && folder.isDirectory();
    }

    // unzip InputStream archive to dest File path
    public static void unzip(InputStream is, File dest) throws IOException {

        // The destination folder must already exist; it is not created.
        if (!dest.isDirectory()) throw new IOException("Invalid Unzip destination " + dest);

        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry ze;
        // getCanonicalPath resolves ".." segments and symbolic links, so the comparison below
        // tests real locations.
        String destCanonical = dest.getCanonicalPath();

        while ((ze = zis.getNextEntry()) != null) {

            String path = dest.getAbsolutePath() + File.separator + ze.getName();

            // skip entries that would be written outside the destination folder
            String entryCanonical = new File(path).getCanonicalPath();
            // With dest /a/b, the entry "../c.txt" resolves to /a/c.txt and is skipped. Appending
            // the separator stops /a/bc from passing as a folder inside /a/b.
            if (!entryCanonical.equals(destCanonical) && !entryCanonical.startsWith(destCanonical + File.separator)) {
                continue;
            }

            if ( ze.isDirectory() ) {
                File unzipFile = new File(path);
                if (!unzipFile.isDirectory()) {
                    // mkdirs also creates any missing parent folders.
                    unzipFile.mkdirs();
                }
            } else {
                // Parent folders come only from earlier directory entries, so a file entry relies
                // on those entries coming before it in the archive.
                FileOutputStream fout = new FileOutputStream(path);
                try {
                    int c;
                    byte[] buffer = new byte[1024];
                    // read copies up to 1024 bytes at a time and returns -1 at the end of the
                    // current entry, not the whole archive.
                    while ((c = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, c);
                    }

                    zis.closeEntry();
                } finally {
                    // The finally block closes the output file even when a read or write throws.
                    fout.close();
                }
            }
        }
    }
}
