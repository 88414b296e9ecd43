// Stand-in for a smart device on the Wi-Fi LAN that the app sets up over UDP (registration info,
// the "smarthic:" binding broadcast). Tests start it in-process on loopback; main starts it by hand.
// WifiDevice extends it by overriding answer(...) and sending with send(...).
package standin;

import com.elreto.main.constant.SmartConfigConstant;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UdpDevice implements Closeable {
    public static final String BIND_PREFIX = "smarthic:";
    public static final int ID_MASK = 0xaabbccdd;

    protected final String ssid;
    protected final int hid;
    protected final int replyPort;
    private final DatagramSocket socket;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private volatile Integer boundUid;

    /**
     * A device holding ssid and hid, listening on bindAddr:port and answering to the sender's
     * address at replyPort.
     */
    public UdpDevice(String ssid, int hid, String bindAddr, int port, int replyPort) throws IOException {
        this.ssid = ssid;
        this.hid = hid;
        this.replyPort = replyPort;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(bindAddr), port));
    }

    public UdpDevice start() {
        listen(socket);
        return this;
    }

    /** Receives on s as well, with the same answers. */
    protected void listen(DatagramSocket s) {
        Thread t = new Thread(() -> loop(s), "UdpDevice:" + s.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void loop(DatagramSocket s) {
        byte[] buf = new byte[1024];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                String text = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8);
                received.add(text);
                String reply = answer(text, p.getAddress());
                if (reply != null) {
                    send(reply, p.getAddress(), replyPort);
                }
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    /** The reply to a datagram, or null for none. */
    protected String answer(String text, InetAddress from) {
        if (text.equals("requestRegInfo")) {
            return ssid;
        }
        if (text.startsWith(BIND_PREFIX) && text.length() == BIND_PREFIX.length() + 16) {
            int n = BIND_PREFIX.length();
            int gotHid = (int) Long.parseLong(text.substring(n, n + 8), 16) ^ ID_MASK;
            int gotUid = (int) Long.parseLong(text.substring(n + 8, n + 16), 16) ^ ID_MASK;
            if (gotHid == hid) {
                boundUid = gotUid;
                return "success";
            }
        }
        return null;
    }

    protected void send(String text, InetAddress to, int port) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to, port));
    }

    /** The next datagram text this device received, or null after timeoutMs. */
    public String nextReceived(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void clearReceived() {
        received.clear();
    }

    /** The uid of the home that bound this device, null while unbound. */
    public Integer boundUid() {
        return boundUid;
    }

    @Override
    public void close() {
        socket.close();
    }

    /** Usage: UdpDevice ssid hid [reg|sys] [bindAddr] */
    public static void main(String[] args) throws Exception {
        boolean reg = args.length < 3 || args[2].equals("reg");
        String addr = args.length > 3 ? args[3] : "127.0.0.1";
        int port = reg ? SmartConfigConstant.REG_UDPSendPort : SmartConfigConstant.UDPSendPort;
        int reply = reg ? SmartConfigConstant.REG_UDPRecvPort : SmartConfigConstant.UDPRecvPort;
        UdpDevice d = new UdpDevice(args[0], Integer.parseInt(args[1]), addr, port, reply).start();
        System.out.println("device ssid=" + args[0] + " hid=" + args[1] + " on " + addr + ":" + port);
        while (true) {
            System.out.println("received: " + d.nextReceived(Long.MAX_VALUE));
        }
    }
}
