/*
 * Holds at most one OkHttp WebSocket to the hub and forwards each text frame to the consumer given
 * to connect. connect closes any earlier session first. The listener sets open on a completed
 * handshake and clears it on closing or failure, while disconnect clears it at once. The public
 * methods that touch socket are synchronized.
 */
package com.torvevan.smartphone.library.api;

import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The one WebSocket session to the hub. */
public class WebsocketHandler {
    private final OkHttpClient client = new OkHttpClient();
    private WebSocket socket;
    /**
     * Volatile because OkHttp's listener threads write it while callers read it.
     */
    private volatile boolean open = false;

    /** 1 when the session is open, else 0. */
    public int isConnected() {
        return open ? 1 : 0;
    }

    public synchronized void connect(String url, Consumer<String> onMessage) {
        disconnect();
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Runs on OkHttp's thread, not the caller's.
                onMessage.accept(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                open = false;
                // Answers the peer's close with normal closure code 1000 to finish the closing
                // handshake.
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                open = false;
            }
        });
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
        open = false;
    }

    public synchronized boolean send(String text) {
        // False when no session exists or OkHttp refuses the frame, for example after the socket
        // has closed.
        return socket != null && socket.send(text);
    }
}
