/*
 * Holds one video's URL, set at construction and read through getUrl.
 */
package model;

/**
 * One video of the API's list.
 */
public class VideoItem {

    private final String url;

    public VideoItem(String url) {

        this.url = url;

    }

    public String getUrl() {

        return url;

    }

}
