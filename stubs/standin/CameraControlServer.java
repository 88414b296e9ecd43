// Stand-in for the camera control server that the camera screens talk to over TCP
// (CameraPlayerBase). Per connection it reads the verify line "HicID-CameraID-Token-UserID", then
// one command per line: "get" answers the preset list (tag 1: [1][count] then per preset
// [slot][byte length][UTF-8 name]); "dw:<slot char><length char><name>" stores a preset and
// "zd:<slot char>" / "yy:<text>" are answered with a tag-0 text; "dj:<Base64>" is talk audio, kept
// in `audio`. Every line received (verify lines too) is queued in `lines` for tests. Tests start it
// on loopback with start(0); a run: java -cp target/classes standin.CameraControlServer [port].
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class CameraControlServer {
    private ServerSocket mServer;
    private final List<Socket> mClients = new CopyOnWriteArrayList<Socket>();
    /** Presets: slot -> name. */
    public final Map<Integer, String> presets = new TreeMap<Integer, String>();
    public final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    /** When false, commands get no answer (the app then reconnects). */
    public volatile boolean answering = true;

    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread("CameraControlServer") {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Socket s = mServer.accept();
                        mClients.add(s);
                        Thread c = new Thread(() -> serve(s), "CameraControlServer-client");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return mServer.getLocalPort();
    }

    public int port() {
        return mServer.getLocalPort();
    }

    public void stop() throws IOException {
        mServer.close();
        for (Socket s : mClients) s.close();
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                line.reset();
                lines.add(text);
                String answer = answer(text);
                if (answer != null && answering) send(s, answer);
            }
        } catch (IOException e) {
            // client gone
        }
        mClients.remove(s);
    }

    /** The reply to one line, or null for none. */
    private String answer(String line) {
        if (line.equals("get")) {
            StringBuilder sb = new StringBuilder();
            synchronized (presets) {
                sb.append((char) 1).append((char) presets.size());
                for (Map.Entry<Integer, String> p : presets.entrySet()) {
                    sb.append((char) (int) p.getKey())
                            .append((char) p.getValue().getBytes(StandardCharsets.UTF_8).length)
                            .append(p.getValue());
                }
            }
            return sb.toString();
        }
        if (line.startsWith("dw:") && line.length() >= 5) {
            int slot = line.charAt(3);
            int len = line.charAt(4);
            byte[] name = line.substring(5).getBytes(StandardCharsets.UTF_8);
            String n = new String(name, 0, Math.min(len, name.length), StandardCharsets.UTF_8);
            synchronized (presets) {
                presets.put(slot, n);
            }
            return (char) 0 + "点位" + (slot + 1) + "已设为：" + n;
        }
        if (line.startsWith("zd:") && line.length() >= 4) {
            int slot = line.charAt(3);
            String n;
            synchronized (presets) {
                n = presets.get(slot);
            }
            return (char) 0 + (n == null ? "点位" + (slot + 1) + "未设置" : "已转动至：" + n);
        }
        if (line.startsWith("yy:")) {
            return (char) 0 + "收到语音指令：" + line.substring(3);
        }
        if (line.startsWith("dj:")) {
            byte[] g711 = Base64.getDecoder().decode(line.substring(3));
            synchronized (audio) {
                audio.write(g711, 0, g711.length);
            }
        }
        return null;
    }

    /** Sends one message to every connected screen, e.g. (char) 0 + text, or (char) 2 + a stream switch. */
    public void sendToAll(String message) throws IOException {
        for (Socket s : mClients) send(s, message);
    }

    private static void send(Socket s, String message) throws IOException {
        OutputStream out = s.getOutputStream();
        synchronized (s) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        CameraControlServer server = new CameraControlServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("camera control server on 127.0.0.1:" + port);
        while (true) {
            String line = server.lines.take();
            System.out.println("< " + line);
        }
    }
}
