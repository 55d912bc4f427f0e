/*
 * Uploads one local file as a multipart/form-data POST and passes the server's reply, parsed as
 * JSON, to a Handler. Run execute with the file path and the target URL. Add headers and extra
 * form fields before execute, since the background upload reads them. The upload writes each form
 * field as its own part, then the file part, and publishes a percent after every chunk;
 * handleResult then runs on the main thread, dismisses any progress dialog and posts a Message
 * whose obj is the parsed reply.
 */
package com.ixberen.caller.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FileUploadTask extends AsyncTask<String, Integer, String> {

        private String filePath;
        private File file;
        private FileInputStream fileStream = null;
        private ProgressDialog progressDialog = null;
        private Handler handler;
        /**
         * Raw maps of string keys to string values; the loops below cast both sides to String.
         */
        private HashMap headers;
        private HashMap formFields;
        private String result = null;

        public FileUploadTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * Returns the response body, or null when the file cannot be opened, the URL is malformed
         * or any I/O error occurs.
         */
        protected String upload(String... params) {
            filePath = params[0];
            file = new File(filePath);

            try{
                fileStream = new FileInputStream(file);
            }catch(FileNotFoundException e) {
                e.printStackTrace();
                Log.d("HttpFileUpload", "File Load Error");
            }

            // A missing or unreadable file skips the request entirely and gives null.
            if(fileStream != null){
                URL url = null;
                try {
                    url = new URL(params[1]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (url == null) {
                    return null;
                }

                String lineEnd = "\r\n";
                // Fixed boundary that must match the Content-Type header below. Every part starts
                // with "--" plus the boundary, and the body ends with the boundary followed by
                // "--".
                String boundary = "*****";
                // The part's filename is the last path segment, so "/sdcard/Caller/a.png" gives
                // "a.png".
                String[] pathParts = filePath.split("/");
                int idx = pathParts.length - 1;

                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");

                    // Set headers
                    if (headers != null) {
                        // Added before the fixed headers below, so those replace any caller value
                        // for Connection or Content-Type.
                        for (Object o : headers.entrySet()) {
                            Map.Entry me = (Map.Entry) o;
                            connection.addRequestProperty((String) me.getKey(), (String) me.getValue());
                        }
                    }

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

                    DataOutputStream request = new DataOutputStream(connection.getOutputStream());
                    if (formFields != null) {
                        for (Object o : formFields.entrySet()) {
                            Map.Entry me = (Map.Entry) o;
                            request.writeBytes("--" + boundary + lineEnd);
                            // writeBytes keeps only the low byte of each character, which is why
                            // the value below is encoded to UTF-8 explicitly.
                            request.writeBytes("Content-Disposition: form-data; name=\"" + me.getKey() +"\"" + lineEnd);
                            request.writeBytes(lineEnd);
                            request.write(((String) me.getValue()).getBytes("UTF-8"));
                            request.writeBytes(lineEnd);
                        }
                    }
                    request.writeBytes("--" + boundary + lineEnd);
                    request.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + pathParts[idx] +"\"" + lineEnd).getBytes("UTF-8"));
                    // The MIME type is looked up from the path's extension, so ".png" gives
                    // image/png.
                    request.writeBytes("Content-Type: " + MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath)) + lineEnd);
                    request.writeBytes(lineEnd);
                    Log.d("HttpFileUpload", "Written headers");

                    // Reads in chunks of at most 1024 bytes, sized by what the stream reports as
                    // available. A read of 0 or -1 ends the loop.
                    int bytesAvailable = fileStream.available();
                    int maxBufferSize = 1024;
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fileStream.read(buffer, 0, bufferSize);
                    long bytesWritten = 0;

                    long totalSize = file.length();
                    while (bytesRead > 0) {
                        bytesWritten = bytesWritten + bytesRead;
                        request.write(buffer, 0, bytesRead);
                        bytesAvailable = fileStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileStream.read(buffer, 0, bufferSize);
                        // Progress is the share of the file length written so far. For a 2500-byte
                        // file the three chunks give 40, 81 and 100.
                        publishProgress((int)((bytesWritten * 100) / totalSize));
                    }

                    // Ends the file part with a line break; the closing boundary then marks the
                    // end of the body.
                    request.writeBytes(lineEnd);
                    request.writeBytes("--" + boundary + "--" + lineEnd);
                    Log.d("HttpFileUpload", String.valueOf(request.size()));
                    fileStream.close();
                    request.flush();

                    // getResponseCode completes the request and waits for the reply status.
                    Log.d("HttpFileUpload", "Sent, Response: " + String.valueOf(connection.getResponseCode()));

                    // Reads the body one character at a time as UTF-8 until the end of the stream.
                    InputStreamReader responseStream = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    StringBuffer b = new StringBuffer();
                    int ch;

                    while((ch = responseStream.read()) != -1) {
                        b.append((char) ch);
                    }

                    String text = b.toString();
                    request.close();
                    Log.d("HttpFileUpload", "RESPONSE: " + text);
                    return text;
                } catch(MalformedURLException e) {
                    Log.d("HttpFileUpload", "URL error: " + e.getMessage(), e);
                }catch(IOException e){
                    Log.d("HttpFileUpload", "IO error: " + e.getMessage(), e);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. The Message carries only obj, so the
         * receiving Handler must read the parsed JSON from there.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            this.result = result;
            if (handler != null) {
                Message msg = new Message();
                msg.obj = (org.json.simple.JSONObject) org.json.simple.JSONValue.parse(result);
                handler.sendMessage(msg);
            }
        }

    /**
     * A later call with the same key replaces the earlier value.
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap();
        }
        headers.put(key, value);
    }

    /**
     * Called from onProgressUpdate on the main thread with the percent published by upload.
     */
    protected void updateProgress(Integer... p) {
        super.onProgressUpdate(p);
        if (progressDialog != null) {
            progressDialog.setProgress(p[0]);
        }
    }

    public void addFormField(String key, String value) {
        if (formFields == null) {
            formFields = new HashMap();
        }
        formFields.put(key, value);
    }

    @Override
    protected String doInBackground(String... strings) {
        return upload(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
