package kepl.com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import kepl.com.video.activities.ConferenceChatActivity;
import kepl.com.video.activities.ConferenceRequestsActivity;
import kepl.com.video.activities.FriendRequestsActivity;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.server.KeplServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public final StandInServer stand = new StandInServer();

    /** Ravi sends Asha a friend request and Sara invites her to Market Talk, by the requests the app sends. */
    private void requestsForAsha() throws Exception {
        KEPLAPIS api = new Retrofit.Builder().baseUrl(stand.server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(KEPLAPIS.class);
        KeplServer.User ravi = stand.server.user("2"), sara = stand.server.user("3");
        api.send_friend_request("friend_request_status_update", "2", "1", "invite", "Hi Asha", ravi.token).execute();
        api.join_conference("join_mongo_conference", "3", "901", sara.token, "").execute();
        api.conference_invite("conference_friend_request_status_update", "3", sara.token, "901", sara.mobile, "1", "conference_invite").execute();
        stand.signIn("1");
    }

    private static View row(RecyclerView list, int position) {
        StandInServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens NOTIFICATIONS from the drawer and taps Respond on the row; returns the screen it starts, built. */
    private <T extends android.app.Activity> T respond(NavigationActivity nav, int position, Class<T> screen) {
        row((RecyclerView) nav.findViewById(R.id.RecyclerView), 7).findViewById(R.id.itemrel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row((RecyclerView) nav.findViewById(R.id.list), position).findViewById(R.id.respond_btn).performClick();
        Intent started = shadowOf(nav).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String answer(int button, android.app.Activity screen) {
        screen.findViewById(button).performClick();
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void notificationsListTheRequestsAndClearTheDrawerCount() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) nav.findViewById(R.id.RecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StandInServer.idleUntil(() -> "2".equals(NavigationActivity.NOTIFICATIONCOUNT));
        assertEquals("2", ((TextView) row(drawer, 7).findViewById(R.id.notification_count)).getText().toString());

        row(drawer, 7).findViewById(R.id.itemrel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) nav.findViewById(R.id.list);
        StandInServer.idleUntil(() -> "0".equals(NavigationActivity.NOTIFICATIONCOUNT));
        assertEquals(0, stand.server.unreadNotifications("1"));
        assertEquals(View.GONE, row(drawer, 7).findViewById(R.id.notification_count).getVisibility());

        assertTrue(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString().startsWith("Sara Khan invited you to join Market Talk"));
        row(list, 0).findViewById(R.id.respond_btn).performClick();
        Intent conference = shadowOf(nav).getNextStartedActivity();
        assertEquals(ConferenceRequestsActivity.class.getName(), conference.getComponent().getClassName());
        assertEquals("901", conference.getStringExtra("conference_id"));
        row(list, 1).findViewById(R.id.respond_btn).performClick();
        Intent friend = shadowOf(nav).getNextStartedActivity();
        assertEquals(FriendRequestsActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("2", friend.getStringExtra("friendid"));
    }

    @Test
    public void acceptedFriendIsInTheFriendsList() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FriendRequestsActivity screen = respond(nav, 1, FriendRequestsActivity.class);
        assertEquals("You are now friends with Ravi Kumar", answer(R.id.sendrequest_btn, screen));
        assertTrue(screen.isFinishing());
        assertTrue(stand.server.friendIds("1").contains("2"));
    }

    @Test
    public void blockedRequesterIsInTheBlockedList() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        FriendRequestsActivity screen = respond(nav, 1, FriendRequestsActivity.class);
        assertEquals("Ravi Kumar has been blocked", answer(R.id.block_btn, screen));
        assertTrue(stand.server.blockedIds("1").contains("2"));
        assertFalse(stand.server.friendIds("1").contains("2"));
    }

    @Test
    public void joinNowOpensTheConferenceChat() throws Exception {
        requestsForAsha();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ConferenceRequestsActivity screen = respond(nav, 0, ConferenceRequestsActivity.class);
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
        stand.server.setFailStatus(500);
        ShadowAlertDialog.reset();
        assertEquals(error, answer(R.id.ignore_btn, screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ignore_btn).getVisibility());
        ShadowAlertDialog.reset();
        assertEquals(error, answer(R.id.sendrequest_btn, screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendrequest_btn).getVisibility());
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
        assertEquals("OK. You can join Market Talk later from your notifications.", answer(R.id.sendrequest_btn, screen));
        assertTrue(screen.isFinishing());
        assertFalse(stand.server.conferenceMembers("901").contains("1"));
        assertEquals("later", stand.server.invitations().get(0).status);
    }
}
