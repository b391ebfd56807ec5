/*
 * Plain JUnit checks of two helpers. GzippedClient wraps a retrofit client lambda that always
 * returns a 200 response with the given body and headers. DateUtils.add is checked on a Calendar a
 * few minutes before the end of a year.
 */
package com.miritix;

import com.miritix.cms.GzippedClient;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.zip.GZIPOutputStream;

import app.StringUtils;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;

public class MiritixRulesTest {

    /**
     * The wrapped client ignores the request and answers with the body and headers passed in, so
     * each call decides whether Content-Encoding gzip is present.
     */
    static Response answer(byte[] body, Header... headers) throws Exception {
        GzippedClient client = new GzippedClient(request -> new Response("http://x/", 200, "OK", Arrays.asList(headers), new TypedByteArray("application/json", body)));
        return client.execute(new retrofit.client.Request("GET", "http://x/", Collections.<Header>emptyList(), null));
    }

    @Test
    public void gzippedClientUnzipsGzipBodiesAndPassesOthersOn() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write("{\"a\":1}".getBytes("UTF-8"));
        }
        // With Content-Encoding gzip, the body comes back unzipped. With no header, the plain
        // bytes pass through unchanged.
        assertEquals("{\"a\":1}", StringUtils.streamToString(answer(zipped.toByteArray(), new Header("Content-Encoding", "gzip")).getBody().in()));
        assertEquals("plain", StringUtils.streamToString(answer("plain".getBytes("UTF-8")).getBody().in()));
    }

    @Test
    public void dateUtilsAddCrossesTheDayBoundary() {
        // 23:50 plus 31 minutes is 00:21 on the following day, which is also the first of the next
        // month and year, so every field must roll over. Both calendars use the default time zone.
        Calendar late = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 23, 50);
        Calendar next = Calendar.getInstance();
        next.setTime(DateUtils.add(late.getTime(), Calendar.MINUTE, 31));
        assertEquals(2027, next.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, next.get(Calendar.MONTH));
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(21, next.get(Calendar.MINUTE));
    }
}
