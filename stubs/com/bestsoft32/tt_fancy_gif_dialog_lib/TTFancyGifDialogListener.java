/*
 * Stand-in for TTFancyGifDialogListener of com.bestsoft32's tt_fancy_gif_dialog_lib (not served
 * by Maven Central): called when a button of TTFancyGifDialog is pressed.
 */
package com.bestsoft32.tt_fancy_gif_dialog_lib;

public interface TTFancyGifDialogListener {
    void OnClick();
}
