/*
 * Plays one video from the list returned by FileDetails.getDir, starting at the "index" intent
 * extra, with its own play, previous, next, seek and volume controls while the MediaController
 * stays hidden. Playback begins when the VideoView is prepared, and that also starts a background
 * thread that polls the position into the seek bar and the time label. Touches on the video show
 * both control bars, and a second thread hides them again after two seconds. index chooses the
 * item, and pause_position is the resume point used by the play button and onResume.
 * currentPosition is written by the polling thread and by the show-controls step.
 */
package com.VelvaTra.advanced.VideoGallery;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;

public class VideoPlay extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    ImageButton btnPlay, btnNext, btnPrev, btnRotation, btnSound;
    VideoView video_view;
    TextView video_play_name,current_time, total_time;
    MediaController controller;
    SeekBar VideoseekBar;
    String TAG ="VideoPlay";
    ArrayList<NewItem> dir;
    FileDetails fd;
    LinearLayout start_layout, end_layout;
    /**
     * Scratch fields overwritten by every calculateTime call; each call reads them only within
     * that call.
     */
    private long mHours = 0L;
    private long mMinutes = 0L;
    private long mSeconds = 0L;
    private long mMilliSeconds = 0L;
    private long mDays = 0L;
    /**
     * pause_position is saved whenever playback is paused and used by seekTo before a restart.
     */
    int currentPosition = 0, pause_position = 0;
    Thread hideThread = null, seekBarThread=null;
    private AudioManager audioManager=null;
    boolean mute_volume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_video_play);
        // init must run first because playVideo reads dir and index, which init sets.
        init();
        playVideo();
        video_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
              DisplayLayout();
                // Returning false does not consume the event, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        //Get Sound Service
        ((AudioManager)getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM);
    }
    public void init(){

        start_layout = findViewById(R.id.start_layout);
        end_layout = findViewById(R.id.end_layout);

        video_view = findViewById(R.id.video_view);
        video_play_name =findViewById(R.id.video_play_name);

        VideoseekBar = findViewById(R.id.VideoseekBar);
        current_time = findViewById(R.id.current_time);
        total_time = findViewById(R.id.total_time);

        btnPrev = findViewById(R.id.btnPrev);
        btnPlay = findViewById(R.id.btnPlay);
        btnNext = findViewById(R.id.btnNext);
        btnSound = findViewById(R.id.btnSound);
        // Starts with the pause icon because playback begins automatically once the video is
        // prepared.
        btnPlay.setBackground(getResources().getDrawable(R.drawable.ic_pause));
        //For taking index from previous Activity
        index = getIntent().getIntExtra("index",0);

        fd = new FileDetails();
        dir = fd.getDir();
        controller = new MediaController(this);
        // The controller is attached to the VideoView but kept GONE, so only the layout's own
        // buttons and seek bar are visible.
        controller.setVisibility(View.GONE);
        video_view.setMediaController(controller);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        btnPlay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        VideoseekBar.setOnSeekBarChangeListener(this);
    }
    /**
     * Field initializers run when the object is constructed, before onCreate, so this 0 does not
     * overwrite the value init reads from the intent.
     */
    int index = 0;
    /**
     * Sets the title and URI at once, but start and the seek-bar thread wait for onPrepared.
     * Previous and next reuse this method for the new index.
     */
    public void playVideo(){
        video_play_name.setText(dir.get(index).getName());
        video_view.setVideoURI(Uri.parse(dir.get(index).getPath()));
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                video_view.start();
                getSeekBarStatus();
            }
        });

    }
    public void getSeekBarStatus(){
        Log.d(TAG, "getSeekBarStatus:   entet   ");
        seekBarThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run:     thread seekBarThread     ");
                // Read once as the loop bound. The UI runnable reads the duration again to set the
                // bar's maximum and the total label.
                final int total = video_view.getDuration();

                runOnUiThread(new Runnable() {        //UiThread
                    @Override
                    public void run() {
                        int total = video_view.getDuration();
                        // Resets the elapsed label for the newly prepared video.
                        current_time.setText("00:00:00");
                        VideoseekBar.setMax(total);
                        total_time.setText(calculateTime(total));
                    }
                });
                // Polls the position until it passes the duration read when the thread started, or
                // the screen is destroyed. Any exception from the view ends the thread.
                while (video_view!=null && currentPosition <= total && !isDestroyed()){
                    try {
                        currentPosition = video_view.getCurrentPosition();
                        VideoseekBar.setProgress(currentPosition);
                    }
                    catch (Exception e){
                        return;
                    }
                    runOnUiThread(new Runnable() {        //UiThread
                        @Override
                        public void run() {
                            // Reads currentPosition when the runnable runs, which may be later
                            // than the value the loop read when posting it.
                            current_time.setText(calculateTime(currentPosition));
                        }
                    });
                }
            }
        });
        seekBarThread.start();


    }
    @Override
    public void onClick(View view){
        switch (view.getId()){

            case R.id.btnPrev:
                // At the first item, playback is paused and the position is saved, so the next
                // Play press resumes from the same spot.
                if (index > 0) {
                    index--;
                    playVideo();
                } else {
                    Toast.makeText(this, "This is the first video you are watching", Toast.LENGTH_SHORT).show();
                    video_view.pause();
                    pause_position = video_view.getCurrentPosition();
                    btnPlay.setBackground(getResources().getDrawable(R.drawable.ic_play));
                }
            break;

            case R.id.btnPlay:
                view.playSoundEffect(SoundEffectConstants.CLICK);
                if(video_view.isPlaying()){
                    video_view.pause();
                    btnPlay.setBackground(getResources().getDrawable(R.drawable.ic_play));
                    pause_position = video_view.getCurrentPosition();
                }
                else{
                    // Resumes from the saved point; for example, a pause at 42000 ms restarts with
                    // seekTo(42000).
                    video_view.seekTo(pause_position);
                    video_view.start();
                    btnPlay.setBackground(getResources().getDrawable(R.drawable.ic_pause));
                }
                break;

            case R.id.btnNext:
                // The last valid index is size - 1; with 3 videos, pressing next at index 2 shows
                // the toast.
                if (index < dir.size() - 1) {
                    index++;
                    playVideo();
                } else {
                    Toast.makeText(this, "No more video to play", Toast.LENGTH_SHORT).show();
                    video_view.pause();
                    pause_position = video_view.getCurrentPosition();
                    btnPlay.setBackground(getResources().getDrawable(R.drawable.ic_play));
                }
                break;
            case R.id.video_view:
                DisplayLayout();
                break;
            case R.id.btnSound:
                volumeControl();
                break;
        }

    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the polling thread arrives with fromUser false, so only drags by the
        // user seek the video.
        if ((video_view != null) && (fromUser)) {
            Log.d(TAG, "onProgressChanged: "+progress);
            video_view.seekTo(progress);
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    public void DisplayLayout(){
        Log.d(TAG, "DisplayLayout:                 enter     ");
        // Each call shows both control bars and refreshes the times, then hides them 2000 ms
        // later. Every touch starts a new thread and interrupts the one before, so only the last
        // touch's thread hides them.
        if (hideThread != null) hideThread.interrupt();
        hideThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewVisible(start_layout);
                        ViewVisible(end_layout);
                        // Reads the duration and position directly, so the values shown do not
                        // depend on the polling thread still running.
                        int total = video_view.getDuration();
                        VideoseekBar.setMax(total);
                        total_time.setText(calculateTime(total));
                        currentPosition = video_view.getCurrentPosition();
                        VideoseekBar.setProgress(currentPosition);
                        current_time.setText(calculateTime(currentPosition));
                    }
                });

                try {
                    // An interrupt during this sleep lands in the empty catch, which skips the
                    // hide for this thread.
                    Thread.sleep(2000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGone(start_layout);
                            ViewGone(end_layout);
                            hideThread.interrupt();
                        }
                    });
                }
                catch (InterruptedException ex){

                }

            }
        });
        hideThread.start();
    }
    public void ViewGone(final LinearLayout linearLayout){
        // Visibility changes at once; the 500 ms fade is attached with fillAfter and is cleared
        // when it ends.
        linearLayout.setVisibility(View.GONE);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout.clearAnimation();
            }
        });
        linearLayout.setAnimation(fadeOutAnimation);
    }
    public void ViewVisible(final LinearLayout linearLayout){
        linearLayout.setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout.clearAnimation();
            }
        });
        linearLayout.setAnimation(fadeInAnimation);
    }
    /**
     * Splits milliseconds into seconds, minutes and hours, removes whole days from the hours
     * without printing them, and formats HH:MM:SS. For example, 3725000 ms gives 3725 s, then 62
     * min 5 s, then 1 h 2 min, which prints "01:02:05". Inputs under one second, including 0 and
     * negative values, match no branch and return an empty buffer.
     */
    public StringBuffer calculateTime(long mMilliSeconds){
        mSeconds = mMilliSeconds / 1000;
        mMinutes = mSeconds / 60;
        mSeconds = mSeconds % 60;
        mHours = mMinutes / 60;
        mMinutes = mMinutes % 60;
        mDays = mHours / 24;
        mHours = mHours % 24;
        StringBuffer str = new StringBuffer();
        if (mHours > 0) {
            String hour = getTwoDigitNumber(mHours);
            String minutes = getTwoDigitNumber(mMinutes);
            String second = getTwoDigitNumber(mSeconds);
            str.append(hour).append(":").append(minutes).append(":").append(second);
        } else if (mMinutes > 0) {
            String hour = getTwoDigitNumber(mHours);
            String minutes = getTwoDigitNumber(mMinutes);
            String second = getTwoDigitNumber(mSeconds);
            str.append(hour).append(":").append(minutes).append(":").append(second);
        }
        else if(mSeconds > 0){
            String hour = getTwoDigitNumber(mHours);
            String minutes = getTwoDigitNumber(mMinutes);
            String second = getTwoDigitNumber(mSeconds);
            str.append(hour).append(":").append(minutes).append(":").append(second);
        }
        return str;
    }
    /**
     * Pads 0 to 9 with a leading zero. Values of 10 or more, and negative values, are returned
     * unpadded.
     */
    private String getTwoDigitNumber(long number) {
        String value = "";
        if (number >= 0 && number < 10) {
            value = "0" + number;
        } else {
            value = String.valueOf(number);
        }
        return value;
    }
    /**
     * Builds a new volume dialog on each press. mute_volume is a field, so the mute state carries
     * over between dialogs.
     */
    public  void volumeControl(){
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_video_volume);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        SeekBar volume = dialog.findViewById(R.id.VideoseekBar_volume);
        final ImageButton mute = dialog.findViewById(R.id.mute);
        ImageButton max = dialog.findViewById(R.id.sound);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The slider's range matches the stream's volume steps and starts at the current
        // STREAM_MUSIC level.
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));


        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                // Moving the slider clears mute first; a move to 0 then sets it again below, so a
                // drag to 0 leaves the volume at 0 with the mute icon on.
                if(mute_volume==true) {
                    mute_volume = false;
                    mute.setBackgroundResource(R.drawable.ic_mute);
                }
                //Set the media volume level to the desired volume
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                if(progress == 0) {
                    mute_volume = true;
                    mute.setBackgroundResource(R.drawable.ic_mute_on);
                }
            }
        });
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unmuting writes half the STREAM_MUSIC maximum and muting writes 0. The slider
                // position is left unchanged.
                if(mute_volume == true) {
                    mute_volume = false;
                    mute.setBackgroundResource(R.drawable.ic_mute);
                    // Integer division: a maximum of 15 restores volume 7.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
                }
                else{
                    mute_volume = true;
                    mute.setBackgroundResource(R.drawable.ic_mute_on);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }

            }
        });
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: enter     ");
        // The back navigation runs first, then suspend is called on the VideoView.
        super.onBackPressed();
        video_view.suspend();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the resume point for onResume.
        video_view.pause();
        pause_position = video_view.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, while pause_position is still 0. It always calls start,
        // even if the user had paused before leaving.
        video_view.seekTo(pause_position);
        video_view.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
