/*
 * Drives every audio widget from one static MediaPlayer. A widget's play button loads its track
 * through play, toggles start-when-ready while the track is loading, or pauses and resumes it. The
 * onPrepared callback starts playback if sPlayWhenReady is set, and the completion callback moves
 * to the next playlist entry or stops. Each state change calls refreshAll, which redraws every
 * live widget from the static fields; while playing, a main-thread Handler repeats this every 500
 * ms to update the time and seek bar.
 */
package me.dwnld.controllers;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import me.dwnld.R;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.article_elements.AudioElement;

/**
 * Binds the audio widget (layout audio_widget) of an article audio block. All widgets share one
 * MediaPlayer, so one track plays at a time: play starts (or resumes) this widget's track, pause
 * pauses it, stop ends it and frees the player, and the seek bar moves within it. When a track
 * ends, the next track of the same article follows. App.pausePlayer() calls pausePlayer().
 */
public class AudioWidgetController {

    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Created lazily in play and released and nulled in stopPlayer. Callers reach it only when it
     * is non-null or when sCurrentUrl and sPrepared imply that it exists.
     */
    private static MediaPlayer sPlayer;
    /** URL of the track in the player, or null when none is. */
    private static String sCurrentUrl;
    /**
     * True only after onPrepared fired for the current track. start, seekTo and getDuration are
     * used only then.
     */
    private static boolean sPrepared;
    /**
     * Whether the current track should be playing. onPrepared reads it to decide whether to start,
     * and refresh reads it to show a loading track as playing.
     */
    private static boolean sPlayWhenReady;
    /**
     * Copy of the article's tracks taken when play started; nextTrack searches it by URL.
     */
    private static List<AudioElement> sPlaylist = new ArrayList<>();
    /**
     * An application context, so the error toast raised from player callbacks holds no activity.
     */
    private static Context sAppContext;

