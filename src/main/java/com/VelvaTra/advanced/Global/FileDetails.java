/*
 * Keeps app-wide file and media listings in static fields: a working list, a string-keyed map of
 * single items, a playlist, the internal and SD card root folders, per-category counts, and lists
 * or maps of apk, document, archive, song, image and video items. Every accessor reads or writes
 * those statics. So getDir, setDir, getBucket, setBucket and ClearDir act on the same values as
 * the static accessors even though they need an instance, and a fresh new FileDetails() sees
 * whatever earlier code stored. Setters keep the caller's collection object itself, so later edits
 * to it show through the getters.
 */
package com.VelvaTra.advanced.Global;

import com.VelvaTra.advanced.Model.NewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class FileDetails {
    /**
     * Listing shared by all instances; DisplayImage takes it through getDir as the list it pages
     * through and deletes from, so removals there change it here.
     */
    static ArrayList<NewItem>  dir;
    static  Map<String, NewItem> bucket;
    static ArrayList<NewItem> playlist;

    //Root DIrectory
    static  File Internalfile,SdcardFile;

    //FileExplorer All Count variable
    static int count_video,count_music,count_image,count_apk,count_doc,count_arc;

    //All DIrectory
    static ArrayList<NewItem> apk_dir,doc_dir,arc_dir;

    static int count_songIndex;
    static ArrayList<NewItem> song_all;
    static Map<String, ArrayList<NewItem>> song_album;
    static Map<String, ArrayList<NewItem>> song_artist;

    static  ArrayList<NewItem> image_all;
    static Map<String, ArrayList<NewItem>> image_album;

    static Map<String, ArrayList<NewItem>> video_all;

    /**
     * Instance method over a static field: it returns null until setDir or ClearDir has run, no
     * matter which instance called them.
     */
    public ArrayList<NewItem> getDir() {
        return dir;
    }

    public void setDir(ArrayList<NewItem> dir) {
        // The field is static, so this replaces the list for all instances.
        FileDetails.dir = dir;
    }

    public Map<String, NewItem> getBucket() {
        return bucket;
    }

    public void setBucket(Map<String, NewItem> bucket) {
        FileDetails.bucket = bucket;
    }

    public static ArrayList<NewItem> getPlaylist() {
        return playlist;
    }

    public static void setPlaylist(ArrayList<NewItem> playlist) {
        FileDetails.playlist = playlist;
    }

    /**
     * The two root folders stay null until their setters run; nothing here checks that the stored
     * File exists.
     */
    public static File getInternalfile() {
        return Internalfile;
    }

    public static void setInternalfile(File internalfile) {
        Internalfile = internalfile;
    }

    public static File getSdcardFile() {
        return SdcardFile;
    }

    public static void setSdcardFile(File sdcardFile) {
        SdcardFile = sdcardFile;
    }

    /**
     * Assigns a new empty list instead of emptying the old one, so code still holding the previous
     * list, such as DisplayImage's ImageList read through getDir earlier, keeps its contents.
     */
    public void ClearDir(){
        dir = new ArrayList<>();
    }

    /**
     * The counts are plain ints that start at 0 until a setter stores a value; no bounds are
     * checked.
     */
    public static int getCount_video() {
        return count_video;
    }

    public static void setCount_video(int count_video) {
        FileDetails.count_video = count_video;
    }

    public static int getCount_music() {
        return count_music;
    }

    public static void setCount_music(int count_music) {
        FileDetails.count_music = count_music;
    }

    public static int getCount_image() {
        return count_image;
    }

    public static void setCount_image(int count_image) {
        FileDetails.count_image = count_image;
    }

    public static int getCount_apk() {
        return count_apk;
    }

    public static void setCount_apk(int count_apk) {
        FileDetails.count_apk = count_apk;
    }

    public static int getCount_doc() {
        return count_doc;
    }

    public static void setCount_doc(int count_doc) {
        FileDetails.count_doc = count_doc;
    }

    public static int getCount_arc() {
        return count_arc;
    }

    public static void setCount_arc(int count_arc) {
        FileDetails.count_arc = count_arc;
    }

    /**
     * The category lists start as null; the getters hand back the stored list itself, so a caller
     * adding to it changes the shared copy.
     */
    public static ArrayList<NewItem> getApk_dir() {
        return apk_dir;
    }

    public static void setApk_dir(ArrayList<NewItem> apk_dir) {
        FileDetails.apk_dir = apk_dir;
    }

    public static ArrayList<NewItem> getDoc_dir() {
        return doc_dir;
    }

    public static void setDoc_dir(ArrayList<NewItem> doc_dir) {
        FileDetails.doc_dir = doc_dir;
    }

    public static ArrayList<NewItem> getArc_dir() {
        return arc_dir;
    }

    public static void setArc_dir(ArrayList<NewItem> arc_dir) {
        FileDetails.arc_dir = arc_dir;
    }

    public static int getCount_songIndex() {
        return count_songIndex;
    }

    public static void setCount_songIndex(int count_songIndex) {
        FileDetails.count_songIndex = count_songIndex;
    }

    public static ArrayList<NewItem> getSong_all() {
        return song_all;
    }

    public static void setSong_all(ArrayList<NewItem> song_all) {
        FileDetails.song_all = song_all;
    }

    public static Map<String, ArrayList<NewItem>> getSong_album() {
        return song_album;
    }

    public static void setSong_album(Map<String, ArrayList<NewItem>> song_album) {
        FileDetails.song_album = song_album;
    }

    public static Map<String, ArrayList<NewItem>> getSong_artist() {
        return song_artist;
    }

    public static void setSong_artist(Map<String, ArrayList<NewItem>> song_artist) {
        FileDetails.song_artist = song_artist;
    }

    public static ArrayList<NewItem> getImage_all() {
        return image_all;
    }

    public static void setImage_all(ArrayList<NewItem> image_all) {
        FileDetails.image_all = image_all;
    }

    public static Map<String, ArrayList<NewItem>> getImage_album() {
        return image_album;
    }

    public static void setImage_album(Map<String, ArrayList<NewItem>> image_album) {
        FileDetails.image_album = image_album;
    }

    public static Map<String, ArrayList<NewItem>> getVideo_all() {
        return video_all;
    }

    public static void setVideo_all(Map<String, ArrayList<NewItem>> video_all) {
        FileDetails.video_all = video_all;
    }
}
