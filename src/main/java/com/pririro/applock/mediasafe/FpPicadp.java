package com.pririro.applock.mediasafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.pririro.applock.R;

import java.io.File;

/**
 * Grid adapter over the files of a vault folder (or of the picker). A cell shows the image, or a
 * frame of a video, and is tinted in the accent colour while it is selected. Selection keys are
 * positions in the given array.
 */
public class FpPicadp extends BaseAdapter {
    private final Context context;
    private final File[] things;
    private final String type;
    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public FpPicadp(Context context, File[] things, String type) {
        this.context = context;
        this.things = things;
        this.type = type;
    }

    @Override
    public int getCount() {
        return things.length;
    }

    @Override
    public Object getItem(int position) {
        return things[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ui_safecell, parent, false));
        if ("video".equalsIgnoreCase(type)) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(things[position].getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame != null) {
                cell.setImageBitmap(frame);
            } else {
                cell.setImageResource(android.R.drawable.ic_media_play);
            }
        } else {
            cell.setImageBitmap(FpPicShow.load(things[position], 256));
        }
        cell.setColorFilter(selectedIds.get(position) ? ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.color_accent), 150) : Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        return cell;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Starts a new selection rather than clearing the old one, so a selection already handed to a
     * running task stays as it was.
     */
    public void removeSelection() {
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }
}
