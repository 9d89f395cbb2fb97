/*
 * Turns the fetch-alarm broadcast scheduled by TipsProcessor into a CloudService intent with the
 * same action, started from the application context. Any other action is ignored.
 */
package com.bridera.support.cloud.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridera.launcher.base.LauncherApplication;

public class TipsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
            Context appCtx = LauncherApplication.getContext();
            String action = intent.getAction();
            if("ACTION_FATCH_MAIN_TIPS".equals(action)){
                Intent service = new Intent(appCtx, CloudService.class);
                // Copying the action lets CloudService.onHandleIntent route this to
                // TipsProcessor.fetchMainTips on its worker thread.
                service.setAction(intent.getAction());
                appCtx.startService(service);
            }
		}
	}

}
