/*
 * Plays the video at the URI in the "videoPath" extra with a playback control bar; any playback
 * error shows a toast and closes the screen.
 */
package com.dorrotec.suzhou.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorrotec.suzhou.R;

/**
 * 视频播放：播放 extra "videoPath" 指向的视频，带播放控制条；无法播放时提示并关闭。
 */
public class Activity_VideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		VideoView videoView = (VideoView) findViewById(R.id.video_player_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(Activity_VideoPlayer.this, "视频无法播放", Toast.LENGTH_SHORT).show();
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoPath")));
		videoView.start();
	}
}
