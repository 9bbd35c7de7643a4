/*
 * Builds an embeddable video view from a URL. YouTube or Vimeo URLs load in a WebView inside a
 * bare FrameLayout, and any other URL gets an inflated native player with a thumbnail and a play
 * button. View setup goes through runOnUiThread, which runs at once on the UI thread and is queued
 * from other threads. onResume and onPause forward to the WebView when there is one.
 */
package me.dwnld.controllers;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

import me.dwnld.R;
import me.dwnld.utils.ArticleInflater;
import me.dwnld.view.VideoView;

public class VideoWidgetController {

    /**
     * Matched as substrings anywhere in the URL, so any URL containing these words takes the
     * WebView path.
     */
    static final String YOUTUBE_VIDEO = "youtube";
    static final String VIMEO_VIDEO = "vimeo";
    View mainView;
    WebView webView;

    public VideoWidgetController(final String videoUrl, final String thumbnailUrl, final LayoutInflater layoutInflater, final Activity activity) {


        if(videoUrl.contains(YOUTUBE_VIDEO) || videoUrl.contains(VIMEO_VIDEO)){
            mainView = new FrameLayout(activity);
        } else {
            mainView = layoutInflater.inflate(R.layout.video_widget, null);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same test as in the constructor, so the views looked up here exist in the
                // inflated layout.
                if (!videoUrl.contains(YOUTUBE_VIDEO) && !videoUrl.contains(VIMEO_VIDEO)) {
                    final VideoView videoView = (VideoView) mainView.findViewById(R.id.videoPlayer);
                    final ImageView ivPlay = (ImageView) mainView.findViewById(R.id.iv_play);
                    final ImageView ivThumbnail = (ImageView) mainView.findViewById(R.id.iv_thumbnail);
                    final ProgressBar progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
                    final MediaController mediaController = new MediaController(activity, mainView, videoView, false);
                    Glide.with(activity).load(thumbnailUrl).into(ivThumbnail);
                    videoView.setMediaController(mediaController);
                    // Once the player is prepared, the spinner and thumbnail give way to the video
                    // frame.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            progressBar.setVisibility(View.GONE);
                            ivThumbnail.setVisibility(View.GONE);
                        }
                    });
                    // Nothing loads until the tap: only then is the path set and playback started,
                    // with the spinner shown meanwhile.
                    ivPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressBar.setVisibility(View.VISIBLE);
                            ivPlay.setVisibility(View.GONE);
                            videoView.setVideoPath(videoUrl);
                            videoView.start();
                        }
                    });
                } else {
                    webView = new WebView(activity);
                    ((ViewGroup) mainView).addView(webView);
                    // Adding the WebView to the FrameLayout first gives it layout params to edit.
                    ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    webView.setLayoutParams(layoutParams);
                    ArticleInflater.setupWebViewForVideoPlaying(webView);
                    webView.loadUrl(videoUrl);
                }
            }
        });

    }

    public View getMainView()
    {
        return mainView;
    }

    public void onResume()
    {
        // Null for native-player URLs, or before the queued setup has run.
        if(webView != null){
            webView.onResume();
        }
    }

    public void onPause()
    {
        if(webView != null){
            webView.onPause();
        }
    }

}
