/*
 * Checked exception that carries a message plus an int code, which getCode returns.
 */
package com.bridera.support.cloud.a.error;

public class ErrorCodeException extends Exception {

	private int code = 0;

	public ErrorCodeException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
