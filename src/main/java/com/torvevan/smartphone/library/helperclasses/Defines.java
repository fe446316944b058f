/*
 * Holds the broadcast action string and the extra keys for its message type and payloads. Sender
 * and receiver must both use these constants, since a mismatched key reads as absent.
 */
package com.torvevan.smartphone.library.helperclasses;

/** Names of the in-app broadcast that carries every hub message. */
public class Defines {
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER = "com.torvevan.smartphone.library.WEBSOCKET_NOTIFICATION";
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE = "message_type";
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD = "payload";
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON = "payload_json";
}
