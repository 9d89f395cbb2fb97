/*
 * Samples the screen frame rate once a second on a background thread. It reads SurfaceFlinger
 * either through its latency dump or, when that path is not chosen, through a frame counter read
 * with a service call. start and stop toggle the volatile stopped flag. The polling loop also
 * stops itself after more than 200 samples, after more than 10 readings in a row of 5 fps or less,
 * or after more than five latency failures. Each full batch is averaged into fpsHistory, and
 * getLastFps returns its last entry.
 */
package com.bridera.support.supervision.monitor;

import android.text.TextUtils;

import com.bridera.support.device.DeviceStateMonitor;
import com.bridera.support.shell.ShellExecutor;
import com.bridera.support.util.Logger;

import java.util.LinkedList;

public class FpsDetector {

	private boolean supported = true;
	private volatile boolean stopped = true;
	private boolean latencySupported = false;

	private long lastLegacyTime = 0;
	private long lastLegacyFrame = 0;
	private long lastLatencyTime = 0;

	private LinkedList<Integer> fpsHistory = new LinkedList<>();
	private LinkedList<Integer> currentFpsList = new LinkedList<>();
	private volatile Thread pollThread;


	private Runnable loopRunnable = new Runnable() {
		@Override
		public void run() {
			pollFps();
		}
	};

	public FpsDetector() {
		// An empty reply to the clear command is taken to mean the latency path works; any output
		// selects the legacy counter instead.
		String result = ShellExecutor.execute(-1, "dumpsys SurfaceFlinger --latency-clear SurfaceView");
		if (TextUtils.isEmpty(result)) {
			latencySupported = true;
		}
		supported = DeviceStateMonitor.isStateAllowed(true);
	}

	public boolean isSupported() {
		return supported;
	}

