package com.bridera.support.cloud.session;

import com.b.a.a.d;

import java.util.Map;

/**
 * One cloud call: the command id, its server endpoint (null for an unregistered id), the params
 * sent by key, and the decoded reply packet that WupRequestSender.send leaves in response.
 */
public class WupRequest {

    public int cmdId;
    public CmdEndpoint endpoint;
    public Map<String, Object> params;
    public d response;

    public WupRequest(int cmdId, CmdEndpoint endpoint) {
        this.cmdId = cmdId;
        this.endpoint = endpoint;
    }
}
