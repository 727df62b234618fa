/*
 * Builds the backend's query URLs and sends each one as a blocking HttpURLConnection GET, so every
 * call must run off the Android main thread. fetch returns the raw bytes and is shared within the
 * package. get decodes them as UTF-8 and turns any failure into the marker string that callers
 * compare against. String arguments go through enc, while numbers and the EPG and timeshift range
 * strings are appended as they are.
 */
package cz.telnevio.iptv.classes;

import cz.telnevio.iptv.exceptions.UnableToLoginException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One GET request per call to the IPTV backend, whose base address is the system property
 * "iptv.server"; each call returns the reply body, or "badcode" when the request fails.
 */
public class HttpClient {

    // Reply body of one GET, or null on an IO error or a status other than 200.
    static byte[] fetch(String path) {
        try {
            // When the property is unset the base falls back to the local default. The path is
            // appended unchanged, so it has to begin with a slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("iptv.server", "http://127.0.0.1:8080") + path).openConnection();
            try {
                // getResponseCode sends the request. Any final status other than 200 returns null
                // without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads 8 KB at a time until read returns -1, holding the whole body in memory.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return out.toByteArray();
            } finally {
                // Runs on every way out of the inner try, including the early null return.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private String get(String path) {
        byte[] body = fetch(path);
        // A failure reaches callers only as this marker; for example, a 404 on /api/skin becomes
        // "badcode".
        return body == null ? "badcode" : new String(body, StandardCharsets.UTF_8);
    }

    private static String enc(String value) {
        try {
            // Null becomes an empty value, so enc(null) for the IP makes the URL end in "&ip=".
            // Spaces turn into "+", and reserved characters are percent-encoded.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public String getLoginData(String username, String password, String mac, String client_ip) {
        return get("/api/login?user=" + enc(username) + "&pass=" + enc(password) + "&mac=" + enc(mac) + "&ip=" + enc(client_ip));
    }

    /**
     * The only method here that turns the failure marker into an exception. The others hand
     * "badcode" back for the caller to check.
     */
    public String getSkin() throws UnableToLoginException {
        String data = get("/api/skin");
        if (data.equals("badcode")) {
            throw new UnableToLoginException("Nepodařilo se spojit se serverem. Zkontrolujte připojení k internetu a zkuste to znovu.");
        }
        return data;
    }

    public String getClientIP() {
        return get("/api/clientip");
    }

    public String sessionCheck(String session) {
        return get("/api/session?session=" + enc(session));
    }

    public String Logout(String session) {
        return get("/api/logout?session=" + enc(session));
    }

    public String getListChannels(String session, int epg, String genre, String country) {
        return get("/api/channels?session=" + enc(session) + "&epg=" + epg + "&genre=" + enc(genre) + "&country=" + enc(country));
    }

    /**
     * The overload without filters leaves genre and country out of the URL entirely rather than
     * sending them empty.
     */
    public String getListChannels(String session, int epg) {
        return get("/api/channels?session=" + enc(session) + "&epg=" + epg);
    }

    public String getChanCountries(String session) {
        return get("/api/countries?session=" + enc(session));
    }

    // from and to are seconds relative to now, put into the URL as given (already encoded).
    public String getEpgForChannels(String session, String ch_id, String from, String to) {
        return get("/api/epg?session=" + enc(session) + "&ch=" + enc(ch_id) + "&from=" + from + "&to=" + to);
    }

    /**
     * offset and limit are appended raw, like the EPG bounds, so the caller must pass them already
     * URL-safe.
     */
    public String getEpgForTimeshift(String session, String ch_id, String offset, String limit, int count) {
        return get("/api/timeshift?session=" + enc(session) + "&ch=" + enc(ch_id) + "&offset=" + offset + "&limit=" + limit + "&count=" + count);
    }

    public String getOffers(String session) {
        return get("/api/offers?session=" + enc(session));
    }

    /**
     * Numeric ids are appended as decimal text and need no encoding.
     */
    public String acceptOffer(String session, int of_id) {
        return get("/api/offers/accept?session=" + enc(session) + "&id=" + of_id);
    }

    public String getMessages(String session) {
        return get("/api/messages?session=" + enc(session));
    }

    public String getRecordStat(String session) {
        return get("/api/records/stat?session=" + enc(session));
    }

    public String getRecordings(String session) {
        return get("/api/records?session=" + enc(session));
    }

    public String recordsDo(String session, int epg_id) {
        return get("/api/records/do?session=" + enc(session) + "&epg=" + epg_id);
    }

    public String recordsRemove(String session, int rec_id) {
        return get("/api/records/remove?session=" + enc(session) + "&id=" + rec_id);
    }

    public String channelFavorites(String session, String ch_id, int set) {
        return get("/api/favorites?session=" + enc(session) + "&ch=" + enc(ch_id) + "&set=" + set);
    }

    public String replaceSerial(String session, String mac_wifi, String mac_ethernet) {
        return get("/api/serial?session=" + enc(session) + "&wifi=" + enc(mac_wifi) + "&eth=" + enc(mac_ethernet));
    }
}
