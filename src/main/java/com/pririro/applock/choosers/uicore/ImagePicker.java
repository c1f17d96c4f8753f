package com.pririro.applock.choosers.uicore;

import android.app.Activity;
import android.content.Intent;

import com.pririro.applock.choosers.pariyan.Image;

import java.util.ArrayList;

/**
 * Builder that opens ImagePickerActivity over the images of the device. Without multi() one image
 * can be chosen. The picker shows every image in one grid and has no camera, so folderMode,
 * folderTitle, showCamera and imageDirectory leave it as it is.
 */
public class ImagePicker {
    private final Activity activity;
    private String imageTitle;
    private boolean multi;
    private int limit = 1;
    private ArrayList<Image> origin = new ArrayList<>();

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker folderTitle(String folderTitle) {
        return this;
    }

    public ImagePicker imageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
        return this;
    }

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker imageDirectory(String imageDirectory) {
        return this;
    }

    /**
     * The images shown as already chosen when the picker opens.
     */
    public ImagePicker origin(ArrayList<Image> origin) {
        this.origin = origin;
        return this;
    }

    /**
     * The choice comes back to the activity's onActivityResult as the ArrayList of Image extra
     * "selectedImages".
     */
    public void start(int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, imageTitle);
        intent.putExtra(ImagePickerActivity.EXTRA_LIMIT, multi ? limit : 1);
        intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_SELECTED, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
