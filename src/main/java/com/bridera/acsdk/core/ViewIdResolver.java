/*
 * Base class whose methods all have overridable defaults: matches answers false, resolveIds
 * returns null, and the start, stop, update and finish hooks do nothing.
 */
package com.bridera.acsdk.core;

import java.util.List;

public abstract class ViewIdResolver {

	public boolean matches(String packageName, int eventType) {
		return false;
	}
	
	public List<String> resolveIds(List<String> ids, int eventType) {
		return null;
	}
	
	public void onStop(int eventType) {
		
	}
	
	public void onStart(int eventType) {
		
	}
	
	public void onUpdate(int eventType, int currStep) {
		
	}
	
	public void onFinish(int eventType, int currStep) {
		
	}
	
}
