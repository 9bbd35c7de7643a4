package me.dwnld.controllers;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import me.dwnld.view.VideoView;

/**
 * Play/pause/seek bar of the native video widget. It is anchored to the whole widget rather than
 * to the video view's parent, and it stays up when the video ends so the reader can play it again.
 */
public class MediaController extends android.widget.MediaController {

    private final View anchorRoot;

    public MediaController(Activity activity, View anchorRoot, VideoView videoView, boolean useFastForward) {
        super(activity, useFastForward);
        this.anchorRoot = anchorRoot;
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                show(0);
            }
        });
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(anchorRoot != null ? anchorRoot : view);
    }
}
