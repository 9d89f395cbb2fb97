/*
 * Singleton entry point to cloud tips. It keeps the result callback that CloudBizProcessor reads,
 * decides from stored verify times whether tips are stale and should be requested by a
 * package-local broadcast, and forwards manual fetches to CloudBizProcessor.
 */
package com.bridera.support.cloud;

import android.content.Context;
import android.content.Intent;

import com.bridera.support.cloud.stats.ReportConditions;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;

public class CloudFacade {

	private static CloudFacade instance = null;
	private Context context;
	private CloudResultListener callback;
	private CloudCoreDao dao;

	private CloudFacade(Context context) {
		this.context = context;
		this.dao = PrefsRegistry.getInstance(CloudCoreDao.class);
	}

	/**
	 * The context from the first call is kept for the life of the singleton, and later arguments
	 * are ignored.
	 */
	public static CloudFacade getInstance(Context context) {
		synchronized (CloudFacade.class) {
			if (instance == null) {
				instance = new CloudFacade(context);
			}
			return instance;
		}
	}

	public void setCallback(CloudResultListener callback) {
		this.callback = callback;
	}

	public CloudResultListener getCallback() {
		return callback;
	}

	public synchronized void requestTipsIfStale() {
		boolean lastSuccess = dao.getBoolean(
				"KEY_LAST_VERIFY_SUCCESS", false);
		long lastTime = dao.getLong("KEY_LAST_VERIFY_TIME", 0);
		long nextTime = dao.getLong("KEY_NEXT_VERIFY_TIME", 0);
		long curTime = System.currentTimeMillis();

		Logger.i("CloudFacade",
				"XX tryGetCloudService() lastGetTipsSuccess:" + lastSuccess
						+ " lastGetTipsTime:" + lastTime + " nextGetTipsTime:"
						+ nextTime + " curTime:" + curTime);
		// Any one condition triggers a request: no stored success, more than a minute past the
		// scheduled time, first start, or over a day from the last time in either direction; for
		// example, a lastTime of 0 with a current clock always exceeds 86400000.
		if (!lastSuccess
				|| curTime > nextTime + 60000L
				|| ReportConditions.isFirstStart()
				|| Math.abs(curTime - lastTime) > 86400000L) {
			Intent startFetchTips = new Intent();
			startFetchTips.setAction("ACTION_FATCH_MAIN_TIPS");
			startFetchTips.setPackage(context.getPackageName());
			context.sendBroadcast(startFetchTips);
			Logger.i("CloudFacade", "XX try to get cloud service");
		}
	}

	public void fetchCloudTips() {
		// Event 103 runs the soft-update check immediately; the single null parameter is not read.
		CloudBizProcessor.getInstance().handleEvent(
				103, (Object) null);
	}

}
