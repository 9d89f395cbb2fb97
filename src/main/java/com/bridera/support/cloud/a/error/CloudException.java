/*
 * Checked exception that carries only a message, handed to Exception.
 */
package com.bridera.support.cloud.a.error;

public class CloudException extends Exception {

	public CloudException(String msg) {
		super(msg);
	}

}
