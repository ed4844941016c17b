package kepl.com.video.fragments;

/**
 * Tab 2 of MY FRIENDS: the users this user blocked, with search; a row's button unblocks.
 */
public class BlockedFriendsFragment extends FriendsFragment {

    public BlockedFriendsFragment() {
        // Set in the constructor, so the values are in place before the first request in onStart.
        list_request = "get_blocked_friends_list";
        user_action = "unblock";
    }
}
