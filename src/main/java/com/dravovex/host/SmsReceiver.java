/*
 * Broadcast receiver that passes incoming SMS to the runtime. With no listener set, the broadcast
 * is dropped; otherwise each SmsMessage from the intent, one per PDU, is passed on in order.
 */
package com.dravovex.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.app.core.device.connection.sms.SmsListener;

/**
 * Hands each incoming SMS to the listener AppController holds (the last SMS connection opened).
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsListener listener = AppController.getInstance().getSmsListener();
        if (listener != null) {
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                listener.onSmsMessage(message);
            }
        }
    }
}
