/*
 * Replacement for the ICY extension of ExoPlayer, which no registry serves: an HTTP data source
 * that hands the transfer on to ExoPlayer's DefaultHttpDataSource, asks the server for ICY
 * metadata, reports the icy-genre header and each StreamTitle to the listeners, and gives ExoPlayer
 * the audio bytes alone.
 */
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyHttpDataSource extends DefaultHttpDataSource {
    private static final String METADATA_INTERVAL = "icy-metaint";
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final IcyHeadersListener icyHeadersListener;
    private final IcyMetadataListener icyMetadataListener;
    private int metadataInterval;
    private int bytesUntilMetadata;

    public IcyHttpDataSource(String userAgent, IcyHeadersListener icyHeadersListener, IcyMetadataListener icyMetadataListener) {
        super(userAgent);
        this.icyHeadersListener = icyHeadersListener;
        this.icyMetadataListener = icyMetadataListener;
        setRequestProperty("Icy-MetaData", "1");
    }

    /** The length is unknown: the response's length counts the metadata that read() takes out. */
    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        super.open(dataSpec);
        String interval = header(super.getResponseHeaders(), METADATA_INTERVAL);
        metadataInterval = interval == null ? 0 : Integer.parseInt(interval.trim());
        bytesUntilMetadata = metadataInterval;
        if (icyHeadersListener != null) {
            icyHeadersListener.onIcyHeaders(new IcyHeaders(header(super.getResponseHeaders(), "icy-genre")));
        }
        return C.LENGTH_UNSET;
    }

    /** Hides icy-metaint, so that ExoPlayer does not look for the metadata that is taken out here. */
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> headers = new LinkedHashMap<>(super.getResponseHeaders());
        headers.keySet().removeIf(METADATA_INTERVAL::equalsIgnoreCase);
        return headers;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (metadataInterval > 0 && bytesUntilMetadata == 0) {
            readMetadata();
            bytesUntilMetadata = metadataInterval;
        }
        int read = super.read(buffer, offset, metadataInterval > 0 ? Math.min(length, bytesUntilMetadata) : length);
        if (read > 0) {
            bytesUntilMetadata -= read;
        }
        return read;
    }

    /** A length byte counts the block in 16-byte units; an empty block means no change. */
    private void readMetadata() throws HttpDataSourceException {
        byte[] length = new byte[1];
        if (!readFully(length)) {
            return;
        }
        byte[] block = new byte[(length[0] & 0xFF) * 16];
        if (block.length == 0 || !readFully(block)) {
            return;
        }
        Matcher title = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
        if (icyMetadataListener != null) {
            icyMetadataListener.onIcyMetaData(new IcyMetadata(title.find() ? title.group(1) : null));
        }
    }

    private boolean readFully(byte[] target) throws HttpDataSourceException {
        for (int done = 0; done < target.length; ) {
            int read = super.read(target, done, target.length - done);
            if (read == C.RESULT_END_OF_INPUT) {
                return false;
            }
            done += read;
        }
        return true;
    }

    /** Header names are matched without regard to case, as HTTP wants. */
    private static String header(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    public static final class IcyHeaders {
        private final String genre;

        IcyHeaders(String genre) {
            this.genre = genre;
        }

        public String getGenre() {
            return genre;
        }
    }

    public static final class IcyMetadata {
        private final String streamTitle;

        IcyMetadata(String streamTitle) {
            this.streamTitle = streamTitle;
        }

        public String getStreamTitle() {
            return streamTitle;
        }
    }
}
