/*
 * Copies files between the app's bundled assets and the filesystem, and checks whether a file
 * exists in either place. A path equal to getAssetsFolder() selects the asset store, and any other
 * path is a directory on disk. Assets may be a source but never a destination. copyFile opens both
 * ends and hands them to copyStream, which moves the bytes.
 */
package com.galnelia.persiancalendar.view.database;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class DatabaseCopier {
    /**
     * Marker path, not a real directory: it is compared with equals against the path arguments to
     * route access to the asset manager.
     */
    private static String assetsFolder = "Assets";

    public static String getAssetsFolder() {
        return assetsFolder;
    }

    public static String getFilesDir(Context context) {
        return context.getFilesDir().toString();
    }

    public static void copyFile(Context context,
                                String oldPath, String oldFile, String newPath, String newFile)
            throws IOException {

        // Checked before the output file is opened, so a rejected call creates no file; it throws
        // an unchecked exception rather than IOException.
        if (newPath.equals(assetsFolder)) {
            throw new RuntimeException("The Assets folder is a read-only folder");
        }

        OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(
                new File(newPath, newFile), false));

        InputStream myInput;
        if (oldPath.equals(assetsFolder)) {
            // The asset name is lowercased, so assets must be stored under lowercase names;
            // fileExists matches them the same way.
            myInput = context.getAssets().open(oldFile.toLowerCase());
        } else {
            myInput = new BufferedInputStream(new FileInputStream(
                    new File(oldPath, oldFile)), 1024 * 4);
        }

        copyStream(myInput, myOutput);

        myInput.close();
        myOutput.close();
    }

    public static void copyStream(InputStream myInput, OutputStream myOutput)
            throws IOException {
        byte[] buffer = new byte[63];
        // Reads until read returns -1 at end of stream, and writes only the bytes actually read in
        // each chunk.
        while (true) {
            int length = myInput.read(buffer);
            if (length <= 0) {
                break;
            }

            myOutput.write(buffer, 0, length);
        }
        myInput.close();
    }

    public static boolean fileExists(Context context, String path, String file)
            throws IOException {
        if (!path.equals(assetsFolder)) {
            return new File(path, file).exists();
        }

        // Lists only the top level of the assets, so a file inside an asset subfolder is reported
        // as missing.
        String[] list = context.getAssets().list("");
        List<String> fileNames = Arrays.asList(list);
        return fileNames.indexOf(file.toLowerCase()) > -1;
    }
}
