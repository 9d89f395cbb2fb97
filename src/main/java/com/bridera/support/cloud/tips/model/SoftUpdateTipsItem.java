/*
 * Builds a software-update tip from a CloudInfo record, with at most one instruction. Unlike
 * GenericTipsItem, it looks only at the first command, and only if that command's id is 200. It
 * then overrides the instruction's fields with the tip's own values and notify id.
 */
package com.bridera.support.cloud.tips.model;

import ToprangeProtocal.CloudCmd;
import ToprangeProtocal.CloudInfo;
import ToprangeProtocal.CloudInfoRes;
import ToprangeProtocal.TipsInfo;

import java.util.ArrayList;

public class SoftUpdateTipsItem extends TipsItem {

    /**
     * Defaults to 4. SoftUpdateTipsEngine replaces it before fillFromCloudInfo runs, so its value
     * is the one that reaches the instruction.
     */
    private int notifyId = 4;

    public SoftUpdateTipsItem() {
    }

    public void fillFromCloudInfo(CloudInfo cloudInfo) {
        if (cloudInfo == null) {
            return;
        }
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
        if (cmds != null && cmds.size() > 0) {
            CloudCmd cmd = cmds.get(0);
            if (cmd.getCmdid() == 200) {
                SoftUpdateInstr instr = (SoftUpdateInstr) InstrCreator.createInstr(cmd, cloudInfo);
                if (instr != null) {
                    // Both the extra data and the type get the tip's type, which is 0 when the
                    // record had no tips part.
                    instr.setExtraData1(getType());
                    instr.setType(getType());
                    instr.setAtype(getAtype());
                    instr.setSeqId(cmd.getSeqid());
                    instr.setNotifyId(notifyId);
                    instrs.add(instr);
                }
            }
        }

    }


    @Override
    public void onCloudInfoRes(CloudInfoRes res) {
        super.onCloudInfoRes(res);
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }
}
