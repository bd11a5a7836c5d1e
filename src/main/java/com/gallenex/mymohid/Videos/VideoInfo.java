/*
 * Holds one video's title, link, description, thumbnail, id and publish time as public strings,
 * all set once by the constructor.
 */
package com.gallenex.mymohid.Videos;

/**
 * One of the masjid's videos.
 */
public class VideoInfo {
    public String title;
    public String link;
    public String desc;
    public String thumbnail;
    public String id;
    public String published;

    public VideoInfo(String title, String link, String desc, String thumbnail, String id, String published) {
        this.title = title;
        this.link = link;
        this.desc = desc;
        this.thumbnail = thumbnail;
        this.id = id;
        this.published = published;
    }
}
