/*
 * Shows one course's progress rings and its ordered list of modules, chapters, videos and quizzes,
 * fetched from the course-details web service. onCreate binds the views and reads the course id
 * from the launching intent. Each onStart, when the network is up, shows the spinner and calls
 * sendCourseDetails, which enqueues a Retrofit request whose shared callback fills the text fields
 * and rings and hands the body to loadModuleData. loadModuleData clears module_list and rebuilds
 * it entry by entry from each entry's cell tag, calling loadVideo for video rows. Choosing a
 * module in the popup menu sends a filtered request, for a logged-in user, through the same
 * callback, so the list is rebuilt in place.
 */
package kepl.com.video.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.CourseDetails;
import kepl.com.video.models.ModuleDropdown;
import kepl.com.video.models.RandomVideoItem;
import kepl.com.video.utils.DialogFactory;
import kepl.com.video.utils.RoundedTransformation;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the listener for its own popup menu, so onMenuItemClick receives the module entries that
 * loadModuleData adds to that menu.
 */
public class CategoryVideolistActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    /**
     * The three rings are animated in the callback from percentage strings in the response; the
     * matching TextViews below show the raw values.
     */
    CircularProgressBar coursecircularProgressBar, modulecircularProgressBar, pointscircularProgressBar;
    ProgressBar progressBar;
    LinearLayout module_list;
    LayoutInflater inflater;
    TextView fullname, sub_title, course, module, points;
    KEPLApplicationController kac;
    ImageView course_filter, back_btn;
    /**
     * Anchored to the filter icon; its item ids are positions in moduledropdown, which is how a
     * chosen item is mapped back to a module.
     */
    private PopupMenu popupMenu;
    private Menu menu;
    RandomVideoItem rvi;
    /**
     * Replaced on every successful response, while the menu items keep the positions from the
     * first load; onMenuItemClick indexes this list by item id.
     */
    List<ModuleDropdown> moduledropdown;
    /**
     * True until the first successful load fills the popup menu, so later loads (another onStart
     * or a filter response) do not append the same module names again.
     */
    boolean isfirst = true;
    /**
     * Course id from the launching intent, sent with both the full and the filtered request.
     */
    String course_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_videolist);

        // The launching intent must carry a "videoItem" extra holding the course id.
        course_id = getIntent().getExtras().getString("videoItem");
        // The application object supplies the network check, login status, user token, user id and
        // profile used by the requests.
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coursecircularProgressBar = (CircularProgressBar) findViewById(R.id.courseCircularProgressbar);
        modulecircularProgressBar = (CircularProgressBar) findViewById(R.id.moduleCircularProgressbar);
        pointscircularProgressBar = (CircularProgressBar) findViewById(R.id.pointsCircularProgressbar);
        module_list = (LinearLayout) findViewById(R.id.modulelist_layout);
        fullname = (TextView) findViewById(R.id.fullname_txt);
        sub_title = (TextView) findViewById(R.id.subtitle_txt);
        course = (TextView) findViewById(R.id.course);
        module = (TextView) findViewById(R.id.module);
        points = (TextView) findViewById(R.id.points);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        course_filter = (ImageView) findViewById(R.id.course_filter);
        // The menu starts empty; items are added only when the first successful response arrives,
        // so tapping the icon earlier shows no entries.
        popupMenu = new PopupMenu(this, findViewById(R.id.course_filter));
        popupMenu.setOnMenuItemClickListener(this);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only finishes this activity; a request still in flight is left to complete.
                finish();
            }
        });

        course_filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

    }


    /**
     * onStart runs on first start and again whenever the activity returns to the foreground, for
     * example after a video or quiz, so the list and rings are refetched each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (kac.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            sendCourseDetails();
        } else {
            // Offline, only a dialog appears; the spinner stays hidden and the views keep whatever
            // they last showed.
            DialogFactory.getDialog(this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }

    }


    /**
     * Only dismisses the dialog; shared by the offline dialog and every "locked" dialog in this
     * class.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Builds a new OkHttp client and Retrofit instance on each call, logging full request and
     * response bodies, with 60-second read and connect timeouts.
     */
    private void sendCourseDetails() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<CourseDetails> call = null;
        // A logged-in user sends their user id; otherwise "0" fills that slot. The token and
        // profile are sent in both cases.
        if (kac.getloginstatus()) {

            call = apiService.courseDetails("get_course_details", kac.getuser_token(), course_id, kac.getuserid(), kac.getprofile());
        } else {
            call = apiService.courseDetails("get_course_details", kac.getuser_token(), course_id, "0", kac.getprofile());
        }
        // The request runs asynchronously; Retrofit on Android delivers the callback on the main
        // thread, so it may touch views directly.
        call.enqueue(callback);


    }

    /**
     * Shared by the full and the filtered request, so both update the same views in the same way.
     */
    private Callback<CourseDetails> callback = new Callback<CourseDetails>() {
        @Override
        public void onResponse(Call<CourseDetails> call, Response<CourseDetails> response) {
            // The spinner is hidden when any HTTP response arrives, or in onFailure.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                // Only a response field equal to "true", in any letter case, updates the screen;
                // any other value leaves the views as they were.
                if (response.body().response.equalsIgnoreCase("true")) {

                    // The list is rebuilt before the summary texts and rings are set.
                    loadModuleData(response.body());
                    // Only the course figure gets a "%" suffix, e.g. "40" shows as "40%"; the
                    // chapter and points figures are shown as received.
                    course.setText(response.body().data.course_completed + "%");
                    module.setText(response.body().data.chapter_completed);
                    points.setText(response.body().data.points_earned);
                    sub_title.setText(response.body().data.course_summary);
                    fullname.setText(response.body().data.fullname);
                    // Each percentage string is parsed with Float.parseFloat, e.g. "62.5" animates
                    // the ring to 62.5 over 2500 ms; a non-numeric string throws
                    // NumberFormatException here.
                    coursecircularProgressBar.setProgressWithAnimation(Float.parseFloat(response.body().data.course_percentage), 2500);
                    modulecircularProgressBar.setProgressWithAnimation(Float.parseFloat(response.body().data.chapter_percentage), 2500);
                    pointscircularProgressBar.setProgressWithAnimation(Float.parseFloat(response.body().data.points_percentage), 2500);

                }
            }
        }

        @Override
        public void onFailure(Call<CourseDetails> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // Failures such as no connection or a timeout are only logged; the list and rings keep
            // their previous contents.
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Renders the course outline into module_list and, on first use, fills the popup menu with
     * module names.
     */
    private void loadModuleData(final CourseDetails body) {
        // Clearing first makes each response replace the list rather than append to it.
        module_list.removeAllViews();
        if (isfirst) {
            // Each menu item's id is its index i, e.g. the third module gets id 2, which
            // onMenuItemClick later uses to index moduledropdown.
            if (body.data.module_drop_down != null) {
                for (int i = 0; i < body.data.module_drop_down.size(); i++)
                    popupMenu.getMenu().add(0, i, 0, body.data.module_drop_down.get(i).Modulename);
            }
            // Set even when the dropdown is null, so in that case the menu stays empty for the
            // life of the activity.
            isfirst = false;
        }
        // Replaced even when null, in which case a later menu click has no list to read.
        moduledropdown = body.data.module_drop_down;


        // Entries are appended in server order, and the string celltag picks the rows: "1" module
        // header, chapter header and video; "2" video only; "3" video then chapter quiz; "4"
        // chapter quiz only; "5" chapter header and video; "6" module quiz; "7" course quiz. Any
        // other tag adds nothing.
        if (body.data.main_course != null) {
            for (int i = 0; i < body.data.main_course.size(); i++) {
                // Logs the size once per entry, not once per list.
                Log.wtf("Maincourse size:", String.valueOf(body.data.main_course.size()));
                if (body.data.main_course.get(i).celltag.equalsIgnoreCase("1")) {
                    // Inflated without a parent, so the layout params are set explicitly before
                    // the view is added.
                    View view = inflater.inflate(R.layout.module_header, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // setMargins takes pixels, so the 20-pixel gaps are not scaled for screen
                    // density.
                    params.setMargins(0, 20, 0, 20);
                    view.setLayoutParams(params);
                    TextView count_text = (TextView) view.findViewById(R.id.count_txt);
                    TextView module_text = (TextView) view.findViewById(R.id.module_txt);
                    count_text.setText(body.data.main_course.get(i).module.module_no);
                    module_text.setText(body.data.main_course.get(i).module.module_name);
                    module_list.addView(view);

                    View chapterview = inflater.inflate(R.layout.chapter_header, null);
                    RelativeLayout.LayoutParams chapterparams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    chapterparams.setMargins(0, 20, 0, 10);
                    chapterview.setLayoutParams(chapterparams);
                    TextView chaptercount_text = (TextView) chapterview.findViewById(R.id.chaptercount_txt);
                    TextView chapter_text = (TextView) chapterview.findViewById(R.id.chapter_txt);
                    chaptercount_text.setText(body.data.main_course.get(i).chapter.chap_no);
                    chapter_text.setText(body.data.main_course.get(i).chapter.chap_name);
                    module_list.addView(chapterview);

                    // Added after both headers, giving the order module header, chapter header,
                    // video.
                    loadVideo(body.data.main_course.get(i).video);
                } else if (body.data.main_course.get(i).celltag.equalsIgnoreCase("2")) {
                    loadVideo(body.data.main_course.get(i).video);
                } else if (body.data.main_course.get(i).celltag.equalsIgnoreCase("3")) {
                    // The video row comes before the quiz card for this tag.
                    loadVideo(body.data.main_course.get(i).video);
                    View view = inflater.inflate(R.layout.chapter_quiz, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 20, 0, 10);
                    view.setLayoutParams(params);
                    ImageView lock_img = (ImageView) view.findViewById(R.id.imageView2);
                    ImageView watch_img = (ImageView) view.findViewById(R.id.imageView1);
                    Button quiz_btn = (Button) view.findViewById(R.id.start_btn);
                    // The tag holds the entry's position; the click handler parses it back to
                    // index the same list in the final body captured by this method, so the button
                    // refers to the response it was built from.
                    quiz_btn.setTag(i);
                    quiz_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The lock is checked again on click: "0" opens QuizActivity with type
                            // "chapter" and this entry's quiz object.
                            if (body.data.main_course.get(Integer.parseInt(view.getTag().toString())).chapter_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(CategoryVideolistActivity.this, QuizActivity.class);
                                intent.putExtra("chapter_quiz", "chapter");
                                intent.putExtra("quiz_questions", body.data.main_course.get(Integer.parseInt(view.getTag().toString())).chapter_quiz);
                                startActivity(intent);
                            } else {
                                // Any value other than "0" counts as locked and shows a dialog
                                // instead.
                                DialogFactory.getDialog(CategoryVideolistActivity.this, "Complete previous video to process", "Ok", cancelDialogListener).show();
                            }
                            Log.wtf("ChapterQuiz", String.valueOf(body.data.main_course.get(Integer.parseInt(view.getTag().toString())).chapter_quiz.main_questions));
                        }
                    });
                    // "0" hides the lock icon; otherwise the icon shows and the button gets the
                    // disabled background, though it stays clickable and answers with the dialog.
                    if (body.data.main_course.get(i).chapter_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                        lock_img.setVisibility(View.GONE);

                    } else {
                        lock_img.setVisibility(View.VISIBLE);
                        quiz_btn.setBackground(getResources().getDrawable(R.drawable.disableyellowcorner_radius));

                    }
                    // The watched icon shows for any value other than "0".
                    if (body.data.main_course.get(i).chapter_quiz.watch_chapter_quiz.equalsIgnoreCase("0")) {
                        watch_img.setVisibility(View.GONE);
                    } else {
                        watch_img.setVisibility(View.VISIBLE);
                    }

                    module_list.addView(view);
                } else if (body.data.main_course.get(i).celltag.equalsIgnoreCase("4")) {
                    // Same quiz card as tag "3", but without a video row before it.
                    View view = inflater.inflate(R.layout.chapter_quiz, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 20, 0, 10);
                    view.setLayoutParams(params);
                    ImageView lock_img = (ImageView) view.findViewById(R.id.imageView2);
                    ImageView watch_img = (ImageView) view.findViewById(R.id.imageView1);
                    Button quiz_btn = (Button) view.findViewById(R.id.start_btn);
                    quiz_btn.setTag(i);
                    quiz_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (body.data.main_course.get(Integer.parseInt(view.getTag().toString())).chapter_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(CategoryVideolistActivity.this, QuizActivity.class);
                                intent.putExtra("chapter_quiz", "chapter");
                                intent.putExtra("quiz_questions", body.data.main_course.get(Integer.parseInt(view.getTag().toString())).chapter_quiz);
                                startActivity(intent);
                            } else {
                                DialogFactory.getDialog(CategoryVideolistActivity.this, "Complete previous video to process", "Ok", cancelDialogListener).show();
                            }
                            Log.wtf("ChapterQuiz", String.valueOf(body.data.main_course.get(Integer.parseInt(view.getTag().toString())).chapter_quiz.main_questions));
                        }
                    });
                    if (body.data.main_course.get(i).chapter_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                        lock_img.setVisibility(View.GONE);

                    } else {
                        lock_img.setVisibility(View.VISIBLE);
                        quiz_btn.setBackground(getResources().getDrawable(R.drawable.disableyellowcorner_radius));

                    }
                    if (body.data.main_course.get(i).chapter_quiz.watch_chapter_quiz.equalsIgnoreCase("0")) {
                        watch_img.setVisibility(View.GONE);
                    } else {
                        watch_img.setVisibility(View.VISIBLE);

                    }

                    module_list.addView(view);
                } else if (body.data.main_course.get(i).celltag.equalsIgnoreCase("5")) {

                    // Chapter header like tag "1" but with no module header and a 20-pixel bottom
                    // margin instead of 10.
                    View chapterview = inflater.inflate(R.layout.chapter_header, null);
                    RelativeLayout.LayoutParams chapterparams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    chapterparams.setMargins(0, 20, 0, 20);
                    chapterview.setLayoutParams(chapterparams);
                    TextView chaptercount_text = (TextView) chapterview.findViewById(R.id.chaptercount_txt);
                    TextView chapter_text = (TextView) chapterview.findViewById(R.id.chapter_txt);
                    chaptercount_text.setText(body.data.main_course.get(i).chapter.chap_no);
                    chapter_text.setText(body.data.main_course.get(i).chapter.chap_name);
                    module_list.addView(chapterview);

                    loadVideo(body.data.main_course.get(i).video);
                } else if (body.data.main_course.get(i).celltag.equalsIgnoreCase("6")) {
                    // Module-level quiz: reads module_quiz and watch_module_quiz and passes type
                    // "module" to QuizActivity.
                    View view = inflater.inflate(R.layout.module_quiz, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 20, 0, 10);
                    view.setLayoutParams(params);
                    ImageView lock_img = (ImageView) view.findViewById(R.id.imageView2);
                    ImageView watch_img = (ImageView) view.findViewById(R.id.imageView1);
                    Button quiz_btn = (Button) view.findViewById(R.id.start_btn);
                    quiz_btn.setTag(i);
                    quiz_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same lock rule as the chapter quiz, applied to module_quiz of the
                            // tagged entry.
                            if (body.data.main_course.get(Integer.parseInt(view.getTag().toString())).module_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(CategoryVideolistActivity.this, QuizActivity.class);
                                intent.putExtra("chapter_quiz", "module");
                                intent.putExtra("quiz_questions", body.data.main_course.get(Integer.parseInt(view.getTag().toString())).module_quiz);
                                startActivity(intent);
                            } else {
                                DialogFactory.getDialog(CategoryVideolistActivity.this, "Complete previous video to process", "Ok", cancelDialogListener).show();
                            }
                        }
                    });
                    if (body.data.main_course.get(i).module_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                        lock_img.setVisibility(View.GONE);

                    } else {
                        lock_img.setVisibility(View.VISIBLE);
                        quiz_btn.setBackground(getResources().getDrawable(R.drawable.disableyellowcorner_radius));

                    }
                    if (body.data.main_course.get(i).module_quiz.watch_module_quiz.equalsIgnoreCase("0")) {
                        watch_img.setVisibility(View.GONE);
                    } else {
                        watch_img.setVisibility(View.VISIBLE);
                    }

                    module_list.addView(view);
                } else if (body.data.main_course.get(i).celltag.equalsIgnoreCase("7")) {

                    // Course-level quiz card: reads course_quiz and watch_course_quiz and also
                    // carries a link to a web page.
                    View view = inflater.inflate(R.layout.course_quiz, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 20, 0, 10);
                    view.setLayoutParams(params);
                    ImageView lock_img = (ImageView) view.findViewById(R.id.imageView2);
                    ImageView watch_img = (ImageView) view.findViewById(R.id.imageView1);
                    Button quiz_btn = (Button) view.findViewById(R.id.start_btn);
                    TextView benefits_txt = (TextView) view.findViewById(R.id.benefits_txt);
                    // The link opens WebviewActivity whether or not the quiz is locked.
                    benefits_txt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CategoryVideolistActivity.this, WebviewActivity.class);
                            intent.putExtra("type", "know_more_on_how_to_score");
                            intent.putExtra("header", "INCREASE YOUR POINTS");
                            startActivity(intent);
                        }
                    });
                    quiz_btn.setTag(i);
                    quiz_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes type "course" and the entry's course_quiz to QuizActivity
                            // when unlocked.
                            if (body.data.main_course.get(Integer.parseInt(view.getTag().toString())).course_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(CategoryVideolistActivity.this, QuizActivity.class);
                                intent.putExtra("chapter_quiz", "course");
                                intent.putExtra("quiz_questions", body.data.main_course.get(Integer.parseInt(view.getTag().toString())).course_quiz);
                                startActivity(intent);
                            } else {
                                DialogFactory.getDialog(CategoryVideolistActivity.this, "Complete previous video to process", "Ok", cancelDialogListener).show();
                            }
                        }
                    });
                    if (body.data.main_course.get(i).course_quiz.is_quizLocked.equalsIgnoreCase("0")) {
                        lock_img.setVisibility(View.GONE);

                    } else {
                        lock_img.setVisibility(View.VISIBLE);
                        quiz_btn.setBackground(getResources().getDrawable(R.drawable.disableyellowcorner_radius));


                    }
                    if (body.data.main_course.get(i).course_quiz.watch_course_quiz.equalsIgnoreCase("0")) {
                        watch_img.setVisibility(View.GONE);
                    } else {
                        watch_img.setVisibility(View.VISIBLE);
                    }
                    module_list.addView(view);
                }
            }
        }

    }

    /**
     * Builds one video row from the item and appends it to module_list; called from loadModuleData
     * for tags "1", "2", "3" and "5".
     */
    private void loadVideo(final RandomVideoItem video) {
        View module_view = inflater.inflate(R.layout.module_list_item, null);
        RelativeLayout.LayoutParams videparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        videparams.setMargins(0, 20, 0, 10);
        module_view.setLayoutParams(videparams);
        TextView meet_text = (TextView) module_view.findViewById(R.id.textView1);
        TextView quiz_value = (TextView) module_view.findViewById(R.id.quiz_value);
        TextView points_value = (TextView) module_view.findViewById(R.id.points_value);
        TextView desc = (TextView) module_view.findViewById(R.id.desc);
        ImageView module_img = (ImageView) module_view.findViewById(R.id.imageView3);
        ImageView watch_img = (ImageView) module_view.findViewById(R.id.imageView1);
        ImageView lock_img = (ImageView) module_view.findViewById(R.id.lock);
        meet_text.setText(video.videoname);
        quiz_value.setText(video.quiz_cleared);
        points_value.setText(video.points);
        desc.setText(video.video_summary);
        // Picasso loads the thumbnail asynchronously, showing the cover image while loading and if
        // the load fails.
        Picasso.with(this)
                .load(video.video_thumbnail)
                .placeholder(R.drawable.cover_pic_normal)
                .error(R.drawable.cover_pic_normal)
                .transform(new RoundedTransformation(5, 0))
                .into(module_img);
        // The watched icon appears only for "1", in any letter case; every other value hides it.
        if (video.watched_video.equalsIgnoreCase("1"))
            watch_img.setVisibility(View.VISIBLE);
        else
            watch_img.setVisibility(View.GONE);
        // The lock icon is hidden only for "0"; any other value shows it.
        if (video.is_locked.equalsIgnoreCase("0"))
            lock_img.setVisibility(View.GONE);
        else
            lock_img.setVisibility(View.VISIBLE);

        // The click re-checks is_locked from the captured item; an unlocked video passes its ids,
        // thumbnail, name and sequential flag to VideoPlayActivity.
        module_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (video.is_locked.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(CategoryVideolistActivity.this, VideoPlayActivity.class);
                    intent.putExtra("video_id", video.video_id);
                    intent.putExtra("course_id", video.course_id);
                    intent.putExtra("module_id", video.module_id);
                    intent.putExtra("video_thumb", video.video_thumbnail);
                    intent.putExtra("video_name", video.videoname);
                    intent.putExtra("chap_id", video.chap_id);
                    intent.putExtra("sequential", video.is_sequential);
                    startActivity(intent);

                } else {
                    DialogFactory.getDialog(CategoryVideolistActivity.this, "Complete previous video to process", "Ok", cancelDialogListener).show();
                }

            }
        });
        // Appended at the end, so the row lands right after whatever the caller added before it.
        module_list.addView(module_view);

    }

    /**
     * The item id is the index assigned in loadModuleData, so it selects the module whose
     * Modulevalue is sent as the filter; returning false reports the click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.wtf("Module value is:", moduledropdown.get(item.getItemId()).Modulevalue);
        sendpopCourseDetails(moduledropdown.get(item.getItemId()).Modulevalue);
        return false;
    }

    /**
     * Same client setup as sendCourseDetails but calls coursefilterDetails, sending the user id
     * and the chosen module id instead of the profile.
     */
    private void sendpopCourseDetails(String moduleid) {
        // The list stays as it is until the filtered response replaces it through loadModuleData,
        // so the menu still works when no request is made or it fails.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<CourseDetails> call = null;
        if (kac.getloginstatus()) {

            call = apiService.coursefilterDetails("get_course_details", kac.getuser_token(), course_id, kac.getuserid(), moduleid);
        }
        // The filter request is only made for logged-in users
        if (call != null) {
            // Uses the shared callback, so a filtered response rebuilds the list and also resets
            // the text fields and rings.
            call.enqueue(callback);
        }


    }
}
