/*
 * Handles AUTO_KILL requests, which AppInitializer sends on screen off. It gathers running
 * processes through a fresh ProcessKillFilter and kills them asynchronously. When the cleaner
 * finishes, it writes one log row with entry 2, the killed count, the memory released and the
 * current time. Other actions are ignored.
 */
package com.bridera.launcher.biz.process;

import android.app.IntentService;
import android.content.Intent;

import com.bridera.support.process.ProcessCleaner;
import com.bridera.support.process.RunningProcessManager;
import com.bridera.support.process.model.ProcessInfoParcel;
import com.bridera.support.util.Logger;

import java.util.List;

/**
 * 进程自动清理服务
 */
public class ProcessService extends IntentService {

    public ProcessService() {
        super("ProcessService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("AUTO_KILL".equals(intent.getAction())) {
            List<ProcessInfoParcel> list = RunningProcessManager
                    .getInstance()
                    .getSpecialProcessList(0, new ProcessKillFilter());

            // With nothing to kill, no cleaner runs and no log row is written.
            if (list != null && list.size() > 0) {
                ProcessCleaner cleaner = new ProcessCleaner(this, new ProcessCleaner.CleanListener() {
                    @Override
                    public void onProcessKilled(int progress, String pkg) {
                    }

                    @Override
                    public void onFinished(int totalKilled, long memoryReleased) {
                        // processesKilled is left null, so getContentValues stores no names for
                        // these rows.
                        KillLogEntity killLog = new KillLogEntity();
                        killLog.killedTime = System.currentTimeMillis();
                        killLog.killedProcessCount = totalKilled;
                        killLog.killEntry = 2;
                        killLog.memorySaved = memoryReleased;

                        //新增记录数据库
                        ProcessKillLogDB.getInstance(ProcessService.this)
                                .insert(killLog);

                        Logger.debug("ProcessService", "AUTO_KILL done. release:" + memoryReleased);
                    }
                });

                cleaner.killProcessesAsync(list);
            }

            this.stopSelf();
        }
    }
}
