/*
 * Decides for each running process whether the automatic cleaner may kill it. A process is killed
 * only if the base filter allows it and its package is not among the recent components. It must
 * also not be the media button receiver, not be whitelisted and not be a system app; any one of
 * these checks returning early spares it.
 */
package com.bridera.launcher.biz.process;

import android.content.ComponentName;

import com.bridera.support.process.RunningProcessManager;
import com.bridera.support.process.filter.DefaultFilter;
import com.bridera.support.process.model.ProcessInfo;
import com.bridera.support.util.Logger;

import java.util.List;

/**
 * 进程清理过滤器
 */
public class ProcessKillFilter extends DefaultFilter {

    private WhiteListManager mWhiteList;
    private SystemApplicationFilter mSystemAppFilter;

    /**
     * 最近运行的组件
     */
    private List<ComponentName> mRecentComponents;

    public ProcessKillFilter() {
        mWhiteList = WhiteListManager.getInstance();
        mSystemAppFilter = new SystemApplicationFilter();
        // The recent components are read once here, so a filter reflects the moment it was built;
        // ProcessService creates a new filter for each run.
        mRecentComponents = RunningProcessManager.getInstance()
                .getRecentComponents(3, false);
    }

    @Override
    public boolean shouldKill(ProcessInfo processInfo) {
        if (!super.shouldKill(processInfo)) {
            return false;
        }


        for (ComponentName currComp : mRecentComponents) {
            if (currComp.getPackageName()
                    .equals(processInfo.packageName)) {
                Logger.debug("DEVTEST", "RECENTLY APP:" + processInfo.packageName);
                return false;
            }
        }

        // 查看是否为MediaButtonReceiver
        if (mWhiteList.isMediaButtonReceiver(processInfo.packageName)) {
            return false;
        }

        if (mWhiteList.isInWhiteList(processInfo)) {
            return false;
        }

        if (mSystemAppFilter.isSystemApplication(processInfo.packageName)) {
            return false;
        }

        return true;
    }
}
