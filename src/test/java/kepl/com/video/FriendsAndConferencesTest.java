package kepl.com.video;

import static kepl.com.video.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kepl.com.video.activities.ConferenceChatActivity;
import kepl.com.video.activities.CountryCodeActivity;
import kepl.com.video.activities.InviteConferenceListActivity;
import kepl.com.video.fragments.BlockedFriendsFragment;
import kepl.com.video.fragments.FriendsFragment;
import kepl.com.video.fragments.InviteFriendsFragment;
import kepl.com.video.fragments.MainConferenceFragment;
import kepl.com.video.fragments.MyFriendsFragment;
import kepl.com.video.server.KeplServer;
import kepl.com.video.utils.MyIntentService;

@RunWith(RobolectricTestRunner.class)
public class FriendsAndConferencesTest {

    private static final String WELCOME = "Welcome to Market Talk! Ask anything about markets here.";

    @Rule
    public final StandInServer stand = new StandInServer();

    // ---------------------------------------------------------------- my friends

    @Test
    public void myFriendsTabsListFriendsAndSearch() {
        stand.signIn("1");
        MyFriendsFragment screen = host(new MyFriendsFragment());
        View friends = tab(screen, FriendsFragment.class), blocked = tab(screen, BlockedFriendsFragment.class);
        idleUntil(() -> rows(friends, R.id.friend_name).equals(Collections.singletonList("Sara Khan")));
        idleUntil(() -> text(blocked, R.id.empty_txt).equals("You have not blocked anyone"));

        ((EditText) friends.findViewById(R.id.search_txt)).setText("ravi");
        idleUntil(() -> rows(friends, R.id.friend_name).isEmpty() && text(friends, R.id.empty_txt).equals("No friends match your search"));
        ((EditText) friends.findViewById(R.id.search_txt)).setText("sar");
        idleUntil(() -> rows(friends, R.id.friend_name).equals(Collections.singletonList("Sara Khan")));
    }

