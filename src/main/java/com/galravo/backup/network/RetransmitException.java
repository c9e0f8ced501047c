package com.galravo.backup.network;

/**
 * Thrown by a transaction's post-processing to have its request sent again.
 */
public class RetransmitException extends Exception {
	public RetransmitException(String message) {
		super(message);
	}
}
