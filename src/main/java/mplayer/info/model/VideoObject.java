/*
 * Has no setters: MainActivity.loadVideos fills it once, with the duration and date already
 * formatted as strings, a thumbnail that may be null, and the path that PlayerActivity later
 * receives to play.
 */
package mplayer.info.model;

import android.graphics.Bitmap;

/**
 * One video of the phone, as a row of VideoAdapter shows it.
 */
public class VideoObject {
    private String path;
    private String name;
    private String duration;
    private String date;
    private Bitmap thumb;

    public VideoObject(String path, String name, String duration, String date, Bitmap thumb) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.date = date;
        this.thumb = thumb;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

    public Bitmap getThumb() {
        return thumb;
    }
}
