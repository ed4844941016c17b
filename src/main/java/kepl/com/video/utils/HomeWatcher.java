/*
 * Registers an inner receiver for the close-system-dialogs broadcast and passes its reason to the
 * listener. setOnHomePressedListener must run before startWatch, or nothing is registered.
 */
package kepl.com.video.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system's "close system dialogs" broadcast, which carries the reason "homekey" when
 * Home is pressed and "recentapps" when the recent apps are opened.
 */
public class HomeWatcher {
    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // The receiver exists only after a listener is set, so startWatch and stopWatch do nothing
        // before that.
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so this
     * needs an earlier startWatch.
     */
    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts with no reason, and reasons other than the two checked, are ignored.
            if (reason != null && mListener != null) {
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        }
    }
}
