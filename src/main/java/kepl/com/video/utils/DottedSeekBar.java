package kepl.com.video.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The players' seek bar (layout activity_video_play, id seek_bar). The quiz dots themselves are
 * placed over it by the players (addmarks into sliderlayout).
 */
public class DottedSeekBar extends SeekBar {

    public DottedSeekBar(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, so it must stay for the players' layout.
     */
    public DottedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DottedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