    @Test
    public void findsAUserByMobileWithTheCountryPickerAndSendsAFriendRequest() {
        stand.signIn("1");
        MyFriendsFragment screen = host(new MyFriendsFragment());
        View invite = tab(screen, InviteFriendsFragment.class);
        Activity host = screen.getActivity();

        invite.findViewById(R.id.country_txt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CountryCodeActivity.class.getName(), pick.getComponent().getClassName());
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
        idleUntil(() -> rows(picker.findViewById(R.id.CountryView), R.id.country_name).contains("India"));
        row(picker.findViewById(R.id.CountryView), rows(picker.findViewById(R.id.CountryView), R.id.country_name).indexOf("India")).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("India", text(invite, R.id.country_txt));
        assertEquals("91", text(invite, R.id.code_txt));

        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("9812345678");
        invite.findViewById(R.id.search_img).performClick();
        idleUntil(() -> invite.findViewById(R.id.user_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar", text(invite, R.id.fullname));
        invite.findViewById(R.id.sendrequest_btn).performClick();
        idleUntil(() -> dialogText().equals("Your friend request has been sent to Ravi Kumar"));
        assertEquals("pending", stand.server.friendStatus("1", "2"));

        ((EditText) invite.findViewById(R.id.code_txt)).setText("971");
        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("5012345678");
        invite.findViewById(R.id.search_img).performClick();
        idleUntil(() -> text(invite, R.id.fullname).equals("Sara Khan"));
    }

    @Test
    public void aRequestToAnUnknownUserIsRefusedWithTheServersMessage() {
        stand.signIn("1");
        View invite = tab(host(new MyFriendsFragment()), InviteFriendsFragment.class);
        ((EditText) invite.findViewById(R.id.country_txt)).setText("India");
        ((EditText) invite.findViewById(R.id.code_txt)).setText("91");
        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("9000000001");
        invite.findViewById(R.id.search_img).performClick();
        idleUntil(() -> dialogText().equals("No KEPL user found with this mobile number or e-mail"));
        assertEquals(View.GONE, invite.findViewById(R.id.user_layout).getVisibility());
    }

    @Test
    public void leavingInviteFriendsBeforeTheReplyIsSafe() throws Exception {
        stand.signIn("1");
        MyFriendsFragment screen = host(new MyFriendsFragment());
        View invite = tab(screen, InviteFriendsFragment.class);
        ((EditText) invite.findViewById(R.id.country_txt)).setText("India");
        ((EditText) invite.findViewById(R.id.code_txt)).setText("91");
        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("9000000001");
        invite.findViewById(R.id.search_img).performClick();
        screen.getFragmentManager().beginTransaction().remove(screen).commitNow();
        NotificationsTest.idleASecond();
        assertEquals("", dialogText());
    }

    @Test
    public void aBlockedUserLeavesTheFriendsListForTheBlockedListAndEveryTabRefreshes() {
        stand.signIn("1");
        MyFriendsFragment screen = host(new MyFriendsFragment());
        View friends = tab(screen, FriendsFragment.class), blocked = tab(screen, BlockedFriendsFragment.class);
        View invite = tab(screen, InviteFriendsFragment.class);
        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("9812345678");
        idleUntil(() -> rows(friends, R.id.friend_name).contains("Sara Khan"));

        row(friends.findViewById(R.id.list), 0).findViewById(R.id.action_btn).performClick();
        idleUntil(() -> dialogText().equals("Sara Khan has been blocked"));
        idleUntil(() -> rows(friends, R.id.friend_name).isEmpty() && rows(blocked, R.id.friend_name).equals(Collections.singletonList("Sara Khan")));
        assertEquals("", text(invite, R.id.mobile_txt));
        assertEquals(Collections.singletonList("3"), stand.server.blockedIds("1"));
    }

    // ---------------------------------------------------------------- conferences

    @Test
    public void conferenceTabsListTheirConferencesAndJoinNowOpensTheChat() {
        stand.signIn("1");
        MainConferenceFragment screen = host(new MainConferenceFragment());
        List<Fragment> tabs = screen.getActivity().getSupportFragmentManager().getFragments();
        idleUntil(() -> rows(view(tabs, "Global"), R.id.conference_name).equals(Collections.singletonList("Market Talk")));
        assertEquals(Collections.singletonList("Acme Advisors Huddle"), rows(view(tabs, "Company"), R.id.conference_name));
        assertEquals(Collections.singletonList("Mutual Funds Q&A"), rows(view(tabs, "Course"), R.id.conference_name));

        row(view(tabs, "Global").findViewById(R.id.list), 0).findViewById(R.id.join_now).performClick();
        idleUntil(() -> dialogText().equals("You have joined Market Talk"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(ConferenceChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("901", chat.getStringExtra("CONFERENCE_ID"));
        assertEquals("global", chat.getStringExtra("TYPE"));
        assertTrue(stand.server.conferenceMembers("901").contains("1"));
    }

    @Test
    public void chatShowsOthersMessagesSendsStaysWhenIdleAndLeaves() throws Exception {
        stand.server.setIdleMillis(0, 0);
        ConferenceChatActivity chat = openChat("1");
        ((EditText) chat.findViewById(R.id.msg_post)).setText("Hello everyone");
        chat.findViewById(R.id.post_btn).performClick();
        idleUntil(() -> messages(chat).equals(Arrays.asList(WELCOME, "Hello everyone")));
        assertEquals("Hello everyone", stand.server.conferenceMessages("901").get(1).text);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> dialogText().startsWith("You have been idle for a while"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !popup.isShowing());
        Thread.sleep(1000); // the stay request reaches the server before the next check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != popup);
        assertTrue(dialogText().startsWith("You have been idle for a while"));
        assertTrue(stand.server.conferenceMembers("901").contains("1"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        leave(chat);
        assertFalse(stand.server.conferenceMembers("901").contains("1"));
    }

    @Test
    public void aMessageSentByOneUserReachesAnotherUsersChatOnce() throws Exception {
        ConferenceChatActivity chat = openChat("1");
        as("3", "join_mongo_conference", "conference_id=901");
        as("3", "send_mongo_message", "mongo_conference_id=901&message=" + URLEncoder.encode("Good morning", "UTF-8"));
        idleUntil(() -> messages(chat).contains("Good morning"));
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(WELCOME, "Good morning"), messages(chat));
        leave(chat);
    }

    @Test
    public void aUserWhoLeftGetsNoMoreMessages() throws Exception {
        ConferenceChatActivity chat = openChat("1");
        leave(chat);
        as("3", "join_mongo_conference", "conference_id=901");
        as("3", "send_mongo_message", "mongo_conference_id=901&message=Anyone");
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList(WELCOME), messages(chat));
        assertFalse(stand.server.conferenceMembers("901").contains("1"));
    }

    @Test
    public void selectedTextOfAMessageIsReportedAsAbuseAndTheButtonExplainsHow() throws Exception {
        ConferenceChatActivity chat = openChat("1");
        chat.findViewById(R.id.report_abuse).performClick();
        idleUntil(() -> dialogText().startsWith("To report abuse, long-press the message"));
        assertTrue(dialogText().endsWith("choose Report Abuse."));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.left_msg_txt);
        message.performLongClick();
        Selection.setSelection((Spannable) message.getText(), 0, 18);
        ActionMode.Callback callback = message.getCustomSelectionActionModeCallback();
        ActionMode mode = message.startActionMode(callback);
        MenuItem report = null;
        for (int i = 0; i < mode.getMenu().size(); i++) {
            if (mode.getMenu().getItem(i).getTitle().toString().equals("Report Abuse")) {
                report = mode.getMenu().getItem(i);
            }
        }
        callback.onActionItemClicked(mode, report);
        idleUntil(() -> dialogText().equals("Your report has been sent to the admin"));
        assertEquals("Welcome to Market", stand.server.abuseReports().get(0).get("selected"));
        leave(chat);
    }

    @Test
    public void friendsAreInvitedIntoTheConference() throws Exception {
        as("1", "friend_request_status_update", "friendid=2&user_action=invite");
        as("2", "friend_request_status_update", "friendid=1&user_action=accept");
        ConferenceChatActivity chat = openChat("1");
        chat.findViewById(R.id.invite_btn).performClick();
        idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent next = shadowOf(chat).getNextStartedActivity();
        InviteConferenceListActivity list = Robolectric.buildActivity(InviteConferenceListActivity.class, next).setup().get();
        View friends = list.findViewById(R.id.CountryView);
        idleUntil(() -> rows(friends, R.id.friend_name).size() == 2);
        list.findViewById(R.id.header_checkbox).performClick();
        shadowOf(list).clickMenuItem(R.id.profile_save);
        idleUntil(() -> dialogText().startsWith("Invitation sent to"));
        assertEquals(2, stand.server.invitations().size());
        list.finish();
        leave(chat);
    }

    @Test
    public void backgroundCheckKeepsAValidSessionAndLogsAnEndedOneOut() {
        KEPLApplicationController kac = stand.signIn("1");
        int points = stand.server.points("1");
        Robolectric.buildIntentService(MyIntentService.class).create().handleIntent();
        idleUntil(() -> stand.server.points("1") == points + 5);
        assertTrue(kac.getloginstatus());

        kac.setuser_token("ended-session");
        Robolectric.buildIntentService(MyIntentService.class).create().handleIntent();
        idleUntil(() -> !kac.getloginstatus());
        assertEquals("", kac.getuserid());
    }

    // ---------------------------------------------------------------- helpers

    /** Puts the fragment on a plain activity's screen, as NavigationActivity puts it in its content frame. */
    private static <F extends Fragment> F host(F fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static View tab(Fragment pagerHost, Class<? extends Fragment> type) {
        for (Fragment f : pagerHost.getChildFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static View view(List<Fragment> fragments, String prefix) {
        for (Fragment f : fragments) {
            if (f.getClass().getSimpleName().startsWith(prefix)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + prefix);
    }

    /** The row at position, as the list's adapter draws it. */
    private static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One text of each row of the list (inside the given screen view or the list itself). */
    private static List<String> rows(View screen, int textId) {
        RecyclerView rv = screen instanceof RecyclerView ? (RecyclerView) screen : (RecyclerView) screen.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> messages(ConferenceChatActivity chat) {
        return rows(chat.findViewById(R.id.list), R.id.left_msg_txt);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** A request of another user's phone, straight to the stand-in server. */
    private String as(String userid, String request, String params) throws Exception {
        KeplServer.User u = stand.server.user(userid);
        URL url = new URL(stand.server.baseUrl() + "?request=" + request + "&userid=" + u.id + "&token=" + u.token + "&" + params);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The chat of Market Talk as MainConferenceFragment opens it once the user has joined. */
    private ConferenceChatActivity openChat(String userid) throws Exception {
        stand.signIn(userid);
        stand.server.setPollMillis(300);
        as(userid, "join_mongo_conference", "conference_id=901");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceChatActivity.class)
                .putExtra("CONFERENCE_ID", "901").putExtra("CONFERENCE_NAME", "Market Talk")
                .putExtra("ONLINE_USERS", "1").putExtra("MAX_LIMIT", "50").putExtra("TYPE", "global");
        ConferenceChatActivity chat = Robolectric.buildActivity(ConferenceChatActivity.class, intent).setup().get();
        idleUntil(() -> messages(chat).contains(WELCOME));
        return chat;
    }

    /** Leave, confirmed: the chat closes and its message loop ends. */
    private void leave(ConferenceChatActivity chat) {
        chat.findViewById(R.id.leave_conference).performClick();
        assertEquals("Do you want to leave this Conference?", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(chat::isFinishing);
    }
}
