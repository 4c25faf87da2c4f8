/*
 * Sends SMS through Android's SmsManager and receives incoming ones for a message-connection
 * interface. When confirmRequired is set, send() first posts ConfirmDialogTask and blocks until
 * its listeners store a result in the static confirmResult and notify this object. It then
 * registers itself for the "SMS_SENT" broadcast, hands the text or binary payload to SmsManager,
 * and blocks again until onReceive records the outcome in sendResult. Because send() waits on a
 * broadcast handled on the main thread, it has to be called from another thread. Incoming messages
 * reach onSmsMessage, which stores the latest for receive() and notifies the listener.
 */
package com.app.connection;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import app.http.MessageListener;
import app.http.BinaryMessage;
import app.http.Message;
import app.http.TextMessage;

import com.dravovex.host.AppController;
import com.app.core.device.connection.sms.TextSms;
import com.app.core.device.connection.sms.SmsListener;
import com.app.core.device.connection.sms.BinarySms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

/**
 * 短信连接：发送文本或二进制短信，并接收来信。
 */
public class SmsConnection extends BroadcastReceiver implements app.http.MessageConnection, SmsListener {
    /*
     * 尚未得到结果
     */
    private static final int RESULT_NONE = 0;
    /*
     * 一个异步操作成功后发回来的结果码
     */
    private static final int RESULT_SUCCESS = 1;
    /*
     * 表示一个异步操作失败的结果码
     */
    private static final int RESULT_FAILURE = 2;
    /**
     * 发送前是否需要用户确认
     */
    public static boolean confirmRequired = false;
    /**
     * 确认对话框结果码
     */
    public static int confirmResult = RESULT_NONE;
    /**
     * 数据发送结果码
     */
    private int sendResult = RESULT_NONE;
    /**
     * 通知应用程序短信息发送情况
     */
    private PendingIntent sentIntent;
    public static final String TAG = "WMA";
    /**
     * 目标短信号码
     */
    private String destAddress;
    /**
     * Only the latest incoming message is kept; each new one replaces it.
     */
    private SmsMessage incomingMessage;
    private static final int STATE_IDLE = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAILURE = 2;
    private MessageListener listener;

    /**
     * Registers this connection with AppController to get incoming SMS through onSmsMessage; url
     * is kept as the default destination.
     */
    public SmsConnection(String url) {
        super();
        AppController.getInstance().setSmsListener(this);
        this.destAddress = url;
    }

    /**
     * 发送文本短信
     */
    private void sendText(String target, String text, PendingIntent sentIntent) {
        SmsManager manager = SmsManager.getDefault();

        // divideMessage splits text longer than one SMS into parts. Each part is sent separately
        // with the same sentIntent, so send() stops waiting at the first part's result.
        ArrayList<String> textList = manager.divideMessage(text);

        for (String s : textList) {
            manager.sendTextMessage(target, null, s, sentIntent, null);
            Log.d(TAG, "Send " + s + " to " + target);
        }
    }

    /**
     * 发送二进制数据
     */
    private void sendData(String target, short port, byte[] data, PendingIntent sentIntent) {
        SmsManager manager = SmsManager.getDefault();
        // No delivery intent is passed, so only the sent status is reported.
        manager.sendDataMessage(target, null, port, data, sentIntent, null);
        Log.d(TAG, "Send " + data + " to " + target);
    }

    /*
     * 消息所需的分段数，始终为 1
     */
    @Override
    public int numberOfSegments(Message message) {
        return 1;
    }

    /*
     * 返回一个包含接收消息的对象
     */
    @Override
    public Message receive() throws IOException, InterruptedIOException {
        // Returns the latest message as a TextSms, or null if none has arrived. The message is not
        // cleared, so repeated calls return it again.
        if (incomingMessage != null) {
            TextSms req = new TextSms();
            req.setAddress(incomingMessage.getDisplayOriginatingAddress());
            req.setPayloadText(incomingMessage.getDisplayMessageBody());
            return req;
        }
        return null;
    }

    /*
     * 返回一个用于存储发送消息的对象
     */
    @Override
    public Message newMessage(String type) {
        return newMessage(type, null);
    }

