// Stand-in for the messaging server that MainActivity subscribes to, which can't be had here: a
// WebSocket server on localhost, on Java-WebSocket's own WebSocketServer.
package messaging;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** Prints each message as it comes and keeps what each connection sent, in order. */
public class MessagingServer extends WebSocketServer {
    private static final String[] ENCODED = {"REFRESHTOKEN-", "TERMINATETOKEN-", "TERMINATERESERVATION-"};

    /** One client connection: the path it asked for, what it sent, and whether it is still open. */
    public static class Connection {
        public final String path;
        public final List<String> messages = new CopyOnWriteArrayList<>();
        public volatile boolean open = true;

        Connection(String path) {
            this.path = path;
        }
    }

    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public MessagingServer() {
        super(new InetSocketAddress("localhost", 0));
        setReuseAddr(true);
    }

    /** Starts listening on a free port and answers the base URL, ws://localhost:PORT. */
    public String listen() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("messaging server did not start");
        }
        return "ws://localhost:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Connection connection = new Connection(handshake.getResourceDescriptor());
        conn.setAttachment(connection);
        connections.add(connection);
        System.out.println("messaging: open " + connection.path);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Connection connection = conn.getAttachment();
        connection.messages.add(message);
        String shown = message;
        for (String prefix : ENCODED) {
            if (message.startsWith(prefix)) {
                byte[] payload = Base64.getDecoder().decode(message.substring(prefix.length()));
                shown += " (" + prefix + new String(payload, StandardCharsets.UTF_8) + ")";
            }
        }
        System.out.println("messaging: " + connection.path + " " + shown);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Connection connection = conn.getAttachment();
        connection.open = false;
        System.out.println("messaging: closed " + connection.path);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("messaging: error " + ex);
    }
}
