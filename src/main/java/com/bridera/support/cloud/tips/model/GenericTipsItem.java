/*
 * Fills a tip from a CloudInfo record and asks InstrCreator for an instruction for each of its
 * commands, keeping the non-null ones. Running the item later executes those instructions in list
 * order.
 */
package com.bridera.support.cloud.tips.model;

import ToprangeProtocal.CloudCmd;
import ToprangeProtocal.CloudInfo;
import ToprangeProtocal.CloudInfoRes;
import ToprangeProtocal.TipsInfo;

import java.util.ArrayList;

public class GenericTipsItem extends TipsItem {

    public void fillFromCloudInfo(CloudInfo cloudInfo) {
        if (cloudInfo == null) {
            return;
        }
        // Once cloudInfo is non-null, its base and time parts must be non-null. The tips part may
        // be missing, which leaves the TipsItem defaults.
        this.tipsId = cloudInfo.getBase().getTipsid();
        this.time = cloudInfo.getTime().getTime();
        TipsInfo tipsInfo = cloudInfo.getTips();
        if (tipsInfo != null) {
            this.type = tipsInfo.getType();
            this.atype = tipsInfo.getAtype();
            this.title = tipsInfo.getTitle();
            this.msg = tipsInfo.getMsg();
        }
        ArrayList<CloudCmd> cmds = cloudInfo.getCloudcmds();
        if (cmds != null) {
            for (CloudCmd cmd : cmds) {
                Instr instr = InstrCreator.createInstr(cmd,cloudInfo);
                if (instr != null) {
                    instrs.add(instr);
                }
            }
        }
    }

    @Override
    public void onCloudInfoRes(CloudInfoRes res) {
        super.onCloudInfoRes(res);
    }

}
