/*
 * Fetches activity tips from the cloud session and turns each returned CloudInfo into a
 * GenericTipsItem. fetch() sends the request and keeps the reply's list in cloudInfos, and
 * getTips() converts that list afterwards, so getTips() only has something to return after a
 * successful fetch(). fetch() returns 0 on success, the session manager's non-zero code on a
 * failed call, or -2 when the reply holds no entries.
 */
package com.bridera.support.cloud.tips;

import ToprangeProtocal.ActivityCmdInfo;
import ToprangeProtocal.ActivityReqInfo;
import ToprangeProtocal.CloudInfo;
import ToprangeProtocal.TipsReqInfo;

import android.content.Context;

import com.bridera.support.cloud.session.WupSessionManager;
import com.bridera.support.cloud.tips.model.GenericTipsItem;
import com.bridera.support.cloud.tips.model.TipsItem;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ActivityTipsEngine implements TipsEngine {

    private Context context;
    /**
     * Set only by a fetch() that got at least one entry; a later failing fetch() leaves the
     * previous list in place.
     */
    private ArrayList<CloudInfo> cloudInfos;

    public ActivityTipsEngine(Context context) {
        this.context = context;
    }

    @Override
    public int fetch() {
        int err = 0;
        Logger.debug("ActivityTipsEngine", "XX fetch activity info, begin");

        WupSessionManager sessionManager = WupSessionManager.getInstance();
        ActivityReqInfo reqInfo = new ActivityReqInfo();
        reqInfo.setNotifyID(11);
        reqInfo.setReqinfo(new TipsReqInfo(context.getPackageName()));
        // The session manager writes its reply into this holder; it is read only when the returned
        // code is 0.
        AtomicReference<ActivityCmdInfo> atomicDest = new AtomicReference<ActivityCmdInfo>();
        err = sessionManager.fetchActivityTips(reqInfo, atomicDest);
        if (err != 0) {
            Logger.error("ActivityTipsEngine", "XX fetch activity info, err:" + err);
        } else {
            ActivityCmdInfo dest = atomicDest.get();
            // A null reply, a null list and an empty list all count as no data, so TipsManager,
            // which calls getTips() only when fetch() returns 0, skips this engine.
            if (dest == null || dest.getCloudinfos() == null || dest.getCloudinfos().size() == 0) {
                Logger.debug("ActivityTipsEngine", "XX fetch activity info, data: null");
                err = -2;
            } else {
                cloudInfos = dest.getCloudinfos();
                if (cloudInfos != null) {
                    Logger.debug("ActivityTipsEngine", "XX fetch activity info, data:" + cloudInfos.toString());
                }
            }
        }
        return err;
    }

    @Override
    public List<TipsItem> getTips() {
        List<TipsItem> result = new ArrayList<TipsItem>();
        // Before any successful fetch the result is an empty list, never null.
        if (cloudInfos!=null) {
            for (CloudInfo cloudInfo:cloudInfos){
                GenericTipsItem tipsItem = new GenericTipsItem();
                tipsItem.fillFromCloudInfo(cloudInfo);
                result.add(tipsItem);
            }
        }

        return result;
    }

}
