/*
 * Keeps a long-lived socket to a device's gateway and relays what the gateway sends to a Handler.
 * run() connects and sends one position request, then loops: each pass reads up to 1024 chars,
 * posts the trimmed text in a message with what 1024, and sleeps one second. The loop ends at end
 * of stream, on a read error, or when shutdown() clears running. shutdown() also closes the
 * socket, which makes a blocked read fail, so another thread can end the loop.
 */
package com.dallalix.teldatro.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dallalix.teldatro.model.Device;
import com.teldatro.framework.util.LogUtils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.Charset;

public class GatewaySocketThread extends Thread
{
    private static final String TAG = GatewaySocketThread.class.getSimpleName();
    
    private Handler handler = null;
    
    /**
     * volatile because shutdown() reads it from another thread while connect() may still be
     * assigning it.
     */
    private volatile Socket socket = null;
    
    private Device device = null;
    
    private PrintWriter writer = null;
    
    private DataInputStream reader = null;
    
    private String lastMessage = null;
    
    /**
     * Set true at construction and cleared by end of stream, an I/O error or shutdown().
     */
    private volatile boolean running;
    
    public GatewaySocketThread(Handler handler, Device device)
    {
        this.handler = handler;
        this.device = device;
        this.running = true;
    }
    
    private void connect()
    {
        try
        {
            this.socket =
                new Socket(device.getGatewayServer(), Integer.parseInt(device.getGatewayPort()));
            // shutdown() may have run while the Socket constructor was blocked and found no socket
            // to close, so the new socket is closed here instead.
            if (!running)
            {
                this.socket.close();
                return;
            }
            this.socket.setKeepAlive(true);
            this.writer =
                new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
            this.reader = new DataInputStream(socket.getInputStream());
            // The action value 2 goes into the request body unchanged as its action parameter.
            sendCommand(RequestFormatter.GET_POSITION_PATH, device, 2);
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
            running = false;
        }
    }
    
    @Override
    public void run()
    {
        connect();
        // When connect() fails with an I/O error or sees a shutdown, reader stays null and running
        // is false, so the loop never runs.
        InputStreamReader input =
            reader == null ? null : new InputStreamReader(reader, Charset.forName("UTF-8"));
        
        while (running)
        {
            if (input != null)
            {
                char[] buffer = new char[1024];
                try
                {
                    int count = input.read(buffer);
                    // read returns -1 once the gateway closes its side of the connection.
                    if (count < 0)
                    {
                        running = false;
                        break;
                    }
                    // Only the count chars just read are used, so a reply longer than 1024 chars,
                    // or one split across packets, arrives as several posts.
                    lastMessage = new String(buffer, 0, count).trim();
                    if (lastMessage != null && !TextUtils.isEmpty(lastMessage))
                    {
                        LogUtils.debug(TAG, "serverMsg ----> " + lastMessage);
                        Message msg = new Message();
                        msg.what = 1024;
                        msg.obj = lastMessage;
                        handler.sendMessage(msg);
                    }
                    lastMessage = null;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    running = false;
                }
            }
            try
            {
                // Paces the loop to at most one read per second, since the sleep follows every
                // read.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void shutdown()
    {
        running = false;
        if (handler != null)
        {
            // Drops server messages still waiting in the queue, so they are not handled after
            // shutdown.
            handler.removeMessages(1024);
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
    
    private void sendCommand(String cmd, Device device, int action)
    {
        // Nothing is sent if the writer was never opened or has hit an error. checkError also
        // flushes the writer.
        if (writer == null || writer.checkError())
        {
            return;
        }
        String requestMsg =
            RequestFormatter.getInstance().buildPatrolRequest(cmd, device, action);
        // The request carries the authentication header, so only the command is logged
        LogUtils.debug(TAG, "Sending command: " + cmd);
        writer.println(requestMsg);
        writer.flush();
        LogUtils.debug(TAG, "Message send completed.");
    }
}
