/*
 * Copies the content behind a Uri into the app cache directory and records where it went.
 * copyToCache first asks the provider for the display name and uses it only for its extension. It
 * then streams the content into a cache file and sets path on success.
 */
package site.obteno.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;

/**
 * UriをCacheファイルへコピーするクラス
 */
class UriFileCopier
{
    final private static String TAG = "p1";
    /**
     * Empty until a copy succeeds; a failed copy leaves the previous value in place.
     */
    public String path = "";

    /**
     * Returns false when the provider gives no cursor or no display name, or when the copy throws
     * IOException; it returns true only after the stream has been written and path updated.
     */
    public boolean copyToCache(@NonNull Context context, @NonNull Uri uri)
    {
        String fileName = "";
        // ファイル名を取得する
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null)
            {
                return false;
            }
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index >= 0)
            {
                fileName = cursor.getString(index);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(fileName))
        {
            Logger.debugTagged(TAG, "fileName.isBlank");
            return false;
        }

        // ファイルの拡張子を取得する
        String fileExtension;
        // The extension keeps its dot: "photo.jpg" gives ".jpg" and the output file
        // "cache_file.jpg". A name without a dot gives no extension.
        fileExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

        // The name is fixed apart from the extension, so each copy replaces the earlier cached
        // file that has the same extension.
        final File outputFile = new File(context.getCacheDir(), ("cache_file" + fileExtension));
        FileOutputStream fileOutputStream = null;
        InputStream inputstream = null;

        boolean result = false;
        try
        {
            inputstream = context.getContentResolver().openInputStream(uri);
            // append false truncates any existing file before writing.
            fileOutputStream = new FileOutputStream(outputFile, false);
            // Copies from file position 0 until the source channel ends, with Long.MAX_VALUE as
            // the upper bound, so the whole stream is read.
            fileOutputStream.getChannel().transferFrom(
                    Channels.newChannel(inputstream), 0, Long.MAX_VALUE);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close of one still lets the other
            // close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (result) {
            path = outputFile.getPath();
            return true;
        } else {
            return false;
        }
    }
}
