/*
 * Stand-in for the vendor cloud's request parsing: one HTTPS request to the cloud stand-in, with
 * its path cut into segments (empty segments kept, since the app's URLs have "//" in them), its
 * "dcsn" header (the URL-encoded plain password) and its JSON or form body.
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class Req {
    final String method;
    final String rawPath;
    final String query;
    /** Path segments, percent-decoded ("+" stays "+"); seg[0] is the part before the first "/". */
    final String[] seg;
    /** The same segments as sent. */
    final String[] rawSeg;
    final String dcsn;
    final String contentType;
    final byte[] body;
    private JsonObject json;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        rawPath = ex.getRequestURI().getRawPath();
        query = ex.getRequestURI().getRawQuery();
        String[] raw = rawPath.split("/", -1);
        rawSeg = raw;
        seg = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            seg[i] = pct(raw[i]);
        }
        dcsn = ex.getRequestHeaders().getFirst("dcsn");
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        body = readAll(ex.getRequestBody());
    }

    /** Segment i, or "" past the end. */
    String at(int i) {
        return i >= 0 && i < seg.length ? seg[i] : "";
    }

    /**
     * A name the app ran through getCheckType ("/" -> "%2F") and URLEncoder before putting it in
     * the path: segment i form-decoded, with "%2F" back to "/".
     */
    String name(int i) {
        return i >= 0 && i < rawSeg.length ? form(rawSeg[i]).replace("%2F", "/") : "";
    }

    /** The index of the first segment equal to name at or after from, or -1. */
    int indexOf(String name, int from) {
        for (int i = from; i < seg.length; i++) {
            if (seg[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The body as a JSON object: JSON text, or form fields; an empty object when neither. */
    JsonObject json() {
        if (json != null) {
            return json;
        }
        json = new JsonObject();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return json;
        }
        if (text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // not JSON: an empty object
            }
            return json;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = form(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : form(pair.substring(eq + 1));
            json.addProperty(k, v);
        }
        return json;
    }

    /** A string field of the body, "" when absent or null. */
    String str(String key) {
        return str(json(), key);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The password the "dcsn" header carries (the app URL-encodes it; one path sends it raw). */
    boolean dcsnMatches(String password) {
        if (password == null || dcsn == null) {
            return false;
        }
        return dcsn.equals(password) || form(dcsn).equals(password);
    }

    /** The password carried by "dcsn", decoded. */
    String dcsnPassword() {
        return dcsn == null ? null : form(dcsn);
    }

    /** Percent-decoding of a path segment; "+" stays "+". */
    static String pct(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Form decoding ("+" is a space), used where the app ran a value through URLEncoder. */
    static String form(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return method + " " + rawPath + (query != null ? "?" + query : "");
    }
}
