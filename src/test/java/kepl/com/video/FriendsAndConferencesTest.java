/*
 * Drives the friends, conference and chat screens end to end under Robolectric, against a local
 * HTTP server held by the rule field. Each test signs a user in through that rule and then hosts a
 * fragment or builds an activity. It acts on views and waits with idleUntil until the main looper
 * and the server's replies reach the expected state. Most tests check both what the screen shows
 * and what the server recorded. The helpers at the end read list rows by binding fresh view
 * holders from each adapter, read the latest dialog that is showing, and send requests as another
 * user straight to the server.
 */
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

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
import kepl.com.video.adapters.ChatListAdapter;
import kepl.com.video.fragments.BlockedFriendsFragment;
import kepl.com.video.fragments.FriendsFragment;
import kepl.com.video.fragments.InviteFriendsFragment;
import kepl.com.video.fragments.MainConferenceFragment;
import kepl.com.video.fragments.MyFriendsFragment;
import kepl.com.video.models.MessageList;
import kepl.com.video.server.KeplServer;
import kepl.com.video.utils.MyIntentService;

@RunWith(RobolectricTestRunner.class)
public class FriendsAndConferencesTest {

    /**
     * Conference 901 starts with this message. openChat waits for it as proof that the chat's
     * first fetch arrived, and every message list compared below starts with it.
     */
    private static final String WELCOME = "Welcome to Market Talk! Ask anything about markets here.";

    /**
     * A JUnit rule on an instance field, so each test gets a fresh server and sign-in state. Tests
     * read the server's records through stand.server.
     */
    @Rule
    public final StandInServer stand = new StandInServer();

    // ---------------------------------------------------------------- my friends

    @Test
    public void myFriendsTabsListFriendsAndSearch() {
        stand.signIn("1");
        MyFriendsFragment screen = host(new MyFriendsFragment());
        // Both tab views are taken from the pager's child fragments at once. tab() throws if the
        // pager has not created a fragment of that class yet.
        View friends = tab(screen, FriendsFragment.class), blocked = tab(screen, BlockedFriendsFragment.class);
        idleUntil(() -> rows(friends, R.id.friend_name).equals(Collections.singletonList("Sara Khan")));
        idleUntil(() -> text(blocked, R.id.empty_txt).equals("You have not blocked anyone"));

        ((EditText) friends.findViewById(R.id.search_txt)).setText("ravi");
        // A query that matches no friend must empty the list and show the no-match text instead of
        // the empty-list text.
        idleUntil(() -> rows(friends, R.id.friend_name).isEmpty() && text(friends, R.id.empty_txt).equals("No friends match your search"));
        ((EditText) friends.findViewById(R.id.search_txt)).setText("sar");
        // The lower-case query sar matches the capitalised friend name again, so matching ignores
        // case.
        idleUntil(() -> rows(friends, R.id.friend_name).equals(Collections.singletonList("Sara Khan")));
    }

