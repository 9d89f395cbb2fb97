/*
 * Service that hosts the supervision work. onCreate starts the AcsManager SDK and builds a
 * StackMonitor and a JankDetector. It then registers one receiver for ANR, screen on/off and
 * package-restart broadcasts, which runs on its own HandlerThread rather than the main thread.
 * Intents with the start or stop supervision action switch the detector on or off, and onDestroy
 * takes everything down again. It cannot be bound, as onBind returns null.
 */
package com.bridera.support.supervision;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bridera.acsdk.core.AcsInfo;
import com.bridera.acsdk.core.AcsManager;
import com.bridera.support.supervision.stack.StackMonitor;
import com.bridera.support.supervision.monitor.JankDetector;

public class SupervisorService extends Service {

	private JankDetector supervisionController;

	private StackMonitor screenMonitor;

	private HandlerThread handlerThread;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AcsInfo acsInfo = new AcsInfo();
		acsInfo.appName = "Launcher";
		acsInfo.packageName = getPackageName();
		AcsManager.getInstance().init(this, acsInfo, 0b11);
		// The receiver may fire as soon as it is registered below, so what it uses is set up first.
		screenMonitor = StackMonitor.create();
		supervisionController = new JankDetector(this, screenMonitor);
		supervisionController.init();
		handlerThread = new HandlerThread("Supervision handler thread");
		handlerThread.start();
		Handler handler = new Handler(handlerThread.getLooper());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.ANR");
		intentFilter.addAction("android.intent.action.SCREEN_ON");
		intentFilter.addAction("android.intent.action.SCREEN_OFF");
		// Passing the handler makes onReceive run on the handler thread, so monitor callbacks stay
		// off the main thread.
		registerReceiver(screenReceiver, intentFilter, null, handler);
		// Package restarts need their own filter with the package scheme, because an intent that
		// carries data matches only filters that declare its scheme.
		IntentFilter restartFilter = new IntentFilter(Intent.ACTION_PACKAGE_RESTARTED);
		restartFilter.addDataScheme("package");
		registerReceiver(screenReceiver, restartFilter, null, handler);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.bridera.support.supervision.ACTION_START_SUPERVISION".equals(intent.getAction())) {
				supervisionController.startDetector();
			} else if ("com.bridera.support.supervision.ACTION_STOP_SUPERVISION".equals(intent.getAction())) {
				supervisionController.stopDetector();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenMonitor != null) {
			screenMonitor.stopListening();
		}
		// The receiver is unregistered before the thread quits, so no broadcast is queued on a
		// looper that has already stopped.
		supervisionController.stopDetector();
		supervisionController.release();
		unregisterReceiver(screenReceiver);
		handlerThread.quit();
	}

	/*
		** Forwards ANR, package restart and screen events to the monitors
		 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.ANR".equals(intent.getAction())) {
				supervisionController.triggerAnrCheck();
			} else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
				// The restart intent's data has the form package:<name>, so the scheme-specific
				// part is the package name.
				supervisionController.recordRestart(intent.getData().getSchemeSpecificPart());
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				if (screenMonitor != null) {
					screenMonitor.onScreenOn();
				}
				supervisionController.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (screenMonitor != null) {
					screenMonitor.onScreenOff();
				}
				supervisionController.onScreenOff();
			}
		}
	};
}
