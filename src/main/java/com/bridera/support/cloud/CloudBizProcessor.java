/*
 * Coordinates cloud tips fetching and usage reporting by turning calls to handleEvent into delayed
 * messages on a main-thread Handler, so a burst of the same event collapses into one action after
 * a quiet period. Handling those messages either sends a report through DataReporter or calls
 * fetchCloudInstr, which fetches tips through TipsManager on BackgroundExecutor. A separate event
 * runs a soft-update check on BackgroundExecutor and passes its no-update or error result to the
 * callback held by CloudFacade.
 */
package com.bridera.support.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridera.launcher.thread.BackgroundExecutor;
import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.stats.DataReporter;
import com.bridera.support.cloud.stats.ReportConditions;
import com.bridera.support.cloud.tips.SoftUpdateTipsEngine;
import com.bridera.support.cloud.tips.TipsManager;
import com.bridera.support.cloud.tips.model.TipsItem;
import com.bridera.support.util.Logger;

import java.util.List;

public final class CloudBizProcessor {
    private static CloudBizProcessor instance;

    /**
     * Bound to the main looper, so these cases run on the main thread, one at a time, in the order
     * their delays expire.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
	@Override
	public void handleMessage(android.os.Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 105:
		// A 105 message is sent with sendEmptyMessageDelayed, so arg1 is 0, and the fall-through
		// into case 103 calls fetchCloudInstr(0), which only logs that no instruction was found.
		removeMessages(105);
		DataReporter.getInstance().report(true);
	    // fallthrough
	    case 103:
		CloudBizProcessor.this.fetchCloudInstr(msg.arg1);
		break;
	    case 104:
		// Clears any pending 105 and 104 so that no further report is sent for the same burst
		// after this one.
		removeMessages(105);
		removeMessages(104);
		DataReporter.getInstance().report(false);
		break;
	    default:
		break;
	    }
	};
    };

    private CloudBizProcessor() {
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still
     * share one handler.
     */
    public static CloudBizProcessor getInstance() {
	synchronized (CloudBizProcessor.class) {
	    if (instance == null) {
		instance = new CloudBizProcessor();
	    }
	    return instance;
	}
    }

    /**
     * Each event type restarts its own timer by removing pending messages before sending a new
     * one, so repeated calls inside the delay push the action back instead of queuing duplicates.
     */
    public void handleEvent(int eventType, Object... params) {
	switch (eventType) {
	case 101:
	    if (ReportConditions.shouldReportUsage()) {
		handler.removeMessages(102);
		handler.removeMessages(104);
		handler.removeMessages(105);
		handler.sendEmptyMessageDelayed(104, 10 * 1000);
	    }
	    break;
	case 102:
	    int from = -1;
	    // Without parameters the flag stays -1, which is nonzero, so the delayed fetch still calls
	    // fetchTips(-1); a params[0] that is not an Integer makes the cast throw.
	    if (params != null && params.length > 0) {
		from = (int) params[0];
	    }
	    Logger.d("CloudBizProcessor", "XX FETCH_CLOUD_TIPS called, flag:"
		    + from);
	    handler.removeMessages(102);
	    handler.removeMessages(101);
	    handler.removeMessages(103);
	    Message msg = Message.obtain();
	    msg.what = 103;
	    msg.arg1 = from;
	    handler.sendMessageDelayed(msg, 5 * 1000);
	    break;
	// Unlike the handler's 103 case, this runs the soft-update check at once with no delay and
	// does not read params.
	case 103:
	    askManualUpdateSoft();
	    break;
	case 105:
	    handler.removeMessages(105);
	    handler.sendEmptyMessageDelayed(105, 2 * 1000);
	    break;
	default:
	    break;
	}
    }

    public void fetchCloudInstr(final int flag) {
	BackgroundExecutor.getInstance().execute(new Runnable() {
	    @Override
	    public void run() {
		// A flag of 0 skips the fetch; messages that fall through from case 105 always arrive here
		// with 0.
		if (flag != 0) {
		    Logger.v("CloudBizProcessor", "--------------------------");
		    Logger.i("CloudBizProcessor", "XX fetch cloud instr, begin with flag:"
			    + flag);
		    TipsManager
			    .getInstance(AppContext.getContext())
			    .fetchTips(flag);
		    Logger.i("CloudBizProcessor", "XX fetch cloud instr, end");
		} else {
		    Logger.i("CloudBizProcessor", "XX no cloud instr found");
		}
	    }
	}, "fetchCloudInstr");
    }

    private void askManualUpdateSoft() {
	Logger.i("CloudBizProcessor", "XX ask manual update soft");
	BackgroundExecutor.getInstance().execute(new Runnable() {
	    @Override
	    public void run() {
		Logger.i("CloudBizProcessor", "XX manual update soft, begin");

		Context context = AppContext.getContext();
		SoftUpdateTipsEngine engine = new SoftUpdateTipsEngine(context,
			7);
		// A result of 0 caches every returned tip, -2 is logged as no update and reported with
		// event 2, and any other value is reported with event 3.
		int result = engine.fetch();
		if (result == 0) {
		    List<TipsItem> tips = engine.getTips();
		    if (tips != null && tips.size() > 0) {
			for (TipsItem tipsItem : tips) {
			    TipsManager.getInstance(context).cacheTips(tipsItem);
			}
		    }
		} else {
		    if (result == -2) {
			Logger.i("CloudBizProcessor", "XX manual update soft, no update");
			CloudResultListener listener = CloudFacade.getInstance(
				AppContext.getContext()).getCallback();
			if (listener != null) {
			    listener.onResult(null, 2);
			}
		    } else {
			Logger.i("CloudBizProcessor", "XX manual update soft, err: " + result);
			CloudResultListener listener = CloudFacade.getInstance(
				AppContext.getContext()).getCallback();
			if (listener != null) {
			    listener.onResult(null, 3);
			}
		    }
		}
	    }
	}, "Cloud-manualCheckSoftUpdate");
    }
}
