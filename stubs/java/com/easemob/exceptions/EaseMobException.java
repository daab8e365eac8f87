/*
 * Stand-in for Easemob 2.x's EaseMobException (the Easemob SDK is not served; see EMChatManager).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
