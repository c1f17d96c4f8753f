/*
 * Builder that opens ImagePickerActivity in video mode: the setters store the title, limit and
 * earlier choice, and start packs them into the Intent. folderMode, folderTitle and showCamera
 * return the builder unchanged.
 */
package com.pririro.applock.choosers.uicore;

import android.app.Activity;
import android.content.Intent;

import com.pririro.applock.choosers.pariyan.Image;

import java.util.ArrayList;

/**
 * ImagePicker's builder for the videos of the device; morethanone() allows more than one. The
 * chosen videos come back as Image entries under "selectedImages" as well.
 */
public class VideoPicker {
    private final Activity activity;
    private String imageTitle;
    private boolean morethanone;
    private int limit = 1;
    /**
     * Starts empty, so without origin() the picker opens with nothing chosen.
     */
    private ArrayList<Image> origin = new ArrayList<>();

    private VideoPicker(Activity activity) {
        this.activity = activity;
    }

    public static VideoPicker create(Activity activity) {
        return new VideoPicker(activity);
    }

    public VideoPicker folderMode(boolean folderMode) {
        return this;
    }

    public VideoPicker folderTitle(String folderTitle) {
        return this;
    }

    public VideoPicker imageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
        return this;
    }

    public VideoPicker morethanone() {
        morethanone = true;
        return this;
    }

    public VideoPicker showCamera(boolean showCamera) {
        return this;
    }

    public VideoPicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public VideoPicker origin(ArrayList<Image> origin) {
        this.origin = origin;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TITLE, imageTitle);
        // Without morethanone() the limit is sent as 1: limit(5) alone still lets only one video
        // be chosen.
        intent.putExtra(ImagePickerActivity.EXTRA_LIMIT, morethanone ? limit : 1);
        // This flag makes the activity query the MediaStore video collection and draw video frames
        // in its cells.
        intent.putExtra(ImagePickerActivity.EXTRA_VIDEO, true);
        intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_SELECTED, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
