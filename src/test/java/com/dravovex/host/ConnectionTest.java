/*
 * Drives the example MIDlet under Robolectric to check each connection type: HTTP against an
 * in-process server on a loopback port, raw sockets, files in a temporary directory, and SMS
 * through the shadow SmsManager. The helpers start servers, send plain-text replies, advance the
 * app in 20 ms steps until a condition holds, and run each send on a thread of its own. That last
 * part keeps the test thread free to answer the confirmation dialog and to play the sent report.
 * Launcher.play feeds scripted actions such as menu choices, button presses, the sent report and
 * incoming SMS.
 */
package com.dravovex.host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.SmsManager;

import app.http.MessageConnection;
import app.http.BinaryMessage;
import app.http.Message;
import app.http.TextMessage;
import app.net.SocketConnection;
import app.net.Connector;
import app.net.HttpConnection;
import com.app.connection.SmsConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import example.NetScreen;
import file.connection.FileConnection;
import file.connection.FileSystemRoots;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

public class ConnectionTest extends HostTestCase {
    /**
     * Kept so a test can pass the running activity to Launcher.play and reach its connectivity
     * manager.
     */
    private MidletActivity activity;

    private static HttpServer server(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        // A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler serves every path under the root.
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private static void reply(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain");
        // The exact body length is declared before the body is written, so the reply has a fixed
        // length.
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        // Closing the exchange ends the response.
        x.close();
    }

    /** Runs the app until done holds, for at most 5 s. */
    private static void until(BooleanSupplier done) {
        // 250 rounds of 20 ms give the 5 s cap. On time-out the method returns quietly and leaves
        // the next assertion to fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Launcher.idle(20);
        }
    }

    /** Sends on a thread of its own, as a MIDlet must: send waits for the dialog and the network. */
    private static FutureTask<Void> send(MessageConnection c, Message m) {
        // The FutureTask carries any exception thrown by send back to the test, wrapped in an
        // ExecutionException by get.
        FutureTask<Void> task = new FutureTask<>(() -> {
            c.send(m);
            return null;
        });
        // The test keeps control and later waits on the task with a time-out.
        new Thread(task).start();
        return task;
    }

