/*
 * Holds the fields of a LastPass error reply, which the Google HTTP client fills from the
 * @message, @cause and @iterations keys. Any key missing from the reply leaves its field null.
 */
package com.sylelio.lastpass.impl.dto;

import com.google.api.client.util.Key;

public class LastPassError {
	
	@Key("@message")
	private String message;
	
	@Key("@cause")
	private String cause;
	
	@Key("@iterations")
	private Integer iterations;
	
	public String getCause() {
		return cause;
	}
	
	public Integer getIterations() {
		return iterations;
	}
	
	public String getMessage() {
		return message;
	}
	
	@Override
	public String toString() {
		return "LastPassError [message=" + message + ", cause=" + cause + ", iterations=" + iterations + "]";
	}
}
