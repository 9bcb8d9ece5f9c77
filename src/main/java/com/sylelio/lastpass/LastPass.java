/*
 * Entry point of the client library. Credentials and a device name give a builder, and the builder
 * logs in and returns a password store once it is given an optional one-time code.
 */
package com.sylelio.lastpass;

import com.sylelio.lastpass.impl.ErrorResponseException;

public interface LastPass {
	PasswordStoreBuilder getPasswordStoreBuilder(String username, String password, String deviceName);

	interface PasswordStoreBuilder {
		// The two extra arguments are accepted and ignored.
		PasswordStore getPasswordStore(String otp, String trustLabel, String trustId) throws GoogleAuthenticatorRequired, ErrorResponseException;

		default PasswordStore getPasswordStore(String otp) throws GoogleAuthenticatorRequired, ErrorResponseException {
			return getPasswordStore(otp, null, null);
		}
	}
}
