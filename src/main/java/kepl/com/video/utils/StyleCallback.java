/*
 * Android calls onCreateActionMode when a selection mode starts on textView, showing the single
 * added item next to the system's own, and routes item clicks to onActionItemClicked. That method
 * reads the current selection from textView and hands it, with the activity, to
 * ConferenceChatActivity.report_abuse.
 */
package kepl.com.video.utils;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import kepl.com.video.activities.ConferenceChatActivity;

/**
 * The text-selection menu of a chat message: adds "Report Abuse", which reports the selected text
 * of the message whose sender the long-press recorded in ChatListAdapter.USERNAME and TIME.
 */
public class StyleCallback implements ActionMode.Callback {

    /**
     * Item id matched in onActionItemClicked; any other id, such as the system's copy item,
     * returns false so Android handles it.
     */
    private static final int REPORT_ABUSE = 1;
    private Activity activity;
    private TextView textView;

    public StyleCallback(Activity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, REPORT_ABUSE, Menu.NONE, "Report Abuse");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells Android the menu was not changed since it was created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == REPORT_ABUSE) {
            int start = textView.getSelectionStart();
            int end = textView.getSelectionEnd();
            // Start can come after end when the selection was made backwards, so min and max order
            // them, e.g. start 12 and end 4 give the characters 4 to 11.
            String selected = textView.getText().subSequence(Math.min(start, end), Math.max(start, end)).toString();
            ConferenceChatActivity.report_abuse(selected, activity);
            // Finishing the mode closes the menu and drops the selection once the text has been
            // handed on.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
