/*
 * Top-level LastPass reply that holds an error element or an ok element, each bound by field name
 * through @Key. An element absent from the reply stays null.
 */
package com.sylelio.lastpass.impl.dto;

import com.google.api.client.util.Key;

public class LastPassResponse {
	@Key
	private LastPassError error;
	
	@Key
	private LastPassOk ok;

	public LastPassError getError() {
		return error;
	}
	
	public LastPassOk getOk() {
		return ok;
	}
	
	@Override
	public String toString() {
		return "LastPassResponse [error=" + error + ", ok=" + ok + "]";
	}
}
