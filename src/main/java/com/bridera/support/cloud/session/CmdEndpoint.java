/*
 * Pairs a server module name with an action name to describe one remote request.
 */
package com.bridera.support.cloud.session;

public class CmdEndpoint {

    public String module;
    public String action;

    public CmdEndpoint(String module, String action){
        this.module = module;
        this.action = action;
    }
}
