/*
 * Holds twelve string fields and one long, set through setters and read through getters with no
 * checks, so any field may be null. writeToParcel and the Parcel constructor must keep the same
 * field order. CREATOR uses that constructor so Android can rebuild single items and arrays from a
 * Parcel.
 */
package com.VelvaTra.advanced.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file or media row: every list in the app is a list of these. Parcelable, so that lists of it
 * and single items travel in intents.
 */
public class NewItem implements Parcelable {
    /**
     * Mostly text as shown in the lists. data is displayed as given, type is compared to "dir",
     * and id is used as a MediaStore album id.
     */
    private String id, path, name, data, date, date_create, album_year, artist_name, image_height,
            image_width, type, album_name;
    /**
     * In milliseconds: VideoFolder_adapter divides it by 1000 to get seconds.
     */
    private long video_duration;

    public NewItem() {
    }

    /**
     * Reads the twelve strings and then the long in exactly writeToParcel's order. Swapping any
     * two string reads would put values in the wrong fields, with no error raised.
     */
    protected NewItem(Parcel in) {
        id = in.readString();
        path = in.readString();
        name = in.readString();
        data = in.readString();
        date = in.readString();
        date_create = in.readString();
        album_year = in.readString();
        artist_name = in.readString();
        image_height = in.readString();
        image_width = in.readString();
        type = in.readString();
        album_name = in.readString();
        video_duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(data);
        dest.writeString(date);
        dest.writeString(date_create);
        dest.writeString(album_year);
        dest.writeString(artist_name);
        dest.writeString(image_height);
        dest.writeString(image_width);
        dest.writeString(type);
        dest.writeString(album_name);
        dest.writeLong(video_duration);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    /**
     * Parcelable requires this public static field; single extras and lists of NewItem are rebuilt
     * through it.
     */
    public static final Creator<NewItem> CREATOR = new Creator<NewItem>() {
        @Override
        public NewItem createFromParcel(Parcel in) {
            return new NewItem(in);
        }

        @Override
        public NewItem[] newArray(int size) {
            return new NewItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Taken as a file path: the image adapters wrap it in a File for Glide.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_create() {
        return date_create;
    }

    public void setDate_create(String date_create) {
        this.date_create = date_create;
    }

    public String getAlbum_year() {
        return album_year;
    }

    public void setAlbum_year(String album_year) {
        this.album_year = album_year;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getImage_height() {
        return image_height;
    }

    public void setImage_height(String image_height) {
        this.image_height = image_height;
    }

    public String getImage_width() {
        return image_width;
    }

    public void setImage_width(String image_width) {
        this.image_width = image_width;
    }

    /**
     * Only a case-insensitive "dir" makes FileArrayAdapter show the folder mark.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public long getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(long video_duration) {
        this.video_duration = video_duration;
    }
}
