/*
 * Checks the library, offline, leaderboard and FAQ fragments and the topic picker under
 * Robolectric, each fragment hosted alone in a plain FragmentActivity. RecyclerView rows are read
 * after the StandInServer rule's replies arrive. show() keeps the host's ActivityController in a
 * field, so a test can pause and stop the host around another screen and then restart it, as the
 * tag-filter test does. Offline tests first write a database row, a secret key and an empty file
 * for each video, so the fragment has downloads to list and delete.
 */
package kepl.com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kepl.com.video.activities.CategoryVideolistActivity;
import kepl.com.video.activities.LeaderDashboardActivity;
import kepl.com.video.activities.TopicSelectionActivity;
import kepl.com.video.activities.VideoPlayActivity;
import kepl.com.video.fragments.FaqFragment;
import kepl.com.video.fragments.LeaderboardFragment;
import kepl.com.video.fragments.LibraryFragment;
import kepl.com.video.fragments.OfflineFragment;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndBoardsTest {

    @Rule
    public final StandInServer stand = new StandInServer();

    /**
     * Set by show(); it holds the controller rather than the activity so lifecycle steps can be
     * driven later in the same test.
     */
    private ActivityController<FragmentActivity> host;

    /** Puts the fragment in a plain activity's content frame, as NavigationActivity does in flContent. */
    private FragmentActivity show(Fragment fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow runs the transaction at once, so the fragment's views exist when show returns.
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return host.get();
    }

    private static List<String> texts(View root, int listId, int textId) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // RecyclerView creates child views only during layout, so the list is measured with spec 0
        // (UNSPECIFIED) and laid out on a 1080 by 4000 area; only rows that fit in that area are
        // bound and read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            l.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return l;
    }

    private static int rows(View root, int listId) {
        // Counts adapter items rather than child views, so no layout is needed; it throws
        // NullPointerException while the list has no adapter yet.
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void libraryListsCoursesAndOpensOne() {
        stand.signIn("1");
        FragmentActivity a = show(new LibraryFragment());
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.library_list) == 4);
        View root = a.getWindow().getDecorView();
        assertEquals("Basics of Mutual Funds", texts(root, R.id.library_list, R.id.course_name).get(0));

        ((RecyclerView) root.findViewById(R.id.library_list)).getChildAt(2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryVideolistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("videoItem"));
        Activity course = Robolectric.buildActivity(CategoryVideolistActivity.class, next).setup().get();
        StandInServer.idleUntil(() -> ((ViewGroup) course.findViewById(R.id.modulelist_layout)).getChildCount() > 0);
        assertEquals("Equity Research 101", ((TextView) course.findViewById(R.id.fullname_txt)).getText().toString());
    }

    @Test
    public void tagFilterNarrowsTheLibrary() {
        KEPLApplicationController kac = stand.signIn("1");
        FragmentActivity a = show(new LibraryFragment());
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.library_list) == 4);

        a.findViewById(R.id.tag_filter).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals("library", pick.getStringExtra("fromprofile"));
        // The host is paused and stopped while the topic screen is in front, then restarted and
        // resumed after save, so the library reloads with the saved tag.
        host.pause().stop();
        TopicSelectionActivity topics = Robolectric.buildActivity(TopicSelectionActivity.class, pick).setup().get();
        GridView grid = (GridView) topics.findViewById(R.id.grid);
        StandInServer.idleUntil(() -> grid.getAdapter() != null);
        // getView builds each cell by position because the grid has not been laid out; the cell
        // reading "Equity" is clicked at its own position, and saving must store "2" as the tags.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.grid_text)).getText().toString().equals("Equity")) {
                grid.performItemClick(cell, i, 0);
            }
        }
        topics.findViewById(R.id.save).performClick();
        assertTrue(topics.isFinishing());
        assertEquals("2", kac.gettags());

        host.restart().start().resume();
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.library_list) == 1);
        assertEquals("Equity Research 101", texts(a.getWindow().getDecorView(), R.id.library_list, R.id.course_name).get(0));
    }

    @Test
    public void doneWithNoTagChosenClearsTheTagFilter() {
        KEPLApplicationController kac = stand.signIn("1");
        // A tag is saved beforehand; pressing save with nothing picked must clear it.
        kac.settags("2");
        TopicSelectionActivity topics = Robolectric.buildActivity(TopicSelectionActivity.class,
                new Intent().putExtra("fromprofile", "library")).setup().get();
        GridView grid = (GridView) topics.findViewById(R.id.grid);
        StandInServer.idleUntil(() -> grid.getAdapter() != null);
        topics.findViewById(R.id.save).performClick();
        assertTrue(topics.isFinishing());
        assertEquals("", kac.gettags());
    }

    /**
     * Writes all a download consists of under one key: a database row, a secret key and an empty
     * file in the encrypted folder on external storage. createNewFile returns false when the file
     * already exists, so the assertion fails on a repeated key.
     */
    private File storeOffline(KEPLApplicationController kac, String key) throws Exception {
        new DatabaseHandler(kac).insertOfflineData(key, "c2VjcmV0");
        kac.setsecretKey(key, "c2VjcmV0");
        File file = new File(Environment.getExternalStorageDirectory() + "/KEPL/encrypted/" + key);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void offlineListPlaysTheDownloadedVideo() throws Exception {
        KEPLApplicationController kac = stand.signIn("1");
        storeOffline(kac, "vid-1111-mf-intro");
        storeOffline(kac, "vid-2111-ins-term");
        FragmentActivity a = show(new OfflineFragment());
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.offline_list) == 2);
        // The two downloads are listed by their video titles in insertion order.
        List<String> names = texts(a.getWindow().getDecorView(), R.id.offline_list, R.id.textView1);
        assertEquals("[Introduction to mutual funds, What is a term plan]", names.toString());

        ((RecyclerView) a.findViewById(R.id.offline_list)).getChildAt(0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1111", play.getStringExtra("video_id"));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        ImageView offline = (ImageView) player.findViewById(R.id.offline_btn);
        StandInServer.idleUntil(() -> shadowOf(offline.getDrawable()).getCreatedFromResId() == R.drawable.ic_tick);
    }

    @Test
    public void deleteLeavesNoFileKeyOrRow() throws Exception {
        KEPLApplicationController kac = stand.signIn("1");
        File gone = storeOffline(kac, "vid-1111-mf-intro");
        File kept = storeOffline(kac, "vid-2111-ins-term");
        FragmentActivity a = show(new OfflineFragment());
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.offline_list) == 2);

        ((RecyclerView) a.findViewById(R.id.offline_list)).getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("[What is a term plan]", texts(a.getWindow().getDecorView(), R.id.offline_list, R.id.textView1).toString());
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertTrue(new DatabaseHandler(kac).getVideos("vid-1111-mf-intro").isEmpty());
        assertEquals(1, new DatabaseHandler(kac).getAllVideos().size());
        assertFalse(kac.settings.contains("vid-1111-mf-intro"));
    }

    @Test
    public void leaderboardShowsOwnRowAndOpensTheDashboard() {
        stand.signIn("1");
        FragmentActivity a = show(new LeaderboardFragment());
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.leader_list) == 3);
        // The own card must show the signed-in user's name, rank 2 and the server's point total
        // for user 1.
        assertEquals("Asha Rao", ((TextView) a.findViewById(R.id.fullname)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.my_rank)).getText().toString());
        assertEquals(String.valueOf(stand.server.points("1")), ((TextView) a.findViewById(R.id.point)).getText().toString());

        // The badges and points buttons both start LeaderDashboardActivity, told apart by the
        // "type" extra.
        a.findViewById(R.id.badges_click).performClick();
        Intent badges = shadowOf(a).getNextStartedActivity();
        assertEquals(LeaderDashboardActivity.class.getName(), badges.getComponent().getClassName());
        assertEquals("frombadges", badges.getStringExtra("type"));
        a.findViewById(R.id.points_click).performClick();
        assertEquals("frompoints", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void boardsRankByPoints() {
        stand.signIn("1");
        FragmentActivity a = show(new LeaderboardFragment());
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.leader_list) == 3);
        View root = a.getWindow().getDecorView();
        // Rows must come in rank order 1 to 3; the first row's points must equal user 3's total
        // and the second must exceed the third.
        assertEquals("[Sara Khan, Asha Rao, Ravi Kumar]", texts(root, R.id.leader_list, R.id.name).toString());
        assertEquals("[1, 2, 3]", texts(root, R.id.leader_list, R.id.rank).toString());
        List<String> points = texts(root, R.id.leader_list, R.id.points);
        assertEquals(String.valueOf(stand.server.points("3")), points.get(0));
        assertTrue(Integer.parseInt(points.get(1)) > Integer.parseInt(points.get(2)));
    }

    @Test
    public void companyFilterChangesTheBoard() {
        stand.signIn("2");
        FragmentActivity a = show(new LeaderboardFragment());
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.leader_list) == 3);

        // Back on the individual board (offline, so no new request) before the company reply comes:
        // that late reply fills neither the own card nor the rows.
        ConnectivityManager network = (ConnectivityManager) a.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        a.findViewById(R.id.company).performClick();
        shadowOf(network).setActiveNetworkInfo(null);
        a.findViewById(R.id.individual).performClick();
        // The wait for the progress bar to hide gives the late reply time to arrive before the own
        // rank and the empty list are checked.
        StandInServer.idleUntil(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("3", ((TextView) a.findViewById(R.id.my_rank)).getText().toString());
        assertEquals(0, rows(a.getWindow().getDecorView(), R.id.leader_list));
        shadowOf(network).setActiveNetworkInfo(online);

        // Back online, the company board must list two users and show the own rank as 2.
        a.findViewById(R.id.company).performClick();
        StandInServer.idleUntil(() -> rows(a.getWindow().getDecorView(), R.id.leader_list) == 2);
        View root = a.getWindow().getDecorView();
        assertEquals("[Asha Rao, Ravi Kumar]", texts(root, R.id.leader_list, R.id.name).toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.my_rank)).getText().toString());
    }

    @Test
    public void faqShowsThePageFromTheServer() {
        stand.signIn("1");
        FragmentActivity a = show(new FaqFragment());
        TextView faq = (TextView) a.findViewById(R.id.faq_text);
        // Waits for any text to be set, then checks that a known question appears in the page.
        StandInServer.idleUntil(() -> faq.getText().length() > 0);
        assertTrue(faq.getText().toString().contains("How do I earn points?"));
    }
}
