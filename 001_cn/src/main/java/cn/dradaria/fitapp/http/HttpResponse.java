package cn.dradaria.fitapp.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The header block of an HTTP response that SocketClient relays to the watch.
 */
public class HttpResponse {
    private final List<String> lines;

    private HttpResponse(List<String> lines) {
        this.lines = lines;
    }

    /**
     * The value of the first header with this name, case-insensitively, or null.
     */
    public String header(String name) {
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * The header lines as received, each ended by CRLF.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\r\n");
        }
        return sb.toString();
    }

    public static class HeaderBuilder {
        private final List<String> lines = new ArrayList<>();

        public HeaderBuilder add(String line) {
            lines.add(line);
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(new ArrayList<>(lines));
        }
    }
}
