/*
 * Turns a cloud result into a MANNUAL_UPDATE_ACTION broadcast carrying the result code RET.
 * Nothing is sent when a bundle arrives without a SoftUpdateInfo under instr.key. When not.id is 7
 * the update URL travels in the broadcast. Otherwise, if extra.data.1 is 6, the URL and the
 * feature description are saved to the common prefs with KEY_HAS_UPDATE set, and the broadcast
 * goes out without them.
 */
package com.bridera.launcher.base;

import ToprangeProtocal.SoftUpdateInfo;

import android.content.Intent;
import android.os.Bundle;

import com.bridera.analytics.LauncherCommonPrefs;
import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.CloudResultListener;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.Logger;

public class CloudUpdateInstrHandler implements CloudResultListener {

    @Override
    public void onResult(Bundle instr, int ret) {
        Intent intent = new Intent();
        intent.setAction("MANNUAL_UPDATE_ACTION");
        intent.putExtra("RET", ret);
        // A null bundle skips all parsing, so the broadcast carries only RET.
        if (instr != null) {
            SoftUpdateInfo updateInfo = (SoftUpdateInfo) instr.getSerializable("instr.key");
            if (updateInfo == null) {
                return;
            }

            int actionType = instr.getInt("instr.atype");
            int nid = instr.getInt("not.id");

            if (nid == 7) {
                intent.putExtra("url", updateInfo.getUrl());
            } else {
                int businessId = instr.getInt("extra.data.1");
                String id = instr.getString("instr.id");
                int idx = instr.getInt("instr.idx");
                int seqId = instr.getInt("instr.seqid");

                Logger.debug("DISPATCH_CLOUD_INSTR", "[_ECCID_SoftUpdate] messageType=" + businessId);

                switch (businessId) {
                    case 6:
                        LauncherCommonPrefs commonPrefs = PrefsRegistry.getInstance(LauncherCommonPrefs.class);
                        commonPrefs.putBoolean("KEY_HAS_UPDATE", true);
                        commonPrefs.putString("KEY_UPDATE_URL", updateInfo.getUrl());
                        commonPrefs.putString("KEY_UPDATE_FEATURE_DES", updateInfo.getNewfeature());
                        break;
                    default:
                        break;
                }
            }
        }

        AppContext.getContext()
                .sendBroadcast(intent);
    }
}