    /** Every live widget, so that each can show whether its own track is the one playing. */
    private static final Set<AudioWidgetController> sWidgets =
            Collections.newSetFromMap(new WeakHashMap<AudioWidgetController, Boolean>());
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted when playback starts. It reposts itself only while the player is playing, so pause,
     * stop or completion end the loop after one last refresh.
     */
    private static final Runnable sProgressUpdater = new Runnable() {
        @Override
        public void run() {
            refreshAll();
            if (sPlayer != null && sPrepared && sPlayer.isPlaying()) {
                sHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final TextView tvTitle;
    private final TextView tvTime;
    private final ImageView ivPlay;
    private final ImageView ivStop;
    private final SeekBar sbProgress;

    private AudioElement audioElement;
    /**
     * Defaults to empty so play always gets a list, even before init.
     */
    private ArrayList<AudioElement> audioElements = new ArrayList<>();

    public AudioWidgetController(View itemView) {
        tvTitle = (TextView) itemView.findViewById(R.id.tv_audio_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_audio_time);
        ivPlay = (ImageView) itemView.findViewById(R.id.iv_audio_play);
        ivStop = (ImageView) itemView.findViewById(R.id.iv_audio_stop);
        sbProgress = (SeekBar) itemView.findViewById(R.id.sb_audio_progress);

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked(v.getContext());
            }
        });
        ivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrent()) {
                    stopPlayer();
                }
            }
        });
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && isCurrent() && sPrepared) {
                    sPlayer.seekTo(progress);
                    refreshAll();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sWidgets.add(this);
    }

    /**
     * Shows the track (its title, or the article's title when it has none) and the player's state
     * for it. audioElements are all tracks of the article, in order.
     */
    public void init(AudioElement audioElement, Article article, Activity activity, ArrayList<AudioElement> audioElements) {
        this.audioElement = audioElement;
        this.audioElements = audioElements != null ? audioElements : new ArrayList<AudioElement>();
        // Kept statically so player callbacks can show the error toast.
        sAppContext = activity.getApplicationContext();

        String title = audioElement.getTitle();
        tvTitle.setText(!TextUtils.isEmpty(title) ? title : (article != null ? article.getTitle() : ""));
        // Shows the player state at once, so a reused widget whose new track is the one playing
        // shows as current.
        refresh();
    }

    /**
     * Pauses the playing track; a track still loading will not start. Nothing happens when nothing
     * plays.
     */
    public static void pausePlayer() {
        // Cleared first so that a track still preparing does not start in onPrepared.
        sPlayWhenReady = false;
        if (sPlayer != null && sPrepared && sPlayer.isPlaying()) {
            sPlayer.pause();
        }
        refreshAll();
    }

    private boolean isCurrent() {
        // Widgets match by URL, so two blocks with the same URL both show as current.
        return audioElement != null && sCurrentUrl != null && sCurrentUrl.equals(audioElement.getAudioUrl());
    }

    private void onPlayClicked(Context context) {
        if (audioElement == null) {
            return;
        }
        // Another track, or none, is loaded: this track replaces it and starts from the beginning.
        if (!isCurrent()) {
            sAppContext = context.getApplicationContext();
            play(audioElement, audioElements);
        } else if (!sPrepared) {
            // Still loading: the button toggles whether it starts once loaded.
            sPlayWhenReady = !sPlayWhenReady;
            refreshAll();
        } else if (sPlayer.isPlaying()) {
            pausePlayer();
        } else {
            startPlayback();
        }
    }

    private static void play(AudioElement element, List<AudioElement> playlist) {
        if (sPlayer == null) {
            sPlayer = createPlayer();
        }
        // reset returns the player to idle whether it was playing, prepared or preparing, so one
        // instance serves every track. onPrepared later starts playback because sPlayWhenReady is
        // true.
        sPlayer.reset();
        sPrepared = false;
        sPlayWhenReady = true;
        sCurrentUrl = element.getAudioUrl();
        // A copy, so later changes to the widget's list leave the playlist alone.
        sPlaylist = new ArrayList<>(playlist);
        try {
            sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            sPlayer.setDataSource(sCurrentUrl);
            sPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onPlaybackError();
            return;
        }
        refreshAll();
    }

    private static MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                sPrepared = true;
                // sPlayWhenReady was cleared by a pause or toggle during loading, so the track
                // stays loaded and paused at 0.
                if (sPlayWhenReady) {
                    startPlayback();
                } else {
                    refreshAll();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // For example, with playlist [a, b, c] and b playing, c follows; after c, the
                // player stops.
                AudioElement next = nextTrack();
                if (next != null) {
                    play(next, sPlaylist);
                } else {
                    stopPlayer();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackError();
                // Returning true marks the error handled, so the completion listener is not called
                // as well.
                return true;
            }
        });
        return player;
    }

    private static void startPlayback() {
        sPlayWhenReady = true;
        sPlayer.start();
        // Removing before posting keeps only one updater queued after repeated starts.
        sHandler.removeCallbacks(sProgressUpdater);
        sHandler.post(sProgressUpdater);
    }

    /**
     * The track after the current one in the article, or null after the last.
     */
    private static AudioElement nextTrack() {
        // The loop stops one short of the end, because the last track has no successor. A URL not
        // in the list gives null, and with duplicate URLs the first match wins.
        for (int i = 0; i < sPlaylist.size() - 1; i++) {
            if (TextUtils.equals(sPlaylist.get(i).getAudioUrl(), sCurrentUrl)) {
                return sPlaylist.get(i + 1);
            }
        }
        return null;
    }

    private static void stopPlayer() {
        sHandler.removeCallbacks(sProgressUpdater);
        if (sPlayer != null) {
            // play creates a fresh player next time, since this one is released rather than
            // stopped.
            sPlayer.release();
            sPlayer = null;
        }
        sCurrentUrl = null;
        sPrepared = false;
        sPlayWhenReady = false;
        refreshAll();
    }

    private static void onPlaybackError() {
        stopPlayer();
        if (sAppContext != null) {
            Toast.makeText(sAppContext, R.string.audio_error, Toast.LENGTH_SHORT).show();
        }
    }

    private static void refreshAll() {
        // Iterates over a copy so that widgets created or collected during a refresh cannot
        // disturb the loop.
        for (AudioWidgetController widget : new ArrayList<>(sWidgets)) {
            widget.refresh();
        }
    }

    private void refresh() {
        boolean current = isCurrent();
        boolean ready = current && sPrepared;
        // While loading, the widget shows the pause icon if the track will start once it is ready.
        boolean playing = ready ? sPlayer.isPlaying() : current && sPlayWhenReady;

        ivPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        ivPlay.setContentDescription(ivPlay.getResources().getString(playing ? R.string.audio_pause : R.string.audio_play));
        ivStop.setEnabled(current);
        ivStop.setAlpha(current ? 1f : 0.4f);
        sbProgress.setEnabled(ready);

        int position = ready ? sPlayer.getCurrentPosition() : 0;
        // getDuration may be negative when the length is unknown, so the value is clamped to 0.
        int duration = ready ? Math.max(sPlayer.getDuration(), 0) : 0;
        sbProgress.setMax(duration);
        sbProgress.setProgress(position);
        tvTime.setText(tvTime.getResources().getString(R.string.audio_time, formatTime(position), formatTime(duration)));
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        // For example, 125000 ms gives 125 s and "2:05". Minutes are not folded into hours, so
        // 3725000 ms gives "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
