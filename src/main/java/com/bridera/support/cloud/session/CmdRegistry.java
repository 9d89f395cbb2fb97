/*
 * Maps numeric command ids to the server module and action used to build a WUP request, from a
 * fixed table filled when the class loads.
 */
package com.bridera.support.cloud.session;

import android.util.SparseArray;

public final class CmdRegistry {
	
    /**
     * Ids are not appended in ascending order (3 before 2, 999 before 6), and SparseArray.append
     * then falls back to a sorted insert, so lookups by key still work.
     */
    static SparseArray<CmdEndpoint> commands = new SparseArray<CmdEndpoint>();
    static {
        commands.append(1, new CmdEndpoint("info", "reportChannelInfo"));
        commands.append(3, new CmdEndpoint("cloudcheck", "getAnalyseInfo"));
        commands.append(2, new CmdEndpoint("cloudcheck", "GetAnalyseInfo2"));
        commands.append(4, new CmdEndpoint("info", "getUpdatesV2"));
        commands.append(5, new CmdEndpoint("info", "getGuid"));
        commands.append(999, new CmdEndpoint("tipsmain", "getMainTips"));
        commands.append(6, new CmdEndpoint("cmdactivity", "getActivityTips"));
        commands.append(7, new CmdEndpoint("info", "reportTipsRes"));
        commands.append(8, new CmdEndpoint("softupdate", "getSoftUpdateTips"));
    }
    
    public static WupRequest forCmdId(int cmdId){
        // An id missing from the table gives a request with a null endpoint, because
        // SparseArray.get returns null for unknown keys.
        return new WupRequest(cmdId, commands.get(cmdId));
    }
    
}
