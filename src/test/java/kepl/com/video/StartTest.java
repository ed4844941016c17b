package kepl.com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;

import kepl.com.video.activities.AppTourVideoPlayActivity;
import kepl.com.video.activities.LoginActivity;
import kepl.com.video.activities.VideoPlayActivity;
import kepl.com.video.activities.WebviewActivity;
import kepl.com.video.fragments.DashBoardFragment;
import kepl.com.video.fragments.FaqFragment;
import kepl.com.video.fragments.HomeFragment;
import kepl.com.video.fragments.LeaderboardFragment;
import kepl.com.video.fragments.LibraryFragment;
import kepl.com.video.fragments.MainConferenceFragment;
import kepl.com.video.fragments.MyFriendsFragment;
import kepl.com.video.fragments.NotificationsFragment;
import kepl.com.video.fragments.OfflineFragment;
import kepl.com.video.fragments.ProfileFragment;
import kepl.com.video.fragments.SettingsFragment;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.utils.MyFirebaseMessagingService;
import kepl.com.video.utils.MyIntentService;

/** The launcher: guest and member home, drawer, log out, background check, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit runs the rule's before() ahead of every test and after() once it ends, so no test sees
     * another test's friend requests, logins or points.
     */
    @Rule public final StandInServer stand = new StandInServer();

    /**
     * setup() runs the whole create-to-resume sequence at once, so any signIn call must come
     * before open().
     */
    private NavigationActivity open() {
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /** The row at pos of a list, scrolled into view and laid out. */
    private static View row(RecyclerView list, int pos) {
        // A RecyclerView only holds view holders for rows it has laid out; without the scroll and
        // the short idle, findViewHolderForAdapterPosition returns null and the next step throws.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Pumps the main looper 20 times with 20 ms sleeps (about 400 ms), so replies still in flight
     * can run. Unlike idleUntil it waits for no condition and never fails. An interrupt ends it
     * early.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Fragment shown(NavigationActivity a) {
        // Idling first lets pending fragment transactions commit before the fragment in flContent
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static String title(NavigationActivity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** A guest sees the server's videos, previews one, and gets Login / Sign up / Benefits from the menu icon. */
    @Test
    public void guestHomeListsTheServersVideosAndOffersSignUp() {
        NavigationActivity a = open();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 9);   // header, 7 videos, footer
        assertEquals("WELCOME", title(a));
        // Position 0 is the header, so the videos sit at 1 to 7 and the footer holding the sign-up
        // button is at 8.
        View first = row(list, 1);
        assertEquals("Introduction to mutual funds", ((TextView) first.findViewById(R.id.title_txt)).getText().toString());
        assertNotNull(row(list, 8).findViewById(R.id.signup_btn));

        row(list, 1).performClick();
        // getNextStartedActivity consumes the intent, so each later call only sees activities
        // started after it.
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("1111", preview.getStringExtra("video_id"));

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The exact-class test matches plain ImageView children only; subclasses of ImageView
            // are skipped.
            if (toolbar.getChildAt(i).getClass() == ImageView.class) toolbar.getChildAt(i).performClick();   // the menu icon
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.benefits_txt).performClick();
        Intent benefits = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), benefits.getComponent().getClassName());
        assertEquals("get_benefits", benefits.getStringExtra("type"));
        dialog.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Choosing Login has to dismiss the menu dialog as well as start LoginActivity.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void loggedOutUserCannotOpenTheDrawer() {
        NavigationActivity a = open();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.DrawerLayout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertNull(((Toolbar) a.findViewById(R.id.tool_bar)).getNavigationIcon());
    }

    /** A member's drawer shows who they are, and each of its entries opens its screen. */
    @Test
    public void memberDrawerShowsTheUserAndOpensEachEntry() {
        // Setting the country again here makes the header line a fixed "Advisor, India", whatever
        // the seeded country resolves to.
        stand.signIn("1").setcountry("India");
        NavigationActivity a = open();
        assertEquals("Asha Rao", title(a));
        RecyclerView drawer = (RecyclerView) a.findViewById(R.id.RecyclerView);
        // 14 rows: the header plus 13 entries. Entries 1 to 12 are covered by screens, 11 is the
        // app demo and 13 is log out.
        assertEquals(14, drawer.getAdapter().getItemCount());
        View header = row(drawer, 0);
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.username_txt)).getText().toString());
        assertEquals("Advisor, India", ((TextView) header.findViewById(R.id.profile_txt)).getText().toString());

        Class<?>[] screens = {HomeFragment.class, ProfileFragment.class, DashBoardFragment.class, LibraryFragment.class,
                MyFriendsFragment.class, MainConferenceFragment.class, NotificationsFragment.class,
                LeaderboardFragment.class, OfflineFragment.class, FaqFragment.class, null, SettingsFragment.class};
        // pos runs over the adapter positions, and screens[pos - 1] is the expected fragment.
        // Position 11 maps to screens[10], which is null, so it is skipped: that entry starts an
        // activity instead of showing a fragment.
        for (int pos = 1; pos <= screens.length; pos++) {
            if (screens[pos - 1] == null) continue;
            View entry = row(drawer, pos);
            String label = ((TextView) entry.findViewById(R.id.rowText)).getText().toString();
            entry.performClick();
            assertTrue(label, screens[pos - 1].isInstance(shown(a)));
            // The home entry keeps the member's name as the title; every other entry uses its own
            // label.
            assertEquals(pos == 1 ? "Asha Rao" : label, title(a));
            settle();   // its requests answered while it is shown
        }

        // APP DEMO VIDEO plays the tour once get_app_tour has answered.
        StandInServer.idleUntil(() -> {
            // The entry is clicked again on each poll because a click made before get_app_tour has
            // answered starts nothing. peekNextStartedActivity leaves the intent queued for
            // getNextStartedActivity below.
            row(drawer, 11).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent tour = shadowOf(a).getNextStartedActivity();
        assertEquals(AppTourVideoPlayActivity.class.getName(), tour.getComponent().getClassName());
        assertNotNull(tour.getSerializableExtra("tour_data"));
    }

    @Test
    public void badgeShowsTheServersUnreadCount() throws Exception {
        KEPLApplicationController kac = stand.signIn("1");
        // User 2 invites user 1 straight over HTTP, and the server stores an unread invite
        // notification for user 1. The fixed port 8089 only reaches the rule's server when
        // main_url uses that port.
        new URL("http://127.0.0.1:8089/?request=friend_request_status_update&user_action=invite&friendid=1&message=Hi"
                + "&userid=2&token=" + stand.server.user("2").token).openStream().close();
        NavigationActivity a = open();
        RecyclerView drawer = (RecyclerView) a.findViewById(R.id.RecyclerView);
        // Advancing the looper clock by 30 s runs the delayed first count poll; idleUntil then
        // waits for its reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // the first poll
        // Adapter position 7 is the Notifications entry, screens[6] in the drawer test.
        StandInServer.idleUntil(() -> row(drawer, 7).findViewById(R.id.notification_count).getVisibility() == View.VISIBLE);
        // The expected badge text comes from the server's own unread count, so it stays right if
        // the seed already holds notifications.
        assertEquals(String.valueOf(stand.server.unreadNotifications(kac.getuserid())),
                ((TextView) row(drawer, 7).findViewById(R.id.notification_count)).getText().toString());
    }

    /** Log out from the drawer: the stored login goes, the guest home comes back, the background check stops. */
    @Test
    public void logoutClearsTheLoginAndCancelsTheAlarm() {
        KEPLApplicationController kac = stand.signIn("1");
        NavigationActivity a = open();
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // A member start schedules exactly one alarm; logging out must remove it.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        // Position 13 is the last drawer entry, log out.
        row((RecyclerView) a.findViewById(R.id.RecyclerView), 13).performClick();
        assertTrue(!kac.getloginstatus());
        assertEquals("", kac.getuserid());
        assertEquals("WELCOME", title(a));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) a.findViewById(R.id.DrawerLayout)).getDrawerLockMode(Gravity.LEFT));
        assertTrue(shown(a) instanceof HomeFragment);
        RecyclerView list = (RecyclerView) shown(a).getView().findViewById(R.id.list);
        // After logout the home list has 9 rows again, its last being the guest footer with
        // sign-up.
        StandInServer.idleUntil(() -> list.getAdapter().getItemCount() == 9);   // with the guest footer
    }

    /** A logged-in start sets the 2-minute alarm, which starts MyIntentService. */
    @Test
    public void memberStartSchedulesTheBackgroundCheck() {
        stand.signIn("1");
        NavigationActivity a = open();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 120000 ms is the 2-minute repeat interval.
        assertEquals(120000L, alarm.getIntervalMs());
        // Firing sends the alarm's PendingIntent, which must start MyIntentService.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyIntentService.class.getName(), started.getComponent().getClassName());
    }

    /** A push shows as a notification and in the open app's dialog; its tap opens the notifications. */
    @Test
    public void pushShowsNotificationAndDialogAndOpensNotifications() {
        stand.signIn("1");
        NavigationActivity a = open();
        // The Firebase service here is a plain Service whose callbacks nothing calls, so the test
        // delivers the push itself.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle push = new Bundle();
        push.putString("title", "KEPL");
        push.putString("message", "Ravi Kumar sent you a friend request");
        service.onMessageReceived(new RemoteMessage(push));
        // The in-app dialog is shown through the main looper, so it only exists after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ravi Kumar sent you a friend request",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Ravi Kumar sent you a friend request", shadowOf(n).getContentText().toString());
        // The saved intent is what the notification's tap would send. Building a second activity
        // from it stands for the user tapping the notification.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        NavigationActivity opened = Robolectric.buildActivity(NavigationActivity.class, tap).setup().get();
        assertTrue(shown(opened) instanceof NotificationsFragment);
        assertEquals("NOTIFICATIONS", title(opened));
        // Opening through the tap must also clear the posted notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // A new token has to be stored in the "ah_firebase" preferences under "regId".
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", a.getSharedPreferences("ah_firebase", 0).getString("regId", null));
    }
}
