/*
 * Sends a single wifi configuration request to a device and passes its one reply to a Handler.
 * run() calls connect(), which opens a socket at gatewayAddress() and writes the request built
 * from the SSID, key and MAC given to the constructor. run() then reads once, posts the trimmed
 * text as MSG_SERVER_RESPONSE, and ends. A refused connection or an unknown host posts
 * MSG_CONNECT_ERROR instead, while other failures are only printed, so the handler then hears
 * nothing. shutdown() can be called from another thread to close the connection.
 */
package com.dallalix.teldatro.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldatro.framework.util.LogUtils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

public class WifiConfigThread extends Thread
{
    private static final String TAG = WifiConfigThread.class.getSimpleName();
    
    private Handler handler = null;
    
    private Socket socket = null;
    
    private PrintWriter writer = null;
    
    private DataInputStream reader = null;
    
    private String lastMessage = null;
    
    private String ssid = null;
    
    private String wifiKey = null;
    
    private String macAddr = null;
    
    public WifiConfigThread(Handler handler, String ssid, String wifiKey, String mac)
    {
        this.handler = handler;
        this.ssid = ssid;
        this.wifiKey = wifiKey;
        this.macAddr = mac;
    }
    
    private void connect()
    {
        LogUtils.debug(TAG, "initialized socket start");
        try
        {
            // The address must have the form "host:port". For example, "host:28500" splits into
            // the host and port 28500, and a non-numeric port lands in the NumberFormatException
            // branch.
            String[] gateway = RequestFormatter.gatewayAddress().split(":");
            this.socket =
                new Socket(gateway[0], Integer.parseInt(gateway[1]));
            this.writer =
                new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
            this.reader = new DataInputStream(socket.getInputStream());
            sendWifiConfig();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (ConnectException e)
        {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = RequestFormatter.MSG_CONNECT_ERROR;
            handler.sendMessage(msg);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = RequestFormatter.MSG_CONNECT_ERROR;
            handler.sendMessage(msg);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "initialized socket end");
    }
    
    @Override
    public void run()
    {
        LogUtils.debug(TAG, "SignalThread is Running.");
        
        connect();
        
        // reader is null when connect() failed, so no read is tried.
        if (reader != null)
        {
            byte[] buffer = new byte[1024];
            try
            {
                // A single read of up to 1024 bytes, so a longer reply, or one split across
                // packets, is cut at whatever this read returned.
                reader.read(buffer);
                // The whole buffer is decoded, including bytes the read did not fill. Those stay
                // zero, and trim() drops them because it removes every char at or below U+0020.
                lastMessage = new String(buffer, "UTF-8").trim();
                if (lastMessage != null && !TextUtils.isEmpty(lastMessage))
                {
                    LogUtils.debug(TAG, "serverMsg ----> " + lastMessage);
                    Message msg = new Message();
                    msg.what = RequestFormatter.MSG_SERVER_RESPONSE;
                    msg.obj = lastMessage;
                    handler.sendMessage(msg);
                }
                lastMessage = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void shutdown()
    {
        if (handler != null)
        {
            // Only queued replies are removed, so a queued MSG_CONNECT_ERROR is still delivered.
            handler.removeMessages(RequestFormatter.MSG_SERVER_RESPONSE);
        }
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (socket != null)
        {
            // Closing a socket's input stream closes the socket, so after reader.close() this
            // check skips a second close.
            if (!socket.isClosed())
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void sendWifiConfig()
    {
        // Without an open, error-free writer nothing is sent, and run() still goes on to its
        // single read.
        if (writer == null || writer.checkError())
        {
            return;
        }
        String requestMsg =
            RequestFormatter.getInstance().buildWifiRequest(ssid, wifiKey, macAddr);
        // The request carries the wifi key and authentication header, so only the SSID is logged
        LogUtils.debug(TAG, "Sending wifi config for " + ssid);
        // println adds the platform line separator after the request's own trailing CRLF.
        writer.println(requestMsg);
        writer.flush();
        LogUtils.debug(TAG, "Message send completed.");
    }
}