    private static ShadowSmsManager sms() {
        // The shadow of the default SMS manager records what the app last sent.
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void exampleNetScreenShowsEachConnection() throws Exception {
        HttpServer server = server(x -> reply(x, 200, "hello page"));
        // net.url points the example at this server. It is cleared in the finally block so later
        // tests do not see it.
        System.setProperty("net.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            activity = Launcher.start("example.ExampleMidlet");
            Launcher.play(activity, "menu Net");
            NetScreen screen = (NetScreen) DeviceLoader.device.getCurrent();
            // Waits for a confirmation dialog to appear, then confirms it and reports the message
            // as sent.
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            Launcher.play(activity, "button Confirm");
            Launcher.play(activity, "sent");
            // The five expected lines are http, socket, file, web and the outgoing sms. The
            // incoming sms played next adds a sixth.
            until(() -> screen.lines.size() == 5);
            Launcher.play(activity, "sms 5550199 hello back");
            String shown = String.join("\n", screen.lines);
            // The \\d+ parts match the ports chosen at run time for the socket peer and the HTTP
            // server.
            assertTrue(shown, shown.matches("http: 200 text/plain hello page\nsocket: ping from 127.0.0.1:\\d+\n"
                    + "file: 10 bytes, list \\[note.txt\\]\nweb: asked to open http://127.0.0.1:\\d+/\n"
                    + "sms: sent to 5550100\nsms in: 5550199 hello back"));
        } finally {
            System.clearProperty("net.url");
            server.stop(0);
        }
    }

    @Test
    public void httpSendsMethodHeadersAndBodyAndReadsTheReply() throws Exception {
        StringBuilder got = new StringBuilder();
        HttpServer server = server(x -> {
            // Records the method, the header and the body as the server saw them.
            got.append(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-Ask") + " "
                    + new String(x.getRequestBody().readAllBytes(), UTF_8));
            x.getResponseHeaders().set("X-Answer", "yes");
            reply(x, 201, "made");
        });
        try {
            Launcher.start("example.ExampleMidlet");
            HttpConnection c = (HttpConnection) Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            c.setMethod(HttpConnection.HTTP_POST);
            c.setHeader("X-Ask", "please");
            c.openOutputStream().write("body".getBytes(UTF_8));
            // got is compared only after the response code has been read, because by then the
            // server has handled the request.
            assertEquals(HttpConnection.STATUS_CREATED, c.getResponseCode());
            assertEquals("POST please body", got.toString());
            assertEquals("yes", c.getHeaderValue("X-Answer"));
            // Walks the header keys by index, ignoring case, to check that the indexed accessors
            // give the same value as the named lookup.
            int i = 1;
            while (!"X-Answer".equalsIgnoreCase(c.getHeaderKeyAt(i))) {
                i++;
            }
            assertEquals("yes", c.getHeaderValueAt(i));
            assertEquals("made", new String(c.openInputStream().readAllBytes(), UTF_8));
            c.release();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noNetworkAndUnknownSchemesGiveIOException() {
        activity = Launcher.start("example.ExampleMidlet");
        // With no active network, opening an http URL must fail with the no-connection message.
        shadowOf(activity.getConnectivityManager()).setActiveNetworkInfo(null);
        // Each pair is a URL and the exact message its IOException must carry.
        for (String[] open : new String[][] {{"http://127.0.0.1:1/", "No avaliable connection."},
                {"ftp://127.0.0.1/", "Unkown protocol:ftp://127.0.0.1/"}}) {
            try {
                Connector.open(open[0]);
                // Reached only when open succeeds; the URL becomes the failure message.
                fail(open[0]);
            } catch (IOException e) {
                assertEquals(open[1], e.getMessage());
            }
        }
    }

    @Test
    public void socketEchoesWithOptionsAddressesAndPorts() throws Exception {
        Launcher.start("example.ExampleMidlet");
        // Backlog 2 on loopback only. The try-with-resources closes the server socket when the
        // test ends.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            String url = "socket://127.0.0.1:" + server.getLocalPort();
            SocketConnection c = (SocketConnection) Connector.open(url);
            // accept returns the peer end of the connection that Connector.open made, which is
            // used to check both directions.
            try (Socket peer = server.accept()) {
                c.setSocketOption(SocketConnection.DELAY, 1); // option 0: TCP_NODELAY
                assertEquals(1, c.getSocketOption(SocketConnection.DELAY));
                // The remote end is the server's port, and the connection's local port must be the
                // port the peer sees.
                assertEquals("127.0.0.1:" + server.getLocalPort(), c.getAddress() + ":" + c.getPort());
                assertEquals("127.0.0.1:" + peer.getPort(), c.getLocalAddress() + ":" + c.getLocalPort());
                // Single bytes sent each way show that both streams belong to the same socket.
                c.openOutputStream().write(7);
                assertEquals(7, peer.getInputStream().read());
                peer.getOutputStream().write(9);
                assertEquals(9, c.openInputStream().read());
            }
            c.release();
            // A connection opened in read mode must refuse an output stream with this fixed
            // message.
            try {
                ((SocketConnection) Connector.open(url, Connector.MODE_READ)).openOutputStream();
                fail("read only");
            } catch (IOException e) {
                assertEquals("Connection is read only.", e.getMessage());
            }
        }
    }

    @Test
    public void fileIsCreatedWrittenAtAnOffsetReadListedRenamedAndDeleted() throws Exception {
        Launcher.start("example.ExampleMidlet");
        // A fresh temporary directory, turned into a file URL that ends in a slash so names can be
        // appended.
        String dir = "file://" + Files.createTempDirectory("files") + "/";
        FileConnection sub = (FileConnection) Connector.open(dir + "sub");
        // The directory is made first so the later listing holds both a file and a directory.
        sub.mkdir();
        assertTrue(sub.isDirectory());
        FileConnection f = (FileConnection) Connector.open(dir + "a.txt");
        f.create();
        assertTrue(f.exists());
        f.openOutputStream().write("hello".getBytes(UTF_8));
        // A stream opened at offset 1 overwrites bytes 1 and 2 without truncating: "hello" becomes
        // "hEYlo", and the size stays 5.
        OutputStream at = f.openOutputStream(1);
        at.write("EY".getBytes(UTF_8));
        at.close();
        assertEquals(5, f.fileSize());
        assertEquals("hEYlo", new String(f.openInputStream().readAllBytes(), UTF_8));
        f.release();
        FileConnection d = (FileConnection) Connector.open(dir);
        // The TreeSet sorts the listing, so the check does not depend on the order the directory
        // returns.
        assertEquals("[a.txt, sub]", new TreeSet<>(Collections.list(d.list())).toString());
        // After the rename the same connection reports the new name and still finds the file.
        f.rename("b.txt");
        assertEquals("b.txt", f.getName());
        assertTrue(f.exists());
        f.delete();
        assertFalse(f.exists());
        // After the delete only the directory is left in the listing.
        assertEquals(List.of("sub"), Collections.list(d.list()));
        assertTrue(Collections.list(FileSystemRoots.listRoots()).contains("/"));
    }

    @Test
    public void binarySmsGoesToTheNumberAndPortAndAnIncomingOneReachesTheListener() throws Exception {
        activity = Launcher.start("example.ExampleMidlet");
        // Both the number and port 5000 are expected on the sent data message.
        MessageConnection c = (MessageConnection) Connector.open("sms://5550100:5000");
        BinaryMessage data = (BinaryMessage) c.newMessage(MessageConnection.BINARY_TYPE);
        data.setPayloadData(new byte[] {1, 2});
        // Playing "sent" lets the pending send finish. get then waits at most 5 s and rethrows any
        // failure.
        FutureTask<Void> sent = send(c, data);
        Launcher.play(activity, "sent");
        sent.get(5, SECONDS);
        assertEquals("5550100:5000", sms().getLastSentDataMessageParams().getDestinationAddress() + ":"
                + sms().getLastSentDataMessageParams().getDestinationPort());
        String[] got = new String[1];
        // The listener reads the incoming message itself. A failure is stored as text so the
        // assertion shows it.
        c.setMessageListener(con -> {
            try {
                TextMessage m = (TextMessage) con.receive();
                got[0] = m.getAddress() + " " + m.getPayloadText();
            } catch (IOException e) {
                got[0] = e.toString();
            }
        });
        // The assertion just after this relies on the listener having run before play returns.
        Launcher.play(activity, "sms 5550199 hi there");
        assertEquals("5550199 hi there", got[0]);
    }

    @Test
    public void paidSmsWaitsForTheConfirmationEachTime() throws Exception {
        activity = Launcher.start("example.ExampleMidlet");
        // Static switch that adds the confirmation step to every send.
        SmsConnection.confirmRequired = true;
        MessageConnection c = (MessageConnection) Connector.open("sms://5550100");
        TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_TYPE);
        m.setPayloadText("pay");
        FutureTask<Void> first = send(c, m);
        // The dialog appears only once the send reaches its confirmation step, so the test waits
        // for it here.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要发送付费短信吗？", shadowOf(asked).getMessage());
        Launcher.play(activity, "button Confirm");
        Launcher.play(activity, "sent");
        first.get(5, SECONDS);
        assertEquals("5550100 pay", sms().getLastSentTextMessageParams().getDestinationAddress() + " "
                + sms().getLastSentTextMessageParams().getText());
        // Cleared so the final null check shows that the cancelled message was never sent.
        sms().clearLastSentTextMessageParams();
        FutureTask<Void> second = send(c, c.newMessage(MessageConnection.TEXT_TYPE));
        // Waits for a dialog other than the first one, since each send asks again.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        Launcher.play(activity, "button Cancel");
        try {
            // Cancel makes send fail with an InterruptedIOException, which get wraps in an
            // ExecutionException.
            second.get(5, SECONDS);
            fail("cancelled");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof InterruptedIOException);
        }
        assertNull(sms().getLastSentTextMessageParams());
    }
}
