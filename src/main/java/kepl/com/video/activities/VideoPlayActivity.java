/*
 * Plays one course video full screen, stops it at set seconds to show a quiz, and posts each
 * answer to the server. onCreate wires every view and listener, and then sendDetails fetches the
 * video details. Its callback stores the stream URL, the unique key and the per-quiz results, and
 * a tap on the thumbnail starts playback either from the stream or from a locally decrypted copy.
 * After playback is prepared, an UpdateSeekBarThread runnable runs again each second on
 * threadHandler to move the seek bar, draw quiz dots and open a quiz when its second comes. The
 * position is kept in the application object so that from_quiz can reload the stream and seek back
 * after a quiz, a seek or a return from the background.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.LoginData;
import kepl.com.video.models.MainQuiz;
import kepl.com.video.models.MainVideoDetails;
import kepl.com.video.models.QuizDotArray;
import kepl.com.video.utils.DialogFactory;
import kepl.com.video.utils.DottedSeekBar;
import kepl.com.video.utils.HomeWatcher;
import kepl.com.video.utils.OnHomePressedListener;
import kepl.com.video.utils.RoundedTransformation;
import kepl.com.video.utils.VideoIntentService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The static encrypt method reads download, uniqueKey and kac from static fields, so onCreate and
 * the details callback must have set them before it runs. These static fields always hold the
 * values of the most recently created instance.
 */
