/*
 * Checks the phrase-of-the-day header on the home screen, first against a FraseServer on a free
 * local port and then against a port with nothing listening. setUp dates the last fetch to
 * yesterday, so the next MenuActivity launch counts as a new day. The first test checks that the
 * fetched phrase is stored in UserPreferences and shown in the three header views, and that a
 * second launch on the same day shows the stored text. The second test checks that a failed
 * request leaves the stored phrase and its date unchanged.
 */
package com.galnenix.pomtask;

import android.widget.TextView;

import com.galnenix.pomtask.utils.Helpers;
import com.galnenix.pomtask.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.LocalDate;

import frase.FraseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FraseTest {

    private UserPreferences preferences;

    @Before
    public void setUp() {
        preferences = UserPreferences.getInstance(TestApp.prepare());
        // Setting the last fetch one day back makes the next home launch treat today as not yet
        // fetched.
        preferences.setFechaFrase(Helpers.dateToString(Helpers.previousDays(1)));
    }

    /**
     * Joins the phrase, author and description views with " / ", the same way the test joins the
     * stored values, so the two strings can be compared directly.
     */
    static String header(MenuActivity home) {
        return ((TextView) home.findViewById(R.id.tv_frase)).getText() + " / " + ((TextView) home.findViewById(R.id.tv_autor)).getText()
                + " / " + ((TextView) home.findViewById(R.id.tv_descripcion)).getText();
    }

    /** Lets a request that was made come back. */
    static void waitForAnswers() throws InterruptedException {
        // Five rounds of a 200 ms sleep, each followed by draining the main looper, give a reply
        // about a second to arrive and reach the views.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            TestApp.settle();
        }
    }

    @Test
    public void aNewDayFetchesStoresAndShowsThePhraseOnceADay() throws Exception {
        // Port 0 lets the server bind any free port, which getPort then reports.
        FraseServer server = new FraseServer(0);
        server.start();
        try {
            preferences.setUrlFrase("http://127.0.0.1:" + server.getPort() + "/frase/dia");
            MenuActivity home = TestApp.home();
            // The stored date becomes today only once the fetch has succeeded and been saved.
            TestApp.waitFor(() -> Helpers.getDate().equals(preferences.getFechaFrase()));
            TestApp.settle();
            String today = preferences.getFrase() + " / " + preferences.getAutor() + " / " + preferences.getDescripcion();
            assertEquals(new JSONObject(FraseServer.fraseOf(LocalDate.now())).getString("frase"), preferences.getFrase());
            assertEquals(today, header(home));

            // The stored phrase is changed while its date stays today, so the second launch shows
            // this text only if it reads from storage instead of fetching again.
            preferences.setFrase("Guardada hoy");
            MenuActivity again = TestApp.home();
            waitForAnswers();
            assertEquals("Guardada hoy", ((TextView) again.findViewById(R.id.tv_frase)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerDownTheStoredPhraseStays() throws Exception {
        int closed;
        // The socket is bound and then closed, which leaves a port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        preferences.setUrlFrase("http://127.0.0.1:" + closed + "/frase/dia");
        preferences.setFrase("Frase de ayer");
        MenuActivity home = TestApp.home();
        waitForAnswers();

        // The stored phrase is shown with "Anónimo" and "Frase del día" beside it, and the date
        // stays yesterday, so the failed request is not recorded as today's fetch.
        assertEquals("Frase de ayer / Anónimo / Frase del día", header(home));
        assertEquals(Helpers.dateToString(Helpers.previousDays(1)), preferences.getFechaFrase());
        assertFalse(home.isFinishing());
    }
}
