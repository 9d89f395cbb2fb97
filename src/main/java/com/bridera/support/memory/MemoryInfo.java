package com.bridera.support.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.bridera.support.app.AppContext;

/**
 * Memory figures from the activity manager.
 */
public class MemoryInfo {

    /**
     * One process's memory: its pid and the Debug.MemoryInfo the system gave for it (KB figures).
     */
    public static class ProcessMemory {
        public int pid;
        public Debug.MemoryInfo memoryInfo;
    }

    private static MemoryInfo sInstance;

    private final ActivityManager activityManager;

    public MemoryInfo(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static synchronized MemoryInfo getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryInfo(AppContext.getContext());
        }
        return sInstance;
    }

    /**
     * Memory the system has available, in bytes.
     */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * The device's total memory, in bytes.
     */
    public long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * One entry per pid, in the same order; null when the system gives nothing.
     */
    public ProcessMemory[] queryProcessMemory(int[] pids) {
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(pids);
        if (infos == null) {
            return null;
        }
        ProcessMemory[] result = new ProcessMemory[pids.length];
        for (int i = 0; i < pids.length; i++) {
            result[i] = new ProcessMemory();
            result[i].pid = pids[i];
            result[i].memoryInfo = i < infos.length ? infos[i] : null;
        }
        return result;
    }

    /**
     * Asks the system again for each entry's figures and stores them in the entries.
     */
    public void refreshProcessMemory(ProcessMemory[] processMemories) {
        int[] pids = new int[processMemories.length];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = processMemories[i].pid;
        }
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(pids);
        if (infos == null) {
            return;
        }
        for (int i = 0; i < pids.length && i < infos.length; i++) {
            processMemories[i].memoryInfo = infos[i];
        }
    }
}
