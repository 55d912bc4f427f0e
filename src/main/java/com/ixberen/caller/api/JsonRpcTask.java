/*
 * Sends one JSON-RPC 2.0 request per task to serverUrl + "rpc" on a background thread and hands
 * the outcome to a Handler on the main thread. doInBackground builds the body, posts it, keeps any
 * session cookie and turns the reply into a Message; onPostExecute delivers that message. The
 * cookie and the id counter are static, so all tasks share one session.
 */
package com.ixberen.caller.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixberen.caller.CallerApplication;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls one JSON-RPC 2.0 method of the app's server in the background. The handler gets arg1 1 and
 * the result on success, or arg1 0 and a JSONRPC2Error. The session cookie that the server sets is
 * sent with every later call.
 */
public class JsonRpcTask extends AsyncTask<String, Void, Message> {
    /**
     * Only the name=value part of the Set-Cookie header of the latest reply that had one; null
     * until the server first sets it.
     */
    private static String sessionCookie = null;
    /**
     * Each request takes its id from this counter, so the first request of the process has id 1.
     */
    private static int nextId = 1;
    private final Map params;
    private final Handler handler;

    public JsonRpcTask(Handler handler) {
        this(new HashMap(), handler);
    }

    public JsonRpcTask(Map params, Handler handler) {
        this.params = params;
        this.handler = handler;
    }

    public static String getSessionCookie() {
        return sessionCookie;
    }

    /**
     * The server pages long lists: the last item of a page carries the cursor of the next one.
     * Returns null on the last page.
     */
    public static String getNextCursor(JSONArray page) {
        // An empty page has no last item, so it also ends the paging.
        if (page.isEmpty()) {
            return null;
        }
        // A page whose last item has cursor 40 gives "40"; a last item without a cursor gives
        // null.
        Object cursor = ((JSONObject) page.get(page.size() - 1)).get("cursor");
        return cursor == null ? null : cursor.toString();
    }

    @Override
    protected Message doInBackground(String... method) {
        // Obtained from the handler, so the message already targets it. arg1 starts at 0, which is
        // what marks failure.
        Message msg = handler.obtainMessage();
        JSONObject request = new JSONObject();
        request.put("jsonrpc", "2.0");
        request.put("method", method[0]);
        // The body then reads like {"jsonrpc":"2.0","method":"login","params":{...},"id":1}.
        request.put("params", params);
        request.put("id", nextId++);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CallerApplication.serverUrl + "rpc").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (sessionCookie != null) {
                connection.setRequestProperty("Cookie", sessionCookie);
            }
            OutputStream out = connection.getOutputStream();
            out.write(request.toJSONString().getBytes("UTF-8"));
            out.close();
            // Reading a header sends the request and waits for the reply, so this must come after
            // the body is written and closed.
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // A header of "sid=abc; Path=/" keeps "sid=abc", the form a Cookie header takes.
                sessionCookie = cookie.split(";")[0];
            }
            // An HTTP error status makes getInputStream throw, so that case lands in the
            // IOException branch as a network error.
            JSONObject response = (JSONObject) JSONValue.parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            JSONObject error = (JSONObject) response.get("error");
            if (error == null) {
                msg.arg1 = 1;
                msg.obj = response.get("result");
            } else {
                // Keeps the server's code, message and data as they came; arg1 stays 0.
                msg.obj = new JSONRPC2Error(((Number) error.get("code")).intValue(),
                        (String) error.get("message"), error.get("data"));
            }
        } catch (IOException e) {
            // Connection failures use the internal error code with the exception's text as data,
            // so handlers see one error type either way.
            msg.obj = new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(), "Network error", e.toString());
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        // Runs on the main thread and delivers exactly one message per task.
        handler.sendMessage(msg);
    }
}
