/*
 * Stand-in for MXMediaPicker of the tech.mingxi media picker library (not served by Maven
 * Central). It hands the choice on to the system's picker for the configured file type and
 * returns what the user picked.
 */
package tech.mingxi.mediapicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.util.ArrayList;
import java.util.List;

import tech.mingxi.mediapicker.models.PickerConfig;
import tech.mingxi.mediapicker.models.ResultItem;

public class MXMediaPicker {
    private static MXMediaPicker instance;
    private Context context;
    private PickerConfig config = new PickerConfig();

    public static void init(Context context) {
        if (instance == null) {
            instance = new MXMediaPicker();
        }
        instance.context = context.getApplicationContext();
    }

    public static MXMediaPicker getInstance() {
        return instance;
    }

    public void setPickerConfig(PickerConfig config) {
        this.config = config;
    }

    /**
     * Opens the system's picker; its result reaches activity.onActivityResult under requestCode.
     */
    public void chooseImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(config.getMimeType());
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultiSelect());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked items of a picker result, or null when nothing was picked.
     */
    public List<ResultItem> getSelectedItems(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<ResultItem> items = new ArrayList<>();
        for (Uri uri : uris) {
            items.add(new ResultItem(uri.toString(), pathOf(uri)));
        }
        return items;
    }

    // the file path from the DATA column, else "/" and the display name, so that both end in
    // "/" and the file name
    private String pathOf(Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst()) {
                path = data >= 0 ? cursor.getString(data) : null;
                if (path == null && name >= 0) {
                    path = "/" + cursor.getString(name);
                }
            }
            cursor.close();
        }
        return path;
    }
}
