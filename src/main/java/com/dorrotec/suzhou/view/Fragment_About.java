/*
 * About screen hosted in Activity_Main. It shows the installed version, checks the server for a
 * newer one, clears cached data, opens the museum website in a browser, and toggles the menu from
 * its action-bar back button. onCreateView fetches the parent activity and the shared Volley queue
 * before initUI wires each clickable view to onClick, which dispatches by view id. Cache clearing
 * deletes the app's external-storage folder and three preference files on a worker thread, then
 * reports back through a main-thread Handler. The version check reuses
 * Activity_Welcome.VersionInfo but only informs the user instead of navigating.
 */
package com.dorrotec.suzhou.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.DownLoadService;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 关于界面
 */
public class Fragment_About extends Fragment implements View.OnClickListener {

	private Activity_Main parentActivity;
	private RequestQueue requestQueue;
	/**
	 * Holds the installed versionCode; it stays -1 when package info cannot be read, and then both
	 * version clicks do nothing.
	 */
	private int versionCode = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		// The cast holds only while this fragment sits in Activity_Main; parentActivity must be
		// set before initUI, which reads the package manager through it.
		parentActivity = (Activity_Main) this.getActivity();
		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		// 初始化ActionBar
		TextView actionBarTextView = (TextView) view.findViewById(
				R.id.about_actionbar).findViewById(R.id.actionbar_title_textview);
		actionBarTextView.setText(getResources().getString(R.string.about));
		view.findViewById(R.id.about_actionbar)
				.findViewById(R.id.actionbar_back_imageview)
				.setOnClickListener(this);

		try {
			PackageInfo pi = parentActivity.getPackageManager().getPackageInfo(
					parentActivity.getPackageName(), 0);
			TextView version = ((TextView) view.findViewById(R.id.version));
			versionCode = pi.versionCode;
			version.setText("当前版本  " + pi.versionName);
			version.setOnClickListener(this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		view.findViewById(R.id.checkVersion).setOnClickListener(this);
		view.findViewById(R.id.clearCache).setOnClickListener(this);
		view.findViewById(R.id.hdsy_website).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the version text and tapping the check button run the same check.
		case R.id.version:
			if (versionCode != -1) {
				getVersion();
			}
			break;
		case R.id.checkVersion:
			if (versionCode != -1) {
				getVersion();
			}
			break;
		case R.id.clearCache:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					parentActivity);
			builder.setTitle("清除缓存").setMessage("是否清除缓存？");
			builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//找到应用在外部存储中的文件目录，然后删除
					String saveFolderPath = Environment.getExternalStorageDirectory()+ "/Android/data/com.dorrotec.suzhou";
					// Created inside the click callback on the main thread, so messages from the
					// worker thread are handled there and can show toasts; 520 reports a finished
					// clean-up, and 521 reports that the folder did not exist.
					final Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 520) {
								//清空全局数据
								Tools_Information.userID = null;
								Toast.makeText(parentActivity, "缓存清理完成", Toast.LENGTH_SHORT).show();
							}else if(msg.what == 521){
								Toast.makeText(parentActivity, "不需要再次清理", Toast.LENGTH_SHORT).show();
							}
						}
					};
					final File file1 = new File(saveFolderPath);
					// When the folder is absent, nothing is deleted and the three preference files
					// are kept; only the no-need-to-clean toast appears.
					if (file1.exists()) {
						Thread thread = new Thread(){
							public void run() {
								super.run();
								//把所有子文件遍历清空，然后删除文件目录
								delete(file1);
								//清空共享参数中存储的用户信息
								SharedPreferences userInfo = parentActivity.getSharedPreferences("suzhou", Context.MODE_PRIVATE);
								// commit writes synchronously, but this runs on the worker thread,
								// so the UI does not wait on these disk writes.
								userInfo.edit().clear().commit();
								//清空共享参数中存储的下载信息
								SharedPreferences sharedPreferences = parentActivity.getSharedPreferences("SZModelDownloadState", Context.MODE_PRIVATE);
								sharedPreferences.edit().clear().commit();
								
								//清空博物馆的收藏文件
								SharedPreferences shared = parentActivity.getSharedPreferences("TreasureState", Context.MODE_PRIVATE);
								shared.edit().clear().commit();
								// Sent only after the deletion and all three clears have finished,
								// so the user ID is reset and the toast shown once everything is
								// gone.
								handler.sendEmptyMessage(520);
							};
						};
						thread.start();
					}else{
						handler.sendEmptyMessage(521);
					}
				}
			}).setNegativeButton("不清空",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
			break;
		case R.id.hdsy_website:
			Intent intent = new Intent();
			// A VIEW intent with a web URI lets an installed browser open the site.
			intent.setAction("android.intent.action.VIEW");
			Uri contentUrl = Uri.parse("http://www.museum-site.example/");
			intent.setData(contentUrl);
			startActivity(intent);
			break;
		case R.id.actionbar_back_imageview:
			// The back arrow toggles the sliding menu rather than popping a fragment.
			parentActivity.toggle();
			break;
		default:
			break;
		}
	}

	/*
	 * 递归删除文件或文件夹及其中的所有文件
	 */
	public void delete(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// A null listFiles result, as for an unreadable directory, is treated like an empty
			// directory and only the directory itself is deleted.
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			// Children are deleted depth-first because a directory can only be removed once it is
			// empty; paths that are neither file nor directory are skipped.
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
			file.delete();
		}
	}

	/**
	 * 获取服务器版本号 ，并与本机进行比较
	 */
	private void getVersion() {
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				Tools_Information.servicesURL + "getVersion?&type=1",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String json = Tools_WebConnection.stringToJson(response);
						Type type = new TypeToken<Activity_Welcome.VersionInfo>() {
						}.getType();
						final Activity_Welcome.VersionInfo versionInfo = new Gson()
								.fromJson(json, type);
						// A null parse result or a server version not above versionCode both show
						// the already-latest toast; e.g. 6 against 5 opens the update dialog,
						// while 5 against 5 shows the toast.
						if (versionInfo != null && versionInfo.version > versionCode) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									parentActivity);
							builder.setCancelable(false);
							builder.setTitle("发现新版本").setMessage("有新版本，是否进行升级?");
							builder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Choosing yes starts DownLoadService with the
											// server's URL under downloadURL; this screen stays
											// open and no navigation follows.
											Intent updateServiceIntent = new Intent(parentActivity,DownLoadService.class);
											updateServiceIntent.putExtra("downloadURL",versionInfo.updateUrl);
											parentActivity.startService(updateServiceIntent);
											Toast.makeText(parentActivity,"正在后台更新",Toast.LENGTH_LONG).show();
										}
									}).setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
										}
									}).show();
						} else {
							Toast.makeText(parentActivity, "当前已是最新版本",Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged, and the user sees no message.
						Log.e("zx", "获取服务器版本号失败！");
					}
				});
		requestQueue.add(stringRequest);
		// Shares the tag used by Activity_Welcome's request and by its cancelAll call on the same
		// queue.
		stringRequest.setTag("stringRequest");
	}
}