	public int getLastFps() {
		// Returns 0 until a first batch has been averaged.
		return fpsHistory.size() > 0 ? fpsHistory.getLast() : 0;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void start() {
		Logger.debug("FPSDetector", "start[" + stopped + "]");
		// A call while running is a no-op, so only one polling thread starts; a thread left from
		// before a stop ends at its next check.
		if(stopped) {
			stopped = false;
			pollThread = new Thread(loopRunnable);
			pollThread.start();
		}
	}

	/**
	 * stop neither interrupts nor joins the thread; the loop leaves at its next check, up to a
	 * second later.
	 */
	public void stop() {
		Logger.debug("FPSDetector", "stop[" + stopped + "]");
		if (!stopped) {
			stopped = true;
		}
	}

	private void pollFps() {
		try {
			int count = 0;
			while (!stopped && pollThread == Thread.currentThread()) {
				Logger.verbose("FPSDetector", "getFps, mSupportFPSLatency:" + latencySupported);
				int fps = latencySupported ? getFpsFromLatency() : getFpsFromLegacy();
				// Readings of 5 or less count as no drawing; eleven in a row stop polling, and any
				// higher reading resets the run.
				if (fps > 5) {
					count = 0;
					currentFpsList.add(fps);
					// At 201 samples the batch is averaged and cleared. Stopping for any other
					// reason keeps the partial batch in currentFpsList, and the next start
					// continues it.
					if (currentFpsList.size() > 200) {
						Logger.warn("FPSDetector", "data cache is full, process data");
						stopped = true;
						processData();
						currentFpsList.clear();
					}
				} else {
					count++;
					if (count > 10) {
						stopped = true;
						Logger.warn("FPSDetector", "No UI drawing, pause wait next !");
					}
				}
				Logger.debug("FPSDetector", "FPS :" + fps + " mCurrentFpsList len = " + currentFpsList.size());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void processData() {
		if (currentFpsList.size() > 0) {
			int count = 0;
			for (Integer value : currentFpsList) {
				count+=value;
			}

			// Integer average rounded down: samples 30, 31 and 31 give 92 / 3 = 30.
			int fps = count/ currentFpsList.size();

			fpsHistory.add(fps);

			Logger.debug("FPSDetector", "processData  avgFps = " + fps);

			if (fps < 30) {
				StringBuffer sb = new StringBuffer();
				for (String info : dumpLines) {
					sb.append(info);
					sb.append("\r\n");
				}
			}
		}
	}

	private int getFpsFromLegacy() {
		int fps = 0;

		Logger.verbose("FPSDetector", "getFPSfromSurfaceFlinger");
		String surfaceStatsLegacy = ShellExecutor.execute(-1, "service call SurfaceFlinger 1013");
		Logger.debug("FPSDetector", "surfaceStatsLegacy = " + surfaceStatsLegacy);
		if (!TextUtils.isEmpty(surfaceStatsLegacy)) {
			try {
				String s = null;
				String prefix = "Result: Parcel(";
				// A reply like "Result: Parcel(0000012c ..." yields "0000012c" between the
				// parenthesis and the first space, parsed as hex to 300.
				if(surfaceStatsLegacy.startsWith(prefix)) {
					int leftP = surfaceStatsLegacy.indexOf("(");
					int spaceIndex = surfaceStatsLegacy.indexOf(" ", leftP);
					if(leftP>0 && spaceIndex>0 && spaceIndex>leftP) {
						s = surfaceStatsLegacy.substring(leftP+1, spaceIndex);
					}
				}

				if(s!= null) {
					try {
						int cur_surface = Integer.parseInt(s, 16);

						long curDrawTime = System.currentTimeMillis();

						// The first reading only records a baseline and returns 0. Then 300 frames
						// followed by 360 frames 1000 ms later gives (360 - 300) * 1000 / 1000 =
						// 60 fps.
						if (lastLegacyTime > 0) {
							long diff = curDrawTime - lastLegacyTime;
							fps = (int) (((cur_surface - lastLegacyFrame) * 1000L) / diff);
						}

						Logger.debug("FPSDetector", "cur_surface = " + cur_surface + " mLastLegacyFrame = " + lastLegacyFrame + " now:" + curDrawTime);
						lastLegacyTime = curDrawTime;
						lastLegacyFrame = cur_surface;
					} catch (NumberFormatException nex) {
						nex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return fps;
	}

	private int getFpsFromLatency() {
		Logger.verbose("FPSDetector", "getFPSfromSurfaceFlinger");
		int fps = 0;
		String latencyStr = null;

		try {
			String rawData = ShellExecutor.execute(-1, LATENCY_COMMAND);
			if (rawData != null) {
				String[] arr = rawData.split("\n");
				if (arr != null && arr.length > 0) {
					// The first line is read as a period and stored in lastLatencyTime when
					// positive. Each later line with three columns gives a timestamp from its
					// middle column, and values of Long.MAX_VALUE or not newer than lastTimestamp
					// are skipped, so each frame is counted once across polls.
					latencyStr = arr[0];
					try {
						long latencyTime = Long.parseLong(latencyStr.trim());
						if (latencyTime > 0) {
							lastLatencyTime = latencyTime;
						}
					} catch (NumberFormatException nex) {
						errorCount++;
						nex.printStackTrace();
					}
					LinkedList<Long> timestamps = new LinkedList<>();
					for (int i = 1; i < arr.length; i++) {
						String[] tmp = arr[i].split("\\s+");
						if (tmp != null && tmp.length == 3) {
							long ts = Long.parseLong(tmp[1]);
							if (ts != Long.MAX_VALUE && ts > lastTimestamp) {
								timestamps.add(ts);
							}
						}
					}

					// Needs at least four new frames: 60 stamps spanning 1.0e9 ns give 60 / 1.0 =
					// 60 fps, and lastTimestamp moves to the newest stamp.
					if (timestamps.size() > 0 && timestamps.size() > 3) {
						Logger.verbose("FPSDetector", "timestamps size:" + timestamps.size());
						float costtime = (timestamps.getLast() - timestamps.getFirst()) / 1000000000.0f;
						int frames = timestamps.size();
						lastTimestamp = timestamps.getLast();
						fps = (int) (frames / costtime);

						Logger.debug("FPSDetector", "costtime = " + costtime + " frames = " + frames + " getFirst = " + timestamps.getFirst() + " getLast = " + timestamps.getLast());
					}

					// Any non-null reply resets the failure count, even one whose first line
					// failed to parse above.
					errorCount = 0;
				}
			} else {
				errorCount++;
			}
		} catch (Exception ex) {
			errorCount++;
			Logger.error("FPSDetector", "getFpsFromLatency", ex);
		}

		// give up after repeated failures
		if (errorCount > 5) {
			// Once this trips, supported stays false for this instance and the polling loop ends.
			supported = false;
			stopped = true;
		}

		return fps;
	}


	private static final String LATENCY_COMMAND = "dumpsys SurfaceFlinger --latency SurfaceView";
	/**
	 * Newest timestamp already counted; it starts at 0, so the first dump takes every valid line.
	 */
	long lastTimestamp = 0;
	/**
	 * Counts latency failures in a row; a non-null reply resets it.
	 */
	int errorCount = 0;
	LinkedList<String> dumpLines = new LinkedList<>();
}
