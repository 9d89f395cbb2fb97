/*
 * Uploads channel registration and collected usage statistics on a background thread. report
 * checks a shared busy flag. The thread then asks ReportConditions whether the channel still needs
 * registering and whether usage is due; an instance upload (report2Instance) always goes ahead.
 * collectStats gathers usage data from the StatsManager stores, type 2 data first and, for a full
 * upload, type 1 data after it, and sends it in one reportSoftUsage call. Stores are cleared and
 * the upload time saved only when that call returns 0, so a failed upload leaves everything to be
 * sent again.
 */
package com.bridera.support.cloud.stats;

import ToprangeProtocal.SUI;

import android.text.TextUtils;

import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.cloud.session.WupSessionManager;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;

import java.util.ArrayList;

public class DataReporter {

    private WupSessionManager sender = WupSessionManager.getInstance();
    private static DataReporter instance;

    public static DataReporter getInstance() {
        if (instance == null) {
            instance = new DataReporter();
        }
        return instance;
    }

    private DataReporter() {
    }

    /**
     * Set by report before the thread starts and cleared at the end of run on both branches, so
     * calls made while a run is in progress log and return without starting another thread.
     */
    private static volatile boolean busy = false;

    public void report(final boolean report2Instance) {
        if (busy) {
            Logger.debug("DataReportManager", "XX try to report data: is busy");
            return;
        }
        busy = true;

        new Thread("Thread-ReportInfo") {

            @Override
            public void run() {
                CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);

                String conChanel = null;
                conChanel = AppContext.getConfig("CON_CHANNEL");
                // The channel counts as reported only when the configured channel is non-empty and
                // is neither "111111" nor "999999"; otherwise HAS_REPORT_CHENNEL is stored false
                // and needReportChannel asks for registration again on each run.
                boolean toprangeUnchanged = !TextUtils.isEmpty(conChanel)
                        && !conChanel.equals("111111") && !conChanel.equals("999999");
                boolean needReportChannel = ReportConditions.needReportChannel();
                boolean shouldReportUsage = ReportConditions.shouldReportUsage();
                Logger.debug("DataReportManager", "XX try to report data, report channel info ? "
                        + needReportChannel + ", report usage info ?" + shouldReportUsage
                        + ", isInstance:" + report2Instance);
                if (needReportChannel || shouldReportUsage || report2Instance) {
                    if (needReportChannel) {
                        Logger.debug("DataReportManager", "XX report channel info, begin");
                        int rlt = WupSessionManager.getInstance().registerChannel();
                        if (rlt == 0) {
                            // Written only when registerChannel returns 0, so a failed
                            // registration is retried on the next report.
                            dao.putBoolean("HAS_REPORT_CHENNEL", toprangeUnchanged);
                        }
                        Logger.debug("DataReportManager", "XX report channel info end, err:" + rlt);
                    }

                    if (shouldReportUsage || report2Instance) {

                        com.tencent.beacon.f.a.a("Alive-report", true, -1, -1, null, true);

                        // ***顺带上报某一次开关******//
                        if (!report2Instance) {
                            // Recorded into the type 1 switch store before collectStats(1) runs,
                            // so these switches can join this same upload when shouldReportSwitch
                            // holds.
                            StatsManager.reportSwitch(398005);
                            // 记录活跃用户总数
                            if (!ReportConditions.isFirstStart()) {
                                StatsManager.reportSwitch(398106);
                            }

                        }

                        Logger.debug("DataReportManager", "XX report soft usage info, begin");

                        java.util.ArrayList<SUI> aSUI = new java.util.ArrayList<SUI>();
                        StatsManager statsMgr = StatsManager.getInstance();
                        // Type 2 data goes into every upload, including the instance-only one, so
                        // instance switches and multi-value data are always sent.
                        aSUI.addAll(collectStats(2));
                        // 如果是instance上报 则只上报一次性埋点 如果不是instance上报，则上传所有数据
                        if (!report2Instance) {
                            aSUI.addAll(collectStats(1));

                        }

                        // Only a return of 0 counts as success; any other value leaves all stores
                        // untouched for the next attempt.
                        int statsValue = sender.reportSoftUsage(aSUI);
                        if (statsValue == 0) {
                            if (!report2Instance) { // instance上报只上报一次性埋点
                                // The type 1 action store is cleared only after a full upload,
                                // since an instance upload did not send it; the type 1 switch
                                // store is not cleared here, so the latest value of each switch
                                // stays and is sent again whenever shouldReportSwitch holds.
                                statsMgr.clearActions(1);
                                // 清理开关是否改变的标记: only once the switches are sent, so a
                                // failed upload resends a changed switch on the next try
                                dao.putBoolean("HAS_SWITCH_DATA_CHANGED", false);
                            }
                            // 开关属于一次性埋点
                            statsMgr.clearSwitches(2);
                            // 一次性埋点
                            statsMgr.clearActions(2);
                            statsMgr.clearMulData();
                            // This time drives the next decision: shouldReportUsage waits 10800000
                            // ms after it, and shouldReportSwitch compares its day with today.
                            dao.putLong("REPORT_USAGE_INFO_TIME", System.currentTimeMillis());
                        }
                        Logger.debug("DataReportManager", "XX report soft usage info end, err:"
                                + statsValue);
                    }
                    busy = false;

                } else {
                    busy = false;
                }

            }
        }.start();

    }

    /**
     * Builds the list for one store type: actions first, then switches, then the multi-value data
     * for type 2 only. Type 2 switches are always added, while type 1 switches are added only when
     * ReportConditions.shouldReportSwitch() is true, that is, a switch changed or the last upload
     * was on another day.
     */
    public ArrayList<SUI> collectStats(int type) {
        ArrayList<SUI> actions = new ArrayList<SUI>();
        StatsManager statsMgr = StatsManager.getInstance();

        ArrayList<SUI> actionSUI = statsMgr.collectActions(type);
        if (actionSUI != null) {
            actions.addAll(actionSUI);
        }
        // swich 值 如果是上报instance 则只上报一次性开关
        if (type == 2) {
            ArrayList<SUI> switchSUI = statsMgr.collectSwitches(type);
            if (switchSUI != null) {
                actions.addAll(switchSUI);
                if (switchSUI.size() > 0) {
                    Logger.debug("DataReportManager", "report instance switch DATA..");
                }
            }
        } else if (type == 1 && ReportConditions.shouldReportSwitch()) {
            ArrayList<SUI> switchSUI = statsMgr.collectSwitches(type);
            if (switchSUI != null) {
                actions.addAll(switchSUI);
                Logger.debug("DataReportManager", "-- report normal switch DATA..");
            }
        }
        // 其他数据上报: only with type 2, which every upload collects, so it goes once per upload
        ArrayList<SUI> mulDataSUIs = type == 2 ? statsMgr.collectMulData() : null;
        if (mulDataSUIs != null) {
            actions.addAll(mulDataSUIs);
        }
        return actions;
    }
}
