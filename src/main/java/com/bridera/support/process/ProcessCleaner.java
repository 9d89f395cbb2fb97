/*
 * Stops a list of packages one by one through PackageRestarter and reports progress and totals to
 * an optional listener. Each stop uses the call-service path when DeviceStateMonitor reports state
 * 0. Callbacks go as messages to a handler on the main looper, so listeners run on the main thread
 * in send order: one killed message per item, then one finished message. killProcesses is
 * synchronized, so overlapping async runs go one after another.
 */
package com.bridera.support.process;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bridera.support.memory.MemoryInfo;
import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.process.model.ProcessInfoParcel;
import com.bridera.support.util.Logger;

import java.util.Iterator;
import java.util.List;

public class ProcessCleaner {
	private Context context;
	private CleanListener listener;
	private Handler uiHandler = null;
	private final int finishedWhat = 1;
	private final int killedWhat = 2;

	/**
	 * Totals for one run: packages whose stop returned true, and bytes of available memory gained,
	 * never negative.
	 */
	public class CleanResult {
		public int count = 0;
		public long freedBytes = 0;
		public boolean finished = false;
	}

	public interface CleanListener {
		public void onProcessKilled(int progress, String packageName);

		public void onFinished(int killedCount, long freeBytes);
	}

	public ProcessCleaner(Context context, CleanListener listener) {
		this.context = context;
		this.listener = listener;
		this.uiHandler = new Handler(this.context.getApplicationContext()
				.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// This message carries the final CleanResult, also for an empty list, and triggers
				// onFinished.
				case finishedWhat: {
					if (ProcessCleaner.this.listener != null
							&& msg.obj instanceof CleanResult) {
						CleanResult result = (CleanResult) msg.obj;
						int cnt = result.count;
						long freedBytes = result.freedBytes;
						ProcessCleaner.this.listener.onFinished(cnt,
								freedBytes);
					}
					break;
				}
				case killedWhat: {
					if (ProcessCleaner.this.listener != null) {
						int progress = msg.arg1;
						String packageName = (String) msg.obj;
						ProcessCleaner.this.listener.onProcessKilled(progress,
								packageName);
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private boolean killProcess(String packageName) {
		try {
			boolean restertByRootShell = false;
			int deviceStatus = DeviceStateMonitor.getState(false);
			// The shell flag is always false here, so when the state is not 0 the service-stop
			// path runs; any exception counts as a failed stop.
			restertByRootShell = (deviceStatus == 0);
			return PackageRestarter.getInstance().restartPackage(packageName,
					restertByRootShell, false);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized CleanResult killProcesses(List<ProcessInfoParcel> list) {
		CleanResult result = new CleanResult();

		// The list must not be null; its size is the denominator for progress.
		int count = list.size();
		int killCounter = 0;
		int progressCounter = 0;
		// An empty list still posts a finished message with zero totals, and it is the only case
		// that sets finished to true.
		if (count <= 0) {
			if (this.listener != null) {
				uiHandler.obtainMessage(finishedWhat, result).sendToTarget();
			}
			result.finished = true;
			return result;
		}

		// Available memory is sampled before and after the loop; the difference, not a per-process
		// figure, becomes freedBytes.
		long startMemory = MemoryInfo.getInstance().getAvailableMemory();

		Iterator<ProcessInfoParcel> itList = list.iterator();
		while (itList.hasNext()) {
			ProcessInfoParcel processInfo = itList.next();
			if (killProcess(processInfo.info.packageName)) {
				killCounter++;
			}

			Logger.debug("RunningProcessCleaner", "killed : " + processInfo.info.packageName);

			if (this.listener != null) {
				// Progress counts every item, stopped or not; with 3 items arg1 is 100/3 = 33,
				// then 66, then 100.
				progressCounter++;
				Message msg = uiHandler.obtainMessage();
				msg.what = killedWhat;
				msg.arg1 = progressCounter * 100 / count;
				msg.obj = processInfo.info.packageName;
				uiHandler.sendMessage(msg);
			}
		}

		long freedBytes = MemoryInfo.getInstance().getAvailableMemory() - startMemory;

		result.count = killCounter;
		// A drop in available memory over the run yields 0, not a negative figure.
		result.freedBytes = freedBytes < 0 ? 0 : freedBytes;

		if (this.listener != null) {
			Message msg = uiHandler.obtainMessage(finishedWhat);
			msg.obj = result;
			uiHandler.sendMessage(msg);
		}
		return result;
	}

	/**
	 * Starts a new thread named KillProcess on each call and discards the returned result; the
	 * caller gets results only through the listener.
	 */
	public void killProcessesAsync(final List<ProcessInfoParcel> list) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ProcessCleaner.this.killProcesses(list);
			}
		}, "KillProcess");
		thread.start();
	}
}
