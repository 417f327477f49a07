/*
 * Runs one HTTP-style exchange over a raw socket on whatever thread calls run. run picks the TLS
 * or plain connect method from the config's tls flag. Each connect method opens the socket, wraps
 * its streams in a UTF-8 reader and writer, sends the configured head text once, and then calls
 * readResponse. readResponse reads the status line and headers and picks chunked, fixed-length or
 * read-until-close body reading; it dispatches the assembled text with the socket id as
 * EventCenter event 8, and each reported IOException goes out as the same event with an
 * "exception" prefix. The finally blocks close every resource and clear connected, so each run
 * opens and tears down its own connection.
 */
package cn.dradaria.fitapp.http;

import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * run blocks for the whole exchange, from connecting until the body is read or the socket fails.
 */
public class SocketClient implements Runnable {

    private static final String TAG = "SocketCommand";

    private Socket socket;
    private SSLSocket sslSocket;
    private InputStream inputStream;
    private BufferedWriter writer;
    private BufferedReader reader;
    private SocketConfig config;
    private int socketId;
    /**
     * Set only once the streams exist; write and readResponse return early without it, and a
     * connect call while it is true does nothing. volatile makes a change made on the run thread
     * visible to other threads.
     */
    private volatile boolean connected;

    /**
     * The id is copied out so every event payload can name the connection it came from.
     */
    public SocketClient(JSONObject jsonObject) {
        this.config = buildConfig(jsonObject);
        socketId = config.socketId;
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so an absent "tls" means
     * a plain connection and an absent "head" sends an empty string rather than nothing.
     */
    private SocketConfig buildConfig(JSONObject jsonObject) {
        return new SocketConfig.Builder().setTimeout(jsonObject.optInt("timeout"))
                .setHost(jsonObject.optString("host"))
                .setPort(jsonObject.optInt("port"))
                .setHead(jsonObject.optString("head"))
                .setSocketId(jsonObject.optInt("socketID"))
                .setTls(jsonObject.optInt("tls"))
                .build();
    }

    private void connect() {
        if (connected) {
            return;
        }
        try {
            if (config.proxyHost != null) {
                // Proxy.Type.valueOf needs an exact constant name such as HTTP or SOCKS; any other
                // string throws IllegalArgumentException, which the IOException handler below does
                // not catch.
                socket = new Socket(new java.net.Proxy(java.net.Proxy.Type.valueOf(config.proxyType), new InetSocketAddress(config.proxyHost, config.proxyPort)));
                if (config.host != null) {
                    socket.connect(new InetSocketAddress(config.host, config.port));
                } else {
                    LogUtils.error(TAG, "command error mHost is null");
                    // Returning here still runs the finally block, so the socket created above is
                    // closed.
                    return;
                }
            } else {
                if (config.host != null) {
                    socket = new Socket(config.host, config.port);
                } else {
                    LogUtils.error(TAG, "command error mHost is null");
                    return;
                }
            }

            // Reads give up after 3 seconds with SocketTimeoutException, an IOException, so a
            // silent server ends the exchange through the catch below and event 8.
            socket.setSoTimeout(3000);
            inputStream = socket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), Charset.forName("UTF-8")));
            logInfo("connected ");
            // Set only after the reader and writer exist, because write and readResponse check
            // this flag before touching them.
            connected = true;
            if (config.head != null) {
                // The head is written verbatim with nothing appended, so the string itself has to
                // complete the request, including the blank line that ends the headers.
                write(config.head);
            }
            readResponse();
        } catch (IOException e) {
            e.printStackTrace();
            EventCenter.dispatchEvent(8,
                    new Object[]{"exception" + e.toString(), socketId});
        } finally {
            // Clearing connected after closing lets a later run connect again.
            closeAll();
            connected = false;
        }
    }

    /**
     * Errors are reported but not rethrown, so connect still goes on to readResponse after a
     * failed write.
     */
    private void write(String content) {
        if (!connected) {
            return;
        }
        try {
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            EventCenter.dispatchEvent(8,
                    new Object[]{"exception" + e.toString(), socketId});
        }
    }

    /**
     * Copies the chunked body line by line without decoding chunk sizes, so size lines and data
     * lines both land in sb; readLine strips line endings, which is why CRLF is added back.
     * Example: lines "5", "hello", "0" give "5\r\nhello\r\n0\r\n\r\n". End of stream also stops
     * the loop.
     */
    private void readChunked(StringBuilder sb) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            logDebug("readChunk line = " + line);
            sb.append(line);
            sb.append("\r\n");
            // a "0" line marks the last chunk
            if (line.equals("0")) {
                sb.append("\r\n");
                break;
            }
        }
    }

    /**
     * Example: with length 6 and a body of "héllo", one read returns 5 chars whose UTF-8 form is 6
     * bytes, so readRemain drops from 6 to 0, CRLF is appended and the loop stops. A read can
     * return more than is still owed, and all of it is kept.
     */
    private void readFixedLength(StringBuilder sb, long length) throws IOException {
        char[] readChars = new char[2048];
        int read;
        // the remaining length is counted in UTF-8 bytes, not chars
        long readRemain = length;
        // If the stream ends before length bytes arrive, the loop exits without the trailing CRLF.
        while (readRemain > 0 && (read = reader.read(readChars, 0, 2048)) != -1) {
            String str = new String(readChars, 0, read);
            int bytes = str.getBytes(Charset.forName("UTF-8")).length;
            logDebug("readFixLength str = " + str);
            logDebug("readFixLength read = " + bytes);
            sb.append(str);
            readRemain -= bytes;
            if (readRemain <= 0) {
                sb.append("\r\n");
                break;
            }
        }
    }

    private boolean hasBody(int responseCode, HttpResponse response) {
        // informational, 204 and 304 responses only have a body if the headers announce one
        if ((responseCode >= 100 && responseCode < 200) || responseCode == 204 || responseCode == 304) {
            // Example: a 304 with "Content-Length: 0" parses to 0, not -1, so this returns true;
            // readFixedLength then reads nothing, because its loop needs readRemain above 0.
            return parseLength(response.header("Content-Length")) != -1 ||
                    "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
        }
        // Every other status, including a 200 with no length header, is treated as having a body.
        return true;
    }

    /**
     * Uses -1 to mean absent or unparsable; parseLong does not trim, so a value like " 12" or
     * "abc" also gives -1.
     */
    private long parseLength(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Same flow as connect, but a TLS layer wraps the TCP socket and the read timeout is 30
     * seconds. The log line is written even when the connected check then returns at once.
     */
    private void connectTls() {
        logInfo("connectTls");
        if (connected) {
            return;
        }
        try {
            if (config.proxyHost != null) {
                socket = new Socket(new java.net.Proxy(java.net.Proxy.Type.valueOf(config.proxyType), new InetSocketAddress(config.proxyHost, config.proxyPort)));
                if (config.host != null) {
                    socket.connect(new InetSocketAddress(config.host, config.port));
                } else {
                    LogUtils.error(TAG, "command error mHost is null");
                    return;
                }
            } else {
                if (config.host != null) {
                    socket = new Socket(config.host, config.port);
                } else {
                    LogUtils.error(TAG, "command error mHost is null");
                    return;
                }
            }

            socket.setSoTimeout(30000);
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init use the platform
            // defaults, so the server certificate is checked against the system trust store.
            sc.init(null, null, null);
            // With autoClose true, closing sslSocket also closes the underlying socket; host and
            // port are passed as the peer's identity.
            sslSocket = (SSLSocket) sc.getSocketFactory().createSocket(socket, config.host, config.port, true);
            String[] protocols = sslSocket.getEnabledProtocols();
            final List<String> newProtols = new ArrayList<>();
            if (protocols != null && protocols.length > 0) {
                newProtols.addAll(Arrays.asList(protocols));
            }
            // The two versions are added to whatever the platform already enables, so they are on
            // even where the default list leaves them out.
            Collections.addAll(newProtols, "TLSv1.1", "TLSv1.2");
            sslSocket.setEnabledProtocols(newProtols.toArray(new String[newProtols.size()]));
            // Handshaking here makes certificate failures surface at once as
            // SSLHandshakeException, an IOException, which the catch below reports through event
            // 8.
            sslSocket.startHandshake();
            sslSocket.getSession();
            // Trusting the certificate does not check its name, so the default HostnameVerifier
            // matches config.host against the session; a mismatch throws
            // SSLPeerUnverifiedException, which is also an IOException.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(config.host, sslSocket.getSession())) {
                throw new SSLPeerUnverifiedException("Hostname not verified: " + config.host);
            }
            inputStream = sslSocket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            writer = new BufferedWriter(new OutputStreamWriter(sslSocket.getOutputStream(), Charset.forName("UTF-8")));
            logInfo("connected mSocketID = " + socketId);
            connected = true;
            if (config.head != null) {
                write(config.head);
            }
            readResponse();
        } catch (IOException e) {
            e.printStackTrace();
            EventCenter.dispatchEvent(8,
                    new Object[]{"exception" + e.toString(), socketId});
        } catch (KeyManagementException e) {
            e.printStackTrace();
            EventCenter.dispatchEvent(8,
                    new Object[]{"exception" + e.toString(), socketId});
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            // Closes the TLS layer first, then the plain socket and streams.
            closeTls();
            connected = false;
        }
    }

    /**
     * With neither a length nor chunked encoding, the body ends only when the server closes. If
     * the server instead goes quiet past the read timeout, SocketTimeoutException makes
     * readResponse report the exception, and the text read so far is never dispatched.
     */
    private void readUntilClosed(StringBuilder sb) throws IOException {
        char[] readChars = new char[2048];
        int read;
        while ((read = reader.read(readChars, 0, 2048)) != -1) {
            String str = new String(readChars, 0, read);
            logDebug("readUnknownLength str = " + str);
            sb.append(str);
        }
    }

    /**
     * Builds a text copy of the response in sb (status line, header block, body) and dispatches it
     * as one event.
     */
    private void readResponse() {
        if (!connected) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            HttpResponse.HeaderBuilder hb = new HttpResponse.HeaderBuilder();
            String line = reader.readLine();
            logDebug("line = " + line);
            if (line == null) {
                throw new IOException("connection closed before status line");
            }
            // status code in "HTTP/1.x NNN ..."
            int statusCode = Integer.parseInt(line.substring(9, 12));
            sb.append(line).append("\r\n");
            // Stops at the empty line that separates headers from body, or at end of stream.
            while ((line = reader.readLine()) != null) {
                logDebug("line = " + line);
                if (line.length() == 0) {
                    break;
                }
                hb.add(line);
            }
            HttpResponse headerResponse = hb.build();
            sb.append(headerResponse.toString()).append("\r\n");
            if (hasBody(statusCode, headerResponse)) {
                long length = parseLength(headerResponse.header("Content-Length"));
                // When both headers are present, chunked takes precedence over Content-Length, as
                // HTTP/1.1 requires.
                if ("chunked".equalsIgnoreCase(headerResponse.header("Transfer-Encoding"))) {
                    readChunked(sb);
                } else if (length != -1) {
                    readFixedLength(sb, length);
                } else {
                    readUntilClosed(sb);
                }
            }
            LogUtils.info(TAG, "response = " + sb + ", mSocketID = " + socketId);
            EventCenter.dispatchEvent(8,
                    new Object[]{sb.toString(), socketId});
        } catch (IOException e) {
            e.printStackTrace();
            EventCenter.dispatchEvent(8,
                    new Object[]{"exception" + e.toString(), socketId});
        }
    }

    private void logDebug(String msg) {
        LogUtils.debug(TAG, msg);
    }

    /**
     * Closes the socket first, which also closes its streams. All the closes share one try, so a
     * failure in any of them skips the ones after it.
     */
    private void closeAll() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            EventCenter.dispatchEvent(8,
                    new Object[]{"exception" + e.toString(), socketId});
        }
    }

    private void logInfo(String msg) {
        LogUtils.info(TAG, msg);
    }

    /**
     * A failure closing the TLS layer is only printed, so closeAll still runs.
     */
    private void closeTls() {
        if (sslSocket != null) {
            try {
                sslSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        closeAll();
    }

    @Override
    public void run() {
        // Only exactly 1 selects TLS; any other value, including the 0 from a missing key, uses a
        // plain connection.
        if (config.tls == 1) {
            connectTls();
        } else {
            connect();
        }
    }
}
