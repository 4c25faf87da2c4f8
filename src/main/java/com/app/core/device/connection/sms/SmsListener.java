/*
 * Callback that SmsReceiver calls once for each SmsMessage taken from a broadcast.
 */
package com.app.core.device.connection.sms;

import android.telephony.SmsMessage;

/**
 * Receives incoming SMS messages.
 */
public interface SmsListener {

	void onSmsMessage(SmsMessage message);
}
