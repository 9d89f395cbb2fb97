/*
 * Callback receiving results from AcsManager as action and data strings.
 */
package com.bridera.acsdk.core;

public interface ResultListener {
	public void onResult(String action,String data);
}
