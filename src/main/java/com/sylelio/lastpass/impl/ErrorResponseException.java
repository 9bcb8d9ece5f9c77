/*
 * Checked exception that carries the server's login error message, or a default message.
 */
package com.sylelio.lastpass.impl;

public class ErrorResponseException extends Exception {
	public ErrorResponseException(String message) {
		super(message);
	}
}
