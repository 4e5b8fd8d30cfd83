/*
 * Wraps one MediaPlayer that is created lazily and reused across URLs. playUrl resets it and
 * prepares asynchronously; onPrepared fills the total label and starts playback if play was
 * requested meanwhile. While playing, the ticker reposts itself every second on the main thread to
 * update the position label. pause, stop, completion and a new playUrl each remove the ticker.
 */
package com.dorrotec.suzhou.homepage.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

/**
 * Streams one audio URL and shows the position and the length as mm:ss in two labels.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private final TextView currentText, totalText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * Guards every call that needs a prepared player; false from playUrl until onPrepared, and
     * again after stop.
     */
    private boolean prepared = false;
    /**
     * Remembers a play or pause made before preparation ends, so onPrepared knows whether to
     * start.
     */
    private boolean playWhenReady = false;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                currentText.setText(format(mediaPlayer.getCurrentPosition()));
                // The ticker stops reposting once playback has stopped, so it does not run on
                // after completion or pause.
                if (mediaPlayer.isPlaying())
                    handler.postDelayed(this, 1000);
            }
        }
    };

    public Player(TextView currentText, TextView totalText) {
        this.currentText = currentText;
        this.totalText = totalText;
    }

    /** Loads the URL and starts it as soon as it is ready. */
    public void playUrl(String url) {
        handler.removeCallbacks(ticker);
        prepared = false;
        playWhenReady = true;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } else {
                // reset returns the reused player to its idle state, which setDataSource needs
                // before it accepts a new URL.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // On failure prepared stays false, so play and pause do nothing until a later playUrl
            // succeeds.
            Log.e("Player", "无法播放 " + url, e);
        }
    }

    public void play() {
        playWhenReady = true;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.post(ticker);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        handler.removeCallbacks(ticker);
    }

    /** Releases the player; a later playUrl makes a new one. */
    public void stop() {
        handler.removeCallbacks(ticker);
        if (mediaPlayer != null) {
            // Stopping is done only on a prepared player; release and the null follow in either
            // case.
            if (prepared)
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        totalText.setText(format(mp.getDuration()));
        currentText.setText(format(0));
        if (playWhenReady)
            play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(ticker);
        currentText.setText(format(mp.getDuration()));
    }

    private static String format(int millis) {
        // Negative positions show as 00:00; e.g. 125000 ms gives 125 s, shown as "02:05".
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
