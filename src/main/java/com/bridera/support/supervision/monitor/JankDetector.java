/*
 * Scores how smoothly the device is running, from 1 to 5, using one Handler on the looper of the
 * thread that calls init. Public methods only post messages, and all recording and checking runs
 * in DetectorHandler, so the record maps are read and written on that one thread. init must run
 * before any other call, because handler and fpsDetector are null until then. startDetector starts
 * three loops: short bursts of CPU sampling, an hourly FPS sample and an hourly smoothness check.
 * It also registers for stack changes. The smoothness check turns the ANR, CPU-spike and restart
 * counts gathered since the last check, plus free memory, into the score.
 */
package com.bridera.support.supervision.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.bridera.support.memory.MemoryInfo;
import com.bridera.support.supervision.stack.StackMonitor;
import com.bridera.support.supervision.stack.StackObserver;
import com.bridera.support.supervision.stack.StackObserver.StackObserverStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JankDetector {
    private static final String TAG = "JankDetector";

    /**
     * Message codes handled by DetectorHandler; messageName maps each one back to its name for the
     * logs.
     */
    private static final int MSG_ANR = 1;
    private static final int MSG_RESTART = 2;
    private static final int MSG_SCREEN_ON = 3;
    private static final int MSG_SCREEN_OFF = 4;
    private static final int MSG_STACK_CHANGED = 5;
    private static final int MSG_CHECK_CPU_START = 6;
    private static final int MSG_CHECK_CPU_END = 7;
    private static final int MSG_CHCEK_SMOOTH = 8;
    private static final int MSG_CHCEK_FPS = 9;

    /**
     * One hour in milliseconds (3600 × 1000). It is the period of the smoothness and FPS checks
     * and the pause between CPU sampling bursts.
     */
    private static final long HOUR = 3600000L;

    /**
     * Tick counters read at MSG_CHECK_CPU_START and compared at MSG_CHECK_CPU_END to get usage
     * over the window between them.
     */
    private long cpuTotalStart, cpuIdleStart;

    /**
     * Keyed by the wall-clock millisecond of each event, so two events recorded in the same
     * millisecond share one entry and are counted once by checkSmooth.
     */
    private HashMap<Long, String> anrRecords = new HashMap();
    private HashMap<Long, Integer> cpuExceedRecords = new HashMap<>();
    private HashMap<Long, String> restartRecords = new HashMap<>();

    private Context context;
    private Handler handler;

    private StackMonitor stackMonitor;
    private FpsDetector fpsDetector;

    /**
     * Set by startDetector and stopDetector; MSG_SCREEN_ON reads it to restart the whole schedule
     * after a stop.
     */
    private boolean stopped = false;
    /**
     * Wall-clock time of the last screen-off. The hourly check uses it while screenOn is false to
     * decide on deep sleep.
     */
    private long screenOffTime = 0;
    private boolean screenOn = true;



    /**
     * Samples taken in the current CPU burst. It is incremented after each sample and reset once
     * it passes 30, so one burst is 31 samples.
     */
    private int cpuCheckCount = 0;
    /**
     * Gets every restarted package name in arrival order, repeats included.
     */
    private List<String> restartStacks = new ArrayList<>();

    /**
     * Runs on whatever thread the StackMonitor notifies from, so it only posts to the handler.
     * Only event 2 (a new top activity) counts. Removing any pending message first folds a burst
     * of changes into one.
     */
    private StackObserver stackObserver = new StackObserverStub() {
        @Override
        public void onStackChanged(int event, String topStack, String topRunningStack) throws RemoteException {
            Log.d(TAG, "stackChanged");
            if(event == 2) {
                handler.removeMessages(MSG_STACK_CHANGED);
                handler.sendEmptyMessage(MSG_STACK_CHANGED);
            }
        }
    };


    /**
     * Stores the collaborators only; the handler is created later by init.
     */
    public JankDetector(Context context,StackMonitor stackMonitor){
        this.context = context;
        this.stackMonitor = stackMonitor;
    }

    /**
     * Binds the handler to the calling thread's looper; every later message is handled on that
     * thread.
     */
    public void init() {
        handler = new DetectorHandler(Looper.myLooper());
        fpsDetector = new FpsDetector();
    }

    public void release(){
        stopDetector();
    }

    /**
     * Pending loop messages are removed before reposting, so a second start does not run two
     * copies of each loop. CPU and FPS sampling begin at once and the first smoothness check comes
     * an hour later. StackMonitor ignores a second registration of the same binder.
     */
    public void startDetector() {
        Log.i(TAG, "startDetector");
        stopped = false;
        handler.removeMessages(MSG_CHCEK_SMOOTH);
        handler.removeMessages(MSG_CHECK_CPU_START);
        handler.removeMessages(MSG_CHECK_CPU_END);
        handler.removeMessages(MSG_CHCEK_FPS);
        handler.sendEmptyMessage(MSG_CHECK_CPU_START);
        handler.sendEmptyMessage(MSG_CHCEK_FPS);
        handler.sendEmptyMessageDelayed(MSG_CHCEK_SMOOTH, HOUR);
        stackMonitor.registerObserver(stackObserver);

    }

    /**
     * Only the periodic loops are cancelled. Queued ANR, restart, screen and stack messages are
     * still handled after this.
     */
    public void stopDetector() {
        Log.i(TAG, "stopDetector");
        stopped = true;
        handler.removeMessages(MSG_CHCEK_SMOOTH);
        handler.removeMessages(MSG_CHECK_CPU_START);
        handler.removeMessages(MSG_CHECK_CPU_END);
        handler.removeMessages(MSG_CHCEK_FPS);
        abortCheckFps();
        stackMonitor.unregisterObserver(stackObserver);
    }

    public void triggerAnrCheck() {
        handler.sendEmptyMessage(MSG_ANR);
    }

    /**
     * The package name travels in msg.obj and is cast back to String in the handler.
     */
    public void recordRestart(String pkg) {
        Message msg = Message.obtain();
        msg.what = MSG_RESTART;
        msg.obj = pkg;
        handler.sendMessage(msg);
    }

    public void onScreenOn() {
        handler.sendEmptyMessage(MSG_SCREEN_ON);
    }

    public void onScreenOff() {
        handler.sendEmptyMessage(MSG_SCREEN_OFF);
    }


    //anr错误信息检测
    private void checkAnr() {
        Log.i(TAG, "checkAnr");
        // getProcessesInErrorState returns null when no process is in an error state, which the
        // check below treats as nothing to record.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> processes = activityManager.getProcessesInErrorState();

        if (processes == null) {
            return;
        }
        for (ActivityManager.ProcessErrorStateInfo info : processes) {

            // Only NOT_RESPONDING entries count; crashed processes are ignored. Several ANRs found
            // in one pass can share one millisecond key, keeping only the last.
            if (info != null && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                Log.i(TAG, "ANR process:" + info.processName + ", " + info.pid);
                anrRecords.put(System.currentTimeMillis(), info.processName);
            }
        }

    }




    /**
     * Starts from 5 and multiplies in a factor for each problem category seen since the previous
     * check, then rounds and clamps.
     */
    private void checkSmooth() {
        Log.i(TAG, " MSG_CHCEK_SMOOTH  mFSPDetctor.isSupportFps() = " + fpsDetector.isSupported());
        try {
            int resultScore = -1;
            if (fpsDetector.isSupported()) {
                int currentFps = fpsDetector.getLastFps();
                Log.i(TAG, " avgfps = " + currentFps);
                // The bands come from 50: (int)(0.4*50)=20, then 30 and 40. For example, 25 fps
                // gives 2 and 45 gives 4. A boundary such as 30 falls into the lower band because
                // that band is tested first. Five or fewer fps matches no band and stays -1.
                if (currentFps < (int) (0.4 * 50) && (currentFps > 5)) {
                    resultScore = 1;
                } else if (currentFps >= (int) (0.4 * 50) && (currentFps <= (int) (0.6 * 50))) {
                    resultScore = 2;
                } else if (currentFps >= (int) (0.6 * 50) && (currentFps <= (int) (0.8 * 50))) {
                    resultScore = 3;
                } else if (currentFps >= (int) (0.8 * 50) && (currentFps <= 50)) {
                    resultScore = 4;
                } else if (currentFps >= 50) {
                    resultScore = 5;
                }
                Log.i(TAG, " rootscore = " + resultScore);
            }
            int anrCount = anrRecords.size();
            double score = 5;
            // More than 10 ANRs gives ×0.4, 6 to 10 gives ×0.6 and 1 to 5 gives ×0.8.
            if (anrCount > 0) {
                if (anrCount > 10) {
                    score *= 0.4;
                } else if (anrCount > 5) {
                    score *= 0.6;
                } else {
                    score *= 0.8;
                }

                // 每次扫描周期使用后，清空，只对每次扫描周期进行检测。
                anrRecords.clear();
                Log.i(TAG, " anrCount = " + anrCount + " score = " + score);
            }
            // The same thresholds as for ANRs, and the factors multiply. For example, 3 ANRs and 7
            // spikes give 5×0.8×0.6 = 2.4.
            int cpuSpikeCount = cpuExceedRecords.size();
            if (cpuSpikeCount > 0) {
                if (cpuSpikeCount > 10) {
                    score *= 0.4;
                } else if (cpuSpikeCount > 5) {
                    score *= 0.6;
                } else {
                    score *= 0.8;
                }
                cpuExceedRecords.clear();

                Log.i(TAG, " cpuCount = " + cpuSpikeCount + " score = " + score);
            }

            int restartCount = restartRecords.size();
            MemoryInfo memoryInfo = new MemoryInfo(context);
            // Integer percentage of memory still available; for example, 300 available out of 2000
            // gives 15.
            int freeMemoryRate = (int) (memoryInfo.getAvailableMemory() * 100L / memoryInfo.getTotalMemory());
            // More than 20 distinct packages gives ×0.4. Otherwise more than 10 restarts gives
            // ×0.6, 6 to 10 gives ×0.9 and 1 to 5 leaves the score as it is. Free memory only
            // counts when there were no restarts.
            if (restartCount > 0) {
                Set<String> pkgs = new HashSet<String>();
                for (String pkg : restartRecords.values()) {
                    pkgs.add(pkg);
                }
                if (pkgs.size() > 20) {
                    score *= 0.4;
                } else if (restartCount > 10) {
                    score *= 0.6;
                } else if (restartCount > 5) {
                    score *= 0.9;
                }
                // 每次扫描周期使用后，清空，只对每次扫描周期进行检测。
                restartRecords.clear();
                Log.i(TAG, " restartcount = " + restartCount + " pkgs = " + pkgs.size() + " score = " + score + " freeMemoryRate = " + freeMemoryRate);
            } else {
                // Below 5% free gives ×0.4, 5 to 9% gives ×0.6 and 10 to 14% gives ×0.8.
                if (freeMemoryRate < 5) {
                    score *= 0.4;
                } else if (freeMemoryRate < 10) {
                    score *= 0.6;
                } else if (freeMemoryRate < 15) {
                    score *= 0.8;
                }
                Log.i(TAG, " freeMemoryRate = " + freeMemoryRate + " score = " + score);
            }
            // For example, 2.4 rounds to 2, and 0.32 (three ×0.4 factors) rounds to 0 and is
            // raised to 1.
            resultScore = Math.min(5, Math.max(1, (int) Math.round(score)));
            Log.i(TAG, " smooth score = " + resultScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //检查FPS, 主要在屏幕亮起时候的逻辑
    private void checkFps() {
        Log.i(TAG, "checkFps");
        // When FPS is unsupported, nothing is sampled.
        if (fpsDetector.isSupported()) {
            fpsDetector.start();
        }


    }

    private void abortCheckFps() {
        Log.i(TAG, "abortCheckFps");
        fpsDetector.stop();
    }

    /**
     * Runs every check on the looper given in init, which is why the record maps need no locking.
     */
    private class DetectorHandler extends Handler {

        public DetectorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handle incoming message:" + messageName(msg.what));

            switch (msg.what) {
                case MSG_ANR:
                    checkAnr();
                    break;
                case MSG_RESTART:
                    String pkg = (String) msg.obj;
                    restartStacks.add(pkg);
                    restartRecords.put(System.currentTimeMillis(), pkg);
                    break;
                case MSG_SCREEN_ON:
                    screenOffTime = 0;
                    screenOn = true;
                    screenOffTime = 0;
                    // After a deep-sleep stop, the whole schedule restarts. Otherwise only the FPS
                    // sampling that screen-off aborted is restarted.
                    if (stopped) {
                        startDetector();
                    } else {
                        checkFps();
                    }
                    break;
                case MSG_SCREEN_OFF:
                    screenOn = false;
                    screenOffTime = System.currentTimeMillis();
                    Log.i(TAG, "MSG_SCREEN_OFF mScreenOffTime =  " + screenOffTime);

                    abortCheckFps();
                    break;
                case MSG_STACK_CHANGED:

                    // Waits 3 s after a top-activity change so the FPS sample covers the new
                    // screen; the hourly check waiting then moves to that one.
                    if (fpsDetector.isStopped()) {
                        // Skipped while a sample is running, so changes during sampling do not
                        // cancel or delay it.
                        handler.removeMessages(MSG_CHCEK_FPS);
                        handler.sendEmptyMessageDelayed(MSG_CHCEK_FPS, 3000);
                    }
                    // 切换之后检测FPS
                    break;
                case MSG_CHECK_CPU_START:
                    cpuTotalStart = CpuUtils.getTotalCpuTicks();
                    cpuIdleStart = CpuUtils.getIdleCpuTicks();
                    // A 5-second measuring window.
                    sendEmptyMessageDelayed(MSG_CHECK_CPU_END, 5000);
                    break;
                case MSG_CHECK_CPU_END:
                    long cpuTotalEnd = CpuUtils.getTotalCpuTicks();
                    long cpuIdleEnd = CpuUtils.getIdleCpuTicks();
                    // Usage is 100 minus the idle share of the ticks in the window, using integer
                    // division. For example, 100 idle ticks of 300 gives 100 − 33 = 67, which is
                    // above 55 and recorded. Equal totals give 0, which avoids dividing by zero.
                    int usage = cpuTotalEnd == cpuTotalStart ? 0 : (int) (100 - (cpuIdleEnd - cpuIdleStart) * 100 / (cpuTotalEnd - cpuTotalStart));
                    Log.i(TAG, "check cpu useed :" + usage);
                    if (usage > 55) {
                        Log.e(TAG, "cpu exp " + usage);
                        cpuExceedRecords.put(System.currentTimeMillis(), usage);

                        Log.d(TAG, "cpuTop:" + CpuUtils.getTopOutput());

                    }

                    cpuCheckCount++;
                    // The 31st sample ends the burst, and the next burst starts an hour later.
                    if (cpuCheckCount > 30) {
                        cpuCheckCount = 0;
                        sendEmptyMessageDelayed(MSG_CHECK_CPU_START, HOUR);

                        //暂停采样前，获取cpuTop的采样信息
                        CpuUtils.getTopOutput();
                        Log.i(TAG, "pause check cpu ");

                    } else {
                        // The gap before the next sample is picked at random from 0 to 59 seconds;
                        // Math.random() is below 1, so sec never reaches 60.
                        int sec = (int) (Math.random() * 60);
                        sendEmptyMessageDelayed(MSG_CHECK_CPU_START, sec * 1000);
                        Log.i(TAG, "check cpu next time :" + sec);
                    }
                    break;

                case MSG_CHCEK_SMOOTH:
                    checkSmooth();
                    // The check still runs, but after more than an hour with the screen off the
                    // detector stops and returns without rescheduling; the next screen-on restarts
                    // it.
                    if (!screenOn) {
                        if (System.currentTimeMillis() - screenOffTime > HOUR) {
                            Log.w(TAG, "screen off too long. deep sleeping");
                            stopDetector();
                            return;
                        }
                    }
                    handler.sendEmptyMessageDelayed(MSG_CHCEK_SMOOTH, HOUR);
                    break;

                case MSG_CHCEK_FPS:
                    checkFps();
                    // An hourly FPS sample; MSG_STACK_CHANGED can move it.
                    handler.sendEmptyMessageDelayed(MSG_CHCEK_FPS, HOUR);
                    break;
            }
        }
    }

    /**
     * Names for log lines; codes not listed here log as "unknown".
     */
    private String messageName(int msg) {
        switch (msg) {
            case MSG_ANR:
                return "MSG_ANR";
            case MSG_RESTART:
                return "MSG_RESTART";
            case MSG_SCREEN_ON:
                return "MSG_SCREEN_ON";
            case MSG_SCREEN_OFF:
                return "MSG_SCREEN_OFF";
            case MSG_STACK_CHANGED:
                return "MSG_STACK_CHANGED";
            case MSG_CHECK_CPU_START:
                return "MSG_CHECK_CPU_START";
            case MSG_CHECK_CPU_END:
                return "MSG_CHECK_CPU_END";
            case MSG_CHCEK_SMOOTH:
                return "MSG_CHCEK_SMOOTH";
            case MSG_CHCEK_FPS:
                return "MSG_CHCEK_FPS";
        }
        return "unknown";
    }

}
