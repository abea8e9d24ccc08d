/*
 * Plays audio files stored on the device and lets the user browse them in four tabs, keeping the
 * player, the queue and the shuffle, repeat and mute modes in static fields so static methods such
 * as playSong, play and nextSong work without an instance. A caller stores a queue with fd.setDir
 * and calls PrepareToPlay, which restores the modes and volume bar and hands the index to
 * playSong. playSong swaps the MediaPlayer, fills title, artist and artwork, updates the
 * notification, restarts the polling thread, records the play and on completion passes control to
 * SongRepeatAtEnd. A call listener pauses and resumes playback.
 */
package com.VelvaTra.advanced.SongTotal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.VelvaTra.advanced.Adapter.SongAdapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.Util.CountDownTimerView;
import com.VelvaTra.advanced.Util.DbManager;
import com.VelvaTra.advanced.Util.RecentViewedSession;
import com.VelvaTra.advanced.Util.UserSessionManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongHome extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    String TAG = "SongHome";

    //songhome layout
    static public Context context;
    private SectionsPagerAdapter mSectionsPagerAdapter; // view pager manager
    private ViewPager mViewPager; // view pager
    /**
     * Newest instance, set in onCreate. The static methods reach the UI thread through its
     * runOnUiThread, so it must be set before any song plays.
     */
    static SongHome sh;
    /**
     * Holds the song lists shared with other screens. The get...Data methods write them, callers
     * store a queue with setDir, and PrepareToPlay reads that queue back with getDir.
     */
    FileDetails fd;
    /**
     * Value of the "entry" extra this activity was started with; onBackPressed passes "second"
     * under the same key when it opens FileHome.
     */
    String entry;

    //MusicPlayerVariables
    static ArrayList<NewItem> songlist = null;
    /**
     * The one player used everywhere. initMusicPlayer and playSong replace it with a new instance
     * before releasing the old one, and the polling thread and the call listener read it from
     * their own callbacks.
     */
    private static MediaPlayer mp = null;
    /**
     * The player views are static so the static methods can update them; each onCreate points them
     * at the newest instance's layout.
     */
    private static ImageButton btnPlay;
    private ImageButton shuffle, repeat, mute_button;
    private ImageButton btnNext, btnPrevious;
    private static SeekBar songProgressBar; // song progress bar
    /**
     * Its range and position are taken from the music stream in initVolumeControl.
     */
    private SeekBar VolumeProgressBar; //for controlling volume
    /**
     * Set by playSong: the title is the file name up to its first dot, the composer field the
     * embedded artist or "Unknown".
     */
    private static TextView songTitle, composer;
    /**
     * Shows the embedded picture of the current file, or album_default when the file has none.
     */
    private static ImageView albImg;
    private ImageView share;
    /**
     * Shows ic_playlistadded when the current song is in the "song" table and ic_favorite
     * otherwise; CheckPlayListStatus and AddPlaylist keep it in step with playlist_added.
     */
    static ImageView add_playlist;
    private static CountDownTimerView current_time, total_time;    // current and total time
    /**
     * Index into songlist of the song loaded in mp. Next, previous, repeat and the shuffle picks
     * move it before calling playSong, and CheckPlayListStatus, the notification and share read
     * it.
     */
    private static int currentSongIndex = 0;
    /**
     * Playback position in milliseconds, written by the polling thread and reset to 0 by playSong;
     * the thread keeps looping while it does not exceed the duration.
     */
    static int currentPosition = 0;
    static Thread seekBarThread; // the polling thread of the song playing; see getSeekBarStatus
    //song controls variables
    public static boolean shuffle_on = false, repeat_off = true, repeat_one = false, repeat_all = false, mute = false;
    /**
     * Set in initVolumeControl; the volume bar writes the music stream volume through it.
     */
    private AudioManager audioManager = null;
    static ArrayList<Integer> random_list = new ArrayList<>(); // indices already played in shuffle mode
    static DbManager db; //database handler
    static ArrayList<String> playlist_id; //song names stored in the playlist table
    /**
     * True when the last CheckPlayListStatus found the current song's name in the "song" table, or
     * after AddPlaylist inserted it; AddPlaylist refuses a second insert while it is true.
     */
    static boolean playlist_added = false;
    static byte[] art = null; //store the raw data of the image byte data
    static MediaMetadataRetriever metaRetriever; //data retriver for song file
    /**
     * Keys that setData passes to usm.getKeyDetails to restore shuffle and repeat when a song is
     * prepared.
     */
    private static final String IS_SHUFFLE_ON = "is_suffle_on";
    private static final String IS_REPEAT_ON = "is_repeat_on";
    private static final String IS_REPEAT_ALL = "is_repeat_all";
    private static final String IS_REPEAT_OFF = "is_repeat_off";
    /**
     * Created in initMusicPlayer. setData reads the saved modes from it and the shuffle and repeat
     * buttons write them through it.
     */
    UserSessionManager usm;
    /**
     * Scratch list reused by the get...Data methods; each album or artist gets a fresh one before
     * its songs are added.
     */
    ArrayList<NewItem> data;
    /**
     * Album or artist names the get...Data methods have grouped; a row whose name is already here
     * is not queried again.
     */
    ArrayList<String> bucket = null;
    /**
     * Maps each album or artist name to its songs; the get...Data methods hand it to fd after each
     * song is added.
     */
    Map<String, ArrayList<NewItem>> dir;
    static boolean musicisPlaying = false; //check if the music is playing
    public static boolean playatleastOneSong = false; //whether any song has been played yet


    //collapsable layout
    RelativeLayout collapse_layout, expand_layout;
    /**
     * The player sheet. PrepareToPlay makes it visible and clickable, and Clear all hides it
     * again.
     */
    View bottomSheet;
    ImageView bottom_sheet_image, bottom_sheet_image_close; //collapse and expand song image
    static ImageView collapse_play_pause; //play or pause at collapse menu
    static TextView collapse_song_name, collapse_artist_name; //collapse song name and artist name

    //notification variables
    public static final String NOTIFY_PREVIOUS = "notification.previous";
    /**
     * Actions of the broadcasts that the notification's previous, play and next buttons send,
     * wired up in RemoteViewInitialize.
     */
    public static final String NOTIFY_PLAY = "notification.play";
    public static final String NOTIFY_NEXT = "notification.next";
    /**
     * Built once by RemoteViewInitialize and posted under id 0. Later changes edit mContentView
     * and post this same object again, replacing the one shown.
     */
    static Notification notification;
    /**
     * Layout of the notification. Edits to it appear only after notificationManager.notify is
     * called again with notification.
     */
    static RemoteViews mContentView;
    /**
     * Stays null until the first RemoteViewInitialize, so playSong and play use a null check to
     * tell whether the notification exists yet.
     */
    static NotificationManager notificationManager = null;
    /**
     * Position in milliseconds saved when a ringing or answered call pauses playback, and sought
     * back to when the call ends.
     */
    static int length;

    //recently viewed bottom sheet
    BottomSheetBehavior behavior_rcv = null;
    /**
     * Created anew by each DisplayRecentViewed over rcv_list; Clear all empties that list and
     * notifies this adapter.
     */
    SongAdapter rcv_adapter;
    /**
     * Recently played songs as rebuilt by DisplayRecentViewed; Play all and a tap on a row make it
     * the queue.
     */
    ArrayList<NewItem> rcv_list;
    View bottom_sheet_rcv;
    ImageView bottom_sheet_rcv_close;
    RecyclerView recycler_rcv;
    TextView play_all_rcv, clear_all_rcv, button_open_rcv;
    PhoneStateListener phoneStateListener; // registered by OnCallMusicStop, removed in onDestroy

    /**
     * Order matters here: rcv_session must exist before playSong can record a play, and listeners
     * can only be attached after the three init methods have found their views. The call listener
     * is registered last and removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_home);
        // Static so the static methods can show Toasts, load drawables and build the notification
        // without an instance.
        context = getApplication().getApplicationContext();
        sh = this;

        rcv_session = new RecentViewedSession(this);

        //reading the entry extra
        Intent mIntent = getIntent();
        entry = mIntent.getStringExtra("entry");

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container_song);
        // Adds the four tab fragments; the tab layout below takes its titles from the adapter.
        setViewPager(mViewPager);


        tab_layout = findViewById(R.id.tab_layout_song);
        tab_layout.setupWithViewPager(mViewPager);


        //bottom_sheet_music
        initBottomSheetMusic();

        //initialiation of views for music
        initMusicPlayer();

        //recently played bottom sheet
        initRecentPlayBottomSheet();

        //setting listener
        bottom_sheet_image.setOnClickListener(this);
        bottom_sheet_image_close.setOnClickListener(this);
        collapse_play_pause.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        repeat.setOnClickListener(this);
        shuffle.setOnClickListener(this);
        mute_button.setOnClickListener(this);
        share.setOnClickListener(this);

        //rcv button and button listener
        button_open_rcv.setOnClickListener(this);
        bottom_sheet_rcv_close.setOnClickListener(this);
        play_all_rcv.setOnClickListener(this);
        clear_all_rcv.setOnClickListener(this);

        // The activity receives drags on the song bar; onProgressChanged seeks only for user
        // drags, not for the polling thread's updates.
        songProgressBar.setOnSeekBarChangeListener(this); // Important

        OnCallMusicStop();
    }

    /**
     * Tabs are added in the order All, Album, Artist, Play list, giving positions 0 to 3;
     * onBackPressed depends on Album being 1 and Artist being 2.
     */
    public void setViewPager(ViewPager viewPager) {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mSectionsPagerAdapter.addFragment(new Song_all_fragment(), "All");
        mSectionsPagerAdapter.addFragment(new SongAlbum_fragment(), "Album");
        mSectionsPagerAdapter.addFragment(new SongArtist_fragment(), "Artist");
        mSectionsPagerAdapter.addFragment(new Playlist(), "Play list");
        viewPager.setAdapter(mSectionsPagerAdapter);
    }


    /**
     * Keeps two parallel lists, fragments and titles, that addFragment grows together, so one
     * position picks both. All pages are added before the adapter is set on the pager, since
     * getCount reads the list size.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fm_list = new ArrayList<>();
        public List<String> fm_name = new ArrayList<>();


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come from the pager and stay below getCount.
            return fm_list.get(position);
        }

        @Override
        public int getCount() {
            return fm_list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fm_name.get(position);
        }

        public void addFragment(Fragment fm, String title) {
            fm_list.add(fm);
            fm_name.add(title);
        }
    }

    /**
     * On the Album and Artist tabs the fragment's static OnBack decides: a return of 1 keeps the
     * user here, any other value leaves. On the other tabs back always leaves. Leaving stops the
     * player if it is playing, opens FileHome with entry "second" and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        int index = mViewPager.getCurrentItem();

        if (index == 1) {
            SongAlbum_fragment frag_album = (SongAlbum_fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
            int return_data = SongAlbum_fragment.OnBack();

            if (return_data == 1) {
                //do nothing
            } else {
                // mp is non-null here because initMusicPlayer ran in onCreate; stopping it keeps
                // the static player from playing on after this activity finishes.
                if (mp.isPlaying()) {
                    mp.stop();
                }
                Intent in = new Intent(SongHome.this, FileHome.class);
                in.putExtra("entry", "second");
                Log.d(TAG, "onBackPressed:    frag album");
                startActivity(in);
                finish();
            }
        } else if (index == 2) {
            SongArtist_fragment frag_artist = (SongArtist_fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
            int return_data = SongArtist_fragment.OnBack();

            if (return_data == 1) {
                //do nothing
            } else {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                Intent in = new Intent(SongHome.this, FileHome.class);
                in.putExtra("entry", "second");
                Log.d(TAG, "onBackPressed:    frag artist");
                startActivity(in);
                finish();
            }
        } else {
            if (mp.isPlaying()) {
                mp.stop();
            }
            Intent in = new Intent(SongHome.this, FileHome.class);
            in.putExtra("entry", "second");
            Log.d(TAG, "onBackPressed:    frag all");
            startActivity(in);
            finish();
        }

    }

    /**
     * Refreshes the notification's play button to match the player when the user leaves the
     * screen. playatleastOneSong guards the notification fields, because playSong sets it in the
     * same call that builds or updates the notification.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onPause() {
        super.onPause();

        if (playatleastOneSong) {
            if (mp.isPlaying()) {
                mContentView.setImageViewResource(R.id.notificationn_Play, R.drawable.ic_collapse_pause);
                notificationManager.notify(0, notification);
            } else {
                mContentView.setImageViewResource(R.id.notificationn_Play, R.drawable.ic_collapse_play);
                notificationManager.notify(0, notification);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ends what this instance started: its call listener and the polling thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (seekBarThread != null) {
            seekBarThread.interrupt();
        }
    }

    /**
     * Finds the player sheet's views and attaches its callback. State changes are only logged; the
     * slide offset alone switches between the small collapsed bar and the full player.
     */
    public void initBottomSheetMusic() {

        collapse_layout = findViewById(R.id.collapse_layout);
        expand_layout = findViewById(R.id.expand_layout);
        bottomSheet = findViewById(R.id.bottom_sheet);
        bottom_sheet_image = findViewById(R.id.bottom_sheet_image);
        bottom_sheet_image_close = findViewById(R.id.bottom_sheet_image_close);
        collapse_song_name = findViewById(R.id.collapse_song_name);
        collapse_artist_name = findViewById(R.id.collapse_artist_name);
        collapse_play_pause = findViewById(R.id.collapse_play_pause);

        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING");
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING");
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                    }
                    break;
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        break;
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.i("BottomSheetCallback", "slideOffset: " + slideOffset);
                // The offset runs from 0 when collapsed to 1 when expanded. At 0.6 the full player
                // and the recently played sheet show; at 0.4 the collapsed bar returns and that
                // sheet is removed. DisplayRecentViewed runs on each slide event above the
                // threshold, so the list is rebuilt from MediaStore each time.
                if (slideOffset > 0.5) {

                    DisplayRecentViewed();

                    collapse_layout.setVisibility(RelativeLayout.INVISIBLE);
                    expand_layout.setVisibility(RelativeLayout.VISIBLE);
                    bottom_sheet_rcv.setVisibility(View.VISIBLE);

                } else {
                    expand_layout.setVisibility(RelativeLayout.GONE);
                    collapse_layout.setVisibility(RelativeLayout.VISIBLE);
                    bottom_sheet_rcv.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Finds the recently played sheet's views and switches its toggle text and close icon with the
     * slide offset. The sheet itself is shown only while the player sheet is past half open.
     */
    public void initRecentPlayBottomSheet() {
        bottom_sheet_rcv = findViewById(R.id.bottom_sheet_rcv);
        recycler_rcv = findViewById(R.id.recycler_rcv);
        play_all_rcv = findViewById(R.id.play_all_rcv);
        clear_all_rcv = findViewById(R.id.clear_all_rcv);
        button_open_rcv = findViewById(R.id.button_open_rcv);
        bottom_sheet_rcv_close = findViewById(R.id.bottom_sheet_rcv_close);

        behavior_rcv = BottomSheetBehavior.from(bottom_sheet_rcv);
        behavior_rcv.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING");
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING");
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                    }
                    break;
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        break;
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.i("BottomSheetCallback", "slideOffset: " + slideOffset);
                // Above 0.75, for example at 0.8, the button reads "Close" and the close icon
                // shows; at 0.5 it reads "Recently Played" and the icon is removed.
                if (slideOffset > 0.75) {
                    button_open_rcv.setText("Close");
                    bottom_sheet_rcv_close.setVisibility(View.VISIBLE);
                } else {
                    button_open_rcv.setText("Recently Played");
                    bottom_sheet_rcv_close.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * mp is created here so it is non-null before any song is chosen. Because it is static, a new
     * activity instance replaces the previous player reference, and releases that player so it
     * cannot play on out of reach.
     */
    public void initMusicPlayer() {
        btnPlay = findViewById(R.id.btnPlay);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrev);
        songTitle = findViewById(R.id.songTitle);
        composer = findViewById(R.id.composer);
        songProgressBar = findViewById(R.id.SongseekBar);
        VolumeProgressBar = findViewById(R.id.VolumeseekBar);
        current_time = findViewById(R.id.current_time);
        total_time = findViewById(R.id.total_time);
        shuffle = findViewById(R.id.shuffle);
        repeat = findViewById(R.id.repeat);
        mute_button = findViewById(R.id.mute);
        albImg = findViewById(R.id.albImg);
        share = findViewById(R.id.share);
        add_playlist = findViewById(R.id.add_playlist);

        MediaPlayer previous = mp;
        mp = new MediaPlayer();
        if (previous != null) {
            previous.release();
        }
        // The new player holds no song yet, so the call listener must not resume it.
        musicisPlaying = false;
        // One retriever, reused by playSong to read every song's artist and artwork.
        metaRetriever = new MediaMetadataRetriever();
        usm = new UserSessionManager(this);
        // Opened here so the static CheckPlayListStatus and AddPlaylist can use the "song" table.
        db = new DbManager(this);
        fd = new FileDetails();


    }


    /**
     * Entry point for starting a queue. The caller stores the list with fd.setDir first, then
     * passes an index valid in it. The modes and the volume bar are reloaded each time, and the
     * sheet is made visible and clickable before playSong fills it.
     */
    public void PrepareToPlay(Integer index) {
        // songlist now refers to whatever list fd holds, such as rcv_list when started from the
        // recently played sheet.
        songlist = fd.getDir();
        currentSongIndex = index;
        bottomSheet.setVisibility(View.VISIBLE);
        bottomSheet.setClickable(true);
        setData();
        initVolumeControl();
        playSong(currentSongIndex);
    }

    /**
     * Restores the modes from usm. Shuffle is only switched on here: a stored false leaves
     * shuffle_on as it was. Repeat is checked in the order one, off, all, and the first true key
     * wins; with none true the flags keep their values and the plain repeat icon shows.
     */
    public void setData() {
        if (usm.getKeyDetails(IS_SHUFFLE_ON)) {
            shuffle_on = true;
            shuffle.setBackgroundResource(R.drawable.ic_shuffle_on);

        }
        // Example: stored one=false, off=false, all=true sets repeat_all alone and shows
        // ic_repeat_all.
        if (usm.getKeyDetails(IS_REPEAT_ON)) {
            repeat_one = true;
            repeat_off = false;
            repeat_all = false;
            repeat.setBackgroundResource(R.drawable.ic_repeat_one);

        } else if (usm.getKeyDetails(IS_REPEAT_OFF)) {
            repeat_one = false;
            repeat_off = true;
            repeat_all = false;
            repeat.setBackgroundResource(R.drawable.ic_repeat);

        } else if (usm.getKeyDetails(IS_REPEAT_ALL)) {
            repeat_one = false;
            repeat_off = false;
            repeat_all = true;
            repeat.setBackgroundResource(R.drawable.ic_repeat_all);

        } else {
            repeat.setBackgroundResource(R.drawable.ic_repeat);
        }
    }

    /**
     * Loads and starts songlist[songIndex]. Every shown caller passes currentSongIndex, and
     * CheckPlayListStatus and the notification's artist read that field, so the two must agree.
     * Steps: check the playlist, swap the player, set the duration, labels and artwork, update or
     * build the notification, restart polling, record the play, then attach the completion
     * handler. initMusicPlayer must have run, since this uses mp, metaRetriever and db.
     */
    public static void playSong(int songIndex) {
        // Runs before the player swap, so the favourite icon already reflects the new song even if
        // the file then fails to load.
        CheckPlayListStatus();

        try {
            // The old player is released once mp names the new one, as the polling thread reads mp.
            MediaPlayer previous = mp;
            // Both branches take the same steps; the old player's state does not change what
            // happens.
            if (mp.isPlaying()) {
                mp = new MediaPlayer();
                previous.release();
                mp.setDataSource(songlist.get(songIndex).getPath());
                // prepare blocks until the file is ready, and getDuration is valid only after it.
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        mp.start();
                    }
                });
                // Duration in milliseconds, for example 210000 for a 3:30 song.
                total_time.setTime(mp.getDuration());
            } else {
                mp = new MediaPlayer();
                previous.release();
                mp.setDataSource(songlist.get(songIndex).getPath());
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        mp.start();
                    }
                });
                total_time.setTime(mp.getDuration());
            }
            // Set only once the file is prepared: a file that cannot be read claims no playback.
            musicisPlaying = true;
            playatleastOneSong = true;
            // A new player starts at full volume, so the mute flag is applied again to each song.
            if (mute) {
                Log.d("playsong", "playSong:  enter ");
                mp.setVolume(0, 0);
            }

            // Shows the display name up to its first dot: "song.live.mp3" shows "song", and a name
            // without a dot shows whole.
            songTitle.setText(songlist.get(songIndex).getName().split("\\.")[0]);
            songTitle.setSelected(true);

            collapse_song_name.setText(songlist.get(songIndex).getName().split("\\.")[0]);
            collapse_song_name.setSelected(true);

            metaRetriever.setDataSource(songlist.get(songIndex).getPath());

            // The embedded artist tag, null when the file has none, in which case "Unknown" is
            // shown in both places.
            String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            if (artist != null) {
                composer.setText(artist);
                collapse_artist_name.setText(artist);
            } else {
                composer.setText("Unknown");
                collapse_artist_name.setText("Unknown");
            }
            // Stored statically so RemoteViewInitialize can decode the same artwork when it builds
            // the notification.
            art = metaRetriever.getEmbeddedPicture();

            if (art == null) {
                albImg.setImageResource(R.drawable.album_default);


                // The first song builds the notification through RemoteViewInitialize; later songs
                // edit the existing views and post them again under id 0 with the pause icon,
                // since the song is now playing.
                if (notificationManager != null) {
                    mContentView.setTextViewText(R.id.notification_song_name, songlist.get(songIndex).getName().split("\\.")[0]);
                    mContentView.setTextViewText(R.id.notification_artist_name, songlist.get(currentSongIndex).getArtist_name());
                    mContentView.setImageViewResource(R.id.notification_image, R.drawable.album_default);
                    mContentView.setImageViewResource(R.id.notificationn_Play, R.drawable.ic_collapse_pause);
                    notificationManager.notify(0, notification);
                } else {
                    RemoteViewInitialize();
                }

            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // BitmapFactory treats any inSampleSize up to 1 as 1, so the picture is decoded at
                // full size.
                opt.inSampleSize = 0;
                Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length, opt);
                albImg.setImageBitmap(songImage);

                if (notificationManager != null) {
                    mContentView.setTextViewText(R.id.notification_song_name, songlist.get(songIndex).getName().split("\\.")[0]);
                    mContentView.setTextViewText(R.id.notification_artist_name, songlist.get(currentSongIndex).getArtist_name());
                    mContentView.setImageViewBitmap(R.id.notification_image, songImage);
                    mContentView.setImageViewResource(R.id.notificationn_Play, R.drawable.ic_collapse_pause);
                    notificationManager.notify(0, notification);
                } else {
                    RemoteViewInitialize();
                }
            }

            // Reset before polling starts, so the new thread's loop condition holds from its first
            // pass.
            currentPosition = 0;

            songProgressBar.setProgress(0);

            // Updating progress bar
            getSeekBarStatus();

            btnPlay.setImageResource(R.drawable.ic_pause);
            collapse_play_pause.setImageResource(R.drawable.ic_collapse_pause);

            //adding the song to recently played, keyed by the time it is recorded. "hh" is the
            // 12-hour clock with no AM/PM marker, so 01:05 and 13:05 format the same.
            String current_date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(new Date());
            rcv_session.SetRecentViewed(current_date, songlist.get(songIndex).getName());

            // On completion the buttons show play and the bar and time return to 0.
            // SongRepeatAtEnd runs only when the queue holds more than one song, so a single-song
            // queue stops here even with repeat one.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    // check for repeat is ON or OFF
                    btnPlay.setImageResource(R.drawable.ic_play);
                    collapse_play_pause.setImageResource(R.drawable.ic_collapse_play);
                    current_time.setTime(0);
                    songProgressBar.setProgress(0);
                    if (songlist.size() > 1)
                        SongRepeatAtEnd();

                }
            });
        } catch (IOException e) {
            // Clears the flag so the call listener does not resume the new, empty player; the old
            // player was already released.
            musicisPlaying = false;
            e.printStackTrace();
        }
    }

    /**
     * Bar max and progress are both in milliseconds, matching getDuration and seekTo. Example: a
     * 3:30 song gives max 210000, and after about one second progress is near 1000. Progress is
     * set from the worker thread. The time label is posted to the UI thread through sh. The
     * previous song's thread is interrupted, so only one polls at a time.
     */
    public static void getSeekBarStatus() {
        if (seekBarThread != null) {
            seekBarThread.interrupt();
        }
        seekBarThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once per thread; the bar's max stays at this song's duration until playSong
                // starts a new thread.
                int total = mp.getDuration();
                songProgressBar.setMax(total);
                // The loop ends when the position passes the duration, when mp is null, or when an
                // interrupt arrives during the sleep.
                while (mp != null && currentPosition <= total) {
                    try {
                        // Sleeping first means the bar and label update once a second, and an
                        // interrupt from the next song ends this thread inside the sleep.
                        Thread.sleep(1000);
                        currentPosition = mp.getCurrentPosition();
                        songProgressBar.setProgress(currentPosition);
                    } catch (InterruptedException e) {
                        return;
                    }

                    try {
                        // TextViews may only be changed on the UI thread; a RuntimeException from
                        // posting is ignored and polling continues.
                        sh.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                current_time.setTime(currentPosition);
                            }
                        });
                    } catch (RuntimeException e) {
                        //nothing to do
                    }
                }
            }
        });
        seekBarThread.start();
    }

    /**
     * Chooses what follows a finished song from the repeat and shuffle flags, then posts playSong
     * to the UI thread through sh. Repeat one replays the same index; repeat all never stops;
     * repeat off stops at the end of the queue, or once shuffle has played every song.
     */
    public static void SongRepeatAtEnd() {

        if (repeat_one) {
            sh.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSong(currentSongIndex);
                }
            });

        } else if (repeat_all) {
            if (shuffle_on) {
                // Math.random times the size gives 0 to size-1 after truncation; with no history
                // kept, this can pick the song that just ended.
                currentSongIndex = (int) (Math.random() * songlist.size());
                sh.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playSong(currentSongIndex);
                    }
                });

            } else {
                // Wraps around: with 5 songs, index 4 goes to 0 and index 2 goes to 3.
                if (currentSongIndex >= (songlist.size() - 1)) {
                    currentSongIndex = 0;
                    sh.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playSong(currentSongIndex);
                        }
                    });

                } else {
                    currentSongIndex = currentSongIndex + 1;
                    sh.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playSong(currentSongIndex);
                        }
                    });
                }
            }
        } else if (repeat_off) {
            sh.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shuffle_on) {
                        // The finished song is recorded so GenerateRandom cannot pick it. With 3
                        // songs: after the first, 1 is below 3 and a new index is drawn; after the
                        // third, 3 is not below 3, so the history is reset and playback stops.
                        random_list.add(currentSongIndex);
                        if (random_list.size() < songlist.size()) {
                            currentSongIndex = GenerateRandom();
                            playSong(currentSongIndex);
                        } else {
                            // Every song has played: the next shuffle starts a fresh history.
                            random_list = new ArrayList<>();
                            mp.stop();
                        }
                    } else {
                        // Without shuffle the queue plays once in order: with 5 songs, index 3
                        // goes to 4 and index 4 stops.
                        if (currentSongIndex < songlist.size() - 1) {
                            currentSongIndex = currentSongIndex + 1;
                            playSong(currentSongIndex);
                        } else {
                            mp.stop();
                        }
                    }
                }
            });
        }
    }

    // draws an index from 0 to size-1 that random_list does not hold yet; the caller makes sure
    // one is left
    public static int GenerateRandom() {
        int n = (int) (Math.random() * songlist.size());
        // Each draw hits a free index with probability free/size: with 10 songs and 9 played,
        // about one draw in ten succeeds, so the loop averages ten passes.
        while (random_list.contains(n)) {
            n = (int) (Math.random() * songlist.size());
        }
        return n;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Seeks only when fromUser is true. The polling thread's setProgress calls arrive with
     * fromUser false, so they do not seek the player back. Progress is in milliseconds, the unit
     * seekTo takes.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mp != null) {
            if (fromUser) {
                Log.d(TAG, "onProgressChanged: " + progress);
                mp.seekTo(progress);
                seekBar.setProgress(progress);
            }

        }
    }

    /**
     * Matches the volume bar to the device's music stream. Dragging to 0 mutes the player and
     * shows the muted icon; moving off 0 unmutes first and then sets the stream. Any exception
     * during setup is printed and the bar is left as far as it got.
     */
    public void initVolumeControl() {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            VolumeProgressBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // Set before the listener is attached, so this initial sync neither writes back to the
            // stream nor changes the mute state.
            VolumeProgressBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            VolumeProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                    // Example with a stream maximum of 15: dragging to 0 sets the stream to 0 and
                    // mute to true; dragging back to 4 clears mute, restores player volume 1 and
                    // sets the stream to 4.
                    if (mute == true) {
                        mute = false;
                        mp.setVolume(1, 1);
                        mute_button.setBackgroundResource(R.drawable.ic_mute);
                    }
                    // Flag 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, 0);

                    if (progress == 0) {
                        mute = true;
                        mp.setVolume(0, 0);
                        mute_button.setBackgroundResource(R.drawable.ic_mute_on);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every song_name in the "song" table and compares each one, trimmed and
     * case-insensitively, with the current song's trimmed name. A match sets the "added" icon and
     * stops. No match, or an empty table, leaves the favourite icon and playlist_added false.
     */
    public static void CheckPlayListStatus() {

        // Rebuilt on each call, so rows added or removed since the last song are seen.
        playlist_id = new ArrayList<String>();
        // db is created in initMusicPlayer, which must have run first.
        SQLiteDatabase db1 = db.getReadableDatabase();

        Cursor cursor1 = db1.query("song", new String[]{"song_name"}, null, null, null, null, null, null);
        if (cursor1 != null) {
            for (int i = 0; i < cursor1.getCount(); i++) {
                cursor1.moveToPosition(i);
                String name = cursor1.getString(cursor1.getColumnIndexOrThrow("song_name")).trim();
                playlist_id.add(name);
            }
            cursor1.close();
        }

        add_playlist.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
        playlist_added = false;
        if (playlist_id.size() > 0) {
            for (int i = 0; i < playlist_id.size(); i++) {
                String name = playlist_id.get(i);
                if (songlist.get(currentSongIndex).getName().trim().equalsIgnoreCase(name)) {
                    add_playlist.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_playlistadded));
                    playlist_added = true;
                    break;
                } else {
                    add_playlist.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
                    playlist_added = false;
                }
            }
        }
    }

    /**
     * Relies on playlist_added from the last CheckPlayListStatus rather than querying again. The
     * name is stored trimmed, matching the trimmed comparison in CheckPlayListStatus, and the icon
     * and flag are set at once so a second tap shows the already-added message.
     */
    public void AddPlaylist(View v) {
        if (playlist_added) {
            Toast.makeText(this, "Alread added to the playlist", Toast.LENGTH_SHORT).show();
        } else {
            SQLiteDatabase db1 = db.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("song_name", songlist.get(currentSongIndex).getName().trim());
            db1.insert("song", null, values);
            db1.close();
            Toast.makeText(this, "Song added to playlist", Toast.LENGTH_SHORT).show();
            add_playlist.setImageDrawable(getResources().getDrawable(R.drawable.ic_playlistadded));
            playlist_added = true;
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id for the buttons wired in onCreate.
        switch (view.getId()) {

            case R.id.bottom_sheet_image:
                // Expanding fires onSlide, which switches to the full player layout.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                break;

            case R.id.bottom_sheet_image_close:
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.collapse_play_pause:
                // The collapsed button and the main button share play, which keeps both icons and
                // the notification in step.
                play();
                break;

            case R.id.btnPlay:
                play();
                break;

            case R.id.btnNext:
                nextSong();
                break;

            case R.id.btnPrev:
                previousSong();
                break;

            // Both shuffle keys are written on each toggle. setData only reads IS_SHUFFLE_ON.
            case R.id.shuffle:
                if (shuffle_on) {
                    shuffle_on = false;
                    shuffle.setBackgroundResource(R.drawable.ic_shuffle);
                    usm.ShuffleOff(true);
                    usm.ShuffleOn(false);
                } else {
                    shuffle_on = true;
                    shuffle.setBackgroundResource(R.drawable.ic_shuffle_on);
                    usm.ShuffleOn(true);
                    usm.ShuffleOff(false);
                }
                break;

            // Cycles off, then one, then all, then off. Each step writes all three keys with
            // exactly one true, so setData finds a single match. Example: from off, one tap sets
            // repeat_one and shows ic_repeat_one.
            case R.id.repeat:
                if (repeat_off) {
                    repeat_one = true;
                    repeat_off = false;
                    repeat_all = false;
                    repeat.setBackgroundResource(R.drawable.ic_repeat_one);
                    usm.RepeatOn(true);
                    usm.RepeatAll(false);
                    usm.RepeatOff(false);

                } else if (repeat_one) {
                    repeat_one = false;
                    repeat_off = false;
                    repeat_all = true;
                    repeat.setBackgroundResource(R.drawable.ic_repeat_all);
                    usm.RepeatAll(true);
                    usm.RepeatOn(false);
                    usm.RepeatOff(false);

                } else if (repeat_all) {
                    repeat_one = false;
                    repeat_off = true;
                    repeat_all = false;
                    repeat.setBackgroundResource(R.drawable.ic_repeat);
                    usm.RepeatOff(true);
                    usm.RepeatOn(false);
                    usm.RepeatAll(false);
                }
                break;

            case R.id.mute:
                // Mute changes only the player's volume, not the system stream; playSong applies
                // it again to each new player.
                if (mute) {
                    mute = false;
                    mp.setVolume(1, 1);
                    mute_button.setBackgroundResource(R.drawable.ic_mute);

                } else {
                    mute = true;
                    mp.setVolume(0, 0);
                    mute_button.setBackgroundResource(R.drawable.ic_mute_on);
                }
                break;

            case R.id.share:
                // Shares the current song's file through a file Uri; the MIME type is audio/mp3
                // whatever the file's extension.
                Uri uri = Uri.fromFile(new File(songlist.get(currentSongIndex).getPath()));
                Log.d(TAG, "Share:    " + songlist.get(currentSongIndex).getPath());
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/mp3");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Sound File"));
                break;

            case R.id.button_open_rcv:
                BottomSheetBehavior.from(bottom_sheet_rcv).setState(BottomSheetBehavior.STATE_EXPANDED);
                break;

            case R.id.bottom_sheet_rcv_close:
                BottomSheetBehavior.from(bottom_sheet_rcv).setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            // Clears the stored history and the shown list, collapses both sheets, hides the
            // player and stops playback.
            case R.id.clear_all_rcv:
                rcv_session.clearSession();
                rcv_list.clear();
                rcv_adapter.notifyDataSetChanged();
                BottomSheetBehavior.from(bottom_sheet_rcv).setState(BottomSheetBehavior.STATE_COLLAPSED);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheet.setVisibility(View.GONE);
                mp.stop();
                break;

            // The queue becomes rcv_list as built by the last DisplayRecentViewed, played from its
            // first entry. An empty list (after Clear all) plays nothing.
            case R.id.play_all_rcv:
                if (rcv_list.size() > 0) {
                    fd.setDir(rcv_list);
                    PrepareToPlay(0);
                }
                BottomSheetBehavior.from(bottom_sheet_rcv).setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;


        }
    }


    /**
     * Lists all external audio ordered by display name, keeping rows whose lower-cased path
     * contains one of seven extensions anywhere, so "/music/a.mp3" and "/music/a.mp3.old" both
     * pass. Each kept row becomes a NewItem with id, path, name, artist, year and a readable size,
     * and the list is handed to fd.
     */
    public void getAllData() {
        data = new ArrayList<NewItem>();
        String[] projection = {MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME};
        String orderBy = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";

        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);
        int columnIndex_id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int columnIndex_Data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int columnIndex_Year = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
        int columnIndex_Size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        int columnIndex_Artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);


        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            NewItem ni = new NewItem();

            String path = cursor.getString(columnIndex_Data);
            if (path.toLowerCase().contains(".aac") || path.toLowerCase().contains(".flac") || path.toLowerCase().contains(".m4a") || path.toLowerCase().contains(".mp3") || path.toLowerCase().contains(".mp4") || path.toLowerCase().contains(".ogg") || path.toLowerCase().contains(".wav")) {
                ni.setId(cursor.getString(columnIndex_id));
                ni.setPath(cursor.getString(columnIndex_Data));
                ni.setName(cursor.getString(columnIndex_Name));
                ni.setArtist_name(cursor.getString(columnIndex_Artist));
                ni.setAlbum_year(cursor.getString(columnIndex_Year));
                // Formatter turns the byte count into a readable size string for display.
                ni.setData(Formatter.formatFileSize(this, cursor.getLong(columnIndex_Size)));
                Log.d(TAG, "getData:  path " + ni.getPath());
                data.add(ni);
                // fd is given the same list after each addition, so it ends up holding the full
                // list.
                fd.setSong_all(data);
            }
        }
        cursor.close();
    }

    /**
     * Groups songs by album. For each audio row the album name is lower-cased and, unless bucket
     * already holds it, the songs whose ALBUM matches are fetched, filtered by extension and
     * stored under that name in dir, which is then passed to fd.
     */
    public void getAlbumData() {
        bucket = new ArrayList<String>();
        dir = new HashMap<String, ArrayList<NewItem>>();
        String[] projection = {MediaStore.Audio.Media.ALBUM};

        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // Lower-casing makes "Hits" and "hits" the same key.
            String bucket_item = cursor.getString(columnIndex_Name).toLowerCase();

            data = new ArrayList<NewItem>();

            if (bucket.isEmpty()) {

                String[] projection1 = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID};
                String selection = MediaStore.Audio.Media.ALBUM + " LIKE ?";
                // With a leading % only, LIKE matches album names that end with the key, so
                // "%hits" also matches "Greatest Hits". SQLite's LIKE ignores ASCII case, which
                // lets the lower-cased key find the original name.
                String[] selectionArgs = {"%" + bucket_item};
                Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection1, selection, selectionArgs, null);
                // A key with no matching row is left out of dir.
                if (cursor1.getCount() == 0) {
                    //nothing to do
                } else {
                    for (int j = 0; j < cursor1.getCount(); j++) {
                        NewItem new_Item = new NewItem();
                        cursor1.moveToPosition(j);
                        String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if (path.toLowerCase().contains(".aac") || path.toLowerCase().contains(".flac") || path.toLowerCase().contains(".m4a") || path.toLowerCase().contains(".mp3") || path.toLowerCase().contains(".mp4") || path.toLowerCase().contains(".ogg") || path.toLowerCase().contains(".wav")) {
                            new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            new_Item.setData(Formatter.formatFileSize(this, cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                            new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            bucket.add(bucket_item);
                            data.add(new_Item);
                            dir.put(bucket_item, data);
                            fd.setSong_album(dir);
                        }
                    }
                    cursor1.close();
                }

            } else {
                if (!bucket.contains(bucket_item)) {
                    String[] projection1 = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID};
                    String selection = MediaStore.Audio.Media.ALBUM + " LIKE ?";
                    String[] selectionArgs = {"%" + bucket_item};
                    Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection1, selection, selectionArgs, null);
                    if (cursor1.getCount() == 0) {
                        //nothing to do
                    } else {
                        for (int j = 0; j < cursor1.getCount(); j++) {
                            NewItem new_Item = new NewItem();
                            cursor1.moveToPosition(j);
                            String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                            if (path.toLowerCase().contains(".aac") || path.toLowerCase().contains(".flac") || path.toLowerCase().contains(".m4a") || path.toLowerCase().contains(".mp3") || path.toLowerCase().contains(".mp4") || path.toLowerCase().contains(".ogg") || path.toLowerCase().contains(".wav")) {
                                new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                                new_Item.setData(Formatter.formatFileSize(this, cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                                new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                                new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                                new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                                new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

                                data.add(new_Item);
                                dir.put(bucket_item, data);
                                fd.setSong_album(dir);
                            }
                        }
                        cursor1.close();
                    }
                }
            }
        }
        cursor.close();
    }


    /**
     * Groups songs by artist the same way as getAlbumData, but keeps the artist's original case
     * and orders each artist's songs by year, ascending. Once an artist is in bucket, later rows
     * for that artist are skipped.
     */
    public void getArtistData() {
        bucket = new ArrayList<String>();
        dir = new HashMap<String, ArrayList<NewItem>>();
        String[] projection = {MediaStore.Audio.Media.ARTIST};

        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String bucket_item = cursor.getString(columnIndex_Name);

            data = new ArrayList<NewItem>();

            if (bucket.isEmpty()) {
                String[] projection1 = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID};
                String orderBy = MediaStore.Audio.Media.YEAR + " ASC";
                String selection = MediaStore.Audio.Media.ARTIST + " LIKE ?";
                // The pattern "%" plus the name matches artists ending with it, so "%Ann" also
                // matches "Mary Ann"; a % or _ inside a name acts as a wildcard too.
                String[] selectionArgs = {"%" + bucket_item};
                Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection1, selection, selectionArgs, orderBy);
                if (cursor1.getCount() == 0) {

                } else {
                    for (int j = 0; j < cursor1.getCount(); j++) {
                        NewItem new_Item = new NewItem();
                        cursor1.moveToPosition(j);
                        String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if (path.toLowerCase().contains(".aac") || path.toLowerCase().contains(".flac") || path.toLowerCase().contains(".m4a") || path.toLowerCase().contains(".mp3") || path.toLowerCase().contains(".mp4") || path.toLowerCase().contains(".ogg") || path.toLowerCase().contains(".wav")) {
                            new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            new_Item.setData(Formatter.formatFileSize(this, cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                            new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));


                            bucket.add(bucket_item);
                            data.add(new_Item);
                            dir.put(bucket_item, data);
                            fd.setSong_artist(dir);
                        }
                    }
                    cursor1.close();
                }
            } else {
                if (!bucket.contains(bucket_item)) {
                    String[] projection1 = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM_ID};
                    String orderBy = MediaStore.Audio.Media.YEAR + " ASC";
                    String selection = MediaStore.Audio.Media.ARTIST + " LIKE ?";
                    String[] selectionArgs = {"%" + bucket_item};
                    Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection1, selection, selectionArgs, orderBy);
                    if (cursor1.getCount() == 0) {
                        //nothing to do
                    } else {
                        for (int j = 0; j < cursor1.getCount(); j++) {
                            NewItem new_Item = new NewItem();
                            cursor1.moveToPosition(j);
                            String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                            if (path.toLowerCase().contains(".aac") || path.toLowerCase().contains(".flac") || path.toLowerCase().contains(".m4a") || path.toLowerCase().contains(".mp3") || path.toLowerCase().contains(".mp4") || path.toLowerCase().contains(".ogg") || path.toLowerCase().contains(".wav")) {

                                new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                                new_Item.setData(Formatter.formatFileSize(this, cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                                new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                                new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                                new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                                new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

                                // Keeps the name from being added once per song.
                                if (!bucket.contains(bucket_item))
                                    bucket.add(bucket_item);

                                data.add(new_Item);
                                dir.put(bucket_item, data);
                                fd.setSong_artist(dir);
                                Log.d(TAG, "getArtistData:   " + dir.size());
                            }
                        }
                        cursor1.close();
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Tabs for the pager, linked to it in onCreate.
     */
    TabLayout tab_layout;
    /**
     * Player sheet behaviour, set in initBottomSheetMusic.
     */
    BottomSheetBehavior behavior = null;
    /**
     * Static so playSong can record each play; created in onCreate.
     */
    static RecentViewedSession rcv_session;

    /**
     * Rebuilds the recently-played list in the order getAllKey returns. Each stored name is looked
     * up with DISPLAY_NAME = name. When several files have that name, the first row is used; a
     * name with no file left (deleted or renamed) is skipped.
     */
    public void DisplayRecentViewed() {
        rcv_list = new ArrayList<NewItem>();
        ArrayList<String> value = new ArrayList<>();
        try {
            // If getAllKey throws ParseException, value stays the empty list and the sheet shows
            // no songs.
            value = rcv_session.getAllKey();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < value.size(); i++) {
            String songName = value.get(i);

            String[] projection = {MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME};
            // Exact match on DISPLAY_NAME, the value getName returns for items built from
            // MediaStore here, which is what playSong records.
            String selection = MediaStore.Audio.Media.DISPLAY_NAME + " = ?";
            String[] selectionArgs = {songName};
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            int columnIndex_id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int columnIndex_Data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int columnIndex_Year = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
            int columnIndex_Size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int columnIndex_Artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

            // False when no file has the name, so that entry is left out.
            if (cursor.moveToPosition(0)) {
                NewItem ni = new NewItem();
                ni.setId(cursor.getString(columnIndex_id));
                ni.setPath(cursor.getString(columnIndex_Data));
                ni.setName(cursor.getString(columnIndex_Name));
                ni.setArtist_name(cursor.getString(columnIndex_Artist));
                ni.setAlbum_year(cursor.getString(columnIndex_Year));
                ni.setData(Formatter.formatFileSize(this, cursor.getLong(columnIndex_Size)));
                rcv_list.add(ni);
            }
            cursor.close();

        }

        // A new adapter and layout manager are set on each rebuild.
        rcv_adapter = new SongAdapter(getApplicationContext(), rcv_list);
        recycler_rcv.setAdapter(rcv_adapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycler_rcv.setLayoutManager(llm);

        // Tapping a row makes the whole recently played list the queue and starts playback at that
        // row.
        recycler_rcv.addOnItemTouchListener(new SongAdapter.RecyclerTouchListener(this, recycler_rcv, new SongAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                fd.setDir(rcv_list);
                PrepareToPlay(position);
                BottomSheetBehavior.from(bottom_sheet_rcv).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }

    /**
     * Builds the notification and its manager the first time a song plays. Tapping it reopens
     * SongHome with CLEAR_TOP and SINGLE_TOP, so an existing SongHome in the task is brought
     * forward. The three buttons send broadcasts; they share request code 0 but have different
     * actions, so each PendingIntent is distinct. It is posted under id 0, the id later updates
     * reuse.
     */
    public static void RemoteViewInitialize() {
        Intent notificationIntent = new Intent(context, SongHome.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        mContentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // Uses the artwork playSong stored in art, or the default image when there is none.
        if (art != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 0;
            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length, opt);
            mContentView.setImageViewBitmap(R.id.notification_image, songImage);
        } else {
            mContentView.setImageViewResource(R.id.notification_image, R.drawable.album_default);
        }
        // Title and artist come from currentSongIndex, as in playSong.
        mContentView.setTextViewText(R.id.notification_song_name, songlist.get(currentSongIndex).getName().split("\\.")[0]);
        mContentView.setTextViewText(R.id.notification_artist_name, songlist.get(currentSongIndex).getArtist_name());

        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        PendingIntent pPrevious = PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.notificationn_Prev, pPrevious);

        PendingIntent pNext = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.notificationn_Next, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.notificationn_Play, pPlay);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setTicker("Notification!")
                .setContent(mContentView)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentIntent(intent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.mipmap.ic_launcher);
        notification = mBuilder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notification);

    }


    /**
     * Toggles pause and resume on the current player, updating the main button, the collapsed
     * button, the notification if it exists, and musicisPlaying, which the call listener checks
     * before resuming.
     */
    public static void play() {
        if (mp.isPlaying()) {
            if (mp != null) {
                Log.d("Song Home", "play:        true");
                mp.pause();
                btnPlay.setImageResource(R.drawable.ic_play);
                collapse_play_pause.setImageResource(R.drawable.ic_collapse_play);
                // Marking a user pause keeps the call listener from restarting playback when a
                // call ends.
                musicisPlaying = false;
                if (notificationManager != null) {
                    mContentView.setImageViewResource(R.id.notificationn_Play, R.drawable.ic_collapse_play);
                    notificationManager.notify(0, notification);
                }
            }
        } else {
            if (mp != null) {
                Log.d("Song Home", "play:        false");
                mp.start();
                btnPlay.setImageResource(R.drawable.ic_pause);
                collapse_play_pause.setImageResource(R.drawable.ic_collapse_pause);
                musicisPlaying = true;
                if (notificationManager != null) {
                    mContentView.setImageViewResource(R.id.notificationn_Play, R.drawable.ic_collapse_pause);
                    notificationManager.notify(0, notification);
                }
            }
        }
    }

    /**
     * Moves forward in the queue. From the last index it wraps to 0 whatever the shuffle flag;
     * otherwise shuffle picks any index, possibly the current one. Example with 4 songs: index 1
     * goes to 2 and index 3 goes to 0. An empty queue shows a Toast and stops the player.
     */
    public static void nextSong() {
        if (songlist.size() > 0) {
            if (currentSongIndex < (songlist.size() - 1)) {
                if (shuffle_on) {
                    currentSongIndex = (int) (Math.random() * songlist.size());
                    playSong(currentSongIndex);
                } else {
                    currentSongIndex = currentSongIndex + 1;
                    playSong(currentSongIndex);
                }
            } else {
                currentSongIndex = 0;
                playSong(currentSongIndex);
            }
        } else {
            Toast.makeText(context, "No more songs in the queue!", Toast.LENGTH_SHORT).show();
            mp.stop();
        }
    }

    /**
     * Mirror of nextSong: index 0 wraps to the last, so with 4 songs 0 goes to 3 and 2 goes to 1;
     * shuffle picks any index when not at 0.
     */
    public static void previousSong() {
        if (songlist.size() > 0) {
            if (currentSongIndex > 0) {
                if (shuffle_on) {
                    currentSongIndex = (int) (Math.random() * songlist.size());
                    playSong(currentSongIndex);
                } else {
                    currentSongIndex = currentSongIndex - 1;
                    playSong(currentSongIndex);
                }
            } else {
                currentSongIndex = songlist.size() - 1;
                playSong(currentSongIndex);
            }
        } else {
            Toast.makeText(context, "No more songs in the queue!", Toast.LENGTH_SHORT).show();
            mp.stop();
        }
    }


    /**
     * Pauses on a ringing or answered call, saving the position in length, and when the line goes
     * idle seeks back and restarts only if musicisPlaying is true. A call pause leaves
     * musicisPlaying set, while a pause by the user through play clears it, so only music the call
     * interrupted resumes.
     */
    public void OnCallMusicStop() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                            length = mp.getCurrentPosition();
                        }
                    }

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                    if (mp != null) {
                        if (musicisPlaying) {
                            mp.seekTo(length);
                            mp.start();
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                            length = mp.getCurrentPosition();
                        }
                    }

                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

}
