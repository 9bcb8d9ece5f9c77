/*
 * Immutable holder for one decrypted vault entry, with a natural order by name.
 */
package com.sylelio.lastpass.impl;

public class AccountData implements Comparable<AccountData> {
	private final String name, url, username, password, extra;

	public AccountData(String name, String url, String username, String password, String extra) {
		this.name = name;
		this.url = url;
		this.username = username;
		this.password = password;
		this.extra = extra;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public int compareTo(AccountData o) {
		// Only the name takes part in the order, so entries with equal names compare as 0 even
		// when other fields differ. A null name throws NullPointerException.
		return name.compareTo(o.name);
	}
}
