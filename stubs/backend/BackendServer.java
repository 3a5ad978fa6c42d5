// Stand-in for the app's backend and its address-lookup service, which can't be had here: a small
// HTTPS server on 127.0.0.1:8443, the address that Utils.getServerLink() and link_get_infor name.
// The tests and the start command run it in-process.
//   /server?country=NAME  the config link of the first server of that country left, or no link
//   /server?country=auto  the links of all servers left, each followed by @@@
//   /server?link=LINK     a server that did not connect (& sent as @@@): dropped from the answers
//   /config?id=N          the .ovpn config of server N
//   /info                 the caller's address and where it is, as JSON
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class BackendServer {
    public static final int PORT = 8443;
    private static final String BASE = "https://127.0.0.1:" + PORT;

    /** Rows of stubs/servers.csv: country, remote host, port. */
    private final List<String[]> servers = readTable("stubs/servers.csv");
    private final List<String[]> addresses = readTable("stubs/addresses.csv");
    /** Indexes into servers of those not reported. */
    private final List<Integer> left = new ArrayList<>();
    private final SSLServerSocket socket;

    public BackendServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream("stubs/backend.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        for (int i = 0; i < servers.size(); i++) {
            left.add(i);
        }
        Thread thread = new Thread(this::serve, "backend");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private static List<String[]> readTable(String path) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(5000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = reader.readLine();
                for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
                }
                // The target runs from the first space to the last: the app sends names with spaces unencoded.
                String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
                int mark = target.indexOf('?');
                String path = mark < 0 ? target : target.substring(0, mark);
                String query = mark < 0 ? "" : target.substring(mark + 1);
                String body = answer(path, query, client.getInetAddress().getHostAddress());
                byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/plain\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // A client that went away, or the socket closed by stop().
            }
        }
    }

    private synchronized String answer(String path, String query, String caller) {
        switch (path) {
            case "/server":
                if (query.startsWith("link=")) {
                    String link = query.substring(5).replace("@@@", "&");
                    left.removeIf(i -> link(i).equals(link));
                    return "reported";
                }
                String country = query.startsWith("country=") ? query.substring(8) : "";
                StringBuilder links = new StringBuilder();
                for (int i : left) {
                    if (country.equals("auto")) {
                        links.append(link(i)).append("@@@");
                    } else if (servers.get(i)[0].equals(country)) {
                        return link(i);
                    }
                }
                return links.length() > 0 ? links.toString() : "no server";
            case "/config":
                String[] row = servers.get(Integer.parseInt(query.substring(query.indexOf("id=") + 3).split("&")[0]));
                // A row with an empty host gives a config with no remote line, and the
                // OpenVPNService stub never brings such a config up, so this is how a server is
                // made to fail.
                return "client\ndev tun\nproto udp\n" + (row[1].isEmpty() ? "" : "remote " + row[1] + " " + row[2] + "\n")
                        + "auth-user-pass\n";
            case "/info":
                for (String[] address : addresses) {
                    // Unlike a real address lookup, the location comes only from
                    // stubs/addresses.csv: the first row whose prefix starts the caller's address
                    // wins, and a caller that matches no row gets back just its ip.
                    if (caller.startsWith(address[0])) {
                        try {
                            return new JSONObject().put("ip", caller).put("latitude", Double.parseDouble(address[1]))
                                    .put("longitude", Double.parseDouble(address[2])).put("city", address[3])
                                    .put("country_name", address[4]).put("zip", address[5]).put("continent_name", address[6])
                                    .put("type", caller.contains(":") ? "ipv6" : "ipv4").toString();
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                return "{\"ip\":\"" + caller + "\"}";
            default:
                return null;
        }
    }

    private String link(int i) {
        return BASE + "/config?id=" + i + "&country=" + servers.get(i)[0].replace(" ", "%20");
    }
}
