/*
 * Unchecked exception carrying a message and an optional cause.
 */
package com.teltera.core;

public class KiteException extends RuntimeException  {


	private static final long serialVersionUID = 8979435060389987540L;

	public KiteException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public KiteException(String detailMessage) {
		super(detailMessage);
	}

}
