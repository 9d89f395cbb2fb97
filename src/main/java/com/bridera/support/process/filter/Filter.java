/*
 * Contract for deciding whether a given process should be killed.
 */
package com.bridera.support.process.filter;

import com.bridera.support.process.model.ProcessInfo;

public interface Filter {
	public boolean shouldKill(ProcessInfo info);
}
