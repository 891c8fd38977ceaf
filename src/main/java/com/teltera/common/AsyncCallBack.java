/*
 * Splits one job in two: request produces the result and callback consumes it.
 */
package com.teltera.common;

/**
 * Work for AsyncRequestHandler: request() runs on a background thread, and callback() gets its
 * non-null result on the UI thread.
 */
public interface AsyncCallBack {

	public Object request();

	public void callback(Object result);
}
