package com.lanviro.loadshedding;

import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.miritix.ui.Rap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTestBase {

    /** Comment sign-in, over an expired sign-in: the device's session token is exchanged for a user of the comment service, whose token is whole; the sidebar's Logout ends it. */
    @Test
    public void signsInWithTheSessionTokenAndLogsOutFromTheSidebar() throws Exception {
        // The stored token expired a second ago, so authenticate must not reuse it.
        setStatic(Rap.class, "_token", new Rap.RapUser("rap-0", "old", "fb", "app", new Date(System.currentTimeMillis() - 1000L), "Thandi", null));
        Session session = Session.openActiveSession(RuntimeEnvironment.getApplication(), null);
        AtomicReference<Rap.RapUser> user = new AtomicReference<>();
        Rap.authenticate(session, "42", "Thandi", into(user));
        waitFor(() -> user.get() != null);
        // The user id must be the one the stub server maps to the session's access token.
        assertEquals(server.rapUsers.get(session.getAccessToken()), user.get().getRapUserId());
        // The user id, enciphered in whole AES blocks.
        assertEquals(0, Base64.decode(user.get().getRapToken(), Base64.DEFAULT).length % 16);
        assertTrue(Rap.isLoggedIn());

        // Signed in, the sidebar offers Logout; tapping it signs out, and the item goes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        ListView sidebar = (ListView) activity.findViewById(com.miritix.ui.R.id.sidebar).findViewById(R.id.list);
        waitFor(() -> sidebarTexts(sidebar).contains("Logout"));
        // The row's child index also serves as its adapter position.
        int row = sidebarTexts(sidebar).indexOf("Logout");
        sidebar.performItemClick(sidebar.getChildAt(row), row, row);
        waitFor(() -> "You have been logged out".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Rap.isLoggedIn());
        // Requiring Settings as well shows the sidebar was rebuilt, not just left empty.
        waitFor(() -> !sidebarTexts(sidebar).contains("Logout") && sidebarTexts(sidebar).contains("Settings"));
    }

    static List<String> sidebarTexts(ListView sidebar) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < sidebar.getChildCount(); i++) {
            TextView text = (TextView) sidebar.getChildAt(i).findViewById(R.id.text);
            // Rows without a text view give null, so indexes stay aligned with rows.
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }
}
