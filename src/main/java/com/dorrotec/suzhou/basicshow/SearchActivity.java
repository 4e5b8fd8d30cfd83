/*
 * Lets a user type a numeric voice code into the action-bar search field, asks a web service for
 * the matching exhibit, shows its name, description and first image, and loads its first audio
 * clip. search puts a Volley request on the queue, and its response listener fills the views and
 * starts PlayAudioAsyncTask, which prepares the shared MediaPlayer off the main thread. A Timer
 * task polls the player each second and posts to handleProgress, which moves the SeekBar on the
 * main thread. Dragging the bar turns its position into milliseconds and seeks when the bar is
 * released.
 */
package com.dorrotec.suzhou.basicshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音搜索界面
 * */
public class SearchActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {
	private SearchView searchview = null;
	private MediaPlayer mediaPlayer = null;
	private SeekBar seekBar = null;
	private TextView nameTextView, descriptionTextView, timeTextView;
	private ImageButton playOrPauseImageButton = null;
	private NetworkImageView imageView;
	// 当前音频播放的时间（用于拖动seekbar时候找到相应的位置）
	private int progress = 0;
	private ProgressDialog progressDialog;
	// 存放从服务器查询到的信息
	private SearchResult searchResult;
	/**
	 * One timer serves the whole activity life and is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	private RelativeLayout containerLayout = null;
	// 请求队列（volley库中的）
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setHomeAsUpIndicator(
				getResources().getDrawable(R.drawable.actionbar_search_back));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background));

		// A single player is reused for every search; playAudio resets it before each new source.
		mediaPlayer = new MediaPlayer();
		initUI();
		// Created here, and search creates it again if it is still null.
		requestQueue = Volley.newRequestQueue(this);
	}

	/**
	 * 初始化视图控件
	 * */
	private void initUI() {
		findViewById(R.id.activity_search_playorpause)
				.setOnClickListener(this);
		// 配置音频进度条
		seekBar = (SeekBar) findViewById(R.id.activity_search_seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		timeTextView = (TextView) findViewById(R.id.activity_search_time);

		nameTextView = (TextView) findViewById(R.id.search_activity_name);
		descriptionTextView = (TextView) findViewById(R.id.search_activity_description);
		imageView = (NetworkImageView) findViewById(R.id.search_activity_image);
		playOrPauseImageButton = (ImageButton) findViewById(R.id.activity_search_playorpause);
		playOrPauseImageButton.setOnClickListener(this);

		containerLayout = (RelativeLayout) findViewById(R.id.voice_container);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_menu, menu);
		// search is only triggered from this view's submit listener, so searchview is set before
		// any response listener calls clearFocus on it.
		searchview = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		// 设置为始终展开
		searchview.setIconifiedByDefault(false);
		// Voice codes are entered as digits, so the keyboard is limited to numbers.
		searchview.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchview.setQueryHint("请输入语音查询码");
		searchview
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {
						search(query);
						// Returning false leaves SearchView free to run its own default submit
						// handling as well.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						return false;
					}
				});
		return true;
	}

	/**
	 * 查询语音解析信息
	 * 
	 * @param voiceCode
	 *            查询输入的语音代码
	 * */
	private void search(String voiceCode) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		// The code is appended as the VoiceCode query parameter after the service base address and
		// method name.
		String url = Tools_Information.servicesURL
				+ "getDisplayExhibitByVoiceCode?VoiceCode=" + voiceCode;
		// Kept in a field so that both the success and the error listener can dismiss it.
		progressDialog = ProgressDialog.show(this, "", "查询中…");
		StringRequest requset = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						progressDialog = null;
						// 查询为空
						if (response.contains("无数据")) {
							Toast.makeText(SearchActivity.this, "未查询到结果",
									Toast.LENGTH_SHORT).show();
						} else {
							// The body passes through stringToJson before Gson maps it onto
							// SearchResult by field name.
							response = Tools_WebConnection.stringToJson(response);
							java.lang.reflect.Type type = new TypeToken<SearchResult>() {
							}.getType();
							searchResult = new Gson().fromJson(response, type);
							// 显示查询数据
							nameTextView.setText(searchResult.ruleName);
							descriptionTextView.setText(searchResult.content);

							// 显示图片信息
							if (searchResult.imageList != null
									&& searchResult.imageList.length > 0) {
								imageView.setVisibility(View.VISIBLE);
								Tools_WebConnection.showImageByNetworkImageView(
										requestQueue, imageView,
										searchResult.imageList[0]);
							} else {
								imageView.setVisibility(View.GONE);
							}

							// Only the first clip is loaded; with no clips the player panel is
							// hidden and a clip from an earlier search is stopped.
							if (searchResult.voiceList != null
									&& searchResult.voiceList.length > 0) {
								// 播放语音
								new PlayAudioAsyncTask(timeTextView)
										.execute(0);
								containerLayout.setVisibility(View.VISIBLE);
							} else {
								containerLayout.setVisibility(View.GONE);
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
								}
							}

							// 对view进行初始化设置
							seekBar.setProgress(0);
							playOrPauseImageButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.play));
							searchview.clearFocus();
						}
					}
				}, new Response.ErrorListener() {
					// 请求失败的错误监听
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(SearchActivity.this, "查询失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The tag lets the queue cancel these requests as a group with cancelAll.
		requset.setTag("requset");
		requestQueue.add(requset);
	}

	/**
	 * 播放语音
	 * 
	 * @param url
	 *            文件的网络路径
	 * */
	private void playAudio(String url) {
		Log.i("zx","音频路径为"+url);
		// stop and reset return the reused player to its idle state, which setDataSource requires.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(url);
			// prepare blocks until the stream is ready, which is why PlayAudioAsyncTask calls this
			// off the main thread; playback waits for the play button.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(this);
			// Polling starts at once and repeats every 1000 ms.
			timer.schedule(mTimerTask, 0, 1000);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) { // 按下的如果是ActionBar的应用图标按钮
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	// 音频时间进度条拖动后音频的跳转
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Converts bar units to milliseconds: with a 120000 ms clip, progress 25 and a maximum of
		// 100, the seek target is 30000 ms.
		this.progress = mediaPlayer.getDuration() * progress
				/ seekBar.getMax();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek is applied once, on release, not on every change during the drag.
		mediaPlayer.seekTo(progress);
	}

	// seekBar对应的进度条
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created as a field of the activity, so it runs on the main thread and may set the bar; at
	 * 30000 ms of a 120000 ms clip with a maximum of 100 the bar moves to 25.
	 */
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// The zero-duration check avoids dividing by zero before a clip is prepared.
				long pos = seekBar.getMax() * position / duration;
				seekBar.setProgress(Math.round(pos));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_playorpause:
			// The icon shows the action the next press will take: play while paused, pause while
			// playing.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playOrPauseImageButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.play));
			} else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				playOrPauseImageButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.pause));
			}
			break;
		}
	}

	// 音频播放完成时调用
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// On completion the bar and icon return to their starting state so the clip can be
		// replayed.
		playOrPauseImageButton.setImageDrawable(getResources().getDrawable(
				R.drawable.play));
		seekBar.setProgress(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		// Stops the one-second polling so that the timer thread ends with the activity.
		timer.cancel();
	}

	// 播放异步任务(用于在播放的时候，更新视图控件)，传入的参数为负责显示播放时间的控件
	class PlayAudioAsyncTask extends AsyncTask<Integer, Integer, String> {
		private TextView timeTextView;

		public PlayAudioAsyncTask(TextView timeTextView) {
			this.timeTextView = timeTextView;
		}

		@Override
		protected String doInBackground(Integer... params) {
			playAudio(searchResult.voiceList[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Integer division gives whole seconds, e.g. 95400 ms shows as 95秒.
			timeTextView.setText(mediaPlayer.getDuration() / 1000 + "秒");
		}
	}

	/**
	 * Gson fills these fields by name, and any list missing from the response stays null, hence
	 * the null checks before use.
	 */
	class SearchResult {
		String guid;
		String ruleName;
		String content;// 展品的详细信息
		String[] imageList;// 图片的列表
		String[] voiceList;// 语音列表
		String[] videoList;// 视频列表
	}
}
