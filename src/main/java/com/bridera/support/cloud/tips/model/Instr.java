/*
 * Base for instructions carried by a tip: a subclass decodes its command payload in parseData()
 * and acts on it in execute(). InstrCreator sets the tip id, end time, type fields and sequence id
 * before calling parseData().
 */
package com.bridera.support.cloud.tips.model;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class Instr implements Serializable {

    public abstract void parseData(byte[] data);

    /**
     * protoData receives the result of the last call, made with key "cloudcmd" and the given
     * instance. SoftUpdateInstr passes a new SoftUpdateInfo and later casts protoData back to that
     * type.
     */
    protected void decodeProto(byte[] data, com.b.b.a.f ins) {
        com.b.a.a.d packet = new com.b.a.a.d();
        packet.a("UTF-8");
        packet.a(data);
        protoData = packet.b("cloudcmd", ins);
    }

    public abstract void execute(String tipsId, int idx);

    public Instr(int cmdId) {
        this.cmdId = cmdId;
    }

    protected com.b.b.a.f protoData;

    protected int cmdId;
    protected int seqId;
    protected long validEndTime;
    protected int type;
    protected int atype;
    protected String tipsId;
    protected ArrayList<Integer> supportedIndexes = new ArrayList<Integer>();

    public void setTipsId(String tipsId) {
        this.tipsId = tipsId;
    }

    public void setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }


    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

}
