/*
 * Sends WUP requests to a remote service to register a channel, fetch a GUID, fetch main, activity
 * and soft-update tips, and report software usage. Each public method fills a parameter map using
 * one shared WupRequestSender and sends it. When the return code is 0, it reads one named field
 * from the response into the caller's AtomicReference. One lazily created instance holds the
 * sender and a WupDao taken from PrefsRegistry. Results come back as int codes; only the activity
 * and soft-update fetches catch Throwable and turn it into -6000.
 */
package com.bridera.support.cloud.session;

import ToprangeProtocal.ActivityCmdInfo;
import ToprangeProtocal.ActivityReqInfo;
import ToprangeProtocal.ChannelInfo;
import ToprangeProtocal.DeviceInfo;
import ToprangeProtocal.GUIDInfo;
import ToprangeProtocal.SUI;
import ToprangeProtocal.ServerCmdInfo;
import ToprangeProtocal.SoftUpdateReqInfo;
import ToprangeProtocal.UpdateCmdInfo;

import android.content.Context;

import com.bridera.support.app.AppContext;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;
import com.bridera.support.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class WupSessionManager {
    private static WupSessionManager instance;
    public static String logTag = "WupSessionManagerImpl";
    private Context context;
    /**
     * Runs as part of the constructor, so AppContext must already have a context when getInstance
     * is first called.
     */
    private WupRequestSender sender =new WupRequestSender(AppContext.getContext());
    private WupDao sessionCache = null;



    private WupSessionManager() {
        this.sessionCache = PrefsRegistry.getInstance(WupDao.class);

    }

    public static WupSessionManager getInstance() {
        // Locking on the class object means concurrent first calls still create only one instance.
        synchronized (WupSessionManager.class) {
            if (instance == null)
                instance = new WupSessionManager();
            return instance;
        }
    }

    /**
     * Returns the sender's code. The reference is left untouched when the code is non-zero or the
     * response has no decodable guidinfo, so callers should check the return value before reading
     * it.
     */
    public int fetchGuid(DeviceInfo deviceInfo, AtomicReference<GUIDInfo> guidInfoRef) {
        WupRequest request = CmdRegistry.forCmdId(5);

        HashMap<String, Object> map = new HashMap<String, Object>(3);
        map.put("phonetype", sender.getPhoneType());
        map.put("userinfo", this.sender.getUserInfo());
        map.put("deviceinfo", deviceInfo);

        request.params = map;

        int ret = this.sender.send(request, true);
        if (ret == 0) {
            Object responseResult = this.sender.getFromResponse(request.response, "guidinfo", new GUIDInfo());
            if (responseResult != null) {
                guidInfoRef.set((GUIDInfo) responseResult);
            }
        }

        return ret;
    }

    /**
     * Because the registering flag lives on the shared sender, every other request sent through
     * this manager sees it while registration has not yet returned 0.
     */
    public int registerChannel() {
        // Stays set until the registration request succeeds
        sender.registering=true;
        WupRequest request = CmdRegistry.forCmdId(1);

        HashMap<String, Object> map = new HashMap<String, Object>(3);
        map.put("phonetype", this.sender.getPhoneType());
        map.put("userinfo", this.sender.getUserInfo());
        map.put("channelinfo", buildChannelInfo(this.context));

        request.params = map;

        int ret = this.sender.send(request);
      // Any non-zero code, such as a network failure, leaves the flag true for later calls.
      if(ret==0){
          sender.registering=false;
      }
        return ret;
    }

    /**
     * Command 999 carries the sender's request info, not caller-supplied data, and the result is
     * written only when the code is 0 and a cmdinfo field is decoded.
     */
    public int fetchMainTips(AtomicReference<ServerCmdInfo> cmdInfoRef) {
        Logger.d(logTag, "WupSessionManagerImpl getMainTips()");
        WupRequest request = CmdRegistry.forCmdId(999);
        HashMap<String, Object> reqMap = new HashMap<String, Object>(3);
        reqMap.put("phonetype", this.sender.getPhoneType());
        reqMap.put("userinfo", this.sender.getUserInfo());
        reqMap.put("reqinfo", this.sender.getReqInfo());

        request.params = reqMap;

        int ret = this.sender.send(request);

        if (ret == 0) {
            Object responseResult = this.sender.getFromResponse(request.response, "cmdinfo", new ServerCmdInfo());
            if (responseResult != null) {
                cmdInfoRef.set((ServerCmdInfo) responseResult);
                // The new tips id is saved only after a cmdinfo has been decoded, so a failed or
                // empty response keeps the previously stored id.
                sender.saveTipsId(((ServerCmdInfo) responseResult).getNewtipsid());
            }
        }
        return ret;
    }



    /**
     * A null CON_CHANNEL config becomes an empty id, while product is passed as returned.
     * isbuildin is always 0 here.
     */
    private ChannelInfo buildChannelInfo(Context context) {
        ChannelInfo info = new ChannelInfo();
        info.setId(StringUtil.nullToEmpty(AppContext.getConfig("CON_CHANNEL")));
        info.setProduct(AppContext.getConfig("product"));
        info.setIsbuildin(0);
        return info;
    }

    /**
     * A null or empty list returns -6 without sending anything; otherwise the sender's code is
     * returned.
     */
    public int reportSoftUsage(ArrayList<SUI> sui) {
        int ret = -6;
        if (sui != null && sui.size() > 0) {
            // Unlike the other calls, this request is built directly with id 17 and an explicit
            // endpoint rather than looked up through CmdRegistry.
            CmdEndpoint endpoint = new CmdEndpoint("report", "reportSoftUsageInfo");
            WupRequest request = new WupRequest(17, endpoint);
            HashMap<String, Object> reportMap = new HashMap<String, Object>(2);
            reportMap.put("suikey", this.sender.getSuiKey());
            reportMap.put("vecsui", sui);

            request.params = reportMap;
            ret = this.sender.send(request);
        }
        return ret;
    }

    public int fetchActivityTips(ActivityReqInfo activityReqInfo, AtomicReference<ActivityCmdInfo> cmdInfoRef) {
        int ret;

        WupRequest request = CmdRegistry.forCmdId(6);
        HashMap<String, Object> requestMap = new HashMap<String, Object>(3);
        requestMap.put("phonetype", this.sender.getPhoneType());
        requestMap.put("userinfo", this.sender.getUserInfo());
        requestMap.put("reqinfo", activityReqInfo);

        request.params = requestMap;
        try {
            ret = this.sender.send(request);
            if (ret == 0) {
                Object responseResult = this.sender.getFromResponse(request.response, "cmdinfo", new ActivityCmdInfo());
                if (responseResult != null) {
                    cmdInfoRef.set((ActivityCmdInfo) responseResult);
                }
            }
        } catch (Throwable ex) {
            // Any Throwable from sending or decoding, including Errors, becomes -6000 after
            // logging, and cmdInfoRef may then be unchanged.
            ret = -6000;
            Logger.e(logTag, "getActivityTips:" + ex.getMessage(), ex);
        }
        return ret;
    }

    public int fetchSoftUpdateTips(SoftUpdateReqInfo softUpdateReqInfo, AtomicReference<UpdateCmdInfo> cmdInfoRef) {
        int ret;
        WupRequest request = CmdRegistry.forCmdId(8);
        HashMap<String, Object> requestMap = new HashMap<String, Object>(3);
        requestMap.put("phonetype", this.sender.getPhoneType());
        requestMap.put("userinfo", this.sender.getUserInfo());
        requestMap.put("reqinfo", softUpdateReqInfo);
        request.params = requestMap;
        try {
            ret = this.sender.send(request);
            if (ret == 0) {
                Object responseResult = this.sender.getFromResponse(request.response, "cmdinfo", new UpdateCmdInfo());
                if (responseResult != null) {
                    cmdInfoRef.set((UpdateCmdInfo) responseResult);
                }
            }
        } catch (Throwable ex) {
            // Same mapping as the activity fetch: any Throwable yields -6000, and the update
            // reference is set only on code 0 with a decoded cmdinfo.
            ret = -6000;
            Logger.e(logTag, "getSoftUpdateTips:" + ex.getMessage(), ex);
        }
        return ret;
    }
}