public class VideoPlayActivity extends AppCompatActivity{
    /**
     * currentPosition is the whole second reached at the last ticker run. stopPosition is the
     * millisecond at which the user last paused, and stop_icon and pause_icon seek back to it when
     * resuming.
     */
    int currentPosition,stopPosition;
    ImageView stop_icon,video_stop,video_play,back_btn;
    /**
     * Holds a non-null value only when onStart finds the quiz layout visible while a position is
     * stored. The quiz Submit handler then reloads the stream through from_quiz instead of
     * restarting mp, and clears the field again.
     */
    private String VIDEO_COMING_FROM=null;
    UpdateSeekBarThread updateSeekBarThread;
    static ProgressBar progressBar;
    RelativeLayout video_layout,quiz_layout,slider_layout,medialayout,back_layout;
    DottedSeekBar seekBar;
    TextView time,current_time,duration_time,quiz_header,quiz_question,video_name;
    static VideoView video;String video_id,course_id,module_id,chap_id,quizNumber;
    /**
     * The MediaPlayer passed to the latest onPrepared callback. It stays null until the first
     * prepare, which is why each pause or start on it is guarded.
     */
    MediaPlayer mp;
    ImageView offline_img,pause_icon,video_pause;
    HomeWatcher mHomeWatcher;
    KeyguardManager.KeyguardLock lock;
    DatabaseHandler databaseHandler;
    boolean running=false;
    String thumb_url,videoURL;
    static File download;static KEPLApplicationController kac;
    private boolean isPaused = false,isCanceled = false;
    List<QuizDotArray> dotted_array;
    CountDownTimer countDownTimer;private long timeRemaining = 0;
    private MainVideoDetails mainvideodetails;
    LinearLayout multichoice;
    int totalQuestions=0;
    Button quiz_next_btn;
    /**
     * These hold the answer id or ids and the correctness flag for the question on screen. A radio
     * selection sets them from the button tags, a multicheck answer rebuilds them from
     * selected_ids and selected_ans, and sendQuiz posts them. showQuiz resets both to null for
     * each new question.
     */
    String quiz_question_ans_id=null,is_correct=null;
    String quiz_id,questionType;
    /**
     * Holds one "1" or "0" per quiz, in quiz_dot_array order. loadData seeds it from the server
     * and a quiz submit overwrites it. addmarks picks each dot's colour from it.
     */
    public static  List<String> quizcorrect_array;
    /**
     * totalcorrect is the server's count of correct options for the current question, kept as a
     * string. A multicheck answer counts as right only if the number of ticked boxes equals it.
     */
    String quiz_question_id,totalcorrect;
    /**
     * mq is the quiz currently on screen. threadHandler is created on the main thread and runs the
     * one-second ticker; onDestroy sets it to null, which stops the ticker from posting itself
     * again.
     */
    RadioGroup radioGroup;MainQuiz mq;private Handler threadHandler = new Handler();
    ArrayList<HashMap<String, String>>video_offlinedata;
    /**
     * quizcontains gathers one "1" or "0" per answered question of the open quiz and is cleared
     * after Submit. selected_ids and selected_ans are parallel lists holding the answer id and the
     * correct flag of each ticked checkbox.
     */
    ArrayList<String> quizcontains,selected_ids,selected_ans;
    /**
     * strDownloadURL is the encrypted file that encrypt writes. strdecrypturl is the decrypted
     * temporary file: handler plays it, and both completion and onDestroy delete it.
     */
    static String strDownloadURL;
    static String strdecrypturl;
    /**
     * firstthread stays false until the first ticker run has finished. Because of this, quiz dots
     * are drawn only from the second run onward.
     */
    boolean quizattempt=false,firstthread=false;
    /**
     * uniqueKey comes from the server. It names both the encrypted file under download and the
     * decrypted file in the cache, and it is the key under which kac stores the Base64 secret.
     */
    static String uniqueKey=null;SampleResultReceiver resultReceiever;
    public static Bitmap icon;Integer totalValue;SecretKey secKey=null;
    String issequential;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Keeps the screen on during playback. The keyguard disabled below is enabled again in
        // onDestroy, so the two calls must stay paired.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
        lock.disableKeyguard();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        databaseHandler = new DatabaseHandler(this);
        icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_bullet);
        // The ids are read only when extras exist. sendDetails and sendQuiz pass these ids to the
        // server.
        if(getIntent().getExtras() != null){
            video_id = getIntent().getExtras().getString("video_id");
            course_id = getIntent().getExtras().getString("course_id");
            module_id = getIntent().getExtras().getString("module_id");
            thumb_url= getIntent().getExtras().getString("video_thumb");
            chap_id = getIntent().getExtras().getString("chap_id");
            issequential = getIntent().getExtras().getString("sequential");
        }
        // Both lists must exist before any checkbox listener from showQuiz adds to them.
        selected_ids=new ArrayList<String>();selected_ans=new ArrayList<String>();
        kac = (KEPLApplicationController) getApplicationContext();
        // Starts the stored position at zero. onStart reads a non-zero value as a return in the
        // middle of the video, so a new visit must not inherit an old position.
        kac.setvideocurrent_pos(0);
        // The Handler is created on the main thread, so onReceiveResult runs there and can change
        // views directly.
        resultReceiever = new SampleResultReceiver(new Handler());
        // Encrypted offline copies go in this folder on external storage. decryptText writes its
        // plain copies under the app cache directory instead.
        download = new File(Environment.getExternalStorageDirectory()+"/KEPL/encrypted");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        video_layout =(RelativeLayout)findViewById(R.id.videoplay_layout);
        quiz_layout =(RelativeLayout)findViewById(R.id.quiz_layout);
        medialayout =(RelativeLayout)findViewById(R.id.media_layout);
        back_layout =(RelativeLayout)findViewById(R.id.back_layout);
        quiz_header =(TextView)findViewById(R.id.quiz_header);
        quiz_question =(TextView)findViewById(R.id.quiz_question);
        current_time =(TextView)findViewById(R.id.current_time);
        duration_time =(TextView)findViewById(R.id.duration_time);
        video_name =(TextView)findViewById(R.id.video_name);
        seekBar = (DottedSeekBar)findViewById(R.id.seek_bar);
        video = (VideoView)findViewById(R.id.video);
        time = (TextView)findViewById(R.id.play_btn);
        offline_img = (ImageView)findViewById(R.id.offline_btn);
        pause_icon  = (ImageView)findViewById(R.id.play_icon);
        video_stop = (ImageView)findViewById(R.id.videostop_icon);
        stop_icon  = (ImageView)findViewById(R.id.videoplay_icon);
        quiz_next_btn = (Button)findViewById(R.id.quiz_next_btn);
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        video_thumb =(ImageView)findViewById(R.id.video_thumb);
        video_play =(ImageView)findViewById(R.id.video_play_icon);
        back_btn =(ImageView)findViewById(R.id.back_btn);
        video_pause=(ImageView)findViewById(R.id.video_pause_icon);
        multichoice=(LinearLayout)findViewById(R.id.multichoice_layout);
        video_name.setText(getIntent().getExtras().getString("video_name"));
        quizcorrect_array=new ArrayList<String>();
        quizcontains=new ArrayList<String>();
        video_pause.setEnabled(false);
        // Users who are not logged in get no offline-download button. onCompletion also sends such
        // users to the sign-up dialog.
        if (!kac.getloginstatus()){
            offline_img.setVisibility(View.GONE);
        }
        // Tapping video_pause reloads the stream and seeks to the stored position through
        // from_quiz. It is enabled only after a tap-pause or after onStart finds a stored
        // position.
        video_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_quiz();
            }
        });
        mHomeWatcher = new HomeWatcher(this);
        // A home press runs the same pause steps as tapping a playing video. It records
        // stopPosition and shows the paused overlay, so a later resume continues from there.
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.wtf("on home", "clicked");
                if (video != null) {
                    if (mp != null) {
                        video.pause();
                    }
                    isPaused = true;
                    stopPosition = video.getCurrentPosition();
                    back_layout.setVisibility(View.VISIBLE);
                    video.setEnabled(false);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                    params.width = metrics.widthPixels;
                    params.height = metrics.heightPixels;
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
        // Returning false means the seek bar does not take drag-and-drop events.
        seekBar.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int totalDuration = video.getDuration();
                int seecurrentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
                if(fromUser){
                    kac.setvideocurrent_pos(seecurrentPosition*1000);
                    Log.d("Seekbar positon",(seecurrentPosition*1000)+"Video"+video.getCurrentPosition());
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                video.setEnabled(false);
                threadHandler.removeCallbacks(updateSeekBarThread);
                Log.d("Seekbar positon","touch started");
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("Seekbar positon","touch stopped");
                // Setting old_pos to 0 lets any quiz second reached after the seek open again.
                // from_quiz then reloads the stream and seeks to the position stored by
                // onProgressChanged.
                old_pos=0;video.setEnabled(false);from_quiz();
            }
        });
        // Loads the thumbnail with corners rounded by RoundedTransformation. The cover drawable
        // shows while loading and on error.
        Picasso.with(this).load(thumb_url)
                .placeholder(R.drawable.cover_pic_normal)
                .error(R.drawable.cover_pic_normal)
                .transform(new RoundedTransformation(5, 0))
                .into(video_thumb);
        // A tap toggles playback. While playing, it pauses mp, stores the position in stopPosition
        // and kac, enables video_pause and shows the play icon. Otherwise it restarts mp and shows
        // the controls. Returning false leaves the touch unconsumed.
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("touch old position ",""+old_pos);
                if (video.isPlaying()){
                    if (video != null) {
                        if (mp != null) {
                            mp.pause();
                        }
                        isPaused = true;
                        stopPosition = video.getCurrentPosition();
                        back_layout.setVisibility(View.VISIBLE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                        params.width = metrics.widthPixels;
                        params.height = metrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        medialayout.setVisibility(View.GONE);
                        video_pause.setEnabled(true);
                        kac.setvideocurrent_pos(video.getCurrentPosition());
                        video_pause.setVisibility(View.VISIBLE);
                        stop_icon.setImageResource(R.drawable.play);
                    }
                }
                else {
                    if (video != null) {
                        back_layout.setVisibility(View.GONE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                        params.width = metrics.widthPixels;
                        params.height = metrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        if(mp!=null){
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
        // When playback ends, this deletes any decrypted copy, stops the ticker and shows the full
        // duration. Logged-in users go to CongratulationsActivity with the ids and with_quiz (the
        // extra key "coures_id" is used as written). Other users get the sign-up dialog. It reads
        // mainvideodetails, so the details must have loaded.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (strdecrypturl != null) {
                    File f = new File(strdecrypturl);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                threadHandler.removeCallbacks(updateSeekBarThread);
                current_time.setText(milliSecondsToTimer(video.getDuration()));
                if(kac.getloginstatus()){
                    Intent intent = new Intent(VideoPlayActivity.this, CongratulationsActivity.class);
                    intent.putExtra("video_id", video_id);
                    intent.putExtra("coures_id", course_id);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("chap_id", chap_id);
                    intent.putExtra("type","fromvideo");
                    intent.putExtra("with_quiz", mainvideodetails.data.with_quiz);
                    startActivity(intent);
                    finish();
                }else {
                    ShowAlert();
                }
            }
        });
        // Playback starts only when the network check passes and videoURL is set. There are three
        // cases: an encrypted file with a stored key is decrypted on a worker thread and played
        // through handler; an encrypted file without a key is streamed; no file means streaming as
        // well.
        video_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("thumb old position ",""+old_pos);
                if(kac.isNetworkAvailable()){
                    video.setVisibility(View.VISIBLE);
                    video_thumb.setVisibility(View.GONE);
                    video_play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (videoURL != null) {
                        Uri vidUri = Uri.parse(videoURL);
                        final String url = download+"/"+uniqueKey;
                        File f = new File(url);
                        if (f.exists()) {
                            if(kac.getsecretKey(uniqueKey).length() != 0){
                                new Thread(new Runnable() {
                                    public void run() {
                                        // The key is kept in kac as Base64 and rebuilt here as an
                                        // AES SecretKeySpec. If decryption throws, the trace is
                                        // printed and the message is still sent, so handler still
                                        // tries to play strdecrypturl.
                                        byte[] encodedKey = Base64.decode(kac.getsecretKey(uniqueKey), Base64.DEFAULT);
                                        SecretKey originalKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
                                        try {
                                            decryptText(url,originalKey);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Message msg = new Message();
                                        msg.arg1 = 1;
                                        handler.sendMessage(msg);
                                    }
                                }).start();
                            }
                            else {
                                video.setVideoURI(vidUri);
                            }
                            Log.wtf("file exist", "Decrypting things");
                        } else {
                            video.setVideoURI(vidUri);
                        }
                        // The listener is installed after setVideoURI or the decrypt thread has
                        // started. This works because preparation finishes asynchronously, and
                        // setVideoPath from handler comes later still.
                        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // Buffering start and end info events show and hide the spinner
                                // while playback runs.
                                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                    @Override
                                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }
                                });
                                // Saves the prepared player for the pause and start calls
                                // elsewhere. It also records the current position as the resume
                                // point before starting.
                                mp = mediaPlayer;
                                Log.d("Onprepare listener", "fdfdsfds"+video.getCurrentPosition());
                                kac.setvideocurrent_pos(video.getCurrentPosition());
                                video.start();
                                video.setEnabled(true);
                                back_layout.setVisibility(View.GONE);
                                medialayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                                params.width = metrics.widthPixels;
                                params.height = metrics.heightPixels;
                                params.leftMargin = 0;
                                video.setLayoutParams(params);
                                // Removing any queued ticker before posting a new one keeps only
                                // one runnable scheduled. A second one would move the bar twice a
                                // second and check quiz times twice.
                                threadHandler.removeCallbacks(updateSeekBarThread);
                                updateSeekBarThread = new UpdateSeekBarThread();
                                threadHandler.postDelayed(updateSeekBarThread, 1000);
                            }
                        });
                    }
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The null check covers clearCheck, which reports id -1 for which findViewById
                // finds nothing. The tags R.id.one and R.id.two were set by showQuiz to the answer
                // id and the correct flag.
                RadioButton radioBtn = (RadioButton) findViewById(checkedId);
                if (radioBtn != null) {
                    quiz_question_ans_id = radioBtn.getTag(R.id.one).toString();
                    is_correct = radioBtn.getTag(R.id.two).toString();
                }
            }
        });
        // The button label chooses the path. "Submit" records the last answer, posts it with
        // is_last_question "1", hides the quiz and resumes the video. "Next" records the answer,
        // posts it with "0" and shows the next question.
        quiz_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quiz_next_btn.getText().toString().equalsIgnoreCase("Submit")){
                    totalQuestions =0;
                    if (questionType.equalsIgnoreCase("multicheck")){
                        quiz_question_ans_id="";
                        is_correct="0";
                        // For multicheck, the ids are joined with commas and the correct flags are
                        // multiplied. Example: ticked ids 12 and 15 with flags "1" and "1" give
                        // "12,15" and "1". Any "0" makes the product "0".
                        for (int i=0;i<selected_ids.size();i++){
                            if (i==0){
                                quiz_question_ans_id=selected_ids.get(i);
                                is_correct=selected_ans.get(i);
                            }
                            else {
                                is_correct=String.valueOf(Integer.parseInt(is_correct)*Integer.parseInt(selected_ans.get(i)));
                                quiz_question_ans_id=quiz_question_ans_id+","+selected_ids.get(i);
                            }
                        }
                        Log.wtf("selected answers,", is_correct);
                        // A product of "1" still counts only if every correct option was ticked.
                        // Example: two boxes ticked, both correct, with totalcorrect "3" gives
                        // "0"; with totalcorrect "2" it stays "1".
                        if (is_correct.equalsIgnoreCase("1")){
                            if (totalcorrect.equalsIgnoreCase(String.valueOf(selected_ans.size()))){
                                is_correct="1";
                            }
                            else {
                                is_correct="0";
                            }
                        }
                        // With nothing ticked, this shows a dialog and returns before anything is
                        // posted or hidden.
                        if (selected_ids.size()== 0){
                            DialogFactory.getDialog(VideoPlayActivity.this, "Please select atleast one option", "OK", cancelDialogListener).show();
                            return;
                        }
                        else {
                            quizcontains.add(is_correct);
                            multichoice.removeAllViews();selected_ids.clear();selected_ans.clear();
                            sendQuiz("1");
                            quiz_layout.setVisibility(View.GONE);
                            video_layout.setVisibility(View.VISIBLE);
                            // If the activity came back from the background while this quiz was
                            // open, the stream is reloaded and seeks to the stored position.
                            // Otherwise the paused player is simply restarted.
                            if(VIDEO_COMING_FROM != null){
                                from_quiz();
                                Log.wtf("Video Current postion:","inside if");
                                VIDEO_COMING_FROM=null;
                            }else {
                                if(mp!=null){ mp.start();}
                            }
                            isPaused = false;
                        }
                    }
                    else {
                        // getCheckedRadioButtonId returns -1 when no option is chosen.
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            DialogFactory.getDialog(VideoPlayActivity.this, "Please select atleast one option", "OK", cancelDialogListener).show();
                            return;
                        } else {
                            quizcontains.add(is_correct);
                            radioGroup.clearCheck();radioGroup.removeAllViews();
                            radioGroup.invalidate();
                            sendQuiz("1");
                            quiz_layout.setVisibility(View.GONE);
                            video_layout.setVisibility(View.VISIBLE);
                            if(VIDEO_COMING_FROM != null){
                                Log.d("Inside video","Not null");
                                from_quiz();
                                VIDEO_COMING_FROM=null;
                            }
                            else {
                                if(mp!=null){ mp.start();  }
                            }
                            isPaused = false;
                        }
                    }
                    // This sets the submitted quiz's overall result at its index. It is "0" if any
                    // of its questions was answered wrong and "1" otherwise. Example: quizcontains
                    // ["1","0","1"] gives "0". The loop follows quiz_dot_array's size but indexes
                    // main_quiz, so the two lists are expected to line up.
                    for (int i=0;i<mainvideodetails.data.quiz_dot_array.size();i++){
                        if (mainvideodetails.data.main_quiz.get(i).quiz_no.equalsIgnoreCase(quizNumber)){
                            if (quizcontains.contains("0")){
                                quizcorrect_array.set(i,"0");
                            }
                            else {
                                quizcorrect_array.set(i,"1");
                            }
                        }
                    }
                    quizcontains.clear();
                }
                else {
                    // The Next path combines the answers the same way as Submit. With nothing
                    // selected it only shows the dialog, because the post and advance steps sit in
                    // the else branch.
                    if (questionType.equalsIgnoreCase("multicheck")){
                        quiz_question_ans_id="";
                        is_correct="0";
                        for (int i=0;i<selected_ids.size();i++){
                            if (i==0){
                                quiz_question_ans_id=selected_ids.get(i);
                                is_correct=selected_ans.get(i);
                            }
                            else {
                                quiz_question_ans_id=quiz_question_ans_id+","+selected_ids.get(i);
                                is_correct=String.valueOf(Integer.parseInt(is_correct)*Integer.parseInt(selected_ans.get(i)));
                            }
                        }
                        if (is_correct.equalsIgnoreCase("1")){
                            if (totalcorrect.equalsIgnoreCase(String.valueOf(selected_ans.size()))){
                                is_correct="1";
                            }
                            else {
                                is_correct="0";
                            }
                        }
                        if (selected_ids.size()== 0){
                            DialogFactory.getDialog(VideoPlayActivity.this, "Please select atleast one option", "OK", cancelDialogListener).show();
                        }
                        else {
                            quizcontains.add(is_correct);
                            multichoice.removeAllViews();
                            sendQuiz("0");
                            selected_ids.clear();selected_ans.clear();
                            // totalQuestions must go up before showQuiz, because showQuiz reads
                            // the question at that index.
                            totalQuestions++;
                            showQuiz(mq);
                        }
                    }
                    else {
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            DialogFactory.getDialog(VideoPlayActivity.this, "Please select atleast one option", "OK", cancelDialogListener).show();
                        } else {
                            quizcontains.add(is_correct);
                            radioGroup.clearCheck();radioGroup.removeAllViews();radioGroup.invalidate();
                            sendQuiz("0");totalQuestions++;
                            showQuiz(mq);
                        }
                    }
                }
            }
        });
        // Details are fetched only when the network is available. Otherwise a dialog is shown and
        // videoURL stays null, so the thumbnail tap does nothing.
        if(kac.isNetworkAvailable()){
            progressBar.setVisibility(View.VISIBLE);
            sendDetails();
        } else {
            DialogFactory.getDialog(this, getResources().getString(R.string.internet_msg), "OK", cancelDialogListener).show();
        }
        // Resumes from the last paused millisecond and shows the media controls again.
        pause_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video.seekTo(stopPosition);
                video.start();
                medialayout.setVisibility(View.VISIBLE);
            }
        });
        // This toggles playback like a tap on the video. When resuming, it seeks to stopPosition
        // before starting, and it calls video.start rather than mp.start.
        stop_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (video.isPlaying()){
                    if (video != null) {
                        if (mp != null) {
                            mp.pause();
                        }
                        isPaused = true;
                        stopPosition = video.getCurrentPosition();
                        back_layout.setVisibility(View.VISIBLE);
                        medialayout.setVisibility(View.GONE);
                        video_pause.setVisibility(View.VISIBLE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                        params.width = metrics.widthPixels;
                        params.height = metrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        stop_icon.setImageResource(R.drawable.play);
                    }
                }
                else {
                    if (video != null) {
                        back_layout.setVisibility(View.GONE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                        params.width = metrics.widthPixels;
                        params.height = metrics.heightPixels;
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
        // Rewinds to the start only while playing. It sets stopPosition and old_pos to zero so
        // that a resume starts from 0 and every quiz can open again.
        video_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old_pos=0;
                if (video.isPlaying()){
                    if (video != null) {
                        if (mp != null) {
                            mp.pause();
                            mp.seekTo(0);
                        }
                        isPaused = true;
                        stopPosition = 0;
                        back_layout.setVisibility(View.VISIBLE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                        params.width = metrics.widthPixels;
                        params.height = metrics.heightPixels;
                        params.leftMargin = 0;
                        video.setLayoutParams(params);
                        medialayout.setVisibility(View.GONE);
                        video_pause.setVisibility(View.VISIBLE);
                        stop_icon.setImageResource(R.drawable.play);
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
        // Does nothing until the details callback has set uniqueKey. With a stored key and an
        // existing file, it shows an already-downloaded note. With no stored key, it offers a
        // download. With a stored key but no file, no dialog appears.
        offline_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uniqueKey!=null){
                    final String url = download+"/"+uniqueKey;
                    File f = new File(url);
                    if(kac.getsecretKey(uniqueKey).length() != 0)
                    {
                        if (f.exists()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayActivity.this);
                            alertDialogBuilder.setTitle("KELP");
                            alertDialogBuilder
                                    .setMessage("Video already downloaded offline. Now you can play video easily.")
                                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            dialog.cancel();                                                    }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            Log.wtf("exist", url);
                        }
                    }
                    else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayActivity.this);
                        alertDialogBuilder.setTitle("KELP");
                        alertDialogBuilder
                                .setMessage("Do you want to Download Video for Offline?")
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                        if(videoURL !=null) {
                                            // Back, offline, video and thumbnail controls are
                                            // disabled and the spinner shown while
                                            // VideoIntentService downloads. Result code 11 in
                                            // SampleResultReceiver enables them again. The service
                                            // gets the key, the stream URL and the receiver.
                                            back_btn.setEnabled(false);
                                            offline_img.setEnabled(false);
                                            video.setEnabled(false);progressBar.setVisibility(View.VISIBLE);
                                            video_thumb.setEnabled(false);
                                            Intent startIntent = new Intent(VideoPlayActivity.this, VideoIntentService.class);
                                            startIntent.putExtra("uniqueKey",uniqueKey);
                                            startIntent.putExtra("url", videoURL);
                                            startIntent.putExtra("receiver", resultReceiever);
                                            startService(startIntent);
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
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
    /**
     * Encrypts the plain file at url into download/uniqueKey with secKey. It saves the Base64 key
     * in kac under uniqueKey and then deletes the plain file. The folder is created with mkdir, so
     * its parent must already exist.
     */
    static void encrypt(String url,SecretKey secKey) throws
            IOException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException {
        FileInputStream fis = new FileInputStream(url);
        if (!download.exists()) {
            download.mkdir();
        }
        strDownloadURL = download+"/"+uniqueKey;
        FileOutputStream fos = new FileOutputStream(strDownloadURL);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secKey);
        CipherOutputStream os = new CipherOutputStream(fos, cipher);
        // The file is read in 8-byte chunks. CipherOutputStream writes the final padded block only
        // on close, so the output file is complete only after os.close.
        byte[] d = new byte[8];
        int b;
        while ((b = fis.read(d)) != -1) {
            os.write(d, 0, b);
        }
        // The key is saved as Base64 DEFAULT. Each decoder in this class reverses it with the same
        // flag before building the SecretKeySpec.
        String key = Base64.encodeToString(secKey.getEncoded(),Base64.DEFAULT);
        kac.setsecretKey(uniqueKey,key);
        os.flush();
        os.close();
        fis.close();
        // The plain download is deleted only after both streams are closed.
        File f = new File(url);
        if (f.exists()) {
            f.delete();
        }
    }
    /**
     * Decrypts the file at url into the app cache under KEPL/decrypted, named by uniqueKey. It
     * runs on a worker thread, and callers then send handler a message with arg1 1 to play the
     * result. Any stream or cipher error propagates to the caller.
     */
    public void decryptText(String url,SecretKey secKey) throws Exception{
        FileInputStream fis = new FileInputStream(url);
        File download = new File(getCacheDir(), "KEPL/decrypted");
        if (!download.exists()) {
            download.mkdirs();
        }
        // The static path is set before writing. handler reads it to play the file, and completion
        // and onDestroy delete it.
        strdecrypturl=download+"/"+uniqueKey;
        FileOutputStream fos = new FileOutputStream(strdecrypturl);
        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(Cipher.DECRYPT_MODE, secKey);
        CipherInputStream cis = new CipherInputStream (fis, aesCipher);
        // The read loop copies up to 8192 decrypted bytes at a time until CipherInputStream
        // reports end of stream with -1.
        byte[] d = new byte[8192];
        int b;
        while ((b = cis.read(d)) != -1) {
            fos.write(d, 0, b);
        }
        fos.flush();
        fos.close();
        cis.close();
    }
    /**
     * Returns a new random 128-bit AES key from the platform KeyGenerator.
     */
    public static SecretKey getSecretEncryptionKey() throws Exception{
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey secKey=generator.generateKey();
        return  secKey;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Draws question number totalQuestions of the quiz and sets the Next or Submit label. Example
     * with three questions: index 0 shows Next, index 1 shows Next, index 2 shows Submit. Options
     * are added to whichever container (checkboxes or radio group) matches the question type, so
     * callers must clear the old views first.
     */
    private void showQuiz(MainQuiz mq) {
        is_correct=null;quiz_question_ans_id=null;
        quiz_id=mq.quiz_id;
        quizNumber=mq.quiz_no;
        // A quiz with a single question reads question 0 and is labelled Submit at once.
        if (mq.main_questions.size() == 1) {
            quiz_next_btn.setText("Submit");
            quiz_header.setText(mq.name);
            totalcorrect = mq.main_questions.get(0).total_correct;
            quiz_question.setText(mq.main_questions.get(0).question_name);
            quiz_question_id = mq.main_questions.get(0).question_id;
            questionType = mq.main_questions.get(0).qtype;
            if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")) {
                radioGroup.setVisibility(View.GONE);
                multichoice.setVisibility(View.VISIBLE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    // Each checkbox row is tagged with the answer id and correct flag. Its
                    // listener keeps selected_ids and selected_ans in step; List.remove(Object)
                    // drops the first equal string.
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.checkbox, null);
                    CheckBox cb = (CheckBox) ll.findViewById(R.id.checkBox1);
                    TextView txt = (TextView) ll.findViewById(R.id.textView2);
                    txt.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    txt.setTextColor(getResources().getColor(R.color.title_color));
                    cb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    cb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked){
                                //Add
                                selected_ids.add(buttonView.getTag(R.id.one).toString());
                                selected_ans.add(buttonView.getTag(R.id.two).toString());
                            }
                            else {
                                //remove item
                                selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                selected_ans.remove(buttonView.getTag(R.id.two).toString());
                            }
                        }
                    });
                    cb.setChecked(false);
                    // generateViewId gives each dynamic view its own id, so no two inflated copies
                    // share the layout's id.
                    cb.setId(View.generateViewId());
                    multichoice.addView(ll);
                }
            }else {
                radioGroup.setVisibility(View.VISIBLE);
                multichoice.setVisibility(View.GONE);
                for (int i = 0; i < mq.main_questions.get(0).question_options.size(); i++) {
                    // A 1-pixel line in the title colour follows each radio option as a divider.
                    View v = new View(this);
                    v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                    v.setBackgroundColor(getResources().getColor(R.color.title_color));
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(VideoPlayActivity.this,null);
                    params.setMargins(10, 10, 10, 10);
                    RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                    rb.setLayoutParams(params);
                    rb.setText(mq.main_questions.get(0).question_options.get(i).answer);
                    rb.setTextColor(getResources().getColor(R.color.title_color));
                    rb.setTag(R.id.one, mq.main_questions.get(0).question_options.get(i).answer_id);
                    rb.setTag(R.id.two, mq.main_questions.get(0).question_options.get(i).correct_answer);
                    rb.setChecked(false);
                    // RadioGroup tracks the checked button by id, and the selection listener looks
                    // the button up with findViewById(checkedId). Each radio button therefore
                    // needs its own id.
                    rb.setId(View.generateViewId());
                    radioGroup.addView(rb);
                    radioGroup.addView(v);
                }
            }
        }else {
            // Every question before the last gets the Next label.
            if (totalQuestions<mq.main_questions.size()-1){
                quiz_next_btn.setText("Next");
                quiz_header.setText(mq.name);
                totalcorrect= mq.main_questions.get(totalQuestions).total_correct;
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id=mq.main_questions.get(totalQuestions).question_id;
                questionType=mq.main_questions.get(totalQuestions).qtype;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")){
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i=0;i<mq.main_questions.get(totalQuestions).question_options.size();i++){
                        LinearLayout ll=(LinearLayout) getLayoutInflater().inflate(R.layout.checkbox, null);
                        CheckBox cb = (CheckBox) ll.findViewById(R.id.checkBox1);
                        TextView txt = (TextView) ll.findViewById(R.id.textView2);
                        txt.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        txt.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    //Add
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                }
                                else {
                                    //remove item
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(ll);
                    }
                }
                else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    for (int i = 0; i < mq.main_questions.get(totalQuestions).question_options.size(); i++) {
                        View v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(VideoPlayActivity.this,null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        radioGroup.addView(v);
                    }
                }
            }
            else {
                // The last question of a multi-question quiz is labelled Submit, which sends
                // is_last_question "1".
                quiz_next_btn.setText("Submit");
                quiz_header.setText(mq.name);
                quiz_question.setText(mq.main_questions.get(totalQuestions).question_name);
                quiz_question_id=mq.main_questions.get(totalQuestions).question_id;
                questionType=mq.main_questions.get(totalQuestions).qtype;
                totalcorrect= mq.main_questions.get(totalQuestions).total_correct;
                if (mq.main_questions.get(totalQuestions).qtype.equalsIgnoreCase("multicheck")){
                    radioGroup.setVisibility(View.GONE);
                    multichoice.setVisibility(View.VISIBLE);
                    for (int i=0;i<mq.main_questions.get(totalQuestions).question_options.size();i++){
                        LinearLayout ll=(LinearLayout) getLayoutInflater().inflate(R.layout.checkbox, null);
                        CheckBox cb = (CheckBox) ll.findViewById(R.id.checkBox1);
                        TextView txt = (TextView) ll.findViewById(R.id.textView2);
                        txt.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        txt.setTextColor(getResources().getColor(R.color.title_color));
                        cb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        cb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    //Add
                                    selected_ids.add(buttonView.getTag(R.id.one).toString());
                                    selected_ans.add(buttonView.getTag(R.id.two).toString());
                                }
                                else {
                                    //remove item
                                    selected_ids.remove(buttonView.getTag(R.id.one).toString());
                                    selected_ans.remove(buttonView.getTag(R.id.two).toString());
                                }
                            }
                        });
                        cb.setChecked(false);
                        cb.setId(View.generateViewId());
                        multichoice.addView(ll);
                    }
                }
                else {
                    radioGroup.setVisibility(View.VISIBLE);
                    multichoice.setVisibility(View.GONE);
                    for (int i=0;i<mq.main_questions.get(totalQuestions).question_options.size();i++){
                        View v = new View(this);
                        v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(getResources().getColor(R.color.title_color));
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(VideoPlayActivity.this,null);
                        params.setMargins(10, 10, 10, 10);
                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_radiobutton, null);
                        rb.setLayoutParams(params);
                        rb.setText(mq.main_questions.get(totalQuestions).question_options.get(i).answer);
                        rb.setTextColor(getResources().getColor(R.color.title_color));
                        rb.setTag(R.id.one, mq.main_questions.get(totalQuestions).question_options.get(i).answer_id);
                        rb.setTag(R.id.two, mq.main_questions.get(totalQuestions).question_options.get(i).correct_answer);
                        rb.setChecked(false);
                        rb.setId(View.generateViewId());
                        radioGroup.addView(rb);
                        // Divider line below each option
                        radioGroup.addView(v);
                    }
                }
            }
        }
    }
    /**
     * Builds a Retrofit client with 60-second connect and read timeouts and body-level logging,
     * then requests the details asynchronously. The result goes to callback.
     */
    private void sendDetails() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder().addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<MainVideoDetails> call;
        // Logged-in users send chapter, sequential flag and user id. Other users send "0" for all
        // three.
        if (kac.getloginstatus()){
            call = apiService.mainVideoDetails("get_video_details",video_id,course_id,module_id,chap_id,issequential,kac.getuserid());
        }
        else {
            call= apiService.mainVideoDetails("get_video_details",video_id,course_id,module_id,"0","0","0");
        }
        call.enqueue(callback);
    }
    /**
     * On a "true" response, this loads the quiz results, shows the duration and stores uniqueKey
     * and videoURL. It then marks the local secret for that key as absent and restores it from the
     * database if this video was saved offline, which also switches the offline icon to a tick.
     * Non-success and non-"true" responses leave the spinner showing.
     */
    private Callback<MainVideoDetails> callback = new Callback<MainVideoDetails>() {
        @Override
        public void onResponse(Call<MainVideoDetails> call, Response<MainVideoDetails> response) {
            if (response.isSuccessful()){
                if(response.body().response.equalsIgnoreCase("true")){
                    loadData(response.body());
                    // videoduration is read as whole seconds, so 3725 shows "Total time : 01 : 02
                    // : 05".
                    time.setText("Total time : " + getDurationString(Integer.parseInt(response.body().data.videoduration)));
                    uniqueKey=response.body().data.unique_key;
                    videoURL=response.body().data.video_url;
                    kac.setsecretKey(uniqueKey, "");
                    // databaseHandler.getVideos returns the saved rows for this key. The first
                    // row's sec_key becomes the key the thumbnail and offline paths test.
                    video_offlinedata = databaseHandler.getVideos(uniqueKey);
                    if(video_offlinedata.size()>0) {
                        Log.wtf("Offline click", ""+video_offlinedata.get(0).get("unique_key"));
                        kac.setsecretKey(video_offlinedata.get(0).get("unique_key"), video_offlinedata.get(0).get("sec_key"));
                        offline_img.setImageResource(R.drawable.ic_tick);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(Call<MainVideoDetails> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:",t.toString());
        }
    };
    /**
     * Keeps the details for the ticker and the quiz handlers. It appends each quiz's server result
     * to quizcorrect_array in order. Because it appends, calling it twice would double the list.
     */
    private void loadData(MainVideoDetails mvd) {
        mainvideodetails=mvd;
        if (mainvideodetails.data.quiz_dot_array != null) {
            for (int i=0;i<mainvideodetails.data.quiz_dot_array.size();i++){
                quizcorrect_array.add(mainvideodetails.data.quiz_dot_array.get(i).is_quiz_correct);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Answer posts need nothing back: success only logs. A non-success status shows the
     * server-error dialog, and a failure shows the internet dialog.
     */
    private Callback<LoginData> quizcallback = new Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            if (response.isSuccessful()){
                Log.d("hellooooo",response.body().toString());
                if (response.body().response.equalsIgnoreCase("true")){
                }
            } else {
                DialogFactory.getDialog(VideoPlayActivity.this, getResources().getString(R.string.server_error_msg), "OK", cancelDialogListener).show();
            }
        }
        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            DialogFactory.getDialog(VideoPlayActivity.this, getResources().getString(R.string.internet_msg), "OK", cancelDialogListener).show();
        }
    };
    /**
     * Posts the current question's answer with the ids, the token, quiz_id and the correctness
     * flag. is_last_question is "1" from Submit and "0" from Next. Logging is off here, and the
     * reply goes to quizcallback.
     */
    private void sendQuiz(String is_last_question) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder().addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<LoginData> call = apiService.submitSquiz("get_course_attempt_status",kac.getuser_token(),kac.getuserid(),course_id,module_id,quiz_id,video_id,quiz_question_id,
                quiz_question_ans_id,is_correct,chap_id,is_last_question);
        call.enqueue(quizcallback);
    }
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * Both times are cut to whole seconds before dividing. Example: 30500 ms of 120000 ms gives
     * 30/120, which is 25. A total under one second divides by zero in double arithmetic, so
     * intValue gives 0 for NaN or Integer.MAX_VALUE for infinity.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage =(((double)currentSeconds)/totalSeconds)*100;
        return percentage.intValue();
    }
    /**
     * Splits seconds into hours, minutes and seconds. Example: 3725 gives 1, 2 and 5, shown as "01
     * : 02 : 05".
     */
    private String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        return twoDigitString(hours) + " : " + twoDigitString(minutes)+ " : " + twoDigitString(seconds);
    }
    /**
     * Pads single digits with a zero: 0 gives "00", 7 gives "07", 42 gives "42". Values of 100 or
     * more are returned whole.
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        else
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }
    /**
     * old_pos is the last second at which a quiz opened. The ticker opens a quiz only at a later
     * second, so a quiz does not reopen on each tick of its own second.
     */
    int old_pos=0;
    /**
     * Runs on the main thread after the decrypt thread sends arg1 1. It resets the player, stops
     * the current playback and points the VideoView at the decrypted file. The OnPreparedListener
     * set earlier then starts it.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.arg1 ==1){
                progressBar.setVisibility(View.GONE);
                if (mp != null) {
                    mp.reset();
                }
                if (video != null) {
                    video.stopPlayback();
                }
                Snackbar.make(video_layout,"Video is buffering from offline",Snackbar.LENGTH_LONG).show();
                video.setVideoPath(strdecrypturl);
                video.requestFocus();
            }
            return false;
        }
    });
    /**
     * Builds "H:MM:SS", where hours are unpadded and "00" is used when there are none. Example:
     * 65000 ms gives "00:01:05", and 3725000 ms gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString;String miutesString;
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = "" + hours;
        } else {
            finalTimerString = "00";
        }if (minutes < 10) {
            miutesString = "0" + minutes;
        } else {
            miutesString = "" + minutes;
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + ":" + miutesString + ":" + secondsString;
        return finalTimerString;
    }
    ImageView video_thumb;
    /**
     * Clears the stored position and sets threadHandler to null, so the ticker's next run does not
     * post itself again. It deletes the decrypted copy, stops the home watcher and enables the
     * keyguard disabled in onCreate again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();kac.setvideocurrent_pos(0);
        if (threadHandler != null) {
            threadHandler=null;
        }
        if (strdecrypturl != null) {
            File f = new File(strdecrypturl);
            if (f.exists()) {
                f.delete();
            }
        }
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        lock.reenableKeyguard();
    }
    /**
     * Converts a 0–100 progress into whole seconds. Example: progress 40 of 90000 ms gives 90 s,
     * and 0.4 × 90 is 36.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in seconds
        return currentDuration;
    }
    /**
     * Saves the playback millisecond so that onStart and from_quiz can resume from it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(video !=null){
            kac.setvideocurrent_pos(video.getCurrentPosition());
        }
        Log.wtf("onpause", "Called" + kac.getvideo_current_pos());
    }
    /**
     * Shows a non-cancelable sign-up or login dialog. Login, sign-up and close all dismiss it and
     * finish this activity. The benefits text opens a web page and leaves the dialog open.
     */
    private void ShowAlert() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.signuplogin_dialog, null);
        dialogBuilder.setView(dialogView);
        final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();
        Button login_btn = (Button)dialogView.findViewById(R.id.login_btn);
        Button signup = (Button)dialogView.findViewById(R.id.signup_btn);
        ImageView close = (ImageView)dialogView.findViewById(R.id.closeicon);
        TextView benefits_txt = (TextView)dialogView.findViewById(R.id.benefits_txt);
        benefits_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoPlayActivity.this, WebviewActivity.class);
                intent.putExtra("type","get_benefits");
                intent.putExtra("header","BENEFITS OF SIGNING UP");
                startActivity(intent);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(VideoPlayActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(VideoPlayActivity.this, SignupActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Runs once a second on the main thread through threadHandler. It updates the bar and time
     * labels, redraws quiz dots, and syncs the icons and overlays with the playing state. It opens
     * a quiz when the current second matches one's timeopen. It posts itself again while
     * threadHandler is not null.
     */
    class UpdateSeekBarThread implements Runnable{
        @Override
        public void run() {
            currentPosition = video.getCurrentPosition()/1000;
            int progress = getProgressPercentage(video.getCurrentPosition(), video.getDuration());
            seekBar.setProgress(progress);
            current_time.setText(milliSecondsToTimer(video.getCurrentPosition()));
            duration_time.setText(milliSecondsToTimer(video.getDuration()));
            // From the second run onward, addmarks runs for every quiz on every tick, adding one
            // dot per quiz to slider_layout each time.
            if (quizcorrect_array!=null && firstthread){
                if(mainvideodetails.data.quiz_dot_array != null){
                    for(int i = 0;i < mainvideodetails.data.quiz_dot_array.size();i++){
                        addmarks(Float.parseFloat(mainvideodetails.data.quiz_dot_array.get(i).quiz_time),Float.parseFloat(mainvideodetails.data.videoduration),i);
                    }
                }
            }
            firstthread=true;
            if(video.isPlaying()){
                stop_icon.setImageResource(R.drawable.pause);
                video_thumb.setVisibility(View.GONE);
                back_layout.setVisibility(View.GONE);
                video_pause.setVisibility(View.GONE);
                medialayout.setVisibility(View.VISIBLE);
            } else{
                stop_icon.setImageResource(R.drawable.play);
            }
            // A quiz opens only when the second has passed old_pos and the details are loaded.
            // Example: with timeopen "30" and old_pos 0, the tick at second 30 pauses the player,
            // shows the quiz and sets old_pos to 30. Seconds are compared as strings, so "30" must
            // match exactly.
            if (currentPosition > old_pos && mainvideodetails != null) {
                for (int i=0;i<mainvideodetails.data.main_quiz.size();i++){
                    if (mainvideodetails.data.main_quiz.get(i).timeopen.equalsIgnoreCase(String.valueOf(currentPosition))){
                        if (mp != null) {
                            mp.pause();
                        }
                        isPaused = true;
                        mq = mainvideodetails.data.main_quiz.get(i);
                        quiz_layout.setVisibility(View.VISIBLE);
                        video_layout.setVisibility(View.GONE);
                        old_pos = currentPosition;
                        showQuiz(mq);
                    }
                }
            }
            // After onDestroy sets threadHandler to null, the runnable stops scheduling itself.
            if(threadHandler != null) {
                threadHandler.postDelayed(this, 1000);
            }
        }
    }
    /**
     * Receives results from VideoIntentService on the main thread. Code 10 means the download
     * failed, and code 11 means it succeeded. Other codes only pass to super.
     */
    private class SampleResultReceiver extends ResultReceiver {
        public SampleResultReceiver(Handler handler) {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 10:
                    Toast.makeText(getApplicationContext(),"error in download",Toast.LENGTH_SHORT).show();
                    break;
                // On success, the OK button enables the controls again, shows the tick and plays
                // the new offline copy. The encrypted file is decrypted on a worker thread if
                // present, and the stream is used otherwise.
                case 11:
                    progressBar.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder
                            .setMessage("Video downloaded successfully.")
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();back_btn.setEnabled(true);
                                    offline_img.setEnabled(true);video.setEnabled(true);
                                    offline_img.setImageResource(R.drawable.ic_tick);
                                    old_pos=0;
                                    video.setVisibility(View.VISIBLE);
                                    video_thumb.setVisibility(View.GONE);
                                    video_play.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    video_stop.setEnabled(false);
                                    video.setEnabled(false);
                                    // strdecrypturl is cleared here, so the check below always
                                    // takes the decrypt-thread branch and makes a fresh copy.
                                    strdecrypturl=null;
                                    if (videoURL != null) {
                                        final Uri vidUri = Uri.parse(videoURL);
                                        final String url = download+"/"+uniqueKey;
                                        File f = new File(url);
                                        if (f.exists()) {
                                            if(strdecrypturl != null){
                                                video.setVideoPath(strdecrypturl);
                                            }
                                            else {
                                                new Thread(new Runnable() {
                                                    public void run() {
                                                        // The key stored by the download path is decoded
                                                        // from Base64 and used to decrypt on this worker
                                                        // thread. Playback is handed to handler through the
                                                        // arg1 1 message.
                                                        byte[] encodedKey = Base64.decode(kac.getsecretKey(uniqueKey), Base64.DEFAULT);
                                                        SecretKey originalKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
                                                        try {
                                                            decryptText(url,originalKey);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        Message msg = new Message();
                                                        msg.arg1 = 1;
                                                        handler.sendMessage(msg);
                                                    }
                                                }).start();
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
                                                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                                                            progressBar.setVisibility(View.VISIBLE);
                                                        }
                                                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                        return false;
                                                    }
                                                });
                                                video_stop.setEnabled(true);video.setEnabled(true);
                                                mp = mediaPlayer;
                                                video.start();
                                                back_layout.setVisibility(View.GONE);
                                                medialayout.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                DisplayMetrics metrics = new DisplayMetrics();
                                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                                                params.width = metrics.widthPixels;
                                                params.height = metrics.heightPixels;
                                                params.leftMargin = 0;
                                                video.setLayoutParams(params);
                                                threadHandler.removeCallbacks(updateSeekBarThread);
                                                updateSeekBarThread = new UpdateSeekBarThread();
                                                threadHandler.postDelayed(updateSeekBarThread, 1000);
                                            }
                                        });
                                    }
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    break;
            }
            super.onReceiveResult(resultCode, resultData);
        }
    }
    /**
     * slider_layout is looked up here, so addmarks can only add dots after onStart. A stored
     * non-zero position means the user is returning. If the quiz was open, Submit reloads the
     * stream; otherwise video_pause is enabled so a tap reloads and seeks.
     */
    @Override
    protected void onStart() {
        super.onStart();
        slider_layout =(RelativeLayout)findViewById(R.id.sliderlayout);
        Log.wtf("Video Current postion:", "" + kac.getvideo_current_pos());
        if (kac.getvideo_current_pos()!=0){
            if(quiz_layout.getVisibility() == View.VISIBLE ){
                VIDEO_COMING_FROM="frombackground";
            }else {
                video_pause.setEnabled(true);
            }
        }
    }
    /**
     * Stops the ticker and removes the prepared listener, so a preparation finishing in the
     * background does not start playback. The video is also disabled until from_quiz or a new
     * prepare enables it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(threadHandler != null){
            threadHandler.removeCallbacks(updateSeekBarThread);
            video.setOnPreparedListener(null);
            video.setEnabled(false);
        }
    }
    /**
     * Places a 15×15 dot at a quiz's time along the seek bar. Example: width 1000 px, quiz at 30 s
     * of a 120 s video gives 25 percent, which is a 250 px left margin. The dot is green when that
     * quiz's result is "1" and red otherwise.
     */
    private void addmarks(float timeshow, float duration ,int pos) {
        long time=TimeUnit.SECONDS.toMillis((long) timeshow);
        long duration_time=TimeUnit.SECONDS.toMillis((long) duration);
        float progress = getProgressPercentage(time,duration_time);
        float offset=(seekBar.getWidth()*progress)/100;
        int margin=Math.round(offset);
        Log.wtf("Seekbar width",String.valueOf(margin));
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(15, 15);
        params.setMargins(margin, 7, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(params);
        if(quizcorrect_array.get(pos).equalsIgnoreCase("1")){
            imageView.setImageResource(R.drawable.green);
        } else {
            imageView.setImageResource(R.drawable.red);
        }
        slider_layout.addView(imageView);
    }
    /**
     * Clears both quiz option containers and reloads the stream URL. When prepared, it seeks to
     * the position stored in kac, starts playback, hides the overlays and restarts the single
     * ticker. It always uses videoURL, not the decrypted file.
     */
    private void from_quiz(){
        Log.wtf("Video Current postion:", "inside from outdide");
        video_pause.setVisibility(View.GONE);progressBar.setVisibility(View.VISIBLE);
        video_pause.setEnabled(false);
        multichoice.removeAllViews();
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        radioGroup.invalidate();
        video.requestFocus();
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
                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
                Log.wtf("Video Current postion:", "inside from wjer");
                video_stop.setEnabled(true);video.setEnabled(true);
                mp = mediaPlayer;
                // Seeking happens after preparation, because the stored position can only be
                // applied once the player has been prepared.
                video.seekTo(kac.getvideo_current_pos());
                video.start();
                back_layout.setVisibility(View.GONE);
                medialayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
                params.width = metrics.widthPixels;
                params.height = metrics.heightPixels;
                params.leftMargin = 0;
                video.setLayoutParams(params);
                threadHandler.removeCallbacks(updateSeekBarThread);
                updateSeekBarThread = new UpdateSeekBarThread();
                threadHandler.postDelayed(updateSeekBarThread, 1000);
            }
        });
    }
    /**
     * Converts density-independent pixels to pixels with the screen density. Example: at density
     * 2.0, 10 dp becomes 20 px.
     */
    private int px(float dips) {
        final float DP = this.getResources().getDisplayMetrics().density;
        return Math.round(dips * DP);
    }
}
