package kepl.com.video.utils;

/**
 * Told by HomeWatcher when the user presses Home or opens the recent apps.
 */
public interface OnHomePressedListener {
    /**
     * HomeWatcher calls both methods; an implementer must define each, even if empty.
     */
    void onHomePressed();

    void onHomeLongPressed();
}
