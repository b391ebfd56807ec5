/*
 * Opens sidebar entries of MainActivity and checks what they lead to. The Settings list's News
 * alerts switch is written through to GridWatchSubscriptions. The Feedback item starts a chooser
 * that wraps a send-mail Intent. openFromSidebar picks items by position and is shared with other
 * tests.
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Waits until the sidebar has more than position rows laid out, because performItemClick needs
     * the row view. In the label order StartTest asserts, position 5 is Settings and 6 is
     * Feedback.
     */
    static MainActivity openFromSidebar(int position) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        ListView sidebar = (ListView) activity.findViewById(com.miritix.ui.R.id.sidebar).findViewById(R.id.list);
        waitFor(() -> sidebar.getChildCount() > position);
        sidebar.performItemClick(sidebar.getChildAt(position), position, position);
        return activity;
    }

    /** Settings from the sidebar: the news alerts switch is kept in the subscriptions. */
    @Test
    public void newsAlertsSwitchTurnsNewsNotificationsOff() throws Exception {
        MainActivity activity = openFromSidebar(5);
        waitFor(() -> activity.findViewById(R.id.checkbox) != null);
        ListView list = (ListView) activity.findViewById(com.miritix.ui.R.id.content_frame).findViewById(R.id.list);
        CompoundButton news = null;
        // Scans every laid-out row for the checkbox labelled News alerts. If no row matches, news
        // stays null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.checkbox);
            if (box != null && ((CompoundButton) box).getText().toString().equals("News alerts")) {
                news = (CompoundButton) box;
            }
        }
        // The switch starts checked. One click turns it off, and the result is read back from
        // GridWatchSubscriptions, not from the view.
        assertTrue(news.isChecked());
        news.performClick();
        assertFalse(GridWatchSubscriptions.showNewsNotifications());
    }

    /** The sidebar's Feedback item sends the support e-mail, with the zipped logs attached. */
    @Test
    public void feedbackItemSendsTheSupportMailWithTheLogs() throws Exception {
        openFromSidebar(6);
        // The activity started is the chooser. The mail Intent rides in its EXTRA_INTENT, carrying
        // the support address, a subject with the app version, and an EXTRA_STREAM whose URI ends
        // in logs.zip.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@loadshedding.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback - Load Shedding v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("logs.zip"));
    }
}
