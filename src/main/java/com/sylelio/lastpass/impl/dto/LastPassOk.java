/*
 * XML binding for the login success element. The session id is read from its sessionid attribute.
 */
package com.sylelio.lastpass.impl.dto;

import com.google.api.client.util.Key;

public class LastPassOk {
	@Key("@sessionid")
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}
}
