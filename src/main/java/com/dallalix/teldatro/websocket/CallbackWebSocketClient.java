package com.dallalix.teldatro.websocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.b.a.b_2;
import org.b.b.a_2;
import org.b.b.c_2;
import org.b.e.h_2;

public class CallbackWebSocketClient extends b_2{

    private WebSocketListener listener;

    /**
     * Builds a client with the given headers and a connect timeout of 30000, then attaches the
     * callback. The listener is set only after construction, so a client made with the public
     * constructor has no listener and drops every event.
     */
    public static CallbackWebSocketClient create(String uri, Map<String, String> httpHeaders, final WebSocketListener callback) {
        URI serverUri = null;
        try {
            serverUri = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        CallbackWebSocketClient javaWebSocket = new CallbackWebSocketClient(serverUri, new c_2(), httpHeaders, 30000);
        javaWebSocket.listener = callback;
        return javaWebSocket;
    }

    public CallbackWebSocketClient(URI serverUri, a_2 protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
    }

    @Override
    public void a(h_2 serverHandshake) {
        // Every event is forwarded only when a listener is present; with a null callback it is
        // silently discarded.
        if (listener != null) {
            listener.onOpen(serverHandshake);
        }
    }

    @Override
    public void a(String s) {
        if(listener != null){
            listener.onMessage(s);
        }
    }

    @Override
    public void a(int i, String s, boolean b) {
        if (listener != null) {
            listener.onClose(i, s, b);
        }
    }

    @Override
    public void a(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    public interface WebSocketListener {
        void onMessage(String message);
        void onOpen(h_2 serverHandshake);
        void onClose(int code, String reason, boolean remote);
        void onError(Exception ex);
    }

}
