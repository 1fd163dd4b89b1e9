/*
 * Handles push messages: the base service handles each message first, then the message processes
 * itself.
 */
package com.renneza.quatavo.service;

import app.push.PushMessageService;

import app.messaging.RemoteMessage;

public class MessagingService extends PushMessageService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.process();
    }
}