    @Test
    public void findsAUserByMobileWithTheCountryPickerAndSendsAFriendRequest() {
        stand.signIn("1");
        MyFriendsFragment screen = host(new MyFriendsFragment());
        View invite = tab(screen, InviteFriendsFragment.class);
        Activity host = screen.getActivity();

        // The country field is driven by a raw ACTION_DOWN touch at (1,1) rather than
        // performClick. It must answer by starting the picker for a result.
        invite.findViewById(R.id.country_txt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CountryCodeActivity.class.getName(), pick.getComponent().getClassName());
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
        idleUntil(() -> rows(picker.findViewById(R.id.CountryView), R.id.country_name).contains("India"));
        // The row is found by the index of India among the country names, then clicked through a
        // freshly bound holder. The picker must finish itself once a country is chosen.
        row(picker.findViewById(R.id.CountryView), rows(picker.findViewById(R.id.CountryView), R.id.country_name).indexOf("India")).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results by itself, so the picker's result intent
        // is handed back to the host. The host must then fill in the country name and its dialling
        // code 91.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("India", text(invite, R.id.country_txt));
        assertEquals("91", text(invite, R.id.code_txt));

        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("9812345678");
        invite.findViewById(R.id.search_img).performClick();
        idleUntil(() -> invite.findViewById(R.id.user_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar", text(invite, R.id.fullname));
        // Sending the request to the found user (id 2) must confirm by name and leave a pending
        // request from user 1 to user 2 on the server.
        invite.findViewById(R.id.sendrequest_btn).performClick();
        idleUntil(() -> dialogText().equals("Your friend request has been sent to Ravi Kumar"));
        assertEquals("pending", stand.server.friendStatus("1", "2"));

        ((EditText) invite.findViewById(R.id.code_txt)).setText("971");
        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("5012345678");
        // Only the code field is changed, to 971, with another number, and a different user is
        // found. So the search uses the typed code together with the mobile number.
        invite.findViewById(R.id.search_img).performClick();
        idleUntil(() -> text(invite, R.id.fullname).equals("Sara Khan"));
    }

    @Test
    public void aRequestToAnUnknownUserIsRefusedWithTheServersMessage() {
        stand.signIn("1");
        // Here the country fields are typed directly rather than chosen through the picker, and
        // the number belongs to no user.
        View invite = tab(host(new MyFriendsFragment()), InviteFriendsFragment.class);
        ((EditText) invite.findViewById(R.id.country_txt)).setText("India");
        ((EditText) invite.findViewById(R.id.code_txt)).setText("91");
        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("9000000001");
        invite.findViewById(R.id.search_img).performClick();
        idleUntil(() -> dialogText().equals("No KEPL user found with this mobile number or e-mail"));
        // After the refusal the user card stays hidden, so no send-request button is offered.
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
        // The screen is removed right after the search starts, so the reply comes back to a
        // fragment that is no longer attached. The test passes if no dialog shows and nothing
        // throws.
        screen.getFragmentManager().beginTransaction().remove(screen).commitNow();
        NotificationsTest.idleASecond();
        assertEquals("", dialogText());
    }

    @Test
    public void aBlockedUserLeavesTheFriendsListForTheBlockedListAndEveryTabRefreshes() {
        stand.signIn("1");
        MyFriendsFragment screen = host(new MyFriendsFragment());
        View friends = tab(screen, FriendsFragment.class), blocked = tab(screen, BlockedFriendsFragment.class);
        // The invite tab's mobile field is given text so the test can see that a block refreshes
        // this tab too and clears the field.
        View invite = tab(screen, InviteFriendsFragment.class);
        ((EditText) invite.findViewById(R.id.mobile_txt)).setText("9812345678");
        idleUntil(() -> rows(friends, R.id.friend_name).contains("Sara Khan"));

        // The first friend row's action button blocks that friend. row() binds a new holder, so
        // the click reaches the listener the adapter set while binding.
        row(friends.findViewById(R.id.list), 0).findViewById(R.id.action_btn).performClick();
        idleUntil(() -> dialogText().equals("Sara Khan has been blocked"));
        // Both lists must refresh after the block: the friends list is empty and the blocked list
        // holds the one blocked user.
        idleUntil(() -> rows(friends, R.id.friend_name).isEmpty() && rows(blocked, R.id.friend_name).equals(Collections.singletonList("Sara Khan")));
        assertEquals("", text(invite, R.id.mobile_txt));
        // The server must record user 3 as blocked by user 1.
        assertEquals(Collections.singletonList("3"), stand.server.blockedIds("1"));
    }

    // ---------------------------------------------------------------- conferences

    @Test
    public void conferenceTabsListTheirConferencesAndJoinNowOpensTheChat() {
        stand.signIn("1");
        MainConferenceFragment screen = host(new MainConferenceFragment());
        // The conference pager holds one child fragment per conference type. view() finds each tab
        // by the prefix of its class's simple name.
        List<Fragment> tabs = screen.getChildFragmentManager().getFragments();
        idleUntil(() -> rows(view(tabs, "Global"), R.id.conference_name).equals(Collections.singletonList("Market Talk")));
        assertEquals(Collections.singletonList("Acme Advisors Huddle"), rows(view(tabs, "Company"), R.id.conference_name));
        // Only the Global list is waited for. The Company and Course lists are asserted straight
        // away, so all three tabs must have loaded by the time Global shows its row.
        assertEquals(Collections.singletonList("Mutual Funds Q&A"), rows(view(tabs, "Course"), R.id.conference_name));

        row(view(tabs, "Global").findViewById(R.id.list), 0).findViewById(R.id.join_now).performClick();
        idleUntil(() -> dialogText().equals("You have joined Market Talk"));
        // Confirming the join dialog is what starts the chat. It must carry conference id 901 and
        // type global as extras, and the server must list user 1 as a member.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(ConferenceChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("901", chat.getStringExtra("CONFERENCE_ID"));
        assertEquals("global", chat.getStringExtra("TYPE"));
        assertTrue(stand.server.conferenceMembers("901").contains("1"));
    }

    @Test
    public void conferenceTabsShowTheirListsAgainAfterComingBack() {
        stand.signIn("1");
        MainConferenceFragment screen = host(new MainConferenceFragment());
        AppCompatActivity activity = (AppCompatActivity) screen.getActivity();
        View shown = screen.getView().findViewById(R.id.pager);
        // Waits until the pager has a list view showing one conference, meaning the visible tab
        // has loaded.
        idleUntil(() -> shown.findViewById(R.id.list) != null && rows(shown.findViewById(R.id.list), R.id.conference_name).size() == 1);
        // An empty fragment replaces the screen on the back stack and is then popped. This
        // destroys and recreates the conference fragment's view, so the pager is looked up again
        // below instead of reusing the old reference.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        View pager = screen.getView().findViewById(R.id.pager);
        idleUntil(() -> pager.findViewById(R.id.list) != null
                && rows(pager.findViewById(R.id.list), R.id.conference_name).equals(Collections.singletonList("Market Talk")));
    }

    @Test
    public void answersArrivingAfterTheConferencesScreenIsLeftAreDropped() throws Exception {
        stand.signIn("3"); // Sara's company has no conference: the COMPANY tab's answer says so
        MainConferenceFragment screen = host(new MainConferenceFragment());
        idleUntil(() -> rows(view(screen.getChildFragmentManager().getFragments(), "Global"), R.id.conference_name).size() == 1);
        ((TabLayout) screen.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        ((TabLayout) screen.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tabs 2 and then 1 are selected and a join is fired, so several replies are still
        // outstanding when the screen is removed on the next line.
        screen.join_now("901", "1");
        screen.getFragmentManager().beginTransaction().remove(screen).commitNow();
        NotificationsTest.idleASecond();
        // None of the late replies may show a dialog, including the company tab's answer that no
        // conference exists.
        assertEquals("", dialogText());
    }

    @Test
    public void aConferenceListThatFailsIsToldAndATabTriesAgain() {
        stand.signIn("1");
        // With the server stopped, every request fails to connect, and the screen must report it
        // with the internet message.
        stand.server.stop();
        MainConferenceFragment screen = host(new MainConferenceFragment());
        idleUntil(() -> dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.internet_msg)));
        View pager = screen.getView().findViewById(R.id.pager);
        // The view after the pager in its parent must be hidden once the failure is shown.
        assertEquals(View.GONE, ((ViewGroup) pager.getParent()).getChildAt(1).getVisibility());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.dismiss();
        ((TabLayout) screen.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the second tab must retry its list and fail again. Comparing against the first
        // dialog's reference tells the new dialog apart from the old one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first && dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.internet_msg)));
    }

    @Test
    public void aJoinOrATabRefreshThatFailsIsTold() {
        stand.signIn("1");
        MainConferenceFragment screen = host(new MainConferenceFragment());
        View global = view(screen.getChildFragmentManager().getFragments(), "Global");
        idleUntil(() -> rows(global, R.id.conference_name).size() == 1);
        // From here the server fails requests with status 500, which must map to the server-error
        // message rather than the internet one.
        stand.server.setFailStatus(500);
        row(global.findViewById(R.id.list), 0).findViewById(R.id.join_now).performClick();
        idleUntil(() -> dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.server_error_msg)));
        AlertDialog joinError = ShadowAlertDialog.getLatestAlertDialog();
        joinError.dismiss();
        ((TabLayout) screen.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // A tab refresh under the same failure must raise its own new dialog with the server-error
        // text.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != joinError && dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.server_error_msg)));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Stopping the server turns the same join into a connection failure, shown with the
        // internet message. The progress bar must be hidden again afterwards.
        stand.server.stop();
        row(global.findViewById(R.id.list), 0).findViewById(R.id.join_now).performClick();
        idleUntil(() -> dialogText().equals(RuntimeEnvironment.getApplication().getString(R.string.internet_msg)));
        assertEquals(View.GONE, global.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void chatShowsOthersMessagesSendsStaysWhenIdleAndLeaves() throws Exception {
        stand.server.setIdleMillis(0, 0);
        ConferenceChatActivity chat = openChat("1");
        ((EditText) chat.findViewById(R.id.msg_post)).setText("Hello everyone");
        chat.findViewById(R.id.post_btn).performClick();
        // Sending must clear nothing from the list: the welcome stays first and the new message
        // follows, and the server stores it as the conference's second message.
        idleUntil(() -> messages(chat).equals(Arrays.asList(WELCOME, "Hello everyone")));
        assertEquals("Hello everyone", stand.server.conferenceMessages("901").get(1).text);

        // Advancing the main looper's clock by 30 s must bring up the idle popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> dialogText().startsWith("You have been idle for a while"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the stay choice. After it the user is still a member, and a later
        // check asks again.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !popup.isShowing());
        Thread.sleep(1000); // the stay request reaches the server before the next check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A different dialog object proves that a second popup appeared, rather than the first one
        // still showing.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != popup);
        assertTrue(dialogText().startsWith("You have been idle for a while"));
        assertTrue(stand.server.conferenceMembers("901").contains("1"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        leave(chat);
        // Leaving through the confirmed dialog must remove user 1 from conference 901 on the
        // server.
        assertFalse(stand.server.conferenceMembers("901").contains("1"));
    }

    @Test
    public void anEarlierIdlePopupsTimerDoesNotRemoveAUserWhoStayed() throws Exception {
        // The system property is set only for this test and cleared in finally, so other tests
        // keep the default timer behaviour.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        try {
            stand.server.setIdleMillis(0, 600_000);
            ConferenceChatActivity chat = openChat("1");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            idleUntil(() -> dialogText().startsWith("You have been idle for a while"));
            AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
            as("1", "stay_in_conference", "conference_id=901"); // a STAY reaches the server: it may ask again
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first && dialogText().startsWith("You have been idle"));
            // Staying through the second popup must keep the user a member even after the first
            // popup's timer runs out.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // past the first popup's 60 s
            NotificationsTest.idleASecond();
            assertTrue(stand.server.conferenceMembers("901").contains("1"));
            // The first popup is still open at this point and is dismissed by hand before leaving.
            first.dismiss();
            leave(chat);
        } finally {
            System.clearProperty("robolectric.useRealCountDownTimer");
        }
    }

    @Test
    public void anIdlePopupLeftWithLeaveDoesNotRemoveTheUserFromTheNextVisit() throws Exception {
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        try {
            stand.server.setIdleMillis(0, 600_000);
            ActivityController<ConferenceChatActivity> visit = Robolectric.buildActivity(ConferenceChatActivity.class, chatIntent("1")).setup();
            idleUntil(() -> messages(visit.get()).contains(WELCOME));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            idleUntil(() -> dialogText().startsWith("You have been idle for a while"));
            // The positive button leaves, so the first visit finishes and is fully torn down
            // before a second visit opens.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(visit.get()::isFinishing);
            visit.pause().stop().destroy();
            stand.server.setIdleMillis(600_000, 600_000);
            ConferenceChatActivity chat = openChat("1");
            // The 61 s outlasts the earlier popup's 60 s timer. The user must still be a member of
            // the new visit afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            NotificationsTest.idleASecond();
            assertTrue(stand.server.conferenceMembers("901").contains("1"));
            leave(chat);
        } finally {
            System.clearProperty("robolectric.useRealCountDownTimer");
        }
    }

    @Test
    public void aMessageSentByOneUserReachesAnotherUsersChatOnce() throws Exception {
        ConferenceChatActivity chat = openChat("1");
        as("3", "join_mongo_conference", "conference_id=901");
        as("3", "send_mongo_message", "mongo_conference_id=901&message=" + URLEncoder.encode("Good morning", "UTF-8"));
        idleUntil(() -> messages(chat).contains("Good morning"));
        // The main looper keeps idling for half a second of real time. With the 300 ms poll set in
        // chatIntent, at least one more poll fits in that time, and the message must still appear
        // only once.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(WELCOME, "Good morning"), messages(chat));
        leave(chat);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void messagesArrivingWhileScrolledUpCanBeReachedAndTheEndScrollsAgain() throws Exception {
        as("3", "join_mongo_conference", "conference_id=901");
        for (int i = 1; i <= 20; i++) {
            as("3", "send_mongo_message", "mongo_conference_id=901&message=Note" + i);
        }
        ConferenceChatActivity chat = openChat("1");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // A gap of more than 5 between the first and last visible rows confirms that the tall
        // configuration took effect.
        assertTrue(layout.findLastVisibleItemPosition() - layout.findFirstVisibleItemPosition() > 5);
        list.scrollBy(0, -5000);
        as("3", "send_mongo_message", "mongo_conference_id=901&message=Late");
        idleUntil(() -> messages(chat).contains("Late"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 0 is the welcome, 1 to 20 are the notes and 21 is Late. Scrolling back down
        // must be able to reach the message that arrived while scrolled up.
        assertEquals(21, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        as("3", "send_mongo_message", "mongo_conference_id=901&message=Later");
        idleUntil(() -> messages(chat).contains("Later"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With the list back at the end, the next message Later at position 22 must be scrolled
        // into view without help.
        assertEquals(22, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        leave(chat);
    }

    @Test
    public void aRecycledChatRowOfASenderWithoutAPhotoShowsTheDefaultPhoto() {
        stand.signIn("1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageList pictured = new MessageList(), plain = new MessageList();
        pictured.username = "919812345678";
        pictured.profile_image_path = stand.server.baseUrl() + "media/thumb_blue.png";
        plain.username = "9715012345678";
        plain.profile_image_path = "";
        ChatListAdapter adapter = new ChatListAdapter(Arrays.asList(pictured, plain), activity, "");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // One holder is bound twice, first to the row that has a photo URL and then to the row
        // that has none, the way a RecyclerView reuses holders.
        ChatListAdapter.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        ImageView photo = (ImageView) holder.itemView.findViewById(R.id.grid_image);
        adapter.bindViewHolder(holder, 0);
        idleUntil(() -> { // Picasso hands its decoded images over in batches, 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(photo.getDrawable()).getCreatedFromResId() != R.mipmap.ic_photo;
        });
        adapter.bindViewHolder(holder, 1);
        // Binding the row without a photo must reset the image to ic_photo instead of keeping the
        // picture loaded for the previous row.
        assertEquals(R.mipmap.ic_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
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
        // After leaving, a message sent by another member must not reach the closed chat, and the
        // server must no longer list user 1.
        assertEquals(Collections.singletonList(WELCOME), messages(chat));
        assertFalse(stand.server.conferenceMembers("901").contains("1"));
    }

    @Test
    public void aClosedChatScreenFetchesNoMoreMessages() throws Exception {
        ActivityController<ConferenceChatActivity> screen = Robolectric.buildActivity(ConferenceChatActivity.class, chatIntent("1")).setup();
        idleUntil(() -> messages(screen.get()).contains(WELCOME));
        screen.pause().stop().destroy();
        as("3", "join_mongo_conference", "conference_id=901");
        as("3", "send_mongo_message", "mongo_conference_id=901&message=Anyone");
        NotificationsTest.idleASecond();
        // The destroyed activity's list still shows only the welcome, so no fetch ran after
        // destroy.
        assertEquals(Collections.singletonList(WELCOME), messages(screen.get()));
    }

    @Test
    public void selectedTextOfAMessageIsReportedAsAbuseAndTheButtonExplainsHow() throws Exception {
        ConferenceChatActivity chat = openChat("1");
        chat.findViewById(R.id.report_abuse).performClick();
        // The report button only explains the long-press route in a dialog; the report itself
        // comes from the selection menu below.
        idleUntil(() -> dialogText().startsWith("To report abuse, long-press the message"));
        assertTrue(dialogText().endsWith("choose Report Abuse."));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first row is the welcome message, shown in the left message text view.
        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.left_msg_txt);
        message.performLongClick();
        // Characters 0 to 18 are Welcome to Market plus a trailing space, 18 in all. The server
        // records the 17 characters without the space, so the selection is trimmed before sending.
        Selection.setSelection((Spannable) message.getText(), 0, 18);
        ActionMode.Callback callback = message.getCustomSelectionActionModeCallback();
        // The action mode is started with the view's own custom callback. Its Report Abuse item is
        // found by title and clicked through that same callback.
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
    public void failedChatRequestsGiveTheirButtonsBack() throws Exception {
        ConferenceChatActivity chat = openChat("1");
        stand.server.setFailStatus(500);
        ((EditText) chat.findViewById(R.id.msg_post)).setText("Hello everyone");
        chat.findViewById(R.id.post_btn).performClick();
        // Waiting for isEnabled shows that each button comes back after its failed request,
        // whether it failed with status 500 or on a stopped server.
        idleUntil(() -> chat.findViewById(R.id.post_btn).isEnabled());
        chat.findViewById(R.id.report_abuse).performClick();
        idleUntil(() -> chat.findViewById(R.id.report_abuse).isEnabled());
        stand.server.stop();
        chat.findViewById(R.id.invite_btn).performClick();
        idleUntil(() -> chat.findViewById(R.id.invite_btn).isEnabled());
        // The progress bar must also be hidden after the connection failure.
        assertEquals(View.GONE, chat.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void friendsAreInvitedIntoTheConference() throws Exception {
        // User 1 invites user 2 and user 2 accepts, which adds a second friend, so the invite list
        // below shows two rows.
        as("1", "friend_request_status_update", "friendid=2&user_action=invite");
        as("2", "friend_request_status_update", "friendid=1&user_action=accept");
        ConferenceChatActivity chat = openChat("1");
        chat.findViewById(R.id.invite_btn).performClick();
        idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent next = shadowOf(chat).getNextStartedActivity();
        InviteConferenceListActivity list = Robolectric.buildActivity(InviteConferenceListActivity.class, next).setup().get();
        View friends = list.findViewById(R.id.CountryView);
        idleUntil(() -> rows(friends, R.id.friend_name).size() == 2);
        // The header checkbox selects every friend, and saving must send one invitation each, two
        // in all.
        list.findViewById(R.id.header_checkbox).performClick();
        shadowOf(list).clickMenuItem(R.id.profile_save);
        idleUntil(() -> dialogText().startsWith("Invitation sent to"));
        assertEquals(2, stand.server.invitations().size());
        list.finish();
        leave(chat);
    }

    @Test
    public void theInviteListKeepsTheSessionOutOfTheLog() {
        InviteConferenceListActivity list = inviteList();
        idleUntil(() -> rows(list.findViewById(R.id.CountryView), R.id.friend_name).equals(Collections.singletonList("Sara Khan")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log line may contain user 1's session token, checked against every message
            // Robolectric captured.
            assertFalse(item.msg.contains(stand.server.user("1").token));
        }
    }

    @Test
    public void inviteListsAndInvitationsThatFailAreTold() {
        String error = RuntimeEnvironment.getApplication().getString(R.string.server_error_msg);
        String offline = RuntimeEnvironment.getApplication().getString(R.string.internet_msg);
        InviteConferenceListActivity list = inviteList();
        View friends = list.findViewById(R.id.CountryView);
        idleUntil(() -> rows(friends, R.id.friend_name).size() == 1);
        list.findViewById(R.id.header_checkbox).performClick();
        stand.server.setFailStatus(500);
        // Saving with everyone selected while the server fails with status 500 must show the
        // server-error message.
        shadowOf(list).clickMenuItem(R.id.profile_save);
        idleUntil(() -> dialogText().equals(error));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Opening a new invite list under the same failure must report the error for the list load
        // too.
        inviteList();
        idleUntil(() -> dialogText().equals(error));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        stand.server.stop();
        shadowOf(list).clickMenuItem(R.id.profile_save);
        // On a stopped server the save reports the internet message and must hide the progress
        // bar.
        idleUntil(() -> dialogText().equals(offline));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        InviteConferenceListActivity again = inviteList();
        idleUntil(() -> dialogText().equals(offline));
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void backgroundCheckKeepsAValidSessionAndLogsAnEndedOneOut() {
        // signIn returns the application controller whose login state the two checks read.
        KEPLApplicationController kac = stand.signIn("1");
        int points = stand.server.points("1");
        Robolectric.buildIntentService(MyIntentService.class).create().handleIntent();
        // A valid session must earn 5 points on the server and stay logged in.
        idleUntil(() -> stand.server.points("1") == points + 5);
        assertTrue(kac.getloginstatus());

        // An unknown token must make the next check log the user out and clear the stored user id
        // to an empty string.
        kac.setuser_token("ended-session");
        Robolectric.buildIntentService(MyIntentService.class).create().handleIntent();
        idleUntil(() -> !kac.getloginstatus());
        assertEquals("", kac.getuserid());
    }

    // ---------------------------------------------------------------- helpers

    /** Puts the fragment on a plain activity's screen, as NavigationActivity puts it in its content frame. */
    private static <F extends Fragment> F host(F fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once. Idling the main looper then runs whatever the
        // fragment posted while being created, before the test reads its views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Matches the exact class, so a subclass of the wanted tab is not found. Throws AssertionError
     * if there is no match.
     */
    private static View tab(Fragment pagerHost, Class<? extends Fragment> type) {
        for (Fragment f : pagerHost.getChildFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Returns the first fragment, in list order, whose simple class name starts with prefix.
     * Throws if none does.
     */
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
        // The holder is created and bound outside the RecyclerView's own layout. So any position
        // can be read whether or not it is on screen, and clicks reach the listeners set while
        // binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One text of each row of the list (inside the given screen view or the list itself). */
    private static List<String> rows(View screen, int textId) {
        // Accepts either the list itself or a screen containing a view with id list. With no
        // adapter yet the result is empty rather than an exception, so idleUntil can poll before
        // loading finishes.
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
        // Empty string when no dialog has been shown or the latest one is no longer showing. This
        // lets tests both wait for a text and check that no dialog appeared.
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** A request of another user's phone, straight to the stand-in server. */
    private String as(String userid, String request, String params) throws Exception {
        KeplServer.User u = stand.server.user(userid);
        // The user's id and token are sent as query parameters, and params is appended unchanged,
        // so callers must URL-encode values themselves, as the Good morning message is.
        URL url = new URL(stand.server.baseUrl() + "?request=" + request + "&userid=" + u.id + "&token=" + u.token + "&" + params);
        // The whole reply is read as UTF-8 text, and try-with-resources closes the stream.
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The chat of Market Talk as MainConferenceFragment opens it once the user has joined. */
    private ConferenceChatActivity openChat(String userid) throws Exception {
        ConferenceChatActivity chat = Robolectric.buildActivity(ConferenceChatActivity.class, chatIntent(userid)).setup().get();
        // Returns only once the first fetch has shown the welcome message.
        idleUntil(() -> messages(chat).contains(WELCOME));
        return chat;
    }

    private Intent chatIntent(String userid) throws Exception {
        // Signs the user in, sets a 300 ms poll and joins conference 901 on the server first, so
        // the activity opens as a member.
        stand.signIn(userid);
        stand.server.setPollMillis(300);
        as(userid, "join_mongo_conference", "conference_id=901");
        // These extras are the ones the join test sees MainConferenceFragment put on its chat
        // intent, together with a name, online count and limit.
        return new Intent(RuntimeEnvironment.getApplication(), ConferenceChatActivity.class)
                .putExtra("CONFERENCE_ID", "901").putExtra("CONFERENCE_NAME", "Market Talk")
                .putExtra("ONLINE_USERS", "1").putExtra("MAX_LIMIT", "50").putExtra("TYPE", "global");
    }

    /** Asha's invite list for Market Talk, as the chat's invite button opens it. */
    private InviteConferenceListActivity inviteList() {
        stand.signIn("1");
        // Only the conference id and type are passed; the list loads user 1's friends from the
        // server when the activity is set up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteConferenceListActivity.class)
                .putExtra("CONFERENCEID", "901").putExtra("CONFERENCETYPE", "global");
        return Robolectric.buildActivity(InviteConferenceListActivity.class, intent).setup().get();
    }

    /** Leave, confirmed: the chat closes and its message loop ends. */
    private void leave(ConferenceChatActivity chat) {
        chat.findViewById(R.id.leave_conference).performClick();
        // Checks the confirmation text before pressing the positive button, then waits until the
        // chat is finishing.
        assertEquals("Do you want to leave this Conference?", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(chat::isFinishing);
    }
}
