package com.pririro.applock.mediasafe;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves the file path behind a uri.
 */
public class Fpone {
    /**
     * The path of a file uri, or the DATA column of a content uri; null when the uri tells no
     * path.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (idx >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(idx);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
