/*
 * Runs one Robolectric test from a plain main method, with the stub server started before the test
 * and stopped after it. The exit code is 0 or 1 depending on the JUnit result. The test idles the
 * main looper until the home screen's stage view is visible. It then prints the action bar title,
 * every sidebar adapter item and the visible texts of the content frame, and renders the window to
 * a PNG.
 */
package com.lanviro.loadshedding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part and no more. It starts the stub server, has Robolectric create the
 * app from its manifest and start MainActivity as a device would, waits until the start screen
 * has loaded its data, prints what the screen shows and writes a picture of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The server is stopped only after runClasses returns. Each failure's trace is printed to
     * stderr before the exit code is chosen.
     */
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start();
        Result result = JUnitCore.runClasses(Start.class);
        server.stop();
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The device is in South Africa.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        View stageTitle = null;
        // Polls for up to 20 seconds in 50 ms steps, idling the main looper on each round so
        // queued UI work and callbacks run. It stops on the first round in which currentStage
        // exists and is VISIBLE, and throws if that never happens.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
            View stage = activity.findViewById(R.id.currentStage);
            if (stage != null && stage.getVisibility() == View.VISIBLE) {
                stageTitle = stage;
                break;
            }
        }
        if (stageTitle == null) {
            throw new IllegalStateException("the home screen did not load the stage");
        }
        // One more idle runs work posted while the stage appeared, before anything is read or
        // drawn.
        shadowOf(getMainLooper()).idle();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView sidebar = (ListView) activity.findViewById(com.miritix.ui.R.id.sidebar).findViewById(R.id.list);
        System.out.println("Sidebar:");
        // Rows are built through the adapter's getView rather than read from the ListView's
        // children, so every item prints even if it is not laid out. A row with no R.id.text view
        // prints the adapter item itself.
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            View row = sidebar.getAdapter().getView(i, null, sidebar);
            TextView text = (TextView) row.findViewById(R.id.text);
            System.out.println("  " + (text != null ? text.getText() : sidebar.getAdapter().getItem(i)));
        }
        System.out.println("Screen:");
        View content = activity.findViewById(R.id.content_frame);
        for (String text : visibleTexts(content, new ArrayList<String>())) {
            System.out.println("  " + text);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into an ARGB_8888 bitmap of its laid-out size. The quality 100
        // has no effect for lossless PNG. FileOutputStream throws if the target directory does not
        // exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }

    /**
     * Collects non-empty TextView texts depth first, in child order. A null or non-VISIBLE view is
     * skipped together with its whole subtree, but views above the starting view are not checked.
     */
    private static List<String> visibleTexts(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
