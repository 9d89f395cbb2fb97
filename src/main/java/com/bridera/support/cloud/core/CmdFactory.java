/*
 * Picks a handler for a cloud command by switching on its command id and, when one is chosen,
 * passes it the command's raw parameter bytes.
 */
package com.bridera.support.cloud.core;

import ToprangeProtocal.CloudCmd;

public class CmdFactory {

    public static CmdHandler create(CloudCmd info) {
    	CmdHandler ret = null;
    	if(info != null) {
    		byte[] param = info.getParam();
    		switch(info.getCmdid()) {
    			default:
    			break;
    		}
    		if(ret != null) {
    			ret.setParam(param);
    		}
    	}
    	return null;
    }
}
