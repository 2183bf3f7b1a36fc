/*
 * Stand-in for the PC gateway program that GatewaySearch looks for (a host program outside this
 * project). On BlueCove's Bluetooth stack (the emulated one: -Dbluecove.stack=emulator) it makes
 * this computer discoverable, serves the chat service (CHAT_UUID) over btspp and relays each
 * request a phone sends (an int length and that many bytes, see BluetoothLink) to the app's server
 * by HTTP POST, writing the reply back framed the same way; it keeps the server's session for each
 * phone as the app does. Like a PC's Bluetooth inbox it also accepts OBEX Object Push messages
 * and prints them.
 *
 * Usage: java -Dbluecove.stack=emulator [-Dbluecove.emu.rmiRegistryPort=8090] gateway.Gateway [serverUrl]
 * (serverUrl defaults to the app's own; point it at the server stand-in, or set http.proxyHost/Port).
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class Gateway {
    public static final UUID CHAT_UUID = new UUID("35987ABF87FC987EDB87BA873F879DE", false);
    public static final UUID OBEX_PUSH = new UUID(0x1105L);

    public static void main(String[] args) throws Exception {
        final String server = args.length > 0 ? args[0] : "http://app-server.example/mobileApp";
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        final SessionNotifier inbox = (SessionNotifier) MicroeditionConnector.open(
            "btgoep://localhost:" + OBEX_PUSH + ";name=OBEX Object Push");
        Thread obex = new Thread() {
            public void run() {
                try {
                    while (true)
                        inbox.acceptAndOpen(new Inbox());
                } catch (IOException e) {
                    System.out.println("gateway: obex inbox closed: " + e);
                }
            }
        };
        obex.setDaemon(true);
        obex.start();
        StreamConnectionNotifier chat = (StreamConnectionNotifier) MicroeditionConnector.open(
            "btspp://localhost:" + CHAT_UUID + ";name=Gateway;authenticate=false;encrypt=false");
        System.out.println("gateway: " + local.getBluetoothAddress() + " relaying to " + server);
        while (true) {
            final StreamConnection phone = chat.acceptAndOpen();
            new Thread() {
                public void run() {
                    relay(phone, server);
                }
            }.start();
        }
    }

    /** Relays one phone's requests until it closes the link. */
    static void relay(StreamConnection phone, String server) {
        String url = server;
        try {
            DataInputStream in = phone.openDataInputStream();
            DataOutputStream out = phone.openDataOutputStream();
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                byte[] request = new byte[length];
                in.readFully(request);
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                OutputStream body = http.getOutputStream();
                body.write(request);
                body.close();
                byte[] reply = readAll(http.getInputStream());
                String session = http.getHeaderField("lanrafen-session");
                if (session != null)
                    url = server + ";jsessionid=" + session;
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("gateway: link ended: " + e);
        } finally {
            try {
                phone.close();
            } catch (IOException e) {
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
            bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    /** The OBEX inbox: prints each pushed object as text. */
    static class Inbox extends ServerRequestHandler {
        public int onConnect(HeaderSet request, HeaderSet reply) {
            return ResponseCodes.OBEX_HTTP_OK;
        }

        public int onPut(Operation op) {
            try {
                Object name = op.getReceivedHeaders().getHeader(HeaderSet.NAME);
                String text = new String(readAll(op.openInputStream()), "UTF-8");
                op.close();
                System.out.println("gateway: obex " + name + ": " + text);
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (IOException e) {
                return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
            }
        }
    }
}
