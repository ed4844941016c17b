/*
 * Robolectric tests drive the notification flow against the server held by the StandInServer rule.
 * For tests that call requestsForAsha, two pending requests exist for user 1 before any screen is
 * built: a friend request from user 2 and a conference invite from user 3. A typical test builds
 * NavigationActivity, taps drawer row 7 to show the notifications list, taps Respond on a row,
 * builds the screen that was started from its intent, and presses a button there. After the
 * answer, each test checks the dialog text, which views are visible, and the server's records
 * through stand.server. StandInServer.idleUntil and idleASecond run the main looper so that
 * network replies reach their callbacks.
 */
package kepl.com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import kepl.com.video.activities.ConferenceChatActivity;
import kepl.com.video.activities.ConferenceRequestsActivity;
import kepl.com.video.activities.FriendRequestsActivity;
import kepl.com.video.adapters.NotificationListAdapter;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.models.NotificationDetails;
import kepl.com.video.server.KeplServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * JUnit applies this rule around each test, and the tests read and change its server through
     * stand.server.
     */
    @Rule
    public final StandInServer stand = new StandInServer();

    /** Ravi sends Asha a friend request and Sara invites her to Market Talk, by the requests the app sends. */
    private void requestsForAsha() throws Exception {
        // The client uses the app's own KEPLAPIS interface, pointed at the server's base URL, so
        // each request is sent as the given user with that user's token.
        KEPLAPIS api = new Retrofit.Builder().baseUrl(stand.server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(KEPLAPIS.class);
        KeplServer.User ravi = stand.server.user("2"), sara = stand.server.user("3");
        api.send_friend_request("friend_request_status_update", "2", "1", "invite", "Hi Asha", ravi.token).execute();
        // User 3 joins conference 901 before inviting user 1 to it.
        api.join_conference("join_mongo_conference", "3", "901", sara.token, "").execute();
        api.conference_invite("conference_friend_request_status_update", "3", sara.token, "901", sara.mobile, "1", "conference_invite").execute();
        // Sign-in comes after the requests are sent, so the app's session belongs to user 1 when
        // the screens are built.
        stand.signIn("1");
    }

    /**
     * Waits until the adapter holds more than position items; for example, position 7 needs at
     * least 8.
     */
    private static View row(RecyclerView list, int position) {
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // The list is measured and laid out at a fixed 480 by 2000 size so that the holder for the
        // position is bound; without a layout pass, findViewHolderForAdapterPosition can return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens NOTIFICATIONS from the drawer and taps Respond on the row; returns the screen it starts, built. */
    private <T extends android.app.Activity> T respond(NavigationActivity nav, int position, Class<T> screen) {
        // Row 7 of the drawer opens the notifications list. The position argument applies to
        // R.id.list, which only exists after this click and the idle below.
        row((RecyclerView) nav.findViewById(R.id.RecyclerView), 7).findViewById(R.id.itemrel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row((RecyclerView) nav.findViewById(R.id.list), position).findViewById(R.id.respond_btn).performClick();
        // getNextStartedActivity takes the intent off the queue. The screen is built from that
        // same intent so that its extras reach it.
        Intent started = shadowOf(nav).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * answer waits for any latest alert dialog, so a dialog left over from an earlier step would
     * satisfy the wait; tests that answer more than once reset ShadowAlertDialog first. Tapping
     * the positive button and idling runs the OK handler, which may finish the screen.
     */
    private static String answer(int button, android.app.Activity screen) {
        screen.findViewById(button).performClick();
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Ravi's friend request, opened from Asha's notifications. */
    private FriendRequestsActivity ravisRequest() throws Exception {
        requestsForAsha();
        return respond(Robolectric.buildActivity(NavigationActivity.class).setup().get(), 1, FriendRequestsActivity.class);
    }

    /** Taps Accept on a screen whose answer is not taken; returns the message shown once the buttons are back. */
    private static String notTaken(android.app.Activity screen) {
        // Clicking Accept is expected to hide the buttons while the request runs. The wait ends
        // when they show again.
        screen.findViewById(R.id.sendrequest_btn).performClick();
        StandInServer.idleUntil(() -> screen.findViewById(R.id.sendrequest_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.block_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // The message is read without dismissing the dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Runs the main looper for a second, so that the replies to requests already sent reach their callbacks. */
    static void idleASecond() throws InterruptedException {
        // 50 passes of 20 ms each give about one second of real time. Replies arrive in real time,
        // not on the looper's paused clock, so idleFor alone would not deliver them.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void notificationsListTheRequestsAndClearTheDrawerCount() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) nav.findViewById(R.id.RecyclerView);
        // Moves the looper clock forward 30 seconds so the home screen's count request runs. The
        // count then becomes "2", one for each pending request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandInServer.idleUntil(() -> "2".equals(NavigationActivity.NOTIFICATIONCOUNT));
        assertEquals("2", ((TextView) row(drawer, 7).findViewById(R.id.notification_count)).getText().toString());

        row(drawer, 7).findViewById(R.id.itemrel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) nav.findViewById(R.id.list);
        // Opening the list sets the count to "0" both in the app and on the server, and the drawer
        // badge is hidden.
        StandInServer.idleUntil(() -> "0".equals(NavigationActivity.NOTIFICATIONCOUNT));
        assertEquals(0, stand.server.unreadNotifications("1"));
        assertEquals(View.GONE, row(drawer, 7).findViewById(R.id.notification_count).getVisibility());

        // The invite was sent last and shows as row 0; the friend request is row 1.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString().startsWith("Sara Khan invited you to join Market Talk"));
        row(list, 0).findViewById(R.id.respond_btn).performClick();
        Intent conference = shadowOf(nav).getNextStartedActivity();
        assertEquals(ConferenceRequestsActivity.class.getName(), conference.getComponent().getClassName());
        // The conference row opens ConferenceRequestsActivity with conference_id 901. The friend
        // row opens FriendRequestsActivity with friendid 2.
        assertEquals("901", conference.getStringExtra("conference_id"));
        row(list, 1).findViewById(R.id.respond_btn).performClick();
        Intent friend = shadowOf(nav).getNextStartedActivity();
        assertEquals(FriendRequestsActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("2", friend.getStringExtra("friendid"));
    }

    @Test
    public void anErrorReplyToTheListHidesTheSpinnerAndSaysSo() throws Exception {
        stand.signIn("1");
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The failure status is set after the home screen is built, so only the list request
        // fails.
        stand.server.setFailStatus(500);
        row((RecyclerView) nav.findViewById(R.id.RecyclerView), 7).findViewById(R.id.itemrel).performClick();
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(nav.getString(R.string.server_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The fragment in flContent is the notifications screen, and its spinner must be hidden
        // after the error.
        assertEquals(View.GONE, nav.getSupportFragmentManager().findFragmentById(R.id.flContent).getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void leavingNotificationsBeforeTheListArrivesIsSafe() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) nav.findViewById(R.id.RecyclerView);
        // The home row is taken from the drawer before the switch, so it can be clicked while the
        // list request is still pending.
        View home = row(drawer, 1);
        row(drawer, 7).findViewById(R.id.itemrel).performClick();
        nav.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.itemrel).performClick();
        nav.getSupportFragmentManager().executePendingTransactions();
        // The list reply arrives after the notifications fragment has been replaced. The test
        // passes if the home fragment is present and nothing throws.
        idleASecond();
        assertTrue(nav.getSupportFragmentManager().findFragmentByTag("home") != null);
    }

    @Test
    public void aRowWhosePayloadLacksAKeyKeepsNothingOfTheRowBefore() {
        stand.signIn("1");
        // Two rows are built directly. The second row's payload has no profileImage key and its
        // type is "accept".
        NotificationDetails invite = new NotificationDetails(), accepted = new NotificationDetails();
        invite.notif_type = "invite";
        invite.notif_properties = "{\"fullname\":\"Ravi Kumar\",\"notification_message\":\" sent you a friend request\",\"profileImage\":\"\"}";
        accepted.notif_type = "accept";
        accepted.notif_properties = "{\"fullname\":\"Sara Khan\",\"notification_message\":\" accepted your friend request\"}";
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NotificationListAdapter adapter = new NotificationListAdapter(Arrays.asList(invite, accepted), activity, null);
        // One holder is bound to row 0 and then to row 1, as it would be when recycled. Nothing
        // from the invite row, such as its name or its visible Respond button, may remain.
        NotificationListAdapter.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), 1);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.respond_btn).getVisibility());
        assertFalse(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString().contains("Ravi"));
    }

    @Test
    public void aClosedHomeStopsAskingForTheCount() throws Exception {
        requestsForAsha();
        // The home screen is destroyed before any count request has run.
        Robolectric.buildActivity(NavigationActivity.class).setup().pause().stop().destroy();
        NavigationActivity.NOTIFICATIONCOUNT = "0";
        // If a timer from the destroyed screen still polled, the count would move from "0" to "2"
        // during these 30 seconds plus one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleASecond();
        assertEquals("0", NavigationActivity.NOTIFICATIONCOUNT);
    }

    @Test
    public void acceptedFriendIsInTheFriendsList() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FriendRequestsActivity screen = respond(nav, 1, FriendRequestsActivity.class);
        // Accept adds user 2 to user 1's friends and finishes the screen once OK is tapped.
        assertEquals("You are now friends with Ravi Kumar", answer(R.id.sendrequest_btn, screen));
        assertTrue(screen.isFinishing());
        assertTrue(stand.server.friendIds("1").contains("2"));
    }

    @Test
    public void blockedRequesterIsInTheBlockedList() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FriendRequestsActivity screen = respond(nav, 1, FriendRequestsActivity.class);
        // Block adds user 2 to the blocked list, not to the friends list.
        assertEquals("Ravi Kumar has been blocked", answer(R.id.block_btn, screen));
        assertTrue(stand.server.blockedIds("1").contains("2"));
        assertFalse(stand.server.friendIds("1").contains("2"));
    }

    @Test
    public void anAnswerLeavesTheUserTokenOutOfTheLog() throws Exception {
        FriendRequestsActivity screen = ravisRequest();
        answer(R.id.sendrequest_btn, screen);
        String token = stand.server.user("1").token;
        // The OkHttp log lines for this endpoint must not contain user 1's token.
        assertFalse(ShadowLog.getLogsForTag("OkHttp").stream().anyMatch(l -> l.msg.contains("friend_request_status_update") && l.msg.contains(token)));
    }

    @Test
    public void anErrorReplyBringsTheButtonsBack() throws Exception {
        FriendRequestsActivity screen = ravisRequest();
        // The failure status is set after the screen is built, so only the answer fails.
        stand.server.setFailStatus(500);
        assertEquals(screen.getString(R.string.server_error_msg), notTaken(screen));
    }

    @Test
    public void aNetworkFailureBringsTheButtonsBack() throws Exception {
        FriendRequestsActivity screen = ravisRequest();
        // With the server stopped the connection fails, and the internet message is shown instead
        // of the server error message.
        stand.server.stop();
        assertEquals(screen.getString(R.string.internet_msg), notTaken(screen));
    }

    @Test
    public void aRequestAnsweredOnAnotherScreenShowsTheServersMessageAndTheButtons() throws Exception {
        FriendRequestsActivity first = ravisRequest();
        // A second screen is built from the same intent before either screen answers. After the
        // first screen ignores the request, Accept on the second gets the server's message.
        FriendRequestsActivity second = Robolectric.buildActivity(FriendRequestsActivity.class, first.getIntent()).setup().get();
        answer(R.id.ignore_btn, first);
        assertEquals("There is no pending friend request from Ravi Kumar", notTaken(second));
    }

    @Test
    public void aReplyAfterTheScreenIsGoneShowsNoDialog() throws Exception {
        FriendRequestsActivity screen = ravisRequest();
        // This screen is closed before its reply arrives. The test waits until the server records
        // the friendship, then for one more second so the reply reaches its callback.
        ActivityController<FriendRequestsActivity> gone = Robolectric.buildActivity(FriendRequestsActivity.class, screen.getIntent()).setup();
        gone.get().findViewById(R.id.sendrequest_btn).performClick();
        gone.get().onBackPressed();
        gone.pause().stop().destroy();
        StandInServer.idleUntil(() -> stand.server.friendIds("1").contains("2"));
        idleASecond();
        // ravisRequest showed no dialog, so any dialog at all would come from the late reply.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void joinNowOpensTheConferenceChat() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ConferenceRequestsActivity screen = respond(nav, 0, ConferenceRequestsActivity.class);
        // On this screen ignore_btn is Join now. It adds user 1 to conference 901 and starts the
        // chat with type "global".
        assertEquals("You have joined Market Talk", answer(R.id.ignore_btn, screen));
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConferenceChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("901", chat.getStringExtra("CONFERENCE_ID"));
        assertEquals("global", chat.getStringExtra("TYPE"));
        assertTrue(stand.server.conferenceMembers("901").contains("1"));
    }

    @Test
    public void anInviteAnswerThatFailsBringsTheButtonsBackWithAMessage() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ConferenceRequestsActivity screen = respond(nav, 0, ConferenceRequestsActivity.class);
        String error = screen.getString(R.string.server_error_msg);
        // The stored message is read before failures start. Each reset clears the previous dialog
        // so that answer waits for the new one.
        stand.server.setFailStatus(500);
        ShadowAlertDialog.reset();
        assertEquals(error, answer(R.id.ignore_btn, screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ignore_btn).getVisibility());
        ShadowAlertDialog.reset();
        assertEquals(error, answer(R.id.sendrequest_btn, screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendrequest_btn).getVisibility());
        // From this point the server is down, so both remaining answers show the internet message.
        // The screen keeps its buttons, hides its spinner and does not finish.
        stand.server.stop();
        ShadowAlertDialog.reset();
        assertEquals(screen.getString(R.string.internet_msg), answer(R.id.block_btn, screen));
        ShadowAlertDialog.reset();
        assertEquals(screen.getString(R.string.internet_msg), answer(R.id.ignore_btn, screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.block_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void joinLaterLeavesTheUserOutOfTheConference() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ConferenceRequestsActivity screen = respond(nav, 0, ConferenceRequestsActivity.class);
        // sendrequest_btn is Join later here. It leaves user 1 out of the conference and marks the
        // first invitation on the server as "later".
        assertEquals("OK. You can join Market Talk later from your notifications.", answer(R.id.sendrequest_btn, screen));
        assertTrue(screen.isFinishing());
        assertFalse(stand.server.conferenceMembers("901").contains("1"));
        assertEquals("later", stand.server.invitations().get(0).status);
    }
}
