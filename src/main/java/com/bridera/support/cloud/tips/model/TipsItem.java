/*
 * Base for a tip built from a CloudInfo: holds its id, time value, type fields and ordered
 * instruction list. Calling onCloudInfoRes executes every instruction, whatever response is
 * passed.
 */
package com.bridera.support.cloud.tips.model;

import ToprangeProtocal.CloudCmdRes;
import ToprangeProtocal.CloudInfoRes;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class TipsItem implements Serializable {

    protected String tipsId;
    /**
     * TipsManager.dispatchTips compares this value when dispatching with a condition; an item that
     * was never filled keeps 1.
     */
    protected int time = 1;
    protected int type = 0;
    protected int atype = 0;

    protected ArrayList<Instr> instrs = new ArrayList<Instr>();
    protected ArrayList<CloudInfoRes> infoResults = new ArrayList<CloudInfoRes>();
    protected ArrayList<CloudCmdRes> cmdRes = new ArrayList<CloudCmdRes>();
    protected ArrayList<CloudCmdRes> pendingCmdRes = new ArrayList<CloudCmdRes>();
    protected ArrayList<CloudCmdRes> finishedCmdRes = new ArrayList<CloudCmdRes>();

    public TipsItem() {
    }


    protected String title;
    protected String msg;

    public String getTipsId() {
        return tipsId;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getAtype() {
        return atype;
    }

    public void onCloudInfoRes(CloudInfoRes res) {
        dispatchInstrs();
    }

    /**
     * Each instruction receives the tip id and its list position; for example, the second
     * instruction gets index 1. Null entries are skipped but still take up a position.
     */
    public void dispatchInstrs() {
        int instrCount = instrs.size();
        for (int i = 0; i < instrCount; i++) {
            Instr instr = instrs.get(i);
            if (instr != null) {
                instr.execute(tipsId, i);
            }
        }
    }


}
