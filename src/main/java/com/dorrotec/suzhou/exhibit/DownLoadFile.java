/*
 * Downloads a Unity3D model into external storage behind a progress dialog and then opens it in
 * Activity_Unity3D, or opens it at once if a stored flag shows it was already downloaded. The
 * constructor derives the file name, checks that flag, and otherwise shows the dialog and starts a
 * worker thread running downFile. downFile streams the response into the file and reports through
 * integer codes to handler, which updates the dialog and launches the viewer on code 3. Flags in
 * the "SZModelDownloadState" preferences, keyed by file name, carry the downloaded state between
 * runs.
 */
package com.dorrotec.suzhou.exhibit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorrotec.suzhou.view.Activity_Unity3D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownLoadFile {
	private String savePath = null;
	private InputStream inputStream = null;
	private HttpURLConnection connection = null;
	private FileOutputStream outputStream;
	private int fileLength;
	/**
	 * Bytes written so far; the worker thread adds to it and handler reads it for the progress
	 * value.
	 */
	private Double downedFileLength = 0d;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Cleared by the cancel button; the worker checks it before each further chunk.
	 */
	private boolean downloadFlag = true;
	private String fileName;
	
	public DownLoadFile(String webPaht, String savePath, Context context) {
		
		Log.i("zx", "下载链接为" + webPaht);
		
		final String tempWebPaht = webPaht;
		this.savePath = savePath;
		this.context = context;

		// 取得文件名
		String[] temp = webPaht.split("/");
		fileName = temp[temp.length - 1];
		String[] temp2 = fileName.split("_");
		fileName = temp2[0] + ".unity3d";
		
		SharedPreferences userInfo = context.getSharedPreferences("SZModelDownloadState",Context.MODE_PRIVATE);
		boolean isDowned = userInfo.getBoolean(fileName, false);
		if (isDowned){//模型已下载
			Intent u3dIntent = new Intent(context, Activity_Unity3D.class);
			// The viewer path uses a derived name, e.g. "abc.unity3d" gives "_model_abc_Android",
			// not the downloaded file name.
			String[] temp1 = fileName.split("\\.");
			String name = "_model_" + temp1[0] + "_Android";
			u3dIntent.putExtra("path", "file:///mnt/sdcard/" + savePath + "/"
					+ name);
			context.startActivity(u3dIntent); // 打开3d模型的activity
		}else{//模型未下载
			
			// Network I/O runs on this worker, which starts only after the dialog is shown.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						downFile(tempWebPaht);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// 对话框初始化
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("下载中");
			progressDialog.setMessage("正在下载三维模型"); 
			progressDialog.setIcon(android.R.drawable.ic_dialog_info);
			// The button only clears the flag; the worker notices after its current read and skips
			// the completion steps.
			progressDialog.setButton("取消下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadFlag = false;
				}
			});
			// This overrides the earlier setCancelable(true), so the back key cannot close the
			// dialog and only the button cancels.
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
	
			progressDialog.show();
			thread.start();
		}
	}

	private void downFile(final String urlString) {
		// 保存路径
		String saveFolderPath = Environment.getExternalStorageDirectory()+ "/" + savePath;
		File file1 = new File(saveFolderPath);
		// mkdir creates only the last directory level, so the parent of savePath must already
		// exist.
		if (!file1.exists()) {
			file1.mkdir();
		}
		String savePathString = Environment.getExternalStorageDirectory() + "/"
				+ savePath + "/" + fileName;
		Log.i("zx", "保存的路径为" + savePathString);
		File file = new File(savePathString);
		try {
			// A failure here is only logged; opening the output stream below is still attempted.
			file.createNewFile();
		} catch (IOException e) {
			Log.i("zx", "创建文件失败");
			e.printStackTrace();
		}
		// 下载文件
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			// Five-second limits; a timeout is reported as code -1, like other I/O errors.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			inputStream = connection.getInputStream();
			fileLength = connection.getContentLength();

			// Code 1 is sent again before the loop; both messages set the same maximum and
			// message.
			handler.sendEmptyMessage(1);
		} catch (SocketTimeoutException e) {
			closeConnection();
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
			return;
		} catch (MalformedURLException e1) {
			closeConnection();
			handler.sendEmptyMessage(-2);
			e1.printStackTrace();
			return;
		} catch (IOException e) {
			closeConnection();
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
			return;
		}

		try {
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 4];
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			int tempLength = 0;

			// Ends at end of stream, when read returns -1, or once the flag is cleared.
			while ((tempLength = inputStream.read(buffer)) > 0 && downloadFlag) {
				outputStream.write(buffer, 0, tempLength);
				downedFileLength += tempLength;
				Message message1 = new Message();
				message1.what = 2;
				handler.sendMessage(message1);
			}
			
			// Only a finished download sends code 3 and sets the flag; a cancelled one keeps a
			// partial file and no flag, so it is fetched again next time.
			if (downloadFlag){
				Message message2 = new Message();
				message2.what = 3;
				handler.sendMessage(message2);
				
				SharedPreferences userInfo = context.getSharedPreferences("SZModelDownloadState",Context.MODE_PRIVATE);
				userInfo.edit().putBoolean(fileName, true).commit(); // 模型下载状态文件写入内容(模型文件名，是否下载过)
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		} finally {
			// Runs on success, cancel or failure, closing the connection and both streams.
			closeConnection();
		}
	}

	private void closeConnection() {
		if (connection != null) {
			connection.disconnect();
		}
		try {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created by a field initializer, it binds to the looper of the thread constructing
	 * DownLoadFile, so that thread needs a looper and every code is handled there.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("DefaultLocale")
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					progressDialog.show();
					// 因为要以K为单位，所以除以1024
					progressDialog.setMax((int) Math.rint(fileLength / 1024d)); // 四舍五入取整
					String result = String.format("%.2f", fileLength / 1024d / 1024d);
					progressDialog.setMessage("文件约" + result + "M");
					break;
				case 2:
					// 一样要以K为单位
					int x = (int) Math.rint(downedFileLength / 1024);
					progressDialog.setProgress(x);
					break;
				case 3:
					// The toast and dismissal happen only while the dialog is still showing, but
					// the viewer opens either way.
					if (progressDialog.isShowing()){
						Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();// 结束掉进度条对话框
					}
						
					Intent u3dIntent = new Intent(context, Activity_Unity3D.class);
					String[] temp = fileName.split("\\.");
					String name = "_model_" + temp[0] + "_Android";
					u3dIntent.putExtra("path", "file:///mnt/sdcard/" + savePath
							+ "/" + name);
					context.startActivity(u3dIntent); // 打开3d模型的activity
					break;
				case -1:
					Toast timeOutToast = Toast.makeText(context, "网络超时", Toast.LENGTH_LONG);
					timeOutToast.show();
					if (progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					break;
				case -2:
					Toast noFindToast = Toast.makeText(context, "下载路径不正确", Toast.LENGTH_LONG);
					noFindToast.show();
					if (progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					break;
				}
			}
		}
	};
}
