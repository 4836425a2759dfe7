/*
 * Reads from the activity's packaged assets through its AssetManager. FileInAssets checks whether
 * a path opens, and ReadAssetsFile loads a whole asset into memory; both report failure through
 * their return value instead of throwing.
 */
package com.lanbetix.sdk;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FileSystem
{

    private static String TAG = "FileSystem";

    public static boolean FileInAssets(Activity activity, String filePath)
    {
        AssetManager assetManager = activity.getResources().getAssets();
        try
        {
            InputStream stream = assetManager.open(filePath);
            // The stream is opened only to test that the asset exists, so it is closed at once.
            stream.close();
            return true;
        }
        catch (FileNotFoundException notFoundException)
        {
            // Not in the assets
        }
        catch (IOException e)
        {
            // Other I/O errors are logged, and the asset is still reported as absent.
            Logging.logError(TAG,
                    "Failed to get asset for file path: " + filePath + " e: " + e.getMessage() + " stack: " + Arrays
                            .toString(e.getStackTrace()));
        }
        return false;
    }

    /**
     * Returns null on any IOException; otherwise returns the whole file.
     */
    public static byte[] ReadAssetsFile(Activity activity, String filePath)
    {
        byte[] buffer = null;
        AssetManager assetManager = activity.getResources().getAssets();
        try (InputStream is = assetManager.open(filePath))
        {
            ByteArrayOutputStream contents = new ByteArrayOutputStream();
            // Each read fills at most 8192 bytes; e.g. a 20000-byte asset could arrive as 8192,
            // 8192 and 3616 before read returns -1.
            buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1)
            {
                contents.write(buffer, 0, count);
            }
            // try-with-resources closes the asset stream on both success and failure.
            return contents.toByteArray();
        }

        catch (IOException e)
        {
            Logging.logWarningWithTag(TAG,
                    "Failed to read asset at file path: " + filePath + " e: " + Arrays.toString(e.getStackTrace()));
        }

        return null;
    }
}
