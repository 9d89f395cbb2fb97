/*
 * Instruction for command id 200 that decodes a SoftUpdateInfo payload. When run, it hands a
 * Bundle describing the update to the CloudFacade's result listener.
 */
package com.bridera.support.cloud.tips.model;

import ToprangeProtocal.SoftUpdateInfo;

import android.os.Bundle;

import com.bridera.support.app.AppContext;
import com.bridera.support.cloud.CloudFacade;
import com.bridera.support.cloud.CloudResultListener;

public class SoftUpdateInstr extends Instr {

    public SoftUpdateInstr(int cmdId) {
        super(cmdId);
        supportedIndexes.add(1);
        supportedIndexes.add(2);
        supportedIndexes.add(3);
    }

    @Override
    public void parseData(byte[] data) {
        decodeProto(data, new SoftUpdateInfo());
    }

    @Override
    public void execute(String tipsId, int index) {
        // With no decoded payload, nothing is sent. The bundle's id comes from the tipsId field
        // set by InstrCreator, not from the argument. The index is the instruction's position in
        // its tip's list.
        if (protoData != null) {
            SoftUpdateInfo softUpdateInfo = (SoftUpdateInfo) protoData;
            Bundle bundle = new Bundle();
            bundle.putString("instr.id", this.tipsId);
            bundle.putInt("instr.seqid", seqId);
            bundle.putInt("instr.idx", index);
            bundle.putInt("instr.type", cmdId);
            bundle.putInt("not.id", notifyId);
            bundle.putLong("instr.edtm", validEndTime);
            bundle.putInt("instr.atype", atype);
            bundle.putSerializable("instr.key", softUpdateInfo);
            bundle.putInt("extra.data.1", extraData1);
            CloudFacade cloudFacade = CloudFacade.getInstance(AppContext.getContext());
            CloudResultListener callback = cloudFacade.getCallback();
            // Without a registered listener the bundle is built and not delivered; a registered
            // listener receives result code 1.
            if (callback != null) {
                callback.onResult(bundle, 1);
            }
        }

    }


    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    private int extraData1;
    private int notifyId;

    public void setExtraData1(int extraData1) {
        this.extraData1 = extraData1;
    }
}
