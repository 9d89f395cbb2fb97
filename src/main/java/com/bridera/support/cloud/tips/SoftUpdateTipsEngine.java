/*
 * Requests a software-update tip for this app and wraps the first returned CloudInfo in a single
 * SoftUpdateTipsItem. fetch() computes an MD5 of the installed package file, sends it with the
 * notify id and package name, and stores the reply's first entry. getTips() then builds the item
 * from that stored entry. Result codes follow the same scheme as ActivityTipsEngine: 0, the
 * session manager's error code, or -2 for an empty reply.
 */
package com.bridera.support.cloud.tips;

import ToprangeProtocal.CloudInfo;
import ToprangeProtocal.SoftUpdateReqInfo;
import ToprangeProtocal.TipsReqInfo;
import ToprangeProtocal.UpdateCmdInfo;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bridera.launcher.util.Md5Utils;
import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.session.WupSessionManager;
import com.bridera.support.cloud.tips.model.SoftUpdateTipsItem;
import com.bridera.support.cloud.tips.model.TipsItem;
import com.bridera.support.process.SafePackageManager;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SoftUpdateTipsEngine implements TipsEngine {

    private Context context;
    /**
     * Sent in the request and copied onto the produced item; TipsManager passes 4.
     */
    private int notifyId;
    private CloudInfo cloudInfo;

    public SoftUpdateTipsEngine(Context context,int notifyId) {
        this.context = context;
        this.notifyId = notifyId;
    }

    @Override
    public int fetch() {
        int err = 0;
        Logger.debug("SoftUpdateTipsEngine", "XX fetch soft update tips, begin");
        // The checksum stays empty when the package info or the file hash cannot be read, so the
        // request is still sent rather than abandoned.
        String checkSum = "";
        try {
            PackageInfo pi = SafePackageManager.getPackageInfo(AppContext.getContext().getPackageManager(),
                    AppContext.getContext().getPackageName(), 0);
            checkSum = Md5Utils.getFileMd5(pi.applicationInfo.sourceDir);
        } catch (Exception e) {
            Logger.error("SoftUpdateTipsEngine",
                    "XX get host md5 failed:" + e.getMessage(), e);
            checkSum = "";
        }
        WupSessionManager smgr = WupSessionManager.getInstance();
        SoftUpdateReqInfo reqInfo = new SoftUpdateReqInfo();
        reqInfo.setNotifyID(notifyId);
        reqInfo.setReqinfo(new TipsReqInfo(context.getPackageName()));
        reqInfo.setChecksum(checkSum);
        AtomicReference<UpdateCmdInfo> atomicDest = new AtomicReference<UpdateCmdInfo>();
        err = smgr.fetchSoftUpdateTips(reqInfo, atomicDest);
        if (err != 0) {
            Logger.error("SoftUpdateTipsEngine",
                    "XX fetch soft update tips, err:" + err);
        } else {
            UpdateCmdInfo dest = atomicDest.get();
            if (dest == null || dest.getCloudinfos() == null
                    || dest.getCloudinfos().size() == 0) {
                Logger.debug("SoftUpdateTipsEngine",
                        "XX fetch soft update tips, data: null");
                err = -2;
            } else {
                // Only the first entry is kept; any further entries in the reply are ignored.
                cloudInfo = dest.getCloudinfos().get(0);
                Logger.debug("SoftUpdateTipsEngine",
                        "XX fetch soft update tips, data:" + cloudInfo.toString());
            }
        }
        return err;
    }

    /**
     * Always returns exactly one item. If no fetch has succeeded, cloudInfo is null,
     * fillFromCloudInfo returns at once, and the item keeps its defaults with only the notify id
     * set.
     */
    @Override
    public List<TipsItem> getTips() {
        List<TipsItem> result = new ArrayList<TipsItem>();
        SoftUpdateTipsItem tipsItem = new SoftUpdateTipsItem();
        tipsItem.setNotifyId(notifyId);
        tipsItem.fillFromCloudInfo(cloudInfo);
        result.add(tipsItem);
        return result;
    }

}
