/*
 * Fetches Main Tips from the server, or accepts a pushed ServerCmdInfo, and turns it into local
 * work. handleTipsCmd reschedules the next fetch alarm, skips a response whose tips id matches the
 * last one seen, and queues recognised CloudInfos. It then runs those whose time slot is 1 through
 * CmdFactory handlers. notifyTips then sends CloudService a bit flag built from business command
 * ids. The pending queue and last id are static state, and the public entry points that change
 * them are synchronized on the class.
 */
package com.bridera.support.cloud.core;

import ToprangeProtocal.CloudCmd;
import ToprangeProtocal.CloudInfo;
import ToprangeProtocal.ServerCmdInfo;
import ToprangeProtocal.TimeCtrl;
import ToprangeProtocal.TipsInfo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.cloud.session.WupSessionManager;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public class TipsProcessor {

	/**
	 * CloudInfos kept by collectTipsInfos and waiting for dispatchByTime; it is replaced wholesale
	 * each time a new tips id arrives.
	 */
	private static final ConcurrentLinkedQueue<CloudInfo> pendingInfos = new ConcurrentLinkedQueue<CloudInfo>();
    /**
     * Held only in memory, so after a process restart the first response is always treated as new.
     */
    private static String lastTipsId = null;

    //-----------------------------------
	// 请求云端Main Tips任务
	//-----------------------------------
    public static void fetchMainTips(){
        // When the quota refuses, nothing is fetched, stored or rescheduled by this call.
        if(RequestLimiter.allowRequest()){
            CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
            WupSessionManager wsManager = WupSessionManager.getInstance();
            AtomicReference<ServerCmdInfo> responseRef = new AtomicReference<ServerCmdInfo>();
            int errCode = wsManager.fetchMainTips(responseRef);
            // The success flag is stored on every attempt, but the verify time only moves on
            // success (errCode 0).
            dao.putBoolean("KEY_LAST_VERIFY_SUCCESS", errCode == 0);
            if(errCode == 0){
                dao.putLong("KEY_LAST_VERIFY_TIME", System.currentTimeMillis());
            }
            Logger.debug("CloudTipsProcessor","XX getMainTips, err:" + errCode);
            ServerCmdInfo responseInfo = responseRef.get();
            // A response is processed even when errCode is nonzero, as long as the session filled
            // the reference.
            if(responseInfo != null){
                TipsProcessor.handleTips(responseInfo);
            }
        }
    }
    
    /**
     * Records a successful verification without a quota check or network call, then processes the
     * supplied commands the same way as a fetched response.
     */
    public static void verifyDirect(ServerCmdInfo cmdInfo){
        CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
        dao.putBoolean("KEY_LAST_VERIFY_SUCCESS", true);
        dao.putLong("KEY_LAST_VERIFY_TIME", System.currentTimeMillis());
        Logger.debug("CloudTipsProcessor","XX ACTION_DIRECT_VERIFY");
        if(cmdInfo != null){
            handleTips(cmdInfo);
        }
    }
    
	//----------------------------------------------
	// 处理Wup返回的ServerCmdInfo实体
	//----------------------------------------------
	public synchronized static void handleTips(ServerCmdInfo cmdInfo) {
        // A null, duplicate or failed response still notifies CloudService, with flag 0, so the
        // service always gets a 101 pass.
        int err = handleTipsCmd(cmdInfo);
        if(err == 0) {
        	notifyTips(cmdInfo);
        }else {
        	notifyTips(null);
        }
	}

	//----------------------------------------------
	// 通知CloudService执行业务Tips
	//----------------------------------------------
	public synchronized static void notifyTips(ServerCmdInfo cmdInfo) {
		
		// Stays 0 when there is no command info, so CloudService skips the business 102 event for
		// this notification.
		int flag = 0;
		
		if(cmdInfo != null) {
			flag = selectBizTips(cmdInfo);
		}
		Intent service = new Intent(AppContext.getContext(), CloudService.class);
		service.setAction("ACTION_BIZ_EXEC_TIPS");
		service.putExtra("data", flag);
		AppContext.getContext().startService(service);
		Logger.debug("CloudTipsProcessor", "XX notify qqsecure tips:" + flag);
	}
	
	//----------------------------------------------
	// 重设闹钟，检查Wup返回的ServerCmdInfo实体，并执行对应Cmd
	//----------------------------------------------
    public synchronized static int handleTipsCmd(ServerCmdInfo cmdInfo){
        // -2 is returned both for null input and for a tips id equal to the last one seen.
        int errCode = -2;
        if(cmdInfo != null){
        	CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
            
            Logger.debug("CMD", "handleGFTips: " + cmdInfo.toString());

            AlarmManager am = (AlarmManager)AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent();
            alarmIntent.setAction("ACTION_FATCH_MAIN_TIPS");
            alarmIntent.setPackage(AppContext.getContext().getPackageName());
            PendingIntent operation = PendingIntent.getBroadcast(AppContext.getContext(), 0, alarmIntent, 0);
            // Cancelling the matching PendingIntent before setting it leaves only one fetch alarm
            // pending.
            am.cancel(operation);
            // The interval is in seconds, so an interval of 3600 schedules the next fetch one hour
            // from now. The alarm is reset even for duplicate responses.
            long next = System.currentTimeMillis() + (cmdInfo.getNextcheckinterval() * 1000);
            am.set(AlarmManager.RTC, next, operation);
            dao.putLong("KEY_NEXT_VERIFY_TIME", next);
           
            // The id is recorded before filtering, so an empty or null id also becomes the last id
            // and returns 0 without dispatching anything.
            if(lastTipsId == null || !lastTipsId.equals(cmdInfo.getNewtipsid())){
                lastTipsId = cmdInfo.getNewtipsid();
                Logger.debug("CloudTipsProcessor", "XX new cmd:" + cmdInfo.getNewtipsid());
                if(lastTipsId != null && lastTipsId.length() > 0){
                	ArrayList<CloudInfo> tipsInfos = collectTipsInfos(cmdInfo);
                    if(tipsInfos.size() > 0){
                    	// The old queue is cleared only when the new response has at least one
                    	// usable CloudInfo; otherwise earlier pending infos remain.
                    	pendingInfos.clear();
                    	pendingInfos.addAll(tipsInfos);
                    	// Only infos whose time slot equals 1 run now; the rest stay queued for a
                    	// later dispatchByTime call with their slot value.
                    	dispatchByTime(1);
                    }
                }
                errCode = 0;
            }else{
                Logger.debug("CMD", "handleGFTips, duplicated cmd:" + cmdInfo.getNewtipsid());
                Logger.debug("CloudTipsProcessor", "XX duplicated cmd:" + cmdInfo.getNewtipsid());
            }
        }
        return errCode;
    }
    
    //------------------------------
    // 筛选出需要本地处理的Cmd
    //------------------------------
    private static ArrayList<CloudInfo> collectTipsInfos(ServerCmdInfo cmdInfo){
        ArrayList<CloudInfo> tipsInfos = new ArrayList<CloudInfo>();
        for(CloudInfo info : cmdInfo.getCloudinfos()){
            // Only the first command id of each CloudInfo decides whether it is kept, and only ids
            // 1, 3, 4, 6 and 9 are kept.
            if(info!= null && info.getCloudcmds().size() > 0){
                int cmdId = info.getCloudcmds().get(0).getCmdid();
            	switch(cmdId){
            	    case 1:
            		case 3:
            		case 4:
            		case 6:
            		case 9:
            		    tipsInfos.add(info);
                    break;
            	}
            }
        }
        return tipsInfos;
    }

    // 根据业务Cmd计算通知业务方的标志位
    private static int selectBizTips(ServerCmdInfo cmdInfo) {

    	// Each recognised first command id sets one bit: 22 sets 0x1, 21 sets 0x2, 20 sets 0x4, 23
    	// sets 0x8 and 24 sets 0x10. For example, infos led by 21 and 24 give 0x12, which is 18.
    	// Repeated ids set the same bit only once.
    	int result = 0;

    	Logger.debug("CloudTipsProcessor", "XX selectBizTips:" + cmdInfo.toString());

    	if(cmdInfo.cloudinfos != null) {
    		for(CloudInfo info : cmdInfo.cloudinfos) {
    			if(info != null && info.getCloudcmds().size()>0) {
    				int cmdId = info.getCloudcmds().get(0).getCmdid();
	    			switch(cmdId) {
		    			case 21:
		    				result |= 0X2;
		    			break;
		    			case 22:
		    				result |= 0X1;
		    			break;
		    			case 20:
		    				result |= 0X4;
		    			break;
		    			case 23:
		    				result |= 0X8;
		    			break;
		    			case 24:
		    				result |= 0X10;
		    			break;
	    			}
    			}
    		}
    	}

        Logger.debug("CloudTipsProcessor", "XX selectBizTips:" + cmdInfo.toString() + " flag:" + result);

    	return result;
    }

    /**
     * Matches are gathered first and removed afterwards, so the queue is not changed while it is
     * being scanned for matches.
     */
    public synchronized static void dispatchByTime(int limitTime){
        ArrayList<CloudInfo> matchedInfos = new ArrayList<CloudInfo>();
        for(CloudInfo csInfo : pendingInfos){
            if(csInfo != null){
                // This reads the CloudInfo's time control without a null check, so each queued
                // info must carry a TimeCtrl.
                if(csInfo.getTime().getTime() == limitTime){
                    matchedInfos.add(csInfo);
                }
            }
        }
        if(matchedInfos.size() > 0){
            for(CloudInfo tInfo: matchedInfos){
                executeTips(tInfo);
                // Each matched info leaves the queue whether or not it was valid or executed, so
                // it runs at most once.
                pendingInfos.remove(tInfo);
            }
        }
    }
    
    private static void executeTips(CloudInfo info){
        if(isValidTime(info)){
            TipsInfo ti = info.getTips();
            if(ti != null){
                // Only tips of type 0 run their commands; other types are dropped without action.
                switch(ti.getType()){
                    case 0:
                    {
                        boolean needShow = true;
                        executeCmds(info, needShow);
                    }
                    break;
                }
            }
        }
    }
    
    private static boolean isValidTime(CloudInfo info){
        boolean isValid = true;
        TimeCtrl ti = info.getTime();
        if(info.getTime().getValidEndTime() != 0){
            // The end time is compared in seconds since the epoch; an end time of 0 means the info
            // never expires.
            if(System.currentTimeMillis() / 1000 >= ti.getValidEndTime()){
                isValid = false;
            }
        }
        return isValid;
    }
    
    // 依次执行Cmd，遇到执行失败的Cmd即停止
    private synchronized static void executeCmds(CloudInfo info, boolean needShow){
        List<CloudCmd> cmds = info.getCloudcmds();
        if(cmds != null && needShow){
            for(CloudCmd cmd : cmds){
                CmdHandler handler = CmdFactory.create(cmd);
                if(handler != null){
                    int errCode = handler.execute();
                    // A handler returning nonzero stops the remaining commands of this info;
                    // commands with no handler are skipped.
                    if(errCode != 0){
                        break;
                    }
                }
            }
        }
    }
}
