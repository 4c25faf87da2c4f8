/*
 * Plain holder for a text SMS: address and text are stored exactly as set, null included, and read
 * back unchanged; expiry is never kept.
 */
package com.app.core.device.connection.sms;

import app.http.TextMessage;

import java.util.Date;

/**
 * Text SMS message: destination or sender address and text.
 */
public class TextSms implements TextMessage {

	private String address;
	private String text;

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
	public String getPayloadText() {
		return text;
	}

	@Override
	public void setPayloadText(String text) {
		this.text = text;
	}
}
