/*
 * Stand-in for the app's servers, which can't be had here: the catalogue, the version file, the
 * station covers and each station's ICY stream, answered on 127.0.0.1 from a data file. The app
 * reaches it as its HTTP proxy: start() points the JVM's http.proxyHost/http.proxyPort at it.
 * A stream is MPEG audio frames of silence made here, paced in real time after a first burst, with
 * icy-name and icy-genre headers and, when asked with Icy-MetaData: 1, a metadata block every
 * icy-metaint bytes that names the station's titles in turn, a new one every few seconds.
 */
package radioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class RadioServer {
    public static final File DATA_FOLDER = new File("stubs/server/radioserver");
    static final int METADATA_INTERVAL = 8192;
    /** MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono: 1152 samples in 417 bytes; all-zero side info is silence. */
    private static final byte[] SILENT_FRAME = new byte[417];
    private static final long FRAME_NANOS = 1152 * 1_000_000_000L / 44100;
    private static final int BURST_FRAMES = 120;
    private static final long TITLE_FRAMES = 4 * 44100 / 1152;

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x90;
        SILENT_FRAME[3] = (byte) 0xC4;
    }

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile boolean running = true;

    private RadioServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Serves the data file beside this class. */
    public static RadioServer start() throws IOException, JSONException {
        return start(new JSONObject(new String(Files.readAllBytes(new File(DATA_FOLDER, "radio-data.json").toPath()), StandardCharsets.UTF_8)));
    }

    public static RadioServer start(JSONObject data) throws IOException {
        return new RadioServer(data);
    }

    public void stop() {
        running = false;
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONArray stations = data.getJSONArray("stations");
            if (path.equals("/radiodjs/stationurl/senegal.json")) {
                JSONArray catalogue = new JSONArray();
                for (int i = 0; i < stations.length(); i++) {
                    JSONObject station = stations.getJSONObject(i);
                    JSONObject entry = new JSONObject();
                    for (String key : new String[]{"station_name", "stream_link", "pro_cover", "date"}) {
                        if (station.has(key)) {
                            entry.put(key, station.get(key));
                        }
                    }
                    catalogue.put(entry);
                }
                send(exchange, "application/json", new JSONObject().put("ghana", catalogue).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/radiodjs/appversionthreee.json")) {
                send(exchange, "application/json", new JSONObject().put("version", data.getJSONArray("version")).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            File cover = new File(new File(DATA_FOLDER, "covers"), new File(path).getName());
            if (path.startsWith("/radiodjs/covers/") && cover.isFile()) {
                send(exchange, "image/png", Files.readAllBytes(cover.toPath()));
                return;
            }
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                if (path.equals(URI.create(station.optString("stream_link")).getPath())) {
                    stream(exchange, station);
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private void stream(HttpExchange exchange, JSONObject station) throws IOException, JSONException {
        exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().add("icy-name", station.getString("station_name"));
        if (station.has("genre")) {
            exchange.getResponseHeaders().add("icy-genre", station.getString("genre"));
        }
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        if (metadata) {
            exchange.getResponseHeaders().add("icy-metaint", String.valueOf(METADATA_INTERVAL));
        }
        exchange.sendResponseHeaders(200, 0);
        JSONArray titles = station.getJSONArray("titles");
        String sentTitle = null;
        int untilMetadata = METADATA_INTERVAL;
        long start = System.nanoTime();
        try (OutputStream out = exchange.getResponseBody()) {
            for (long frames = 0; running; frames++) {
                long wait = start + (frames - BURST_FRAMES) * FRAME_NANOS - System.nanoTime();
                if (wait > 0) {
                    out.flush();
                    TimeUnit.NANOSECONDS.sleep(wait);
                }
                for (int done = 0; done < SILENT_FRAME.length; ) {
                    int length = metadata ? Math.min(untilMetadata, SILENT_FRAME.length - done) : SILENT_FRAME.length - done;
                    out.write(SILENT_FRAME, done, length);
                    done += length;
                    untilMetadata -= length;
                    if (metadata && untilMetadata == 0) {
                        String title = titles.getString((int) (frames / TITLE_FRAMES % titles.length()));
                        out.write(metadataBlock(title.equals(sentTitle) ? null : title));
                        sentTitle = title;
                        untilMetadata = METADATA_INTERVAL;
                    }
                }
            }
        } catch (IOException | InterruptedException closed) {
            // the client closed the stream, or the server stops
        }
    }

    /** A length byte in 16-byte units, then StreamTitle='...'; padded with zeros; an unchanged title is an empty block. */
    static byte[] metadataBlock(String title) {
        if (title == null) {
            return new byte[1];
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
