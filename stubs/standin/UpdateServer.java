// Stand-in for the update server (UpdateManager's QUERY_URL): serves a version.xml and the zip it names,
// built from the files it is given. java -cp target/classes standin.UpdateServer <port> <updateTime> <dir>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    private final HttpServer server;
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private volatile byte[] versionXml = new byte[0];
    private volatile byte[] zip = new byte[0];
    private volatile String zipPath = "";

    /** Listens on 127.0.0.1:port; paths /CameraWeb/version.xml and /CameraWeb/<fileName>. */
    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Publishes a package: zip entries are the given names and contents, in the given order. */
    public void publish(String updateTime, String fileName, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zos.putNextEntry(new ZipEntry(f.getKey()));
                zos.write(f.getValue());
                zos.closeEntry();
            }
        }
        zip = bos.toByteArray();
        zipPath = "/CameraWeb/" + fileName;
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + zipPath;
        versionXml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version>\n  <updateTime>" + updateTime
                + "</updateTime>\n  <downloadURL>" + url + "</downloadURL>\n  <fileName>" + fileName
                + "</fileName>\n</version>\n").getBytes(StandardCharsets.UTF_8);
    }

    /** How many times the path was asked for. */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        requests.merge(path, 1, Integer::sum);
        byte[] body = path.equals("/CameraWeb/version.xml") ? versionXml : path.equals(zipPath) ? zip : null;
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args[2]);
        Map<String, byte[]> files = new TreeMap<>();
        add(dir, "", files);
        UpdateServer s = new UpdateServer(Integer.parseInt(args[0]));
        s.publish(args[1], "camweb.zip", files);
        System.out.println("update server on 127.0.0.1:" + args[0] + ", update " + args[1] + ", " + files.keySet());
    }

    private static void add(File dir, String prefix, Map<String, byte[]> files) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                add(f, prefix + f.getName() + "/", files);
            } else {
                files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }
}
