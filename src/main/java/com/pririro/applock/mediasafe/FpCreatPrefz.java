package com.pririro.applock.mediasafe;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Removes the source of a file once its copy is in the vault.
 */
public class FpCreatPrefz {
    /**
     * A file uri is deleted from disk, a content uri through its provider.
     */
    public static void thingdel(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            new File(uri.getPath()).delete();
        } else {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