    /*
     * 返回一个用于存储发送消息的对象
     */
    @Override
    public Message newMessage(String type, String address) {
        Message req;
        // "text" gives TextSms and "binary" gives BinarySms. Any other type throws
        // IllegalArgumentException.
        if (type.equals("text")) {
            req = new TextSms();
        } else if (type.equals("binary")) {
            req = new BinarySms();
        } else {
            throw new IllegalArgumentException(type);
        }
        if (address != null) {
            req.setAddress(address);
        }
        // destAddress is applied after address, so a connection opened with a URL overrides any
        // address given here.
        if (destAddress != null) {
            req.setAddress(destAddress);
        }
        return req;
    }

    /*
     * 收到短信时回调
     */
    @Override
    public void onSmsMessage(SmsMessage message) {
        // The listener is only told that a message is waiting; it must call receive() to read it.
        incomingMessage = message;
        if (listener != null) {
            listener.notifyIncomingMessage(this);
        }
    }

    /*
     * 设置接收对象
     */
    @Override
    public void setMessageListener(MessageListener l) throws IOException {
        listener = l;
    }

    /*
     * 发送短信息
     */
    @Override
    public void send(Message message) throws IOException, InterruptedIOException {
        if (confirmRequired) {
            synchronized (this) {
                // Reset before posting the dialog so a result left over from an earlier send
                // cannot skip it.
                confirmResult = RESULT_NONE;
                AppController.getInstance().getPlatform().getHandler().post(new ConfirmDialogTask(this));

                while (confirmResult == RESULT_NONE) {
                    try {
                        // wait releases this lock, which the dialog listeners take to set
                        // confirmResult and notify. The 200 ms timeout rechecks the result even if
                        // no notify arrives.
                        wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // 取消
                if (confirmResult != RESULT_SUCCESS) {
                    // Cancel stores 2, so nothing is sent and the caller gets
                    // InterruptedIOException.
                    throw new InterruptedIOException();
                }
            }
        }

        Activity context = AppController.getInstance().getPlatform().getActivity();
        // Cleared so the wait below ends only on this send's SMS_SENT broadcast.
        this.sendResult = RESULT_NONE;
        // Android 12 and later refuse a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE, and
        // Android 14 a receiver of app broadcasts registered without an export flag.
        this.sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, new IntentFilter("SMS_SENT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, new IntentFilter("SMS_SENT"));
        }

        if (message != null && message.getAddress().startsWith("sms://")) {
            message.setAddress(message.getAddress().substring(6));
        } else {
            Log.w("WMA", "Send invalid sms " + message.getAddress() + " .");
        }

        if (message instanceof TextSms) {
            TextMessage textMessage = (TextMessage) message;
            this.sendText(textMessage.getAddress(), textMessage.getPayloadText(), this.sentIntent);
        } else if (message instanceof BinarySms) {
            BinaryMessage binaryMessage = (BinaryMessage) message;
            // get the recipient and port from destination string
            String recipient = binaryMessage.getAddress();
            short port = 0; // use port 0 if none specified
            // For "12345:16000" the recipient is "12345" and the port 16000. Short.parseShort
            // throws NumberFormatException for ports above 32767 or for non-numeric text.
            int i = recipient.indexOf(":");
            if (i != -1) {
                port = Short.parseShort(recipient.substring(i + 1));
                recipient = recipient.substring(0, i);
            }
            this.sendData(recipient, port, binaryMessage.getPayloadData(), this.sentIntent);
        }

        synchronized (this) {
            while (this.sendResult == RESULT_NONE) {
                try {
                    // Sleeps while holding the lock; onReceive does not synchronize, so it can
                    // still set sendResult.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a failure throws; success returns normally.
        if (this.sendResult == RESULT_FAILURE) {
            throw new InterruptedIOException();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("SMS_SENT")) {
            // SmsManager sets the result code of the sent broadcast. RESULT_OK counts as success,
            // and any other code counts as failure.
            if (getResultCode() == Activity.RESULT_OK) {
                this.sendResult = RESULT_SUCCESS;
                Log.d(TAG, "Send success.");
            } else {
                this.sendResult = RESULT_FAILURE;
                Log.d(TAG, "Send fail code " + getResultCode());
            }
        }
    }

    @Override
    public void release() throws IOException {

    }
}
