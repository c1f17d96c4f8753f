/*
 * Stand-in for TTFancyGifDialog of com.bestsoft32's tt_fancy_gif_dialog_lib (not served by Maven
 * Central): a dialog with a title, a message, an image and a positive and an optional negative
 * button in the given colours, each calling its listener and closing the dialog.
 */
package com.bestsoft32.tt_fancy_gif_dialog_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;

public class TTFancyGifDialog {

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveBtnText;
        private String positiveBtnBackground;
        private String negativeBtnText;
        private String negativeBtnBackground;
        private int gifResource;
        private boolean cancellable;
        private TTFancyGifDialogListener positiveListener;
        private TTFancyGifDialogListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public Builder setPositiveBtnBackground(String positiveBtnBackground) {
            this.positiveBtnBackground = positiveBtnBackground;
            return this;
        }

        public Builder setNegativeBtnText(String negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        public Builder setNegativeBtnBackground(String negativeBtnBackground) {
            this.negativeBtnBackground = negativeBtnBackground;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(TTFancyGifDialogListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder OnNegativeClicked(TTFancyGifDialogListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Shows the dialog.
         */
        public void build() {
            // ImageView.setImageResource shows only the first frame of a GIF resource, so the
            // image given here stays still rather than playing.
            ImageView gif = new ImageView(activity);
            gif.setImageResource(gifResource);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(gif)
                    .setCancelable(cancellable)
                    .setPositiveButton(positiveBtnText, (dialog, which) -> {
                        if (positiveListener != null) positiveListener.OnClick();
                    });
            if (negativeBtnText != null) {
                builder.setNegativeButton(negativeBtnText, (dialog, which) -> {
                    if (negativeListener != null) negativeListener.OnClick();
                });
            }
            AlertDialog dialog = builder.show();
            colour(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveBtnBackground);
            colour(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeBtnBackground);
        }

        private static void colour(Button button, String background) {
            if (button != null && background != null) {
                button.setBackgroundColor(Color.parseColor(background));
            }
        }
    }
}
