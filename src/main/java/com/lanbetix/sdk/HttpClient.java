/*
 * Runs HTTP downloads, GETs and POSTs, each on a new background thread, and reports every outcome
 * to native code through HttpCallback, keyed by the caller's callbackID. Each request gets its
 * connection from openConnection, which turns a non-empty parameter string into a form-encoded
 * POST body. pipeResponse then copies the response or error body into a file or memory buffer and
 * returns the status code, with 0 meaning failure. Failures reach the callback as code -1 with
 * null data; downloads pass a file path, GETs the bytes, and POSTs an empty string.
 */
package com.lanbetix.sdk;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpClient
{

    private static String TAG = "HttpClient";

    public static void DoDownloadRequest(final Activity activity, final long callbackID, final String url)
    {
        Logging.logDebugWithTag(TAG, "Download request: " + url);
        Thread thread = new Thread()
        {
            public void run()
            {
                // Empty parameters keep openConnection from switching to POST, so the request
                // stays a plain GET.
                HttpURLConnection conn = openConnection(url, "");
                if (conn == null)
                {
                    Logging.logWarningWithTag(TAG, "Failed to create connection");
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                // Each download gets its own UUID-named file under the cache's _gwtmp directory;
                // the callback receives this path, not the bytes.
                new File(activity.getCacheDir() + "/_gwtmp/").mkdirs();
                String param = activity.getCacheDir() + "/_gwtmp/" + Core.GenerateUUID();
                OutputStream outStream;
                try
                {
                    File outputFile = new File(param);
                    outStream = new FileOutputStream(outputFile);
                }
                catch (FileNotFoundException e)
                {
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                // The file stream stays open through pipeResponse so it can be flushed and closed
                // below before the code is checked.
                long response = pipeResponse(conn, outStream);
                try
                {
                    outStream.flush();
                    outStream.close();
                    // The check comes after close, so the file handle is released on the failure
                    // path too.
                    if (response == 0)
                    {
                        HttpCallback(callbackID, null, null, -1);
                        return;
                    }
                }
                catch (IOException e)
                {
                    Logging.logWarningWithTag(TAG,
                            "Failed to write HTTP response: " + e.getMessage() + " - " + e.getStackTrace());
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                Logging.logDebugWithTag(TAG, "HTTP Download response for URL: " + url + " Response code:" + response);
                // Any non-zero status counts as delivered here, e.g. 404 still reaches the
                // callback with the file path and code 404.
                HttpCallback(callbackID, null, param, (int) response);
            }
        };
        thread.start();
    }

    public static void DoGetRequest(final long callbackID, final String url)
    {
        Logging.logDebugWithTag(TAG, "GET request: " + url);
        Thread thread = new Thread()
        {
            public void run()
            {
                HttpURLConnection conn = openConnection(url, "");
                if (conn == null)
                {
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                long response = pipeResponse(conn, outStream);
                // Zero comes from pipeResponse only when reading the body or the status failed.
                if (response == 0)
                {
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                byte[] result = null;
                try
                {
                    // An empty body leaves result null, while the status code is still passed on.
                    if (outStream.size() > 0)
                    {
                        result = outStream.toByteArray();
                        outStream.close();
                    }
                }
                catch (IOException e)
                {
                    Logging.logWarningWithTag(TAG,
                            "Failed to write HTTP response: " + e.getMessage() + " - " + e.getStackTrace());
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                Logging.logDebugWithTag(TAG, "HTTP GET response for URL: " + url + " Response code:" + response);
                HttpCallback(callbackID, result, null, (int) response);
            }
        };
        thread.start();
    }

    public static void DoPostRequest(final long callbackID, final String url, final String params)
    {
        Logging.logDebugWithTag(TAG, "Post request: " + url);
        Thread thread = new Thread()
        {
            public void run()
            {
                // Null or empty params make openConnection skip the POST setup, so the request
                // goes out with the connection's default method.
                HttpURLConnection conn = openConnection(url, params);
                if (conn == null)
                {
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                long response = pipeResponse(conn, outStream);
                if (response == 0)
                {
                    HttpCallback(callbackID, null, null, -1);
                    return;
                }
                Logging.logDebugWithTag(TAG, "HTTP Post response for URL: " + url + " Response code:" + response);
                // The response body is read but not forwarded; the callback gets an empty string
                // and the status code.
                HttpCallback(callbackID, null, "", (int) response);
            }
        };
        thread.start();
    }

    /**
     * Implemented in native code and called from the worker threads, not from the thread that
     * started the request.
     */
    public static native void HttpCallback(long callback, byte[] bytes, String value, int responseCode);

    /**
     * Returns the HTTP status once the body has been copied, or 0 if copying or reading the status
     * throws.
     */
    public static long pipeResponse(HttpURLConnection conn, OutputStream outStream)
    {
        BufferedInputStream in;
        try
        {
            in = new BufferedInputStream(conn.getInputStream());
        }
        catch (IOException e)
        {
            // An error status makes getInputStream throw, so the error body is read instead and
            // can be copied and logged.
            Logging.logWarningWithTag(TAG, "Failed to get input stream: " + e.getMessage());
            in = new BufferedInputStream(conn.getErrorStream());
        }

        try
        {
            if (!copyStream(in, outStream))
            {
                Logging.logWarningWithTag(TAG, "Failed to read bytes from input stream");
                return 0;
            }

            int responseCode = conn.getResponseCode();

            // Only codes outside 200–299 are logged, along with the response message and the
            // buffered body.
            if (responseCode >= 200 && responseCode < 300)
            {
                // Success, nothing to display
            }
            else
            {
                if (conn.getResponseMessage().length() > 0)
                {
                    Logging.logWarningWithTag(TAG,
                            "HTTP response message: " + conn.getResponseMessage() + "[" + conn.getURL().toString() + "]");
                }

                // For a ByteArrayOutputStream this is the body decoded with the default charset.
                if (outStream.toString().length() > 0)
                {
                    Logging.logWarningWithTag(TAG,
                            "HTTP response: " + outStream.toString() + "[" + conn.getURL().toString() + "]");
                }
            }

            return responseCode;
        }
        catch (IOException e)
        {
            Logging.logWarningWithTag(TAG, "Failed to convert stream to string: " + e.getMessage());
        }
        finally
        {
            // finally runs before either return, so the connection is released on success and
            // failure alike.
            conn.disconnect();
        }

        // Reached only after an IOException in the copy or in reading the status.
        return 0;
    }

    public static HttpURLConnection openConnection(String url, String urlParameters)
    {
        URL mUrl;
        try
        {
            mUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            Logging.logWarningWithTag(TAG, "Malformed URL: " + url + " e:" + e.getMessage());
            return null;
        }
        HttpURLConnection conn;
        OutputStream os;

        try
        {
            conn = (HttpURLConnection) mUrl.openConnection();

            // Null or empty parameters leave the connection at its default method; anything else
            // becomes a form POST.
            if (urlParameters != null && urlParameters.length() > 0)
            {
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                // The length counts encoded bytes, not chars: e.g. "a=é" is 3 chars but 4 bytes in
                // UTF-8, which is Android's default charset.
                conn.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
                byte[] bytesToWrite = urlParameters.getBytes("UTF-8");
                // Getting the output stream sends the request headers, so every property must be
                // set before this call.
                os = conn.getOutputStream();
                os.write(bytesToWrite);
                os.close();
            }
        }
        catch (IOException e)
        {
            Logging.logWarningWithTag(TAG, "Failed to open connection:" + e.getMessage());
            return null;
        }

        return conn;
    }

    public static boolean copyStream(InputStream in, OutputStream out) throws IOException
    {
        // Copy each chunk read into the output stream until the end of the input

        byte[] buffer = new byte[1024];
        int read;
        // Each read returns up to 1024 bytes, and -1 only at end of stream; e.g. a 2500-byte body
        // is copied as 1024, 1024 and 452.
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }

        // Returns only true; read or write failures reach the caller as an IOException.
        return true;
    }

}
