/*
 * Gives the accounts decoded from one vault download, and returns them on each call.
 */
package com.sylelio.lastpass;

import com.sylelio.lastpass.impl.AccountData;

import java.util.Collection;

public interface PasswordStore {
	Collection<AccountData> getPasswords();
}
