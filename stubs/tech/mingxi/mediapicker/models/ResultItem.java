/*
 * Stand-in for ResultItem of the tech.mingxi media picker library (not served by Maven Central):
 * one picked item, its uri and its path.
 */
package tech.mingxi.mediapicker.models;

public class ResultItem {
    private final String uri;
    private final String path;

    public ResultItem(String uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }
}
