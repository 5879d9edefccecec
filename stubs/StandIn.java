/*
 * Stand-in, on this machine, for the two servers that gjmain talks to and that can't be had here:
 * the game server (203.0.113.10:11200, see GameServer) and the subscription portal
 * (auth.portal.example, see AuthPortal). The game's JVM reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so nothing leaves this machine; it also
 * answers the WAP gateway form (http://10.0.0.172 with the real host in X-Online-Host).
 *
 * Start: java -cp target/test-classes StandIn [port]   (port 18080 when none is given)
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public final class StandIn implements Runnable {
    public final AuthPortal portal = new AuthPortal();
    /** The game server's memory; a test may put a new one in place (a restart) or none (down: 503). */
    public volatile GameServer game = new GameServer();
    /** Bytes that a test cuts from the end of each map reply, as a dropped connection does. */
    public volatile int mapCut;
    private final ServerSocket socket;

    public StandIn(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this, "stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        StandIn standIn = new StandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in servers on 127.0.0.1:" + standIn.port());
        Thread.currentThread().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            String[] requestLine = line(in).split(" ");
            String host = "";
            String onlineHost = null;
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                String name = header.substring(0, header.indexOf(':')).trim().toLowerCase();
                String value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equals("host")) {
                    host = value;
                } else if (name.equals("x-online-host")) {
                    onlineHost = value;
                } else if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                }
            }
            String target = onlineHost != null ? onlineHost : host;
            String body = new DataInputStream(new ByteArrayInputStream(in.readNBytes(length))).readUTF();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(reply);
            int status = 200;
            if (target.equals("auth.portal.example")) {
                out.writeInt(portal.answer(URI.create(requestLine[1]).getPath(), body));
            } else if (target.equals("203.0.113.10:11200")) {
                GameServer server = game;
                if (server == null) {
                    status = 503;
                } else if (body.startsWith("COMMAND=getmap&")) {
                    byte[] map = server.map(body);
                    out.write(map.length / 128);
                    out.write(map.length % 128);
                    out.write(map, 0, map.length - mapCut);
                } else {
                    out.writeUTF(server.handle(body));
                }
            } else {
                status = 404;
            }
            OutputStream response = client.getOutputStream();
            // Each connection serves exactly one request and then closes, with Connection: close
            // sent; a real HTTP/1.1 proxy may keep the connection open for further requests.
            response.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Service Unavailable")
                    + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.size()
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            reply.writeTo(response);
            response.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("stand-in: " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
