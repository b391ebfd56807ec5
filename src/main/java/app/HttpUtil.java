/*
 * Parses a URL query into a map from decoded names to their decoded values, with names in
 * first-seen order and each name's values in the order they appear.
 */
package app;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    /** Splits "a=1&b=2&a=3" (a leading "?" or a whole URL allowed) into each name's values. */
    public static Map<String, List<String>> parseQueryString(String query) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (query == null) {
            return result;
        }
        // Everything up to the first '?' is dropped, so a full URL works too: "x?a=1&b" gives
        // a=["1"] and b=[""].
        int q = query.indexOf('?');
        if (q >= 0) {
            query = query.substring(q + 1);
        }
        for (String pair : query.split("&")) {
            // Empty pieces, as from "a=1&&b=2" or a trailing '&', are skipped.
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "a=b=c" gives name "a" with value "b=c".
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = result.get(name);
            if (values == null) {
                result.put(name, values = new ArrayList<>());
            }
            values.add(value);
        }
        return result;
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns '+' into a space, and a malformed % escape throws
            // IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
