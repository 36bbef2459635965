package ca.norrivan.hgschoolapp;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking request to the app's API, for use from background tasks only.
 */
public class JSONParser {

    /**
     * The parameters go URL-encoded into the query string. Returns the answer's JSON object, or null
     * when the request fails, the status is not 2xx or the body is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The first parameter starts the query with "?" and later ones are joined with
                // "&". An empty map leaves the URL unchanged.
                query.append(query.length() == 0 ? "?" : "&");
                // A null key or value throws here, and the method then returns null.
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // The parameters always go in the URL, whatever the method. No request body is
            // written.
            conn = (HttpURLConnection) new URL(url + query).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Integer division keeps only the status class, so 204 / 100 is 2 while 302 and 404
            // give 3 and 4.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            return new JSONObject(new String(MSDApi.getBytes(conn.getInputStream()), "UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // This runs on every return path, failures included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
