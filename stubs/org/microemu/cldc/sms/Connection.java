/*
 * Stand-in for the phone's SMS radio (sms:// of JSR-120 WMA). MicroEmulator's own
 * org.microemu.cldc.sms.Connection (microemu-jsr-120) opens nothing, so this class, which comes
 * first on the class path, takes its place. It sends nothing over the air: each sent text message
 * is appended as one line "<address>\t<text>" to the file named by the system property
 * "sms.outbox" (standard output when the property is not set).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text m = new Text();
        m.setAddress(to);
        return m;
    }

    public int numberOfSegments(Message m) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving is not supported");
    }

    public void send(Message m) throws IOException {
        if (m.getAddress() == null || !m.getAddress().startsWith("sms://")) {
            throw new IllegalArgumentException("no sms:// address");
        }
        String line = m.getAddress() + "\t" + ((TextMessage) m).getPayloadText();
        String outbox = System.getProperty("sms.outbox");
        if (outbox == null) {
            System.out.println("SMS " + line);
            return;
        }
        synchronized (Connection.class) {
            OutputStream out = new FileOutputStream(outbox, true);
            try {
                PrintStream p = new PrintStream(out, true, "UTF-8");
                p.println(line);
            } finally {
                out.close();
            }
        }
    }

    public void setMessageListener(MessageListener l) {
    }

    public void close() {
    }

    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() { return address; }
        public void setAddress(String a) { address = a; }
        public Date getTimestamp() { return null; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String t) { text = t; }
    }
}
