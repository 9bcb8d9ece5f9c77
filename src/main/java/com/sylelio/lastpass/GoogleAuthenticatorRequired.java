/*
 * Checked exception raised when the login server's error cause asks for a second-factor code.
 */
package com.sylelio.lastpass;

public class GoogleAuthenticatorRequired extends Exception {
	public GoogleAuthenticatorRequired(String message) {
		super(message);
	}
}
