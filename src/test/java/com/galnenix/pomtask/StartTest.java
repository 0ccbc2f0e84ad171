/*
 * Checks the launcher flow. The first launch opens IntroSlider, and skipping finishes it and opens
 * MenuActivity with the empty-day message. A second launch finishes at once and forwards to
 * MenuActivity.
 */
package com.galnenix.pomtask;

import android.app.Activity;

import com.galnenix.pomtask.views.IntroSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestApp.prepare();
    }

    @Test
    public void firstLaunchShowsTheIntroAndLaterLaunchesGoHome() throws Exception {
        Activity intro = TestApp.launch();
        assertTrue(intro instanceof IntroSlider);
        assertTrue(TestApp.texts(intro.getWindow().getDecorView()).contains("SIGUIENTE"));

        intro.findViewById(R.id.btn_skip).performClick();
        Activity home = TestApp.next(intro);
        assertTrue(home instanceof MenuActivity);
        assertTrue(intro.isFinishing());
        assertTrue(TestApp.texts(home.getWindow().getDecorView()).contains("No tienes tareas pendientes para hoy"));

        // This launch shows that the skip persisted: the launcher finishes itself and hands over
        // to MenuActivity instead of the intro.
        Activity again = TestApp.launch();
        assertTrue(again.isFinishing());
        assertEquals(MenuActivity.class.getName(), TestApp.next(again).getClass().getName());
    }
}
