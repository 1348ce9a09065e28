/*
 * Pairs a response code with a message. isSuccess compares only the code with IabHelper.resultOk,
 * so every other code is a failure, and toString shows both in the helper's log lines.
 */
package com.welritia.billing;

/**
 * Outcome of a billing call: the service's response code (0 is success, negative codes come from
 * IabHelper itself) and a message.
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.resultOk;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response " + response + ")";
	}
}
