/*
 * Runs a dispatcher loop that turns queued tile positions into batches for a shared pool of three
 * worker threads. Each time the loop wakes, it copies the image ID, handler, listener and queued
 * positions into a new GL_Helper_TileGetRunable. It then clears its own queue, submits the worker
 * and waits on the static lock. Other code fills the queue with setPositionLst and must notify
 * lock to start the next batch. The loop runs only while mbIsExit is true, and an exception in the
 * loop posts TileGetStartFailure to the handler.
 */
package com.cyvidor.street.openglhelper;

import android.os.Handler;
import android.os.Message;

import com.cyvidor.street.listener.Listener_TileDataGet_Inner;
import com.cyvidor.street.tools.Util_TileParamCalculate.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class GL_Helper_TileGetAllRunable implements Runnable{
	/**
	 * Static, so every instance waits on and is woken through this one monitor.
	 */
	public static byte[] lock = new byte[0];
	// 线程池的线程数
	private int countThread = 3;
	public static int TileGetStartSuccess = 0;
	public static int TileGetStartFailure = 1;
	public static int TileGetStartEnd = 2;
	public Handler handlerTileGet;
	/**
	 * Created by the first constructor call and then shared by all instances.
	 */
	public static ThreadPoolExecutor executor;
	public boolean mbIsExit = true;
	public String imageID = null;
	public List<Position> mLstPos = new ArrayList<Position>();
	// 当前任务类型，为1时处理完成后发送结束消息
	private int type;
	// 数据获取监听器
	private Listener_TileDataGet_Inner listener_GetData = null;
	public GL_Helper_TileGetAllRunable() {
		if (executor == null) {
			executor = (ThreadPoolExecutor) Executors
					.newFixedThreadPool(countThread);
		}
	}
	public void setDataListener(Listener_TileDataGet_Inner listener) {
		this.listener_GetData = listener;
	}
	public void setTileInfo(String mTileInfo) {
		this.imageID = mTileInfo;
	}

	public void setHandlerTileGet(Handler handler) {
		this.handlerTileGet = handler;
	}

	public void endThread() {
		this.mbIsExit = false;
	}

	public void startThread() {
		this.mbIsExit = true;
	}

	/**
	 * Appends rather than replaces, so lists set before the loop wakes are merged into one batch,
	 * and the most recent type applies to all of them.
	 */
	public void setPositionLst(List<Position> mLstPos, int type) {
		this.mLstPos.addAll(mLstPos);
		this.type = type;
	}

	@Override
	public void run() {
		try {
			// Checked only after a wake-up, so endThread takes effect the next time lock is
			// notified.
			while (mbIsExit) {
				synchronized (lock) {
					// 创建瓦片获取任务
					GL_Helper_TileGetRunable runableRefresh = new GL_Helper_TileGetRunable();
					// 设置当前处理的图片ID
					runableRefresh.setTileInfo(imageID);
					// 设置当前待处理的瓦片位置参数
					runableRefresh.setPositionLst(mLstPos, type);
					// 设置用于返回数据处理完成eventhandler对象
					runableRefresh.setHandlerTileGet(handlerTileGet);
					// 设置数据获取监听器
					if (listener_GetData != null) {
						runableRefresh.setDataListener(listener_GetData);
					}
					// 清空上一次设置的参数
					this.mLstPos.clear();
					// 将任务放入线程并交给线程池执行
					Thread thread = new Thread(runableRefresh);
					executor.execute(thread);
					// 每提交一次任务即挂起，等待被唤醒
					lock.wait();
				}
			}
		} catch (Exception e) {
			Message mgsStart = Message.obtain(null, TileGetStartFailure,
					null);
			handlerTileGet.sendMessage(mgsStart);
		}
	}
}
