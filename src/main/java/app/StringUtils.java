/*
 * Text helpers: empty checks, joining values with a separator, reading a stream to its end,
 * filling {{name}} placeholders from a map, and one shared converter that shows null as an empty
 * string.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /** Turns a value into the text that a list shows for it. */
    public interface TextConverter {
        String toString(Object o);
    }

    /**
     * Stateless, so the one instance is shared by every caller of getDefaultTextConverter.
     */
    private static final TextConverter DEFAULT_CONVERTER = new TextConverter() {
        @Override
        public String toString(Object o) {
            return o == null ? "" : String.valueOf(o);
        }
    };

    /**
     * Matches "{{", then one or more letters, digits or underscores, then "}}", so "{{a b}}" and
     * "{{}}" are not placeholders.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String join(String sep, Object... parts) {
        return join(sep, Arrays.asList(parts));
    }

    public static String join(String sep, Collection<?> parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            // A null part prints as "null", and an Object[] part prints deeply, e.g. [1, [2, 3]].
            sb.append(p instanceof Object[] ? Arrays.deepToString((Object[]) p) : String.valueOf(p));
        }
        return sb.toString();
    }

    public static String join(Collection<?> parts) {
        return join(", ", parts);
    }

    public static String join(Object... parts) {
        return join(", ", parts);
    }

    /** Reads a stream to its end as UTF-8 text, and closes it. */
    public static String streamToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read blocks until at least one byte is available or returns -1 at the end, so the
            // loop stops only at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // All bytes are decoded at once, so a multi-byte character split across two reads
            // still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The checked exception is rethrown unchecked, and the finally block still closes the
            // stream.
            throw new UncheckedIOException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // already read or failed
            }
        }
    }

    /**
     * Fills each {{name}} placeholder with its value (a null value gives ""); a name that the map
     * does not hold is left as it is.
     */
    public static String applyTemplate(String template, Map<String, String> vars) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            // Three cases: a name the map lacks keeps the whole match, e.g. "{{x}}" stays "{{x}}";
            // a name mapped to null gives ""; otherwise the mapped value is used.
            String value = !vars.containsKey(name) ? m.group() : vars.get(name) != null ? vars.get(name) : "";
            // quoteReplacement keeps '$' and '\' literal, otherwise a value such as "$5" would be
            // read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        // Copies the text after the last placeholder, or the whole template when there is none.
        m.appendTail(sb);
        return sb.toString();
    }

    public static TextConverter getDefaultTextConverter() {
        return DEFAULT_CONVERTER;
    }
}
