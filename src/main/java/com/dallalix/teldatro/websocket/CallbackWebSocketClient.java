/*
 * Wraps the Java-WebSocket client so that its open, message, close and error events are forwarded
 * to one WebSocketListener. create parses the URI and builds a client on the RFC 6455 draft with
 * the given headers and a 30000 ms connect timeout, then attaches the listener. It does not
 * connect, so the caller still calls connect() or connectBlocking().
 */
package com.dallalix.teldatro.websocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class CallbackWebSocketClient extends WebSocketClient{

    private WebSocketListener listener;

    public static CallbackWebSocketClient create(String uri, Map<String, String> httpHeaders, final WebSocketListener callback) {
        URI serverUri = null;
        try {
            serverUri = new URI(uri);
        } catch (URISyntaxException e) {
            // A malformed URI surfaces as IllegalArgumentException, with the parse failure kept as
            // the cause.
            throw new IllegalArgumentException("Invalid server URI: " + uri, e);
        }
        CallbackWebSocketClient javaWebSocket = new CallbackWebSocketClient(serverUri, new Draft_6455(), httpHeaders, 30000);
        javaWebSocket.listener = callback;
        return javaWebSocket;
    }

    /**
     * A client built directly through this constructor has a null listener, and each callback then
     * drops its event.
     */
    public CallbackWebSocketClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        if (listener != null) {
            listener.onOpen(serverHandshake);
        }
    }

    @Override
    public void onMessage(String s) {
        if(listener != null){
            listener.onMessage(s);
        }
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        if (listener != null) {
            listener.onClose(i, s, b);
        }
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    public interface WebSocketListener {
        void onMessage(String message);
        void onOpen(ServerHandshake serverHandshake);
        void onClose(int code, String reason, boolean remote);
        void onError(Exception ex);
    }

}
