// Stand-in printer device for this app's runs and tests (plain Java, loopback only). It speaks the
// command dialect of the stand-in Seiko SDK (stubs/src/main/java/.../thermalprinter/PrinterManager.java
// lists it) and, when asked to, a StarIO subset: UDP 22222 probe,
// status on TCP port+1, Star Line Mode on the data port. What it receives is kept as records.
//
//   java stubs/printer/standin/StandInPrinter.java [--host 127.0.0.1] [--port 9100] [--no-star]
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class StandInPrinter {
    /**
     * One thing printed. kind is text, cut, qr, image or drawer; text is the line (text), the data
     * (qr), WIDTHxHEIGHT in dots (image), the drawer number (drawer) or "" (cut); detail holds the
     * styles, e.g. "font=B scale=2x2 align=left bold" (scale is width x height) or "star scale=1x1
     * align=center bold" for Star text, "full"/"partial" (cut), "model=1 size=6 ecc=L align=center"
     * (qr), "align=center black=1234" (image), "pulse=700ms" (drawer).
     */
    public record Printed(String kind, String text, String detail) {
        @Override
        public String toString() {
            return kind + " [" + detail + "] " + text;
        }
    }

    private static final String[] ALIGN = {"left", "center", "right"};
    private static final int ESC = 0x1B, GS = 0x1D;
    private static final String STAR_MODEL = "TSP654 (STR_T-001)";

    private final String host;
    private final int port;
    private final boolean star;
    private final List<Printed> records = new ArrayList<>();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private volatile boolean online = true, answering = true, echo;
    private volatile String modelNumber = "301", modelName = "RP-F10", mac = "00:00:5E:00:53:01";
    private ServerSocket data;

    /** star: also answer StarIO (UDP 22222 and status on port + 1). Port 0 picks a free data port. */
    public StandInPrinter(String host, int port, boolean star) {
        this.host = host;
        this.port = port;
        this.star = star;
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 9100;
        boolean star = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host" -> host = args[++i];
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--no-star" -> star = false;
                default -> throw new IllegalArgumentException("usage: [--host H] [--port P] [--no-star]");
            }
        }
        StandInPrinter printer = new StandInPrinter(host, port, star);
        printer.echo = true;
        printer.start();
        System.out.println("stand-in printer on " + host + ":" + printer.port() + (star ? " (with StarIO)" : ""));
        Thread.currentThread().join();
    }

    public StandInPrinter start() throws IOException {
        data = listen(port);
        accept(data, this::dataConnection);
        if (star) {
            accept(listen(port + 1), this::statusConnection);
            DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, 22222));
            open.add(udp);
            thread(() -> udpLoop(udp));
        }
        return this;
    }

    /** The data port (useful with port 0). */
    public int port() {
        return data.getLocalPort();
    }

    public void stop() {
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        open.clear();
    }

    /** How many connections clients hold open now. */
    public long connections() {
        return open.stream().filter(c -> c instanceof Socket).count();
    }

    /** Offline: status answers say so (Seiko bit 0x08, Star 0x08 in the third byte). */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** false: take connections and data but answer nothing (no status, identity or UDP reply). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** What identity requests (and so network discovery) are told. */
    public void setIdentity(int modelNumber, String modelName, String mac) {
        this.modelNumber = String.valueOf(modelNumber);
        this.modelName = modelName;
        this.mac = mac;
    }

    public List<Printed> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public void clear() {
        synchronized (records) {
            records.clear();
        }
    }

    /** The first record (old or new) that matches, or null after timeoutMs. */
    public Printed waitFor(Predicate<Printed> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (records) {
            while (true) {
                for (Printed p : records) {
                    if (match.test(p)) {
                        return p;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                records.wait(left);
            }
        }
    }

    private void add(String kind, String text, String detail) {
        Printed p = new Printed(kind, text, detail);
        synchronized (records) {
            records.add(p);
            records.notifyAll();
        }
        if (echo) {
            System.out.println(p);
        }
    }

    private void dataConnection(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        in.mark(1);
        int first = in.read();
        in.reset();
        if (star && first == 0) {
            starData(in, socket.getOutputStream());
        } else {
            seikoData(in, socket.getOutputStream());
        }
    }

    /** The stand-in Seiko SDK's dialect. */
    private void seikoData(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int bold = 0, underline = 0, reverse = 0, font = 0, scale = 0, align = 0;
        for (int c = in.read(); c >= 0; c = in.read()) {
            String style = "font=" + (font == 0 ? "A" : "B") + " scale=" + ((scale >> 4) + 1) + "x" + ((scale & 15) + 1)
                    + " align=" + ALIGN[align % 3] + (bold != 0 ? " bold" : "") + (underline != 0 ? " underline" : "")
                    + (reverse != 0 ? " reverse" : "");
            if (c != ESC && c != GS && c != 0x10) {
                if (c == '\n') {
                    add("text", take(line, StandardCharsets.UTF_8), style);
                } else if (c >= 0x20 || c == '\t') {
                    line.write(c);
                }
                continue;
            }
            if (line.size() > 0) {
                add("text", take(line, StandardCharsets.UTF_8), style);
            }
            switch (c << 8 | in.read()) {
                case 0x1004 -> {
                    in.read();
                    answer(out, new byte[]{(byte) (online ? 0 : 8)});
                }
                case 0x1D49 -> {
                    int what = in.read();
                    String id = what == '1' ? modelNumber : what == '2' ? modelName : mac;
                    answer(out, (id + "\0").getBytes(StandardCharsets.US_ASCII));
                }
                case 0x1B45 -> bold = in.read();
                case 0x1B2D -> underline = in.read();
                case 0x1D42 -> reverse = in.read();
                case 0x1B4D -> font = in.read();
                case 0x1D21 -> scale = in.read();
                case 0x1B61 -> align = in.read();
                case 0x1D56 -> add("cut", "", in.read() == 0 ? "full" : "partial");
                case 0x1D28 -> {
                    in.read(); // 'k'
                    int n = word(in), model = in.read(), size = in.read(), ecc = in.read();
                    String qr = new String(in.readNBytes(n - 3), StandardCharsets.UTF_8);
                    add("qr", qr, "model=" + model + " size=" + size + " ecc=" + "LMQH".charAt(ecc & 3) + " align=" + ALIGN[align % 3]);
                }
                case 0x1D76 -> {
                    in.read(); // '0'
                    in.read(); // mode
                    int x = word(in), y = word(in), black = 0;
                    for (byte b : in.readNBytes(x * y)) {
                        black += Integer.bitCount(b & 0xFF);
                    }
                    add("image", (x * 8) + "x" + y, "align=" + ALIGN[align % 3] + " black=" + black);
                }
                case 0x1B70 -> {
                    int drawer = in.read() + 1, on = in.read();
                    in.read();
                    add("drawer", String.valueOf(drawer), "pulse=" + on * 10 + "ms");
                }
                default -> {
                    // unknown command: skipped
                }
            }
        }
        if (line.size() > 0) {
            add("text", take(line, StandardCharsets.UTF_8), "end of data");
        }
    }

    /** Star Line Mode subset; a 00 byte is a status request. */
    private void starData(InputStream in, OutputStream out) throws IOException {
        Charset latin1 = StandardCharsets.ISO_8859_1;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int bold = 0, height = 0, width = 0, align = 0;
        for (int c = in.read(); c >= 0; c = in.read()) {
            String style = "star scale=" + (width + 1) + "x" + (height + 1) + " align=" + ALIGN[align % 3] + (bold != 0 ? " bold" : "");
            if (c == 0) {
                answer(out, new byte[]{0x23, 0, (byte) (online ? 0 : 8), 0, 0, 0, 0, 0, 0});
            } else if (c == '\n') {
                add("text", take(line, latin1), style);
            } else if (c != ESC) {
                if (c >= 0x20 || c == '\t') {
                    line.write(c);
                }
            } else {
                if (line.size() > 0) {
                    add("text", take(line, latin1), style);
                }
                switch (in.read()) {
                    case '@' -> bold = height = width = align = 0;
                    case 'E' -> bold = 1;
                    case 'F' -> bold = 0;
                    case 'i' -> {
                        height = in.read();
                        width = in.read();
                    }
                    case 'd' -> add("cut", "", in.read() % 2 == 0 ? "full" : "partial");
                    case GS -> {
                        if (in.read() == 'a') {
                            align = in.read();
                        }
                    }
                    default -> {
                        // unknown command: skipped
                    }
                }
            }
        }
        if (line.size() > 0) {
            add("text", take(line, latin1), "star end of data");
        }
    }

    /** StarIO status port: 51 bytes in, 9 bytes out, as often as asked. */
    private void statusConnection(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        while (in.readNBytes(51).length == 51) {
            answer(socket.getOutputStream(), new byte[]{0x23, (byte) 0x86, (byte) (online ? 0 : 8), 0, 0, 0, 0, 0, 0});
        }
    }

    /** StarIO probe: the reply carries the model name, NUL-terminated, at offset 36. */
    private void udpLoop(DatagramSocket udp) {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buf, buf.length);
                udp.receive(probe);
                if (answering) {
                    byte[] reply = new byte[128];
                    byte[] name = STAR_MODEL.getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(name, 0, reply, 36, name.length);
                    udp.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or a lost datagram
            }
        }
    }

    private void answer(OutputStream out, byte[] bytes) throws IOException {
        if (answering) {
            out.write(bytes);
            out.flush();
        }
    }

    private static String take(ByteArrayOutputStream line, Charset charset) {
        String s = line.toString(charset);
        line.reset();
        return s;
    }

    private static int word(InputStream in) throws IOException {
        return in.read() | in.read() << 8;
    }

    private ServerSocket listen(int p) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, p));
        open.add(server);
        return server;
    }

    private interface Handler {
        void handle(Socket socket) throws IOException;
    }

    /** Serves each connection of the server on its own thread, until the server is closed. */
    private void accept(ServerSocket server, Handler handler) {
        thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    thread(() -> {
                        try (socket) {
                            handler.handle(socket);
                        } catch (IOException ignored) {
                            // the client went away
                        }
                        open.remove(socket);
                    });
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "stand-in-printer");
        t.setDaemon(true);
        t.start();
    }
}
