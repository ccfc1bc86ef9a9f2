/*
 * Handles incoming Firebase Cloud Messaging messages by logging them and reading their data
 * payload. It posts a local notification only when the payload's type equals push, ignoring case,
 * and uses the payload's body as the message text.
 */
package com.nordevia.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;

import java.util.Map;

public class NHFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These are the keys read from the message's data map, plus the one type value that leads to a
     * notification.
     */
    private static final String PAYLOAD_KEY_MSG_TYPE = "type";
    private static final String PAYLOAD_KEY_MSG_BODY = "body";
    private static final String PAYLOAD_TYPE_VALUE_PUSH  = "push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NHLogger.logInfo("Nuhabit FCM Received :" + remoteMessage);
        if (remoteMessage != null) {
            // The value logged as Body is the collapse key; the notification text comes from the
            // data map instead.
            NHLogger.logInfo("From :" + remoteMessage.getFrom() + " Type :" + remoteMessage.getMessageType() +
                        ", Body :" + remoteMessage.getCollapseKey() + " Data :" + remoteMessage.getData());
            Map<String, String> payloadMap = remoteMessage.getData();
            if (payloadMap != null) {
                String msgType = payloadMap.get(PAYLOAD_KEY_MSG_TYPE);
                String msgBody = payloadMap.get(PAYLOAD_KEY_MSG_BODY);
                if (msgType != null) {
                    if (msgType.equalsIgnoreCase(PAYLOAD_TYPE_VALUE_PUSH)) {
                        // No title is passed, so showNotification uses the default title; a
                        // missing body key yields a null message.
                        showNotification(PAYLOAD_TYPE_VALUE_PUSH, null, msgBody);
                    }
                }
            }
        }
    }

    private void showNotification(String code, String alertTitle,
                                  String alertMsg) {
        // Every notification passes the same fixed final argument to postNotification.
        CommonUtils.postNotification(getApplicationContext(), code,
                (alertTitle == null) ? "Nuhabit Updates": alertTitle, alertMsg, 123);
    }
}
