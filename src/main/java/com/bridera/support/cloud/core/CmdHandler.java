/*
 * Base type for one cloud command: it takes raw parameter bytes, and a nonzero result from execute
 * stops the command sequence in TipsProcessor.
 */
package com.bridera.support.cloud.core;

import java.io.Serializable;

public abstract class CmdHandler implements Serializable {

	public abstract void setParam(byte[] param);

	public abstract int execute();
	
}
