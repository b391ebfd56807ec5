/*
 * Reads whole files as text through StringUtils.streamToString, which decodes UTF-8 and closes the
 * stream, and writes text files as UTF-8.
 */
package app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    public static String readFile(File file) throws IOException {
        // streamToString closes the stream opened here, and a read failure surfaces as
        // UncheckedIOException rather than IOException.
        return StringUtils.streamToString(new FileInputStream(file));
    }

    public static String convertStreamToString(InputStream in) throws IOException {
        return StringUtils.streamToString(in);
    }

    public static void writeFile(String path, String content) throws IOException {
        // Creates or truncates the file, and try-with-resources closes the writer and the file
        // even when writing fails.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
            w.write(content);
        }
    }
}
