/*
 * Declares the two calls, suspend and resume, that implementers provide.
 */
package com.bridera.launcher.ui.component;

public interface Suspendable {

	void suspend();
	void resume();
}
