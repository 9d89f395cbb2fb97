package com.bridera.support.cloud.tips.model;

import ToprangeProtocal.CloudCmd;
import ToprangeProtocal.CloudInfo;

import com.bridera.support.util.Logger;

public class InstrCreator {

    /**
     * Only command ID 200 produces an instruction, a SoftUpdateInstr. A null cmd or any other ID
     * returns null. When one is made, cloudInfo and its base and time parts must be non-null; the
     * tips part is optional.
     */
    public static Instr createInstr(CloudCmd cmd, CloudInfo cloudInfo) {
        Instr instr = null;
        if (cmd != null) {
            int cmdId = cmd.getCmdid();
            Logger.debug("InstrCreator", "XX InstrCreator getInstr - instr id:" + cmdId);
            switch (cmdId) {
                case 200:
                    instr = new SoftUpdateInstr(cmdId);
                    break;
                default:
                    break;
            }
        }
        if (instr != null) {
            instr.setTipsId(cloudInfo.getBase().getTipsid());
            instr.setValidEndTime(cloudInfo.getTime().getValidEndTime());
            if (cloudInfo.getTips() != null) {
                instr.setType(cloudInfo.getTips().getType());
                instr.setAtype(cloudInfo.getTips().getAtype());
            }
            instr.setSeqId(cmd.getSeqid());
            instr.parseData(cmd.getParam());
        }
        return instr;
    }


}
