/*
 * Plays one tour video, described by the App_Tour_Data extra, in a full-screen activity that keeps
 * the screen on and disables the keyguard for as long as it exists. Tapping the thumbnail either
 * streams the video's path or, when an encrypted copy named by uniqueKey and a stored key both
 * exist, decrypts that copy on a worker thread into the cache and hands it to the VideoView
 * through the message handler. A runnable on threadHandler repeats every second to refresh the
 * seek bar and time labels, and it switches to the quiz layout when a quiz open time matches. The
 * playback position in milliseconds is shared through kac, so from_quiz, seek-bar drags and the
 * pause controls can restart the video at a saved point. Offline downloads go to
 * VideoIntentService and report back through SampleResultReceiver.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import kepl.com.video.DatabaseHandler;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.App_Tour_Data;
import kepl.com.video.models.MainQuiz;
import kepl.com.video.models.MainVideoDetails;
import kepl.com.video.models.QuizDotArray;
import kepl.com.video.utils.DottedSeekBar;
import kepl.com.video.utils.HomeWatcher;
import kepl.com.video.utils.OnHomePressedListener;
import kepl.com.video.utils.RoundedTransformation;
import kepl.com.video.utils.VideoIntentService;

public class AppTourVideoPlayActivity extends AppCompatActivity {

    /**
     * Filled only by loadData; while it stays null, the per-second tick skips its quiz lookup
     * entirely.
     */
    private MainVideoDetails mainvideodetails;
    RelativeLayout video_layout, quiz_layout, back_layout, medialayout;
    DottedSeekBar seekBar;
    /**
     * Static, so the one VideoView is reachable at class level; onCreate reassigns it each time
     * the activity is created.
     */
    static VideoView video;
    ImageView pause_icon, stop_icon, video_stop, offline_img, video_thumb,
            video_play, back_btn, video_pause;
    Button quiz_next_btn;
    RadioGroup radioGroup;
    TextView quiz_header, quiz_question, current_time, duration_time, time,
            video_name;
    /**
     * currentPosition and old_pos hold whole seconds, and old_pos is the last second that opened a
     * quiz; stopPosition holds milliseconds and is where the play/pause toggles resume with
     * seekTo.
     */
    int currentPosition, old_pos, stopPosition;
    UpdateSeekBarThread updateSeekBarThread;
    /**
     * download is the folder of encrypted copies on external storage; strdecrypturl is the cache
     * file decryptText writes, and onDestroy deletes it; uniqueKey names the file in both folders
     * and keys the secret stored in kac.
     */
    static File download;
    static String strdecrypturl, strDownloadURL, uniqueKey = null;
    LinearLayout multichoice;
    private String VIDEO_COMING_FROM = null;
    boolean running = false;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    /**
     * Disabled in onCreate and re-enabled in onDestroy; the two calls must stay paired so the
     * keyguard comes back when the screen closes.
     */
    KeyguardManager.KeyguardLock lock;
    int totalQuestions = 0;
    Integer totalValue;
    String videoURL, totalcorrect, quiz_id, quizNumber, quiz_question_id,
            quiz_question_ans_id = null, is_correct = null;
    RelativeLayout slider_layout;
    /**
     * Holds one is_quiz_correct string per quiz dot, in dot order, so addmarks can colour the mark
     * at index pos.
     */
    public static List<String> quizcorrect_array;
    static ProgressBar progressBar;
    public static Bitmap icon;
    /**
     * Application-wide store for the current playback position in milliseconds and for Base64
     * secret keys by uniqueKey; it is static so the static encrypt method can save a key.
     */
    static KEPLApplicationController kac;
    ArrayList<HashMap<String, String>> video_offlinedata;
    ArrayList<String> quizcontains;
    ArrayList<String> selected_ids;
    ArrayList<String> selected_ans;
    List<QuizDotArray> dotted_array;
    CountDownTimer countDownTimer;
    MediaPlayer mp;
    App_Tour_Data app_tour_data;
    DatabaseHandler databaseHandler;
    HomeWatcher mHomeWatcher;
    MainQuiz mq;
    /**
     * Main-thread handler that drives UpdateSeekBarThread; onDestroy sets it to null, and the tick
     * checks for null before re-posting itself.
     */
    private Handler threadHandler = new Handler();
    boolean quizattempt = false, firstthread = false;
    /**
     * Passed to VideoIntentService in the download intent; the service's result codes arrive in
     * its onReceiveResult.
     */
    SampleResultReceiver resultReceiever;
    SecretKey secKey = null;
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Keeping the screen on and dismissing the keyguard let playback continue without the
        // device locking; onDestroy restores the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
        lock.disableKeyguard();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        databaseHandler = new DatabaseHandler(this);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bullet);
        // Read the tour video passed in
        if (getIntent().getExtras() != null) {
            // The launching intent must carry a serializable "tour_data" extra, because the video
            // name, thumbnail and path below are read from app_tour_data without a null check.
            app_tour_data  =(App_Tour_Data) getIntent().getSerializableExtra("tour_data");

        }
        selected_ids = new ArrayList<>();
        selected_ans = new ArrayList<>();
        kac = ((KEPLApplicationController) getApplicationContext());
        // Starts the shared position at 0, so onStart sees no pending resume point on a fresh
        // screen.
        kac.setvideocurrent_pos(0);
        // The Handler is built here on the main thread, so the service's results are delivered on
        // the UI thread, where the dialogs and views can be touched.
        resultReceiever = new SampleResultReceiver(new Handler());
        download = new File(Environment.getExternalStorageDirectory()
                + "/KEPL/encrypted");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        video_layout = (RelativeLayout) findViewById(R.id.videoplay_layout);
        quiz_layout = (RelativeLayout) findViewById(R.id.quiz_layout);
        medialayout = (RelativeLayout) findViewById(R.id.media_layout);
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        quiz_header = (TextView) findViewById(R.id.quiz_header);
        quiz_question = (TextView) findViewById(R.id.quiz_question);
        current_time = (TextView) findViewById(R.id.current_time);
        duration_time = (TextView) findViewById(R.id.duration_time);
        video_name = (TextView) findViewById(R.id.video_name);
        seekBar = (DottedSeekBar) findViewById(R.id.seek_bar);
        video = (VideoView) findViewById(R.id.video);
        time = (TextView) findViewById(R.id.play_btn);
        offline_img = (ImageView) findViewById(R.id.offline_btn);
        pause_icon = (ImageView) findViewById(R.id.play_icon);
        video_stop = (ImageView) findViewById(R.id.videostop_icon);
        stop_icon = (ImageView) findViewById(R.id.videoplay_icon);
        quiz_next_btn = (Button) findViewById(R.id.quiz_next_btn);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        video_thumb = (ImageView) findViewById(R.id.video_thumb);
        video_play = (ImageView) findViewById(R.id.video_play_icon);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        video_pause = (ImageView) findViewById(R.id.video_pause_icon);
        multichoice = (LinearLayout) findViewById(R.id.multichoice_layout);
        video_name.setText(app_tour_data.video_name);
        quizcorrect_array = new ArrayList<String>();
        quizcontains = new ArrayList<String>();
        // Stays disabled until a touch pause, a completion or onStart records a position it can
        // resume from.
        video_pause.setEnabled(false);
        offline_img.setVisibility(View.GONE);
        if(! kac.getloginstatus()){
            offline_img.setVisibility(View.GONE);
        }
        video_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the source and seeks to the position saved in kac, instead of resuming
                // the existing player.
                from_quiz();
            }
        });
        // create an object of HomeWatcher class
        mHomeWatcher = new HomeWatcher(this);
       // A Home press pauses in the same way a touch does: it keeps the millisecond position in
       // stopPosition, shows the back layout and overlay play control, and hides the media bar.
       mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.wtf("on home", "clicked");
                if (video != null) {
                    // video.pause is only called once mp has been captured in onPrepared; the UI
                    // below switches to the paused state either way.
                    if (mp != null)
                        video.pause();
                    isPaused = true;
                    stopPosition = video.getCurrentPosition();
                    back_layout.setVisibility(View.VISIBLE);
                    video.setEnabled(false);
                    // The video is stretched to the full display width and height with no left
                    // margin; every state change in this class repeats this resize.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(
                            displaymetrics);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                            .getLayoutParams();
                    params.width = displaymetrics.widthPixels;
                    params.height = displaymetrics.heightPixels;
                    params.leftMargin = 0;
                    video.setLayoutParams(params);
                    medialayout.setVisibility(View.GONE);
                    video_pause.setVisibility(View.VISIBLE);
                    stop_icon.setImageResource(R.drawable.play);
                }
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();
        seekBar.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Returning false leaves drag events unhandled, so only the seek-bar change
                // callbacks react to the thumb.
                return false;
            }

        });
        seekBar
                .setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(
                            android.widget.SeekBar seekBar, int progress,
                            boolean fromUser) {
                        // progressToTimer returns whole seconds, which are stored as milliseconds:
                        // with progress 50 and a duration of 120000 ms, it gives 60 s and stores
                        // 60000.
                        int totalDuration = video.getDuration();
                        int seecurrentPosition = progressToTimer(
                                seekBar.getProgress(), totalDuration);
                        // forward or backward to certain seconds
                        if (fromUser) {
                            kac.setvideocurrent_pos((seecurrentPosition * 1000));
                            Log.d("Seekbar positon",
                                    ((seecurrentPosition * 1000)) + "Video"
                                            + video.getCurrentPosition());

                        }


                    }

                    @Override
                    public void onStartTrackingTouch(
                            android.widget.SeekBar seekBar) {
                        video.setEnabled(false);
                        // Stopping the tick while the thumb is held keeps its setProgress calls
                        // from moving the thumb under the finger.
                        threadHandler.removeCallbacks(updateSeekBarThread);
                        Log.d("Seekbar positon", "touch started");
                    }

                    @Override
                    public void onStopTrackingTouch(
                            android.widget.SeekBar seekBar) {
                        Log.d("Seekbar positon", "touch stopped");
                        // Resetting old_pos lets a quiz at an earlier second open again after a
                        // backward seek; from_quiz then reloads the video at the dragged position
                        // and starts a new tick.
                        old_pos = 0;
                        video.setEnabled(false);
                        from_quiz();

                    }
                });

        // Picasso loads the thumbnail with a rounded-corner transform and shows the cover image
        // both while loading and when loading fails.
        Picasso.with(AppTourVideoPlayActivity.this)
                .load(app_tour_data.video_thumnail)
                .placeholder(R.drawable.cover_pic_normal)
                .error(R.drawable.cover_pic_normal)
                .transform(new RoundedTransformation(5, 0)).into(video_thumb);

        // A touch toggles playback. While playing, it pauses and saves the position both locally
        // and in kac; otherwise it resumes the prepared player. Returning false leaves the touch
        // unconsumed.
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent motionEvent) {
                Log.d("touch old position ", "" + old_pos);
                if (video.isPlaying()) {
                    if (video != null) {

                        if (mp != null)
                            mp.pause();
                        isPaused = true;
                        stopPosition = video.getCurrentPosition();
                        back_layout.setVisibility(View.VISIBLE);
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(
                                displaymetrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                .getLayoutParams();
                        params.width = displaymetrics.widthPixels;
                        params.height = displaymetrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        medialayout.setVisibility(View.GONE);
                        video_pause.setEnabled(true);
                        // Saving the position in kac lets the overlay pause button, through
                        // from_quiz, restart from this exact point.
                        kac.setvideocurrent_pos(video.getCurrentPosition());
                        video_pause.setVisibility(View.VISIBLE);
                        stop_icon.setImageResource(R.drawable.play);
                    }
                } else {
                    if (video != null) {
                        back_layout.setVisibility(View.GONE);
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(
                                displaymetrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                .getLayoutParams();
                        params.width = displaymetrics.widthPixels;
                        params.height = displaymetrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        // Resumes from the player's own current position; nothing happens to
                        // playback until mp has been set by onPrepared.
                        if (mp != null) {
                            mp.start();
                        }
                        isPaused = false;
                        medialayout.setVisibility(View.VISIBLE);
                        video_pause.setVisibility(View.GONE);
                        stop_icon.setImageResource(R.drawable.pause);
                    }
                }
                return false;
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end, the position in kac goes back to 0, so the overlay button replays
                // from the start. current_time is set to the full duration because the last tick
                // may have run before the end.
                back_layout.setVisibility(View.VISIBLE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(
                        displaymetrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                        .getLayoutParams();
                params.width = displaymetrics.widthPixels;
                params.height = displaymetrics.heightPixels;
                params.leftMargin = 0;
                video.setLayoutParams(params);
                medialayout.setVisibility(View.GONE);
                video_pause.setEnabled(true);
                kac.setvideocurrent_pos(0);
                video_pause.setVisibility(View.VISIBLE);
                current_time.setText(milliSecondsToTimer(video.getDuration()));
            }
        });



        video_thumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("thumb old position ", "" + old_pos);
                // Playback from the thumbnail only starts with a network available; otherwise the
                // click leaves the thumbnail in place.
                if (kac.isNetworkAvailable()) {
                    videoURL = app_tour_data.video_path;
                    video.setVisibility(View.VISIBLE);
                    video_thumb.setVisibility(View.GONE);
                    video_play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (videoURL != null) {
                        Uri vidUri = Uri.parse(videoURL);
                        // A local encrypted copy is used only when its file exists and kac holds a
                        // non-empty key for uniqueKey; in every other case the remote URI is
                        // played.
                        final String url = download + "/"
                                + uniqueKey;
                        File f = new File(url);
                        if (f.exists()) {
                            if(kac.getsecretKey(uniqueKey).length()!= 0) {
                                    // Decryption runs off the main thread. The message with arg1 1
                                    // is sent after decryptText returns or throws, and the handler
                                    // then points the VideoView at strdecrypturl.
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The stored key is Base64 text; all of its decoded
                                            // bytes are wrapped back into an AES key spec.
                                            final byte[] encodedKey = Base64.decode(kac.getsecretKey(uniqueKey), Base64.DEFAULT);
                                            final SecretKey originalKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
                                            try {
                                                decryptText(url, originalKey);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Message msg = new Message();
                                            msg.arg1 = 1;
                                            handler.sendMessage(msg);

                                        }
                                    });
                                    t.start();
                            }else {
                                video.setVideoURI(vidUri);
                            }
                            Log.wtf("file exist", "Decrypting things");
                        } else {
                            video.setVideoURI(vidUri);
                        }
                        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // While the player is prepared, buffering start and end info
                                // events show and hide the spinner.
                                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                    @Override
                                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }
                                });
                                // mp keeps the prepared player so the touch, Home and stop
                                // handlers can pause or rewind it directly.
                                mp = mediaPlayer;
                                Log.d("Onprepare listener", "fdfdsfds"
                                        + video.getCurrentPosition());
                                kac.setvideocurrent_pos(video.getCurrentPosition());
                                video.start();
                                video.setEnabled(true);

                                back_layout.setVisibility(View.GONE);
                                medialayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(
                                        displaymetrics);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                        .getLayoutParams();
                                params.width = displaymetrics.widthPixels;
                                params.height = displaymetrics.heightPixels;
                                params.leftMargin = 0;
                                video.setLayoutParams(params);
                                // Any earlier tick is removed before a new one is posted, so only
                                // one update loop runs; the first update comes one second after
                                // playback starts.
                                threadHandler.removeCallbacks(updateSeekBarThread);
                                updateSeekBarThread = new UpdateSeekBarThread();
                                threadHandler.postDelayed(updateSeekBarThread,
                                        1000);

                            }

                        });
                    }

                }
            }
        });

        pause_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from stopPosition, the position kept where the video was paused.
                video.seekTo(stopPosition);
                video.start();
                // Only the media bar is shown again; the overlay and icon states are left to the
                // next tick, which resets them while the video plays.
                medialayout.setVisibility(View.VISIBLE);

            }
        });

        // The same toggle as the video touch, except that resuming seeks to stopPosition, the
        // point saved by the last pause.
        stop_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.isPlaying()) {
                    if (video != null) {
                        if (mp != null)
                            mp.pause();
                        isPaused = true;
                        stopPosition = video.getCurrentPosition();
                        back_layout.setVisibility(View.VISIBLE);
                        medialayout.setVisibility(View.GONE);
                        video_pause.setVisibility(View.VISIBLE);
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(
                                displaymetrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                .getLayoutParams();
                        params.width = displaymetrics.widthPixels;
                        params.height = displaymetrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        stop_icon.setImageResource(R.drawable.play);
                    }
                } else {
                    if (video != null) {
                        back_layout.setVisibility(View.GONE);
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(
                                displaymetrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                .getLayoutParams();
                        params.width = displaymetrics.widthPixels;
                        params.height = displaymetrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        video.seekTo(stopPosition);
                        video.start();
                        isPaused = false;
                        medialayout.setVisibility(View.VISIBLE);
                        video_pause.setVisibility(View.GONE);
                        stop_icon.setImageResource(R.drawable.pause);
                    }
                }
            }
        });

        video_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting old_pos re-arms every quiz for the next run from the start.
                old_pos = 0;
                // Only acts while the video plays; it rewinds the prepared player to 0, zeroes
                // stopPosition and shows the thumbnail again.
                if (video.isPlaying()) {
                    if (video != null) {
                        if (mp != null) {
                            mp.pause();
                            mp.seekTo(0);
                        }
                        isPaused = true;
                        stopPosition = 0;
                        back_layout.setVisibility(View.VISIBLE);
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(
                                displaymetrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                .getLayoutParams();
                        params.width = displaymetrics.widthPixels;
                        params.height = displaymetrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        medialayout.setVisibility(View.GONE);
                        video_pause.setVisibility(View.VISIBLE);
                        video_thumb.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        offline_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs uniqueKey to name the file. With a stored key and an existing file, it
                // only reports that the video is already offline; with a stored key but no file,
                // the click does nothing.
                if (uniqueKey != null) {
                    final String url = download + "/"
                            + uniqueKey;
                    File f = new File(url);
                    if (kac.getsecretKey(uniqueKey).length() != 0) {
                        if (f.exists()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppTourVideoPlayActivity.this);
                            alertDialogBuilder.setTitle("KEPL");
                            alertDialogBuilder
                                    .setMessage("Video already downloaded offline. Now you can play video easily.")
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            Log.wtf("exist", url);
                        }
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppTourVideoPlayActivity.this);
                        alertDialogBuilder.setTitle("KEPL");
                        alertDialogBuilder
                                .setMessage("Do you want to Download Video for Offline?")
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // videoURL is only set once the thumbnail has been
                                                // tapped, so confirming before that starts no
                                                // download.
                                                if (videoURL != null) {
                                                    // Back, offline, video and thumbnail stay disabled
                                                    // until the receiver's code-11 dialog is confirmed
                                                    // and re-enables back, offline and video.
                                                    back_btn.setEnabled(false);
                                                    offline_img.setEnabled(false);
                                                    video.setEnabled(false);
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    video_thumb.setEnabled(false);
                                                    Intent startIntent = new Intent(
                                                            AppTourVideoPlayActivity.this,
                                                            VideoIntentService.class);
                                                    // The service gets the file name, the source URL and
                                                    // the receiver through which it reports result codes
                                                    // 11 or 10.
                                                    startIntent.putExtra("uniqueKey", uniqueKey);
                                                    startIntent.putExtra("url", videoURL);
                                                    startIntent.putExtra("receiver", resultReceiever);
                                                    AppTourVideoPlayActivity.this.startService(startIntent);
                                                }
                                            }
                                        })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                }
            }
        });

    }




    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video != null) {
            // The position saved here is what onStart checks on return to decide whether a resume
            // point exists.
            kac.setvideocurrent_pos(video.getCurrentPosition());
        }
        Log.wtf("onpause", "Called" + kac.getvideo_current_pos());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Appends each dot's is_quiz_correct in list order; the index that addmarks receives as pos
     * must follow the same order.
     */
    private void loadData(MainVideoDetails mvd) {
        mainvideodetails = mvd;
        if (mainvideodetails.data.quiz_dot_array != null) {
            for (int i = 0; i < mainvideodetails.data.quiz_dot_array.size(); i++) {
                quizcorrect_array
                        .add(mainvideodetails.data.quiz_dot_array.get(i).is_quiz_correct);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // method to calculate seekbar progress
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    // method to get duration of video
    @SuppressWarnings("unused")
    private String getDurationString(int durationInSeconds) {
        int hours = durationInSeconds / 3600;
        int minutes = (durationInSeconds % 3600) / 60;
        int seconds = durationInSeconds % 60;
        return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : "
                + twoDigitString(seconds);
    }

    /**
     * Pads 0 to 9 to two digits, for example 7 to "07"; values of 10 or more are returned
     * unchanged.
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;

        }
        return String.valueOf(number);
    }

    /**
     * Formats milliseconds as [h:]mm:ss, with hours unpadded and left out when zero: 3725000 gives
     * 1 h, 125000 ms left, 2 min and 5 s, so "1:02:05"; 65000 gives "01:05".
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared position keeps the next screen from seeing a stale resume point.
        kac.setvideocurrent_pos(0);

        if (threadHandler != null) {
            // Once this is null, a tick that is still pending does not re-post itself, and onStop
            // skips its cleanup.
            threadHandler = null;
        }
        // Removes the decrypted cache copy written by decryptText; the encrypted copy in the
        // download folder is kept.
        if(strdecrypturl != null) {
            File f = new File(strdecrypturl);
            if (f.exists()) {
                f.delete();
            }
        }
        if(mHomeWatcher != null){
            mHomeWatcher.stopWatch();
        }
        // Matches disableKeyguard in onCreate.
        lock.reenableKeyguard();
    }

    /**
     * Turns a 0-100 progress into whole seconds of the video: progress 25 of 200000 ms gives 200 s
     * × 0.25, that is 50 s. Callers multiply by 1000 to get milliseconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in seconds
        return currentDuration;
    }





    /**
     * Shows a non-cancellable sign-up or login dialog. Close, login and sign-up each dismiss it
     * and finish this activity, the last two after opening their screen; the benefits link opens a
     * web view and leaves the dialog up.
     */
    private void ShowAlert() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                AppTourVideoPlayActivity.this);
        LayoutInflater inflater = LayoutInflater
                .from(AppTourVideoPlayActivity.this);


        final View dialogView = inflater.inflate(R.layout.signuplogin_dialog, null);
        dialogBuilder.setView(dialogView);

        final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        Button login_btn = (Button) dialogView.findViewById(R.id.login_btn);
        Button signup = (Button) dialogView.findViewById(R.id.signup_btn);
        ImageView close = (ImageView) dialogView.findViewById(R.id.closeicon);
        TextView benefits_txt = (TextView) dialogView.findViewById(R.id.benefits_txt);
        benefits_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppTourVideoPlayActivity.this, WebviewActivity.class);
                // WebviewActivity reads these two extras to choose its content and title.
                intent.putExtra("type", "get_benefits");
                intent.putExtra("header", "BENEFITS OF SIGNING UP");
                startActivity(intent);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AppTourVideoPlayActivity.this.finish();
            }
        });


        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(AppTourVideoPlayActivity.this, LoginActivity.class);
                startActivity(intent);
                AppTourVideoPlayActivity.this.finish();
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(AppTourVideoPlayActivity.this, SignupActivity.class);
                startActivity(intent);
                AppTourVideoPlayActivity.this.finish();
            }
        });
    }

    //add marks on seekbar
    private void addmarks(float timeshow, float duration, int pos) {
        float progress = getProgressPercentage(
                TimeUnit.SECONDS.toMillis((long) timeshow),
                TimeUnit.SECONDS.toMillis((long) duration));
        // The seek bar must already be laid out, since a width of 0 places every mark at the left
        // edge; slider_layout is looked up in onStart.
        int seekbar_width = seekBar.getWidth();
        float offset = ((seekbar_width * progress) / 100);
        int margin = Math.round(offset);
        Log.wtf("Seekbar width", String.valueOf(margin));
        ImageView header = new ImageView(AppTourVideoPlayActivity.this);
        // Each mark is a 15×15 px image placed 7 px from the top; quizcorrect_array must hold an
        // entry at pos, where "1" picks green and any other value red.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                15, 15);
        params.setMargins(margin, 7, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        header.setLayoutParams(params);
        if (quizcorrect_array.get(pos).equalsIgnoreCase("1")) {
            header.setImageResource(R.drawable.green);
        } else {
            header.setImageResource(R.drawable.red);
        }
        slider_layout.addView(header);
    }

    ////Encrypt video here
    static void encrypt(String url, SecretKey secKey) throws IOException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException {
        FileInputStream fis = new FileInputStream(url);
        if (!download.exists()) {
            // mkdir creates only the last folder, so the parent KEPL folder on external storage
            // must already exist.
            download.mkdir();
        }
        strDownloadURL = download + "/" + uniqueKey;
        FileOutputStream fos = new FileOutputStream(strDownloadURL);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secKey);
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        int b;
        byte[] d = new byte[8];
        while ((b = fis.read(d)) != -1) {
            cos.write(d, 0, b);
        }

        String key = Base64.encodeToString(secKey.getEncoded(), Base64.DEFAULT);
        // The key is saved under the same uniqueKey that names the file, which is the pairing the
        // thumbnail and offline handlers check for.
        kac.setsecretKey(uniqueKey, key);
        cos.flush();
        cos.close();
        fis.close();
        File f = new File(url);
        if (f.exists()) {
            f.delete();
        }
    }

    //decrypt Video here
    public void decryptText(String url, SecretKey secKey) throws Exception {
        FileInputStream fis = new FileInputStream(url);
        File download = new File(getCacheDir(), "KEPL/decrypted");
        if (!download.exists()) {
            download.mkdirs();
        }
        // strdecrypturl is set before writing starts; the message handler reads it afterwards to
        // load the decrypted file.
        strdecrypturl = download + "/" + uniqueKey;
        FileOutputStream fos = new FileOutputStream(strdecrypturl);
        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(Cipher.DECRYPT_MODE, secKey);
        CipherInputStream cis = new CipherInputStream(fis, aesCipher);
        int b;
        byte[] d = new byte[8192];
        while ((b = cis.read(d)) != -1) {
            fos.write(d, 0, b);
        }
        fos.flush();
        fos.close();
        cis.close();
    }

    /**
     * Makes a new random 128-bit AES key; encrypt stores its Base64 form so decryption can rebuild
     * it later.
     */
    public static SecretKey getSecretEncryptionKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey secKey = generator.generateKey();
        return secKey;
    }

    /**
     * Converts density-independent pixels to rounded pixels: 15 dp at density 2.0 gives 30.
     */
    private int px(float dips) {
        final float DP = getResources().getDisplayMetrics().density;
        return Math.round(dips * DP);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // slider_layout is looked up here rather than in onCreate, and addmarks relies on it being
        // set.
        slider_layout = (RelativeLayout) findViewById(R.id.sliderlayout);
        Log.wtf("Video Current postion:", "" + kac.getvideo_current_pos());
        // A non-zero saved position means playback was interrupted. If the quiz is showing, the
        // return is flagged as coming from the background; otherwise the overlay button is enabled
        // so from_quiz can resume.
        if (kac.getvideo_current_pos() != 0) {
            if (quiz_layout.getVisibility() == View.VISIBLE) {
                VIDEO_COMING_FROM = "frombackground";
            } else {
                video_pause.setEnabled(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the tick and removes the prepared listener, so a prepare that finishes while
        // stopped does not start playback. This is skipped once onDestroy has cleared
        // threadHandler.
        if (threadHandler != null) {
            threadHandler.removeCallbacks(updateSeekBarThread);
            video.setOnPreparedListener(null);
            video.setEnabled(false);
        }
    }

    /**
     * Resumes after the quiz or a seek. It clears the quiz option views, reloads videoURL and,
     * once prepared, seeks to the millisecond position kept in kac before starting.
     */
    private void from_quiz() {
        Log.wtf("Video Current postion:", "inside from outdide");
        video_pause.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        video_pause.setEnabled(false);
        multichoice.removeAllViews();
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        radioGroup.invalidate();
        video.requestFocus();
        // With videoURL still null, no new source is set and the current one stays loaded.
        if (videoURL != null) {
            Uri vidUri = Uri.parse(videoURL);
            video.setVideoURI(vidUri);
        }
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                                @Override
                                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                                        progressBar.setVisibility(View.VISIBLE);
                                                    }
                                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                    return false;
                                                }
                                            });
                                            Log.wtf("Video Current postion:", "inside from wjer");
                                            video_stop.setEnabled(true);
                                            video.setEnabled(true);
                                            mp = mediaPlayer;
                                            // kac holds milliseconds, the unit seekTo expects; the
                                            // seek-bar listener stores seconds × 1000 for this
                                            // reason.
                                            video.seekTo(kac.getvideo_current_pos());
                                            video.start();
                                            back_layout.setVisibility(View.GONE);
                                            medialayout.setVisibility(View.VISIBLE);

                                            progressBar.setVisibility(View.GONE);
                                            DisplayMetrics displaymetrics = new DisplayMetrics();
                                            getWindowManager().getDefaultDisplay().getMetrics(
                                                    displaymetrics);
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                                    .getLayoutParams();
                                            params.width = displaymetrics.widthPixels;
                                            params.height = displaymetrics.heightPixels;
                                            params.leftMargin = 0;
                                            video.setLayoutParams(params);
                                            // A new tick starts here, in place of the old one.
                                            threadHandler.removeCallbacks(updateSeekBarThread);
                                            updateSeekBarThread = new UpdateSeekBarThread();
                                            threadHandler.postDelayed(updateSeekBarThread, 1000);
                                        }
                                    }

        );

    }

    /**
     * Runs on the main thread through threadHandler despite its name, re-posting itself every 1000
     * ms. Each run refreshes the progress and time labels, fixes the play or pause icon, and
     * checks the current whole second against the quiz open times.
     */
    class UpdateSeekBarThread implements Runnable {

        public void run() {
            // Cut to whole seconds so it can be compared with old_pos and with each quiz's
            // timeopen text.
            currentPosition = video.getCurrentPosition() / 1000;
            int progress = getProgressPercentage(
                    video.getCurrentPosition(), video.getDuration());
            seekBar.setProgress(progress);
            current_time
                    .setText(milliSecondsToTimer(video
                            .getCurrentPosition()));
            duration_time.setText(milliSecondsToTimer(video.getDuration()));
            // While playing, the overlays are hidden again; this is also how the pause-icon resume
            // gets the rest of its UI restored.
            if (video.isPlaying()) {
                stop_icon.setImageResource(R.drawable.pause);
                video_thumb.setVisibility(View.GONE);
                back_layout.setVisibility(View.GONE);
                video_pause.setVisibility(View.GONE);
                medialayout.setVisibility(View.VISIBLE);
            } else {
                stop_icon.setImageResource(R.drawable.play);
            }

            // A quiz opens only when the second moves past old_pos: at 30500 ms currentPosition is
            // 30, a timeopen of "30" pauses and shows the quiz, and old_pos becomes 30, so later
            // ticks in that second do not reopen it.
            if (currentPosition > old_pos) {
                if (mainvideodetails != null) {
                    for (int i = 0; i < mainvideodetails.data.main_quiz
                            .size(); i++) {
                        // Compared as text, so timeopen must be plain whole seconds such as "30";
                        // forms such as "30.0" or "00:30" never match.
                        if (mainvideodetails.data.main_quiz.get(i).timeopen
                                .equalsIgnoreCase(String.valueOf(currentPosition))) {
                            if (mp != null)
                                mp.pause();
                            isPaused = true;
                            mq = mainvideodetails.data.main_quiz.get(i);
                            quiz_layout.setVisibility(View.VISIBLE);
                            video_layout.setVisibility(View.GONE);
                            old_pos = currentPosition;
                        }
                    }
                }
            }
            // Once onDestroy has nulled the handler, the loop ends after this run.
            if (threadHandler != null) {
                threadHandler.postDelayed(this, 1000);
            }

        }
    }

    /**
     * Receives the download service's results on the main thread. Code 11 shows a success dialog,
     * code 10 shows a short error toast, and any other code is ignored.
     */
    private class SampleResultReceiver extends ResultReceiver {
        public SampleResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 11:
                    progressBar.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppTourVideoPlayActivity.this);
                    alertDialogBuilder.setTitle("KEPL");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder
                            .setMessage("Video downloaded successfully.")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Confirming the dialog re-enables the controls
                                            // disabled when the download started, marks the
                                            // offline icon with a tick and resets old_pos so
                                            // quizzes re-arm.
                                            back_btn.setEnabled(true);
                                            offline_img.setEnabled(true);
                                            video.setEnabled(true);
                                            offline_img.setImageResource(R.drawable.ic_tick);
                                            old_pos = 0;
                                            video.setVisibility(View.VISIBLE);
                                            video_thumb.setVisibility(View.GONE);
                                            video_play.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.VISIBLE);
                                            video_stop.setEnabled(false);
                                            video.setEnabled(false);
                                            // Because strdecrypturl is cleared just above, an
                                            // existing encrypted file always takes the branch that
                                            // decrypts it afresh on a worker thread.
                                            strdecrypturl = null;
                                            if (videoURL != null) {
                                                Uri vidUri = Uri.parse(videoURL);
                                                final String url = download + "/"
                                                        + uniqueKey;
                                                File f = new File(url);
                                                if (f.exists()) {
                                                    if (strdecrypturl != null) {
                                                        video.setVideoPath(strdecrypturl);
                                                    } else {
                                                        Thread t = new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                final byte[] encodedKey = Base64.decode(kac.getsecretKey(uniqueKey), Base64.DEFAULT);
                                                                final SecretKey originalKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
                                                                try {
                                                                    decryptText(url, originalKey);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                Message msg = new Message();
                                                                msg.arg1 = 1;
                                                                handler.sendMessage(msg);

                                                            }
                                                        });
                                                        t.start();
                                                    }
                                                    Log.wtf("file exist", "Decrypting things");
                                                } else {
                                                    video.setVideoURI(vidUri);
                                                }
                                                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                                                @Override
                                                                                public void onPrepared(MediaPlayer mediaPlayer) {
                                                                                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                                                                        @Override
                                                                                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                                                                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                                                                                progressBar.setVisibility(View.VISIBLE);
                                                                                            }
                                                                                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                                                                                progressBar.setVisibility(View.GONE);
                                                                                            }
                                                                                            return false;
                                                                                        }
                                                                                    });
                                                                                    video_stop.setEnabled(true);
                                                                                    video.setEnabled(true);
                                                                                    mp = mediaPlayer;
                                                                                    // Starts from the player's beginning, with no seek
                                                                                    // to a saved position, unlike from_quiz.
                                                                                    video.start();
                                                                                    back_layout.setVisibility(View.GONE);
                                                                                    medialayout.setVisibility(View.VISIBLE);
                                                                                    progressBar.setVisibility(View.GONE);
                                                                                    DisplayMetrics displaymetrics = new DisplayMetrics();
                                                                                    getWindowManager().getDefaultDisplay().getMetrics(
                                                                                            displaymetrics);
                                                                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video
                                                                                            .getLayoutParams();
                                                                                    params.width = displaymetrics.widthPixels;
                                                                                    params.height = displaymetrics.heightPixels;
                                                                                    params.leftMargin = 0;
                                                                                    video.setLayoutParams(params);
                                                                                    // Replaces any running tick with a single new one,
                                                                                    // as in the thumbnail path.
                                                                                    threadHandler.removeCallbacks(updateSeekBarThread);
                                                                                    updateSeekBarThread = new UpdateSeekBarThread();
                                                                                    threadHandler.postDelayed(updateSeekBarThread,
                                                                                            1000);

                                                                                }

                                                                            }

                                                );
                                            }
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    break;
                case 10:
                    Toast.makeText(getApplicationContext(), "error in download", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.onReceiveResult(resultCode, resultData);
        }
    }


    /**
     * Created on the main thread with the activity, so the decryption threads use it to reach the
     * UI. A message with arg1 1 means decryption has finished.
     */
    final Handler handler = new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                progressBar.setVisibility(View.GONE);
                // The previous player is reset and playback stopped before the new path is set, so
                // the stream already playing is dropped.
                if (mp != null)
                    mp.reset();
                if (video != null) {
                    video.stopPlayback();
                }
                Snackbar.make( video_layout,"Video is buffering from offline", Snackbar.LENGTH_LONG)
                        .show();
                // Loads the decrypted cache file; the OnPreparedListener already set by the caller
                // starts it once it is prepared.
                video.setVideoPath(strdecrypturl);
                video.requestFocus();
            }
            return false;
        }
    });

}
