/*
 * Factory that cannot be instantiated and returns a new LastPassImpl on each call. The instances
 * hold no state.
 */
package com.sylelio.lastpass;

import com.sylelio.lastpass.impl.LastPassImpl;

public final class LastPassFactory {
	private LastPassFactory() {
	}

	public static LastPass getLastPass() {
		return new LastPassImpl();
	}
}
