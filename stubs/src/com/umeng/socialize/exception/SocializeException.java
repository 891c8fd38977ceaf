// Stand-in for the Umeng social SDK (com.umeng.socialize.exception.SocializeException), which Maven Central does not serve.
package com.umeng.socialize.exception;

/**
 * Why a sign-in failed.
 */
public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}
