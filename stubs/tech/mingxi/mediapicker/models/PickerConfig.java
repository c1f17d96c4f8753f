/*
 * Stand-in for PickerConfig of the tech.mingxi media picker library (not served by Maven
 * Central): the file type (1 videos, 2 images, else any file) and whether several may be picked.
 */
package tech.mingxi.mediapicker.models;

public class PickerConfig {
    private int fileType;
    private boolean multiSelect;

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public String getMimeType() {
        return fileType == 1 ? "video/*" : fileType == 2 ? "image/*" : "*/*";
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }
}
