/*
 * Receives intents on the IntentService worker thread and either queues a business-tips flag or
 * triggers a Main Tips fetch. Queued flags sit in a static set guarded by its own lock. A handler
 * on the main looper hands them to CloudBizProcessor one at a time, at least ten seconds apart.
 * TipsProcessor.notifyTips sends the flag intents, and TipsReceiver forwards the fetch action
 * here.
 */
package com.bridera.support.cloud.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridera.support.cloud.CloudBizProcessor;
import com.bridera.support.util.Logger;

import java.util.HashSet;
import java.util.Iterator;

public class CloudService extends IntentService {

    public CloudService(){
		super("CloudService");
	}

	/**
	 * Bound to the main looper, so pendingCmds is drained on the main thread while onHandleIntent
	 * adds to it from the worker thread; both hold its lock.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Taking the same lock that onHandleIntent holds while adding keeps the set from
				// changing during iteration.
				case 101: synchronized (pendingCmds) {
					// Clearing queued 101 messages first means a burst of intents leaves one
					// pending pass instead of several back-to-back drains.
					this.removeMessages(101);
                    Iterator<Integer> iterator = pendingCmds.iterator();
                    // Only one flag is taken per message; because the set is a HashSet, which flag
                    // comes next is unspecified.
                    if(iterator != null && iterator.hasNext()){
                        int flag = iterator.next();
                        iterator.remove();
                        // A flag of 0 (no business cmd matched) or -1 (missing extra) skips the
                        // 102 event, but the 101 event below still fires.
                        if(flag > 0){
                            CloudBizProcessor.getInstance().handleEvent(102, flag);
                            Logger.info("Cloud","XX ask PiCloud to handle cmd, flag:" + flag);
                        }
                        CloudBizProcessor.getInstance().handleEvent(101);
                        // 延迟处理后续的Cmd
                        if(iterator.hasNext()){
                            // Any remaining flags are handled by a follow-up message 10 seconds
                            // later, so three queued flags take about 20 seconds to drain.
                            sendEmptyMessageDelayed(101, 10000L);
                            Logger.info("CloudService","XX delay handle next cmd");
                        }else{
                            Logger.info("CloudService","XX no more cmd~~");
                        }
                    }
				}
				    break;
				default:
				    break;
			}
		}

	};

    // 等待分发给业务方的Cmd标志
    private static HashSet<Integer> pendingCmds = new HashSet<Integer>();

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if("ACTION_BIZ_EXEC_TIPS".equals(action)){    // 执行业务Tips
            // Falls back to -1 when the intent carries no "data" extra.
            int bizCmds = intent.getIntExtra("data", -1);
            synchronized (pendingCmds) {
                // The set collapses repeats, so the same flag sent twice before draining is
                // handled once.
                pendingCmds.add(bizCmds);
            }
            handler.sendEmptyMessage(101);
            Logger.info("Cloud","XX receive Cloud Engine Cmd, flag:" + bizCmds);
        }else if("ACTION_FATCH_MAIN_TIPS".equals(action)){    // 拉取MainTips
            TipsProcessor.fetchMainTips();
        }
    }

}
