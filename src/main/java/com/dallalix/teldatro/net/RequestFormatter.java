/*
 * Builds the text requests sent to devices and parses their replies. Each request is a POST line
 * naming a path, then Host, Content-Length and Authentication headers, a blank line, and a body of
 * name=value pairs joined by "&". Patrol requests also carry a Session-Id header. A reply is read
 * by taking its last line and the value after its "=". A single shared instance serves all threads
 * and holds no state.
 */
package com.dallalix.teldatro.net;

import android.text.TextUtils;

import com.dallalix.teldatro.model.Device;

import java.text.MessageFormat;

public class RequestFormatter
{
    /**
     * The what codes that WifiConfigThread posts for a device reply and for a failed connection.
     */
    public static final int MSG_SERVER_RESPONSE = 0x2001;
    
    public static final int MSG_CONNECT_ERROR = 0x3001;
    
    /**
     * Sent unchanged after "Basic" in the Authentication header of both request kinds.
     */
    public static final String AUTHORIZATION_TOKEN = "RGV2aWNlUmVnQWRtaW46RGV2aWNlUmVnQWRtaW4yMDEz";
    
    public static final String GET_POSITION_PATH = "getPosition";
    
    public static final String WIFI_CONFIG_PATH = "wifiConfig";
    
    public static final String GATEWAY_HOST = "192.168.0.1";
    
    public static final String GATEWAY_PORT = "28500";
    
    // The device's address to connect to: the "device.gateway" system property (host:port) points
    // it at another machine, such as a device stand-in; without it the device's own address is used
    public static String gatewayAddress()
    {
        return System.getProperty("device.gateway", GATEWAY_HOST + ":" + GATEWAY_PORT);
    }
    
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RequestFormatter instance = null;
    
    private RequestFormatter()
    {
    
    }
    
    public static RequestFormatter getInstance()
    {
        if (instance == null)
        {
            // Only callers that see null take the lock. The second null check stops a second
            // instance from being built when two threads pass the outer check together.
            synchronized (RequestFormatter.class)
            {
                if (instance == null)
                {
                    instance = new RequestFormatter();
                }
            }
        }
        return instance;
    }
    
    public String buildPatrolRequest(String api_path, Device device, int action)
    {
        // For mac "AA" and action 2 the body is "devsn=AA&action=2", so contentLength is 17,
        // counted in chars.
        String params = buildPatrolParams(device.getMac(), action);
        int contentLength = params.length();
        // The body follows the blank line that ends the headers, and Session-Id carries the device
        // id.
        String requestMsg =
            MessageFormat.format("POST /patrol/{0} RS/1.0\r\nHost: {1}:{2}\r\nContent-Length: {3}\r\nSession-Id: {4}\r\nAuthentication: Basic {5}\r\n\r\n{6}\r\n", api_path,
                device.getGatewayServer(), device.getGatewayPort(), contentLength, device.getId(), AUTHORIZATION_TOKEN, params);
        return requestMsg;
    }
    
    public String buildWifiRequest(String essid, String wifiKey, String mac)
    {
        String params = buildWifiParams(essid, wifiKey, mac);
        // in bytes, as WifiConfigThread's writer sends them (the platform's charset)
        int contentLength = params.getBytes().length;
        String requestMsg =
            MessageFormat.format("POST {0} RS/1.0\r\nHost: {1}:{2}\r\nContent-Length: {3}\r\nAuthentication: Basic {4}\r\n\r\n{5}\r\n", WIFI_CONFIG_PATH, GATEWAY_HOST,
                GATEWAY_PORT, contentLength, AUTHORIZATION_TOKEN, params);
        return requestMsg;
    }
    
    private String buildWifiParams(String essid, String wifiKey, String mac)
    {
        // Values are appended without escaping, and trim only strips whitespace from the two ends
        // of the joined string.
        StringBuffer sb = new StringBuffer();
        sb.append("essid=").append(essid);
        sb.append("&wifi_key=").append(wifiKey);
        sb.append("&mac=").append(mac);
        return sb.toString().trim();
    }
    
    private String buildPatrolParams(String devsn, int action)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("devsn=").append(devsn);
        sb.append("&action=").append(action);
        return sb.toString().trim();
    }
    
    public String lastLine(String message)
    {
        // For "RS/1.0 200\r\n\r\nresult=0" the last piece is "result=0". split drops trailing
        // empty strings, so a trailing "\r\n" still yields the last non-empty line, and a message
        // made only of line breaks splits into nothing and is returned whole.
        String[] splits = message.split("\r\n");
        if (splits.length > 0)
        {
            return splits[splits.length - 1];
        }
        return message;
    }
    
    // Returns the value of the last matching "name=value" pair, or the input unchanged if none matches
    public String getParamValue(String original, String paramName)
    {
        String[] splits = original.split("&");
        if (splits != null && splits.length > 0)
        {
            for (String ss : splits)
            {
                // Limit -1 keeps an empty value, so "b=" gives "". For example,
                // getParamValue("a=1&b=2", "b") returns "2".
                String[] terms = ss.split("=", -1);
                if (terms[0].equals(paramName))
                {
                    original = terms[1];
                }
            }
        }
        return original;
    }
    
    public int parseResultCode(String message)
    {
        // Stays -1 when the message is empty, its last line has no "=", or the piece after the
        // first "=" is not a number. A reply ending in "\r\nresult=3" gives 3.
        int resultCode = -1;
        if ((message != null) && (!TextUtils.isEmpty(message)))
        {
            String result = lastLine(message);
            if (result != null && !TextUtils.isEmpty(result))
            {
                String[] ss = result.split("=");
                try
                {
                    resultCode = Integer.parseInt(ss[1]);
                }
                catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return resultCode;
    }
}
