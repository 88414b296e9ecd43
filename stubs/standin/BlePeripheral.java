// Stand-in for a BLE peripheral near the phone, such as an "IFLYOS-XIAOWO" speaker waiting for Wi-Fi
// setup: its name, mac and advertisement (flags, name, manufacturer data holding its client id) and its
// GATT characteristics. The BluetoothClient stand-in talks to the one a test or run puts near.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlePeripheral {
    private static volatile BlePeripheral sNear;

    public final String name;
    public final String mac;
    public final byte[] scanRecord;
    public final int mtu = 247;
    private final Map<String, byte[]> values = new ConcurrentHashMap<>();
    private final BlockingQueue<String> written = new LinkedBlockingQueue<>();
    private volatile boolean connected;
    private volatile int connects;

    /** Advertises name and, as manufacturer data (company companyId), the 16 bytes of clientId. */
    public BlePeripheral(String name, String mac, int companyId, UUID clientId) {
        this.name = name;
        this.mac = mac;
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[] {2, 0x01, 0x06}, 0, 3);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ad.write(n.length + 1);
        ad.write(0x09);
        ad.write(n, 0, n.length);
        ad.write(19);
        ad.write(0xff);
        ad.write(companyId & 0xff);
        ad.write(companyId >> 8 & 0xff);
        ByteBuffer id = ByteBuffer.allocate(16).putLong(clientId.getMostSignificantBits())
                .putLong(clientId.getLeastSignificantBits());
        ad.write(id.array(), 0, 16);
        scanRecord = ad.toByteArray();
    }

    public BlePeripheral characteristic(UUID service, UUID character, byte[] value) {
        values.put(service + "/" + character, value);
        return this;
    }

    /** Puts this peripheral in reach of the phone (replacing any other). */
    public BlePeripheral comeNear() {
        sNear = this;
        return this;
    }

    public void goAway() {
        if (sNear == this) {
            sNear = null;
        }
        connected = false;
    }

    public static BlePeripheral near(String mac) {
        BlePeripheral p = sNear;
        return p != null && (mac == null || p.mac.equalsIgnoreCase(mac)) ? p : null;
    }

    public byte[] read(UUID service, UUID character) {
        return values.get(service + "/" + character);
    }

    /** Takes what is written to one of its characteristics (reads keep giving its own value); false when there is none. */
    public boolean write(UUID service, UUID character, byte[] value) {
        if (!values.containsKey(service + "/" + character)) {
            return false;
        }
        written.add(new String(value, StandardCharsets.UTF_8));
        return true;
    }

    /** The next text written to one of its characteristics, null after timeoutMs. */
    public String nextWritten(long timeoutMs) throws InterruptedException {
        return written.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void setConnected(boolean c) {
        if (c && !connected) {
            connects++;
        }
        connected = c;
    }

    public boolean isConnected() {
        return connected;
    }

    /** How many times a phone connected to it. */
    public int connects() {
        return connects;
    }
}
