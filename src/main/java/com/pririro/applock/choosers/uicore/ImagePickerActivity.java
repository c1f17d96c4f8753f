/*
 * Reads the title, limit, video flag and earlier choice from the launching Intent, lists the
 * device's images or videos through MediaStore and shows them in an FpPicadp grid. The selection
 * lives in the adapter, keyed by positions in the things array, so that array must stay unchanged
 * while the screen is open. The done button turns those positions back into paths and returns them
 * to the caller.
 */
package com.pririro.applock.choosers.uicore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pririro.applock.R;
import com.pririro.applock.choosers.pariyan.Image;
import com.pririro.applock.mediasafe.FpPicadp;

import java.io.File;
import java.util.ArrayList;

/**
 * Picker screen of ImagePicker and VideoPicker: a grid of the device's images (or videos), newest
 * first. A tap chooses or drops one, up to the limit; the button returns the choice as the
 * ArrayList of Image extra "selectedImages".
 */
public class ImagePickerActivity extends AppCompatActivity {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_LIMIT = "limit";
    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_SELECTED = "selectedImages";

    private File[] things;
    private FpPicadp imgadp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pickerz);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        boolean video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        int limit = getIntent().getIntExtra(EXTRA_LIMIT, 1);

        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<File> found = new ArrayList<>();
        // Asks only for the DATA column, sorted by DATE_ADDED descending so the newest file is
        // position 0; a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                found.add(new File(cursor.getString(0)));
            }
            cursor.close();
        }
        things = found.toArray(new File[0]);
        imgadp = new FpPicadp(this, things, video ? "video" : "image");
        GridView grid = findViewById(R.id.ip_grid);
        grid.setAdapter(imgadp);

        ArrayList<Image> origin = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        // Each earlier choice is matched to a listed file by absolute path; an entry whose path is
        // not in the query result selects nothing.
        for (int i = 0; origin != null && i < things.length; i++) {
            for (Image image : origin) {
                if (things[i].getAbsolutePath().equals(image.getPath())) {
                    imgadp.toggleSelection(i);
                }
            }
        }

        grid.setOnItemClickListener((parent, view, position, id) -> {
            // A tap on a selected cell always drops it, while an unselected one is added only
            // below the limit: with limit 3 and three chosen, a fourth tap shows the toast and
            // changes nothing.
            if (imgadp.getSelectedIds().get(position) || imgadp.getSelectedCount() < limit) {
                imgadp.toggleSelection(position);
            } else {
                Toast.makeText(this, getString(R.string.pick_limit, limit), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.ip_done).setOnClickListener(v -> {
            ArrayList<Image> chosen = new ArrayList<>();
            SparseBooleanArray selected = imgadp.getSelectedIds();
            // SparseBooleanArray keeps its keys in ascending order, so the returned list follows
            // grid order, newest first, not the order of the taps.
            for (int i = 0; i < selected.size(); i++) {
                chosen.add(new Image(things[selected.keyAt(i)].getAbsolutePath()));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED, chosen));
            finish();
        });
    }
}
