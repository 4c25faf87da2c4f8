/*
 * Plain holder for an outgoing binary SMS. The setters store the address and the payload array as
 * given, the getters return the same references, and no expiry is kept.
 */
package com.app.core.device.connection.sms;

import app.http.BinaryMessage;

import java.util.Date;

/**
 * Binary SMS message: destination address (with an optional ":port") and data.
 */
public class BinarySms implements BinaryMessage {

	private String address;
	private byte[] data;

	@Override
	public void setAddress(String value) {
		address = value;
	}

	@Override
	public String getAddress() {
		return address;
	}

	/**
	 * No time is recorded, so this is always null.
	 */
	@Override
	public Date getExpiry() {
		return null;
	}

	@Override
	public void setPayloadData(byte[] data) {
		this.data = data;
	}

	@Override
	public byte[] getPayloadData() {
		return data;
	}
}
