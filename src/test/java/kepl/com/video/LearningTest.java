/*
 * Drives the learning screens end to end under Robolectric: the dashboard, a course's row list,
 * video playback with its in-video quiz, the chapter and module quizzes, the app tour and the
 * offline download. Each test signs a user in through the StandInServer rule, then reads results
 * back from the screens and from that server's recorded answers, points, watched videos and
 * outbox. The static helpers open a course, find a row by its label, tap it and capture the Intent
 * it started, so each test chains screens by building the next activity from that Intent. Replies
 * are mostly awaited with StandInServer.idleUntil rather than a fixed idle. Playback is driven by
 * handing a prepared shadow MediaPlayer to the VideoView's own listeners.
 */
package kepl.com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v7.widget.PopupMenu;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kepl.com.video.activities.AppTourVideoPlayActivity;
import kepl.com.video.activities.CategoryVideolistActivity;
import kepl.com.video.activities.CongratulationsActivity;
import kepl.com.video.activities.LeaderDashboardActivity;
import kepl.com.video.activities.QuizActivity;
import kepl.com.video.activities.VideoPlayActivity;
import kepl.com.video.models.App_Tour;
import kepl.com.video.utils.VideoIntentService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs under RobolectricTestRunner, so views, dialogs, the main looper and the media player are
 * simulated in the JVM rather than run on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    @Rule
    public final StandInServer stand = new StandInServer();

    /**
     * Throws NullPointerException if root has no view with this id, and ClassCastException if that
     * view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click lets work the click posts, such as a request callback
     * or a follow-up dialog, run before the caller's next assertion.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a null dialog message into the text "null" rather than null, so callers
     * compare an expected literal with equals on the result.
     */
    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The course screen, once its rows are in. */
    private static Activity openCourse(String courseId) {
        // setup() runs create, start, postCreate, resume and visible in turn; the wait then ends
        // once the module list has at least one row, so callers can read rows straight away.
        Activity a = Robolectric.buildActivity(CategoryVideolistActivity.class,
                new Intent().putExtra("videoItem", courseId)).setup().get();
        ViewGroup list = a.findViewById(R.id.modulelist_layout);
        StandInServer.idleUntil(() -> list.getChildCount() > 0);
        return a;
    }

    /** The row of the course list whose TextView `id` reads `label`. */
    private static View row(Activity a, int id, String label) {
        // Only direct children of the module list are scanned, in order; children without a
        // TextView of this id are skipped, and null means no row matched, which tests use to
        // assert that a row has gone.
        ViewGroup list = a.findViewById(R.id.modulelist_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(label)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps a row of the course screen and returns the screen it opens. */
    private static Intent tap(Activity a, View v) {
        // getNextStartedActivity removes and returns the oldest started Intent not yet read, so
        // the result is null when the click started nothing, as when a locked row shows a dialog
        // instead.
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Handles both answer layouts: a RadioButton child whose text matches is clicked, and a child
     * holding a textView2 with matching text has its first child checked as a CheckBox. One call
     * ticks one option, so a multiple-choice answer takes one call per option, and text that
     * matches nothing changes nothing.
     */
    private static void answer(ViewGroup options, String text) {
        for (int i = 0; i < options.getChildCount(); i++) {
            View o = options.getChildAt(i);
            if (o instanceof RadioButton && ((RadioButton) o).getText().toString().equals(text)) o.performClick();
            TextView label = o.findViewById(R.id.textView2);
            if (label != null && label.getText().toString().equals(text)) ((CheckBox) ((ViewGroup) o).getChildAt(0)).setChecked(true);
        }
    }

    /** The player a VideoView hands to its prepared listener, playing a 30 s video. */
    private static MediaPlayer player() throws Exception {
        // MediaInfo(30000, 0) gives the source a 30 s duration and no preparation delay, so
        // prepare() completes at once; the player is already started when a test passes it to
        // onPrepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sample.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("sample.mp4");
        mp.prepare();
        mp.start();
        return mp;
    }

    @Test
    public void dashboardShowsCoursesBadgesAndMailsACertificate() {
        // Course 201 is marked completed for user 1 before the screen opens, as the setup for the
        // badge, achievement and certificate checks below.
        stand.signIn("1");
        stand.server.user("1").completedCourses.add("201");
        Activity a = Robolectric.buildActivity(LeaderDashboardActivity.class,
                new Intent().putExtra("type", "frombadges")).setup().get();
        GridView badges = a.findViewById(R.id.badges_layout);
        // The badges arrive in the server's reply after setup, so the course count is read only
        // once both cells are in the grid.
        StandInServer.idleUntil(() -> badges.getChildCount() == 2);
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.course_dvalue));

        // performItemClick with position 1 opens the second badge's detail dialog, which is read
        // back through ShadowDialog.getLatestDialog.
        badges.performItemClick(badges.getChildAt(1), 1, 1);
        assertEquals("Insurance Aware", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header)).getText().toString());

        a.findViewById(R.id.achievements_click).performClick();
        ViewGroup achievements = a.findViewById(R.id.achievements_layout);
        assertEquals("Certificate: Insurance Essentials", text(achievements.getChildAt(0), R.id.points_name));
        // Tapping download on the first achievement asks for confirmation first; after ok()
        // accepts it, the test waits for the server's outbox to receive a message and then for the
        // dialog reporting where the certificate was sent.
        achievements.getChildAt(0).findViewById(R.id.download_icon).performClick();
        assertEquals("Do you want to Send Certificate in Email?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        StandInServer.idleUntil(() -> !stand.server.outbox().isEmpty());
        StandInServer.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals("The certificate has been sent to asha.rao@example.com"));

        // The course tab shows the view pager at once, but its pages are built later, so the test
        // waits for the title view to exist before reading it; the details button then starts the
        // course screen for course 101.
        a.findViewById(R.id.course_click).performClick();
        View pager = a.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        StandInServer.idleUntil(() -> pager.findViewById(R.id.titledashboard) != null);
        assertEquals("Basics of Mutual Funds", text(pager, R.id.titledashboard));
        pager.findViewById(R.id.details).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryVideolistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("videoItem"));
    }

    @Test
    public void tabsTappedWithoutADashboardStayEmpty() {
        stand.signIn("1");
        // With every request answered with status 500 the dashboard gets no data, and tapping each
        // tab must leave the points and achievement lists empty.
        stand.server.setFailStatus(500);
        Activity a = Robolectric.buildActivity(LeaderDashboardActivity.class,
                new Intent().putExtra("type", "frombadges")).setup().get();
        a.findViewById(R.id.badge_click).performClick();
        a.findViewById(R.id.points_click).performClick();
        a.findViewById(R.id.achievements_click).performClick();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.points_layout)).getChildCount());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.achievements_layout)).getChildCount());
    }

    @Test
    public void leavingTheDashboardBeforeItsReplyIsSafe() throws Exception {
        stand.signIn("1");
        // The activity is stopped and destroyed right after start, before its reply can arrive;
        // the idle that follows lets any pending reply run against the destroyed screen, and the
        // test passes if nothing throws.
        Robolectric.buildActivity(LeaderDashboardActivity.class, new Intent().putExtra("type", "frombadges"))
                .create().start().stop().destroy();
        NotificationsTest.idleASecond();
    }

    @Test
    public void courseListsItsRowsAndOpensAVideo() {
        stand.signIn("1");
        Activity a = openCourse("101");
        assertEquals("Basics of Mutual Funds", text(a.getWindow().getDecorView(), R.id.fullname_txt));
        assertEquals("What is a mutual fund", text(a.getWindow().getDecorView(), R.id.chapter_txt));

        // The chapter quiz is tapped before its video is watched, so a warning dialog appears
        // instead of a new screen.
        tap(a, row(a, R.id.quiz_label, "CHAPTER QUIZ").findViewById(R.id.start_btn));
        assertEquals("Complete previous video to process", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A video row starts VideoPlayActivity with the video id and its chapter id as extras.
        Intent video = tap(a, row(a, R.id.textView1, "How NAV works"));
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1112", video.getStringExtra("video_id"));
        assertEquals("111", video.getStringExtra("chap_id"));
    }

    @Test
    public void moduleFilterNarrowsTheList() throws Exception {
        stand.signIn("1");
        Activity a = openCourse("101");
        int all = ((ViewGroup) a.findViewById(R.id.modulelist_layout)).getChildCount();
        a.findViewById(R.id.course_filter).performClick();
        // popupMenu is private, so it is read by reflection after the filter tap; onMenuItemClick
        // is then called directly, which selects item 2 without showing the popup.
        Field f = CategoryVideolistActivity.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        PopupMenu menu = (PopupMenu) f.get(a);
        assertEquals("Module 2: Investing", menu.getMenu().getItem(2).getTitle().toString());
        ((CategoryVideolistActivity) a).onMenuItemClick(menu.getMenu().getItem(2));
        // The wait ends when a first-module row has gone; a second-module row must still be there
        // and the list must be shorter than before filtering.
        StandInServer.idleUntil(() -> row(a, R.id.textView1, "Introduction to mutual funds") == null);
        assertTrue(row(a, R.id.textView1, "Starting a SIP") != null);
        assertTrue(((ViewGroup) a.findViewById(R.id.modulelist_layout)).getChildCount() < all);
    }

    @Test
    public void theFilterStillWorksAfterAFailedFilter() throws Exception {
        stand.signIn("1");
        CategoryVideolistActivity a = (CategoryVideolistActivity) openCourse("101");
        Field f = CategoryVideolistActivity.class.getDeclaredField("popupMenu");
        f.setAccessible(true);
        PopupMenu menu = (PopupMenu) f.get(a);
        // The first filter request fails with 500; once failures are switched off, the same menu
        // item must still narrow the list.
        stand.server.setFailStatus(500);
        a.onMenuItemClick(menu.getMenu().getItem(2));
        stand.server.setFailStatus(0);
        a.onMenuItemClick(menu.getMenu().getItem(2));
        StandInServer.idleUntil(() -> row(a, R.id.textView1, "Introduction to mutual funds") == null);
    }

    /** The course 101 video with this title, opened by the user and started from its thumbnail. */
    private Activity startVideo(String userid, String title) throws Exception {
        stand.signIn(userid);
        Activity course = openCourse("101");
        Activity a = Robolectric.buildActivity(VideoPlayActivity.class,
                tap(course, row(course, R.id.textView1, title))).setup().get();
        TextView total = a.findViewById(R.id.play_btn);
        StandInServer.idleUntil(() -> total.getText().toString().startsWith("Total time"));
        a.findViewById(R.id.video_thumb).performClick();
        return a;
    }

    @Test
    public void videoAsksItsQuizScoresItResumesAndCongratulates() throws Exception {
        Activity a = startVideo("2", "Introduction to mutual funds");
        VideoView video = a.findViewById(R.id.video);
        // Only the end of the URI is checked, because its start comes from the configured server
        // address.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/sample.mp4"));
        MediaPlayer mp = player();
        // The prepared listener is invoked by hand so the activity's playback setup runs against
        // the 30-second shadow player.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        video.seekTo(10000);                                   // playback reaches the quiz's second
        // One second of looper time lets posted playback work run and see the 10 s position, which
        // must show the quiz layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.quiz_layout).getVisibility());
        assertEquals("A mutual fund pools money from many investors.", text(a.getWindow().getDecorView(), R.id.quiz_question));
        answer(a.findViewById(R.id.radio_group), "True");
        a.findViewById(R.id.quiz_next_btn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.quiz_layout).getVisibility());
        // The answer is sent asynchronously, so the test waits until user 2's answers hold key
        // 4001 before checking that its entry 8001 is true.
        StandInServer.idleUntil(() -> stand.server.user("2").answers.containsKey("4001"));
        assertTrue(stand.server.user("2").answers.get("4001").get("8001"));

        // Seeking to 12 s and then pausing and resuming checks that playback returns to the paused
        // position.
        video.seekTo(12000);
        a.findViewById(R.id.videoplay_icon).performClick();     // pause
        assertEquals(View.VISIBLE, a.findViewById(R.id.back_layout).getVisibility());
        a.findViewById(R.id.play_icon).performClick();          // resume where it was paused
        assertEquals(12000, video.getCurrentPosition());

        // Firing the completion listener makes the activity start the congratulations screen; that
        // screen is built from the started Intent, and after its award text appears the server
        // must have video 1111 watched for user 2.
        shadowOf(video).getOnCompletionListener().onCompletion(mp);
        Activity congrats = Robolectric.buildActivity(CongratulationsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        StandInServer.idleUntil(() -> text(congrats.getWindow().getDecorView(), R.id.awsome_txt).equals("Awesome!"));
        assertEquals("You have earned 10 points", text(congrats.getWindow().getDecorView(), R.id.points_txt));
        assertTrue(stand.server.hasWatched("2", "1111"));
        congrats.findViewById(R.id.continue_btn).performClick();
        assertTrue(congrats.isFinishing());
    }

    @Test
    public void resumingAfterAPauseKeepsOneSeekBarTick() throws Exception {
        Activity a = startVideo("2", "Introduction to mutual funds");
        VideoView video = a.findViewById(R.id.video);
        // Touching the video pauses it and the pause icon resumes it, after which onPrepared is
        // called again as on re-preparing. One second of looper time must add exactly one child to
        // the slider layout.
        MediaPlayer mp = player();
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));  // pause
        a.findViewById(R.id.video_pause_icon).performClick();   // resume: the video is prepared again
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        ViewGroup marks = a.findViewById(R.id.sliderlayout);
        int before = marks.getChildCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before + 1, marks.getChildCount());          // one tick drew the quiz's one mark
    }

    /** "How NAV works" played up to its two-question quiz, whose first question is asked. */
    private Activity navQuizAsked() throws Exception {
        Activity a = startVideo("1", "How NAV works");
        VideoView video = a.findViewById(R.id.video);
        shadowOf(video).getOnPreparedListener().onPrepared(player());
        video.seekTo(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Which of these change the NAV of a fund?", text(a.getWindow().getDecorView(), R.id.quiz_question));
        return a;
    }

    @Test
    public void nextWithNothingChosenDoesNotMarkTheQuizWrong() throws Exception {
        Activity a = navQuizAsked();
        View next = a.findViewById(R.id.quiz_next_btn);
        // Next with nothing chosen must only warn. After two options are ticked and the true/false
        // question answered, entry 0 of quizcorrect_array must read "1", so the empty tap recorded
        // no wrong answer.
        next.performClick();
        assertEquals("Please select atleast one option", latestMessage());
        answer(a.findViewById(R.id.multichoice_layout), "Market value of its holdings");
        answer(a.findViewById(R.id.multichoice_layout), "The fund's expenses");
        next.performClick();
        answer(a.findViewById(R.id.radio_group), "True");
        next.performClick();
        // quizcorrect_array is static on VideoPlayActivity, so it is read from the class rather
        // than from the activity.
        assertEquals("1", VideoPlayActivity.quizcorrect_array.get(0));
    }

    @Test
    public void submitWithNothingChosenKeepsTheEarlierAnswers() throws Exception {
        Activity a = navQuizAsked();
        View next = a.findViewById(R.id.quiz_next_btn);
        // A wrong option is submitted, then Submit is pressed again with nothing chosen; that
        // second press must not overwrite the earlier result, so entry 0 stays "0".
        answer(a.findViewById(R.id.multichoice_layout), "The number of app downloads");
        next.performClick();
        next.performClick();                                    // Submit with nothing chosen
        answer(a.findViewById(R.id.radio_group), "True");
        next.performClick();
        assertEquals("0", VideoPlayActivity.quizcorrect_array.get(0));
    }

    @Test
    public void aVideoQuizAnswerTheServerDidNotTakeIsReported() throws Exception {
        Activity a = navQuizAsked();
        View next = a.findViewById(R.id.quiz_next_btn);
        // The first answer is sent while the server returns 500 and must bring the generic error;
        // stopping the server makes the next request fail to connect, which must bring the
        // connection message instead.
        stand.server.setFailStatus(500);
        answer(a.findViewById(R.id.multichoice_layout), "The fund's expenses");
        next.performClick();
        StandInServer.idleUntil(() -> "Something went wrong. Please try again.".equals(latestMessage()));
        stand.server.stop();
        answer(a.findViewById(R.id.radio_group), "True");
        next.performClick();
        StandInServer.idleUntil(() -> "Internet connection not available".equals(latestMessage()));
    }

    @Test
    public void quizAsksEachQuestionAndShowsThePointsEarned() {
        stand.signIn("1");
        // Marking video 1112 watched on the server before the course opens lets the chapter quiz's
        // start button open QuizActivity rather than the warning dialog.
        stand.server.user("1").watched.add("1112");
        Activity course = openCourse("101");
        Activity quiz = Robolectric.buildActivity(QuizActivity.class,
                tap(course, row(course, R.id.quiz_label, "CHAPTER QUIZ").findViewById(R.id.start_btn))).setup().get();
        View screen = quiz.getWindow().getDecorView();
        assertEquals("Who manages a mutual fund?", text(screen, R.id.quiz_question));
        answer(quiz.findViewById(R.id.radio_group), "A fund manager");
        quiz.findViewById(R.id.quiz_next_btn).performClick();
        assertEquals("Select all that are true of NAV.", text(screen, R.id.quiz_question));
        // On the last question the next button reads "Submit".
        assertEquals("Submit", text(screen, R.id.quiz_next_btn));
        answer(quiz.findViewById(R.id.multichoice_layout), "It is computed per unit");
        answer(quiz.findViewById(R.id.multichoice_layout), "It is published daily");
        quiz.findViewById(R.id.quiz_next_btn).performClick();

        Activity congrats = Robolectric.buildActivity(CongratulationsActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        // Both answers are correct, so the result reads 2 of 2 with 20 points; continuing must
        // finish the congratulations screen and the quiz behind it.
        StandInServer.idleUntil(() -> text(congrats.getWindow().getDecorView(), R.id.points_txt)
                .equals("You answered 2 of 2 questions correctly and have earned 20 points"));
        congrats.findViewById(R.id.continue_btn).performClick();
        assertTrue(congrats.isFinishing());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aQuizAnswerTheServerDidNotTakeIsReported() {
        stand.signIn("1");
        stand.server.user("1").watched.add("1112");
        Activity course = openCourse("101");
        Activity quiz = Robolectric.buildActivity(QuizActivity.class,
                tap(course, row(course, R.id.quiz_label, "CHAPTER QUIZ").findViewById(R.id.start_btn))).setup().get();
        // Failures are switched on only after the quiz has loaded, so just the first answer's
        // request gets the 500.
        stand.server.setFailStatus(500);
        answer(quiz.findViewById(R.id.radio_group), "A fund manager");
        quiz.findViewById(R.id.quiz_next_btn).performClick();
        StandInServer.idleUntil(() -> "Something went wrong. Please try again.".equals(latestMessage()));
        stand.server.stop();
        answer(quiz.findViewById(R.id.multichoice_layout), "It is computed per unit");
        quiz.findViewById(R.id.quiz_next_btn).performClick();
        StandInServer.idleUntil(() -> "Internet connection not available".equals(latestMessage()));
    }

    /**
     * Signs user 1 in, opens course 201 and builds QuizActivity from the start button of the row
     * whose quiz label matches, such as "MODULE QUIZ" or "CHAPTER QUIZ".
     */
    private Activity quizOf201(String label) {
        stand.signIn("1");
        Activity course = openCourse("201");
        return Robolectric.buildActivity(QuizActivity.class,
                tap(course, row(course, R.id.quiz_label, label).findViewById(R.id.start_btn))).setup().get();
    }

    @Test
    public void aWrongAnswerIsScoredWrong() {
        Activity quiz = quizOf201("MODULE QUIZ");
        // The point total is read before answering so the test can check that a wrong answer adds
        // nothing.
        int points = stand.server.points("1");
        answer(quiz.findViewById(R.id.radio_group), "Nobody");
        quiz.findViewById(R.id.quiz_next_btn).performClick();
        StandInServer.idleUntil(() -> stand.server.user("1").answers.containsKey("6003"));
        assertFalse(stand.server.user("1").answers.get("6003").get("8204"));
        assertEquals(points, stand.server.points("1"));
    }

    @Test
    public void aMultipleChoiceAnswerNeedsAllItsRightOptions() {
        Activity quiz = quizOf201("CHAPTER QUIZ");
        // Only one option of a multiple-choice question is ticked, and the server must store it as
        // false under key 5003, entry 8104.
        answer(quiz.findViewById(R.id.multichoice_layout), "Age");
        quiz.findViewById(R.id.quiz_next_btn).performClick();
        StandInServer.idleUntil(() -> stand.server.user("1").answers.containsKey("5003"));
        assertFalse(stand.server.user("1").answers.get("5003").get("8104"));
    }

    @Test
    public void appTourPlaysTheTourVideoWithItsControls() throws Exception {
        stand.signIn("1");
        // execute() runs the call synchronously on the test thread, so the tour body is ready
        // before the activity is built with its data as the "tour_data" extra.
        App_Tour tour = new Retrofit.Builder().baseUrl(RuntimeEnvironment.getApplication().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create()).build().create(KEPLAPIS.class)
                .take_me_tour("get_app_tour", "tok-asha-0001").execute().body();
        Activity a = Robolectric.buildActivity(AppTourVideoPlayActivity.class, new Intent().putExtra("tour_data", tour.data)).setup().get();
        assertEquals("Welcome to KEPL", text(a.getWindow().getDecorView(), R.id.video_name));
        VideoView video = a.findViewById(R.id.video);
        a.findViewById(R.id.video_thumb).performClick();
        assertEquals(tour.data.video_path, shadowOf(video).getVideoURIString());
        MediaPlayer mp = player();
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        assertEquals(View.VISIBLE, a.findViewById(R.id.media_layout).getVisibility());
        // Seeking to 7 s, pausing and resuming must keep the position; after completion the pause
        // icon must be visible again.
        video.seekTo(7000);
        a.findViewById(R.id.videoplay_icon).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.back_layout).getVisibility());
        a.findViewById(R.id.play_icon).performClick();
        assertEquals(7000, video.getCurrentPosition());
        shadowOf(video).getOnCompletionListener().onCompletion(mp);
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_pause_icon).getVisibility());
    }

    private static byte[] plainVideo() throws Exception {
        // The path is relative to the working directory; these bytes are the expected plain
        // content in both download tests.
        return Files.readAllBytes(Paths.get("stubs/server/media/sample.mp4"));
    }

    @Test
    public void downloadsAVideoForOfflineAndPlaysTheDecryptedCopy() throws Exception {
        stand.signIn("1");
        Activity course = openCourse("101");
        Activity a = Robolectric.buildActivity(VideoPlayActivity.class,
                tap(course, row(course, R.id.textView1, "Introduction to mutual funds"))).setup().get();
        TextView total = a.findViewById(R.id.play_btn);
        StandInServer.idleUntil(() -> total.getText().toString().startsWith("Total time"));
        a.findViewById(R.id.offline_btn).performClick();
        assertEquals("Do you want to Download Video for Offline?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Accepting the offline dialog starts VideoIntentService; Robolectric does not run started
        // services on its own, so the test takes that Intent and runs onStartCommand itself.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(VideoIntentService.class, service).create().startCommand(0, 1);
        StandInServer.idleUntil(() -> "Video downloaded successfully.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        VideoView video = a.findViewById(R.id.video);
        // After the success dialog is accepted the player gets a file path; its bytes must equal
        // the plain sample, and the path must lie under the activity's cache directory.
        StandInServer.idleUntil(() -> shadowOf(video).getVideoPath() != null);
        assertTrue(Arrays.equals(plainVideo(), Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath()))));
        assertTrue(shadowOf(video).getVideoPath().startsWith(a.getCacheDir().getPath()));   // the plain copy stays private
    }

    @Test
    public void aDownloadedFileIsNotThePlainVideoAndDecryptsWithTheStoredKey() throws Exception {
        AtomicInteger result = new AtomicInteger();
        // The receiver has a null Handler, so send() calls onReceiveResult on the sending thread;
        // the AtomicInteger makes the code visible to the test thread, and 0 means no result yet.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoIntentService.class)
                .putExtra("uniqueKey", "vid-1111-mf-intro")
                .putExtra("url", RuntimeEnvironment.getApplication().getString(R.string.main_url) + "media/sample.mp4")
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        result.set(resultCode);
                    }
                });
        Robolectric.buildIntentService(VideoIntentService.class, i).create().startCommand(0, 1);
        StandInServer.idleUntil(() -> result.get() != 0);
        // 11 is the result code this service must send when the download succeeds.
        assertEquals(11, result.get());

        // The stored file must differ from the plain video, and the same key must be held in the
        // database row and in the application's secret-key store.
        byte[] stored = Files.readAllBytes(new File(android.os.Environment.getExternalStorageDirectory(), "KEPL/encrypted/vid-1111-mf-intro").toPath());
        assertFalse(Arrays.equals(plainVideo(), stored));
        String key = new DatabaseHandler(RuntimeEnvironment.getApplication()).getVideos("vid-1111-mf-intro").get(0).get("sec_key");
        assertEquals(key, ((KEPLApplicationController) RuntimeEnvironment.getApplication()).getsecretKey("vid-1111-mf-intro"));
        // The key is Base64 text; the "AES" transformation defaults to AES/ECB/PKCS5Padding in the
        // standard JCE provider, and decrypting the stored bytes with it must give back the plain
        // sample exactly.
        Cipher aes = Cipher.getInstance("AES");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"));
        assertTrue(Arrays.equals(plainVideo(), aes.doFinal(stored)));
    }
}
