package me.dwnld.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The native player of the video widget (layout video_widget, @id/videoPlayer); driven by
 * controllers.MediaController.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
