package com.lanviro.loadshedding;

import com.facebook.Session;
import com.miritix.ui.Rap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTestBase {

    /** Comment sign-in: the device's session token is exchanged for a user of the comment service. */
    @Test
    public void signsInWithTheSessionToken() throws Exception {
        Session session = Session.openActiveSession(RuntimeEnvironment.getApplication(), null);
        AtomicReference<Rap.RapUser> user = new AtomicReference<>();
        Rap.authenticate(session, "42", "Thandi", into(user));
        waitFor(() -> user.get() != null);
        assertEquals(server.rapUsers.get(session.getAccessToken()), user.get().getRapUserId());
        assertTrue(Rap.isLoggedIn());
    }
}
