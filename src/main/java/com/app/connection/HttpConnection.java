/*
 * Wraps one HttpURLConnection for a single URL: the constructor checks connectivity and creates
 * the connection object, the URL-part getters read the parsed URL, and the rest delegate to the
 * connection. Request setup through setMethod and setHeader must come before the first call that
 * connects, whether getResponseCode, a response-header getter or opening a stream, since
 * HttpURLConnection rejects request changes once connected. release disconnects the underlying
 * connection.
 */
package com.app.connection;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.net.Connector;

import com.dravovex.host.AppController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP connection backed by {@link HttpURLConnection}: request setup, header fields and response data.
 */
public final class HttpConnection implements app.net.HttpConnection {
    private URL url;
    private HttpURLConnection connection;

    /**
     * Any mode other than MODE_READ enables request output. With timeout true, only connecting is
     * bounded, at 10 * 1000 = 10,000 ms; reads keep the platform default.
     */
    public HttpConnection(String url, int mode, boolean timeout) throws IOException {
        try {
            // Connectivity is checked before parsing, so with no network even a malformed URL
            // reports the network IOException.
            if (!checkNetwork()) {
                throw new IOException("No avaliable connection.");
            }
            this.url = new URL(url);
            // openConnection only creates the object and contacts no server. A URL whose scheme is
            // not HTTP or HTTPS fails this cast with ClassCastException.
            this.connection = (HttpURLConnection) this.url.openConnection();
        } catch (MalformedURLException e) {
            // Both handlers log and rethrow the same exception. MalformedURLException is a
            // subclass of IOException, so it has to be caught first.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        connection.setDoInput(true);
        if (mode != Connector.MODE_READ) {
            connection.setDoOutput(true);
        }
        if (timeout) {
            connection.setConnectTimeout(10 * 1000);
        }
    }

    /**
     * True only when a ConnectivityManager exists and its active network is both connected and in
     * state CONNECTED; any exception is logged and counted as no network.
     */
    private final boolean checkNetwork() {
        try {
            ConnectivityManager connectivityManager = AppController.getInstance().getPlatform().getConnectivityManager();
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

    @Override
    public int getHeaderFieldInt(String name, int defaultValue) throws IOException {
        // Like the other response-header getters, this connects first if needed and returns
        // defaultValue when the header is absent or not a number.
        return this.connection.getHeaderFieldInt(name, defaultValue);
    }

    @Override
    public long getHeaderFieldDate(String name, long defaultValue) throws IOException {
        return this.connection.getHeaderFieldDate(name, defaultValue);
    }

    @Override
    public String getFile() {
        return this.url.getFile();
    }

    @Override
    public String getHeaderValueAt(int index) throws IOException {
        // Index 0 holds the status line, whose key from getHeaderKeyAt(0) is null.
        return this.connection.getHeaderField(index);
    }

    @Override
    public String getHeaderValue(String name) throws IOException {
        return this.connection.getHeaderField(name);
    }

    @Override
    public void setHeader(String name, String value) throws IOException {
        this.connection.setRequestProperty(name, value);
    }

    @Override
    public String getHost() {
        return this.url.getHost();
    }

    @Override
    public String getHeaderKeyAt(int index) throws IOException {
        return this.connection.getHeaderFieldKey(index);
    }

    @Override
    public String getRequestProperty(String name) {
        return this.connection.getRequestProperty(name);
    }

    @Override
    public int getPort() {
        // Gives -1 when the URL names no port, not the scheme's default.
        return this.url.getPort();
    }

    @Override
    public void setMethod(String method) throws IOException {
        this.connection.setRequestMethod(method);

    }

    @Override
    public String getProtocol() {
        return this.url.getProtocol();
    }

    @Override
    public String getQuery() {
        return this.url.getQuery();
    }

    @Override
    public String getRef() {
        return this.url.getRef();
    }

    @Override
    public String getEncoding() {
        return this.connection.getContentEncoding();
    }

    @Override
    public long getContentLength() {
        // HttpURLConnection reports -1 when the length is unknown; the int is widened to long.
        return this.connection.getContentLength();
    }

    @Override
    public String getContentType() {
        return this.connection.getContentType();
    }

    @Override
    public DataInputStream openDataInput() throws IOException {
        return new DataInputStream(this.openInputStream());
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Connects if needed. For an error status such as 404, this throws instead of returning
        // the error body.
        return this.connection.getInputStream();
    }

    @Override
    public DataOutputStream openDataOutput() throws IOException {
        return new DataOutputStream(this.openOutputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        // Needs output enabled, which the constructor did unless mode was MODE_READ.
        return this.connection.getOutputStream();
    }

    @Override
    public long getDate() throws IOException {
        // These date getters return 0 when the header is missing.
        return this.connection.getDate();
    }

    @Override
    public long getExpires() throws IOException {
        return this.connection.getExpiration();
    }

    @Override
    public long getLastModified() throws IOException {
        return this.connection.getLastModified();
    }

    @Override
    public String getMethod() {
        return this.connection.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        Log.d("HTTPConnection", "Connection " + this.url.toString() + " established.");
        // Reads a request property set earlier through setHeader, before connecting.
        final String xOnlineHost = this.connection.getRequestProperty("X-Online-Host");
        if (xOnlineHost != null) {
            Log.d("HTTPConnection", "Connection X-Online-Host is" + xOnlineHost + ".");
        }
        // connect() does nothing if a header getter or stream call has already connected.
        this.connection.connect();
        int statusCode = this.connection.getResponseCode();
        Log.d("HTTPConnection", "Connection " + this.url.toString() + " response " + statusCode);
        return statusCode;
    }

    @Override
    public String getResponseMessage() throws IOException {
        return this.connection.getResponseMessage();
    }

    @Override
    public String getPath() {
        return this.url.getPath();
    }

    @Override
    public void release() throws IOException {
        Log.d("HTTPConnection", "Connection " + this.url.toString() + " disconnected.");
        this.connection.disconnect();
    }
}
