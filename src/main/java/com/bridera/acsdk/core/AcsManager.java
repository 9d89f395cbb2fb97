/*
 * Process-wide singleton that keeps the application context and an AcsInfo. It forwards listener
 * registration, connection checks and stop to one AccessStateMachine, which is built on the first
 * init.
 */
package com.bridera.acsdk.core;

import android.content.Context;

import com.bridera.acsdk.accessibility.AccessStateMachine;

public class AcsManager {

	private static AcsManager instance;
	private Context context;
	private AcsInfo info;
	private AccessStateMachine stateMachine;
	
	private AcsManager(){};
	
	public static AcsManager getInstance() {
	    if (instance == null) {
	        instance = new AcsManager();
	    }
	    return instance;
	}
	
	/**
	 * init must run before the delegating methods below, because they dereference stateMachine. A
	 * second init reuses the existing machine and ignores the new mode, but still calls sendInit
	 * again.
	 */
	public void init(Context context,AcsInfo info,int mode){
		this.context=context.getApplicationContext();
		this.info=info;
		if(stateMachine==null){
			stateMachine=new AccessStateMachine(context, mode);
		}
		stateMachine.sendInit();
	}
	
	public void registerListener(ResultListener listener){
		stateMachine.registerListener(listener);
	}
	
	public boolean isServiceConnected(){
		return stateMachine.isServiceConnected();
	}
	
	public void unregisterListener(){
		stateMachine.unregisterListener();
	}

	/**
	 * Stops the state machine: no result is handed on and isServiceConnected() is false until the
	 * next init.
	 */
	public void stop(){
		stateMachine.stop();
	}
	
	public Context getContext() {
		return context;
	}
	
	public AcsInfo getInfo() {
		return info;
	}
	
}
