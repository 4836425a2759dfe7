/*
 * Performs HTTP requests for native code on background threads and returns each result through the
 * native HttpCallback, tagged with the caller's callback pointer. Each request opens a connection
 * with openConnection, which sanitises the URL, sets the headers and writes any body. readResponse
 * then copies the body into memory, reads the status and disconnects. A failure during setup or
 * reading is reported as code -1 with no data, while any status the server sends, errors included,
 * is reported with its body. No state is shared between requests.
 */
package com.bellarex.app;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class LDXHTTPClient {

    /**
     * The error string argument is always null in the calls below; a failure is signalled by a -1
     * response code and null bytes.
     */
    public static native void HttpCallback(long CallbackPtr, byte[] byteArray, String errstring, int responseCode);

    /**
     * Returns at once, and the callback fires later from the new thread rather than the caller's
     * thread. The headers string is sent whole as the Authorization value.
     */
    public static void DoGetRequest(long callbackPtr, final String url, final String headers) {
        Log.i("LDX", "GET request: " + url);
        Thread thread = new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                connection = openConnection(url, null, "GET", headers);
                if(connection == null) {
                    Log.w("LDX", "HTTP Post failed to setup request for URL: " + url);
                    HttpCallback( callbackPtr, null, null, -1 );
                    return ;
                }
                long responseCode = 0;
                ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                responseCode = readResponse(connection, responseData);
                // readResponse returns 0 only when reading failed, so a real status never takes
                // this branch.
                if(responseCode == 0L) {
                    Log.w("LDX", "HTTP Post failed to get response for URL: " + url + " Response code:" + responseCode);
                    HttpCallback( callbackPtr, null, null, -1 );
                    return;
                }

                byte[] responseBytes = null;
                // An empty body is passed on as null rather than as a zero-length array.
                if (responseData.size() > 0) {
                    try {
                        responseBytes = responseData.toByteArray();
                        responseData.close();
                    } catch(IOException ioex) {
                        Log.w("LDX", "Failed to write HTTP response: " + ioex.getMessage() + " - " + ioex.getStackTrace());
                        HttpCallback( callbackPtr, null, null, -1 );
                        return;
                    }
                }
                Log.i("LDX", "HTTP GET response for URL: " + url + " Response code:" + responseCode);
                // A non-2xx status such as 404 still arrives here with its body, so native code
                // must check the code itself.
                HttpCallback(callbackPtr, responseBytes, null, (int)responseCode);
            }
        };

        thread.start();
    }

    /**
     * Follows the same flow as DoGetRequest but takes any verb and an optional body; when
     * requestData is null or empty, nothing is written.
     */
    public static void SendRequest(long callbackPtr, final String url, final String verb, final String headers, final byte[] requestData) {
        // HTTP Post data to URL.
        Log.i("LDX", "Send request: " + url);
        Thread thread = new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                connection = openConnection(url, requestData, verb, headers);
                if(connection == null) {
                    Log.w("LDX", "HTTP Post failed to setup request for URL: " + url);
                    HttpCallback( callbackPtr, null, null, -1 );
                    return ;
                }
                long responseCode = 0;
                ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                responseCode = readResponse(connection, responseData);
                if(responseCode == 0L) {
                    Log.w("LDX", "HTTP Post failed to get response for URL: " + url + " Response code:" + responseCode);
                    HttpCallback( callbackPtr, null, null, -1 );
                    return;
                }

                byte[] responseBytes = null;
                if (responseData.size() > 0) {
                    try {
                        responseBytes = responseData.toByteArray();
                        responseData.close();
                    } catch(IOException ioex) {
                        Log.w("LDX", "Failed to write HTTP response: " + ioex.getMessage() + " - " + ioex.getStackTrace());
                        HttpCallback( callbackPtr, null, null, -1 );
                        return;
                    }
                }
                Log.i("LDX", "HTTP response for URL: " + url + " Response code:" + responseCode);
                HttpCallback(callbackPtr, responseBytes, null, (int)responseCode);
            }
        };

        thread.start();
    }


    /**
     * Fills responseData and returns the HTTP status, or 0 if the stream could not be read.
     */
    private static long readResponse(HttpURLConnection connection, OutputStream responseData) {

        InputStream connectionInput = null;
        try {
            connectionInput = connection.getInputStream();
        }
        catch(IOException ioex)
        {
            Log.w("LDX", "Failed to get input stream: " + ioex.getMessage());
            // getInputStream throws for error statuses, so the error stream supplies the body
            // instead; this is how the body of a 4xx or 5xx response is still captured.
            connectionInput = connection.getErrorStream();
        }

        BufferedInputStream input = new BufferedInputStream( connectionInput );
        long responseCode = 0;
        try {
            // The body is read before the status is requested. copyStream either returns true or
            // throws, so a read failure reaches the catch below.
            if (!copyStream(input, responseData)) {
                Log.w("LDX", "Failed to read bytes from input stream");
                return 0;
            }

            responseCode = connection.getResponseCode();
            // Non-2xx responses are only logged here, and their code is returned unchanged.
            if( responseCode < 200 || responseCode >= 300 )
            {
                if( connection.getResponseMessage().length() > 0 )
                    Log.w("LDX", "HTTP response message: " + connection.getResponseMessage() + "[" + connection.getURL().toString() + "]");

                if( responseData.toString().length() > 0 )
                    Log.w("LDX", "HTTP response: " + responseData.toString() + "[" + connection.getURL().toString() + "]");
            }
        } catch(IOException ioex) {
            Log.w("LDX", "Failed to convert stream to string: " + ioex.getMessage());
            return 0;
        }
        finally {
            // Runs on every exit, including the early returns of 0, so the connection is always
            // released.
            connection.disconnect();
        }

        return responseCode;
    }

    /**
     * Returns a configured connection, or null if the URL is malformed or the request could not be
     * set up; when there is a body, it has already been sent.
     */
    private static HttpURLConnection openConnection(String url, byte[] requestData, String verb, String headers) {
        URL URLurl = null;
        try {
            URLurl = new URL(sanitizeUrl(url));
        } catch(MalformedURLException e)
        {
            String errorString = "Malformed URL: " + url + " e:" + e.getMessage();
            Log.w("LDX", errorString);
            return null;
        }

        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection) URLurl.openConnection();

            connection.setRequestMethod(verb);

            connection.addRequestProperty("Cache-Control", "no-cache");

            if( headers != null && !headers.isEmpty()) {
                // The whole headers string becomes the Authorization value, so no other custom
                // header can be passed.
                connection.setRequestProperty("Authorization", headers);
            }

            if (requestData != null && requestData.length > 0) {
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");

                // The length is the byte count, so a 12-byte body sends Content-Length 12.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(requestData.length));

                // Getting the output stream connects and sends the request line and headers, so
                // every request property must be set before this point.
                OutputStream dataOutputStream = connection.getOutputStream();
                dataOutputStream.write(requestData);
                dataOutputStream.close();
            }
        }
        catch(IOException e)
        {
            String errorString = "Failed to open connection:" + e.getMessage();
            Log.w("LDX", errorString);
            if (connection != null) connection.disconnect();
            return null;
        }
        return connection;
    }

    /**
     * Rebuilds the URL with the multi-argument URI constructor, so characters that are illegal in
     * a URI, such as spaces, get percent-encoded and a non-ASCII host is converted with
     * IDN.toASCII.
     */
    private static String sanitizeUrl(String rawUrl) throws MalformedURLException {
        URL url = new URL(rawUrl);
        final URI uri;
        try {
           uri = new URI(
                            url.getProtocol(),
                            url.getUserInfo(),
                           IDN.toASCII(url.getHost()),
                            url.getPort(),
                            url.getPath(),
                            url.getQuery(),
                            url.getRef()
                        );
        } catch (URISyntaxException | IllegalArgumentException e) {
            // Wrapped so that callers handle every failure as a MalformedURLException, which
            // openConnection logs and turns into null.
            throw new MalformedURLException(e.getMessage());
        }
        // The constructor quotes every '%', so escapes that the URL already held are restored.
        String result = uri.toASCIIString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
        // For example, the path "/a b%41" comes out of the constructor as "/a%20b%2541", and the
        // replacement turns it back into "/a%20b%41": the space is encoded and the existing escape
        // is kept.
        Log.d("LDXHTTP", "Sanitized URL: " + result);
        return result;
    }

    /**
     * Copy the content of the input stream into the output stream, using a temporary
     * 1024 byte buffer.
     *
     * @param in The input stream to copy from.
     * @param out The output stream to copy to.
     *
     * @throws IOException If any error occurs during the copy.
     */
    private static boolean copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int count;

        while ((count = in.read(b)) != -1) {
            out.write(b, 0, count);
        }

        // Always true when it returns; errors surface only as an IOException.
        return true;
    }
}
