/*
 * Shared user-facing strings. AppController shows NO_MIDLET_MESSAGE when no MIDlet can be started,
 * and it uses START_LABEL as the title of the picker dialog.
 */
package com.dravovex;

public final class UiText {
    public static final String ABOUT = "About";
    public static final String VENDOR = "Acme,Ltd";
    public static final String ALERT_TITLE = "Alert";
    public static final String CANCEL_LABEL = "Cancel";
    public static final String CONFIRM_LABEL = "Confirm";
    public static final String HIGH_PERFORMANCE = "High performance";
    public static final String HIGH_QUALITY = "High quality";
    /**
     * The exit, exit-confirm, no, yes and paid-SMS-confirm texts are in Chinese, while the other
     * labels are in English.
     */
    public static final String EXIT_LABEL = "退出";
    public static final String EXIT_CONFIRM = "您确定要退出吗?";
    public static final String START_LABEL = "Start";
    public static final String NO_LABEL = "不";
    public static final String NO_MIDLET_MESSAGE = "No avaliable MIDLET";
    public static final String REJECT_LABEL = "Reject";
    public static final String RESTART_LABEL = "Restart";
    
    public static final String SERVICE_NAME = "LMService";
    public static final String IGNORE_LABEL = "Ignore";
    public static final String SMS_CONFIRM = "你确定要发送付费短信吗？";
    public static final String YES_LABEL = "是的";
}
