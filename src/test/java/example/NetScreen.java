/*
 * The constructor starts one daemon thread that runs five steps in order: HTTP fetch, socket echo,
 * file write and list, web permission and SMS send. Each step adds one line, and an exception
 * becomes that step's line, so the later steps still run. A message listener adds a line for each
 * incoming SMS. show is called from the worker thread and from the message callback, so lines is a
 * Vector, and paint draws it top to bottom, 20 pixels apart.
 */
package example;

import app.http.MessageListener;
import app.http.MessageConnection;
import app.http.TextMessage;
import app.net.SocketConnection;
import app.net.Connector;
import app.net.HttpConnection;
import app.ui.Canvas;
import app.ui.Graphics;
import com.app.connection.SmsConnection;
import file.connection.FileConnection;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Vector;

/**
 * Fetches a page from a web server on 127.0.0.1:8000 (the system property net.url may name
 * another one on this machine), echoes through a socket on loopback, writes and lists a file, opens
 * a web address, sends an SMS after its confirmation and shows one received: a line each.
 */
public class NetScreen extends Canvas implements Runnable, MessageListener {
    final ExampleMidlet midlet;
    /**
     * Read once per screen; the net.url system property overrides the default.
     */
    final String url = System.getProperty("net.url", "http://127.0.0.1:8000/");
    public final Vector<String> lines = new Vector<>();

    interface Step {
        /**
         * Lets each step throw any checked exception; run turns it into text.
         */
        String run() throws Exception;
    }

    NetScreen(ExampleMidlet midlet) {
        this.midlet = midlet;
        Thread connections = new Thread(this);
        // A daemon thread cannot keep the JVM running if a step blocks.
        connections.setDaemon(true);
        connections.start();
    }

    @Override
    public void run() {
        // steps and names pair by index, so both arrays must keep the same length and order.
        Step[] steps = {this::http, this::socket, this::file, this::web, this::sms};
        String[] names = {"http", "socket", "file", "web", "sms"};
        for (int i = 0; i < steps.length; i++) {
            try {
                show(names[i] + ": " + steps[i].run());
            } catch (Exception e) {
                show(names[i] + ": " + e);
            }
        }
    }

    String http() throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(url, Connector.MODE_READ);
        try {
            int status = c.getResponseCode();
            // The result is "status content-type first-line"; only the first line of the body is
            // read.
            return status + " " + c.getContentType() + " "
                    + new BufferedReader(new InputStreamReader(c.openInputStream(), "UTF-8")).readLine();
        } finally {
            // In finally, so the connection is released even when a read throws.
            c.release();
        }
    }

    String socket() throws IOException {
        // Port 0 lets the system choose a free port, the backlog is one and only loopback is
        // bound; the server closes when the try ends, after the one exchange.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // The helper thread accepts one client and writes back the single UTF string
                    // it reads.
                    new DataOutputStream(s.getOutputStream()).writeUTF(new DataInputStream(s.getInputStream()).readUTF());
                } catch (IOException e) {
                    System.out.println("  echo server: " + e);
                }
            }).start();
            SocketConnection c = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
            c.openDataOutput().writeUTF("ping");
            // The line reads "ping from" plus the peer address and port the connection reports.
            String echo = c.openDataInput().readUTF() + " from " + c.getAddress() + ":" + c.getPort();
            c.release();
            return echo;
        }
    }

    String file() throws IOException {
        // A directory under the JVM temp dir; mkdir runs only when it is missing, so repeated runs
        // reuse it.
        String dir = "file://" + System.getProperty("java.io.tmpdir") + "/net-example/";
        FileConnection d = (FileConnection) Connector.open(dir);
        if (!d.exists()) {
            d.mkdir();
        }
        FileConnection f = (FileConnection) Connector.open(dir + "note.txt");
        OutputStream out = f.openOutputStream();
        out.write("hello file".getBytes("UTF-8"));
        f.release();
        // The written text is 10 UTF-8 bytes; the listing shows every file in the directory, not
        // only note.txt.
        return f.fileSize() + " bytes, list " + Collections.list(d.list());
    }

    String web() throws IOException {
        // A refusal is reported as a line, not thrown.
        return midlet.isPermitted(url) ? "asked to open " + url : "refused";
    }

    String sms() throws IOException {
        // Static, so the flag stays set for every later SMS connection, not just this one.
        SmsConnection.confirmRequired = true;
        MessageConnection c = (MessageConnection) Connector.open("sms://5550100");
        // Set before send, so a message arriving on this connection reaches notifyIncomingMessage.
        c.setMessageListener(this);
        TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_TYPE);
        m.setPayloadText("hello sms");
        c.send(m);
        return "sent to " + m.getAddress();
    }

    @Override
    public void notifyIncomingMessage(MessageConnection c) {
        try {
            // A failed receive is shown as a line rather than thrown back to the caller.
            TextMessage m = (TextMessage) c.receive();
            show("sms in: " + m.getAddress() + " " + m.getPayloadText());
        } catch (IOException e) {
            show("sms in: " + e);
        }
    }

    void show(String line) {
        lines.add(line);
        System.out.println("  net: " + line);
        refresh();
    }

    @Override
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), 4, 4 + 20 * i, 20);
        }
    }
}
