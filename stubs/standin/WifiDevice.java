// Stand-in for a device put on Wi-Fi by ESPTouch or, as an iCare camera, by sound wave: a UdpDevice
// that also hears the ESPTouch datagram (EsptouchTask.TARGET_PORT) and, when the sent ssid is the
// network it is near (its ssid), answers with its bssid; as an iCare camera, when it is bound it also
// sends its LAN acknowledgement "iotcare_lan", hid, "iotcare_lan" (41 bytes) to ICareCameraRecvPort.
package standin;

import com.elreto.main.constant.SmartConfigConstant;
import com.espressif.iot.esptouch.EsptouchTask;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class WifiDevice extends UdpDevice {
    private final String bssid;
    private final boolean icare;
    private final DatagramSocket espSocket;

    public WifiDevice(String ssid, int hid, String bssid, boolean icare, String bindAddr) throws IOException {
        super(ssid, hid, bindAddr, SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
        this.bssid = bssid;
        this.icare = icare;
        espSocket = new DatagramSocket(null);
        espSocket.setReuseAddress(true);
        espSocket.bind(new InetSocketAddress(InetAddress.getByName(bindAddr), EsptouchTask.TARGET_PORT));
    }

    @Override
    public WifiDevice start() {
        super.start();
        listen(espSocket);
        return this;
    }

    @Override
    protected String answer(String text, InetAddress from) {
        try {
            if (text.startsWith(EsptouchTask.PREFIX)) {
                if (text.substring(EsptouchTask.PREFIX.length()).split("\n")[0].equals(ssid)) {
                    send(bssid, from, EsptouchTask.LISTEN_PORT);
                }
                return null;
            }
            String reply = super.answer(text, from);
            if (icare && "success".equals(reply)) {
                send(String.format("iotcare_lan %-17s iotcare_lan", hid), from, SmartConfigConstant.ICareCameraRecvPort);
            }
            return reply;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() {
        espSocket.close();
        super.close();
    }

    /** Usage: WifiDevice ssid hid bssid [icare] [bindAddr] */
    public static void main(String[] args) throws Exception {
        boolean icare = args.length > 3 && args[3].equals("icare");
        String addr = args.length > 4 ? args[4] : "127.0.0.1";
        WifiDevice d = new WifiDevice(args[0], Integer.parseInt(args[1]), args[2], icare, addr).start();
        System.out.println("device ssid=" + args[0] + " hid=" + args[1] + " bssid=" + args[2] + " on " + addr);
        while (true) {
            System.out.println("received: " + d.nextReceived(Long.MAX_VALUE));
        }
    }
}
