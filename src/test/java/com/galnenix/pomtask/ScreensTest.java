/*
 * Drives three screens on a w360dp-h1000dp configuration: the five-slide intro, the About screen
 * reached from the drawer, and the drawer's goals page with the way back home. The intro test
 * advances through every slide with the next button, checking the title, image, dot colour and
 * button states. It then checks that the last press finishes the intro, clears the show-intro flag
 * and opens MenuActivity. The other two tests compare the visible text from TestApp.texts with
 * fixed strings and check which chrome each page shows or hides.
 */
package com.galnenix.pomtask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.galnenix.pomtask.utils.UserPreferences;
import com.galnenix.pomtask.views.AboutActivity;
import com.galnenix.pomtask.views.IntroSlider;
import com.galnenix.pomtask.views.TaskActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ScreensTest {

    @Before
    public void setUp() {
        TestApp.prepare();
    }

    @Test
    public void nextPagesThroughTheFiveSlidesAndProceedOpensTheMenu() throws Exception {
        Activity intro = TestApp.launch();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        LinearLayout dots = intro.findViewById(R.id.layout_dots);
        String[] titles = {"PomTask", "Tus tareas", "Pomodoros", "Descansos", "Metas"};
        int[] images = {R.drawable.icon, R.drawable.ic_list, R.drawable.ic_schedule_white, R.drawable.ic_free_breakfast, R.drawable.ic_golf_course};
        int light = ContextCompat.getColor(intro, R.color.dot_light_screen1);

        // Each pass checks one slide and then advances, so the current pager item must equal the
        // loop index.
        for (int slide = 0; slide < titles.length; slide++) {
            assertEquals(slide, pager.getCurrentItem());
            View page = pager.getChildAt(0);
            // The pager also keeps neighbouring pages as children, so child 0 is not always the
            // current slide; the child whose title matches the expected one is picked instead.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((TextView) pager.getChildAt(i).findViewById(R.id.slide_title)).getText().toString().equals(titles[slide])) {
                    page = pager.getChildAt(i);
                }
            }
            assertEquals(titles[slide], ((TextView) page.findViewById(R.id.slide_title)).getText().toString());
            ImageView image = page.findViewById(R.id.slide_image);
            // getCreatedFromResId reports which drawable resource the image was loaded from, so
            // each slide is tied to its own icon.
            assertEquals(images[slide], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(5, dots.getChildCount());
            // The dot at the current slide's index takes the light colour.
            assertEquals(light, ((TextView) dots.getChildAt(slide)).getCurrentTextColor());
            // On the last slide the button reads EMPEZAR and skip is gone; on every other slide it
            // reads SIGUIENTE and skip is visible.
            boolean last = slide == titles.length - 1;
            assertEquals(last ? "EMPEZAR" : "SIGUIENTE", ((TextView) intro.findViewById(R.id.btn_next)).getText().toString());
            assertEquals(last ? View.GONE : View.VISIBLE, intro.findViewById(R.id.btn_skip).getVisibility());
            if (!last) {
                intro.findViewById(R.id.btn_next).performClick();
                // A second of clock is let pass before the next slide is checked, so the page
                // change has finished.
                TestApp.pass(Duration.ofSeconds(1));
            }
        }
        // After the fifth slide one more press leaves the intro.
        intro.findViewById(R.id.btn_next).performClick();
        assertTrue(intro.isFinishing());
        assertFalse(UserPreferences.getInstance(intro).getShowIntro());
        assertTrue(TestApp.next(intro) instanceof MenuActivity);
    }

    @Test
    public void aboutShowsTheStyledTextUnderItsTitleAndGoesBack() throws Exception {
        MenuActivity home = TestApp.home();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Clicks the drawer entry by its visible text.
        TestApp.click(home, "Acerca de");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity about = (AppCompatActivity) TestApp.start(intent);

        assertEquals("Acerca de", about.getSupportActionBar().getTitle().toString());
        CharSequence text = ((TextView) about.findViewById(R.id.tvDescriptionApp)).getText();
        assertTrue(text.toString().contains("pomodoros: periodos de concentración"));
        Spanned styled = (Spanned) text;
        // A StyleSpan with BOLD style shows that the description's markup was turned into
        // formatting, and the raw "<b>" tag must no longer appear in the text.
        StyleSpan bold = styled.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertFalse(text.toString().contains("<b>"));

        // The action bar's home item is handled, and the parent activity declared for About is
        // MenuActivity.
        assertTrue(about.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(MenuActivity.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void theDrawerShowsGoalsWithTheirShareOfTheWeekAndGoesBackHome() throws Exception {
        MenuActivity home = TestApp.home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_goals, 0);
        TestApp.settle();

        String shown = TestApp.texts(home.findViewById(R.id.container_main));
        // Each goal shows its name, weekly hours and share of the week's 168 hours: 56/168 gives
        // 33.3 %, 40/168 gives 23.8 % and 20/168 gives 11.9 %, while 10/168 is about 5.95 and is
        // shown as "6 %".
        assertEquals("Dormir\n56.0 h\n33.3 %\nTrabajar\n40.0 h\n23.8 %\nJugar\n10.0 h\n6 %\n"
                + "Transporte\n10.0 h\n6 %\nUniversidad\n20.0 h\n11.9 %\n", shown);
        assertTrue(TestApp.texts(home.findViewById(R.id.toolbar)).contains("Metas"));
        // The goals page hides the timer's bottom sheet, and returning home shows it again.
        assertEquals(View.GONE, home.findViewById(R.id.bottomSheetLayout).getVisibility());

        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        TestApp.settle();
        assertTrue(TestApp.texts(home.findViewById(R.id.toolbar)).contains("Inicio"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomSheetLayout).getVisibility());
        // With no tasks stored, home shows the empty-day message, and the new-task button starts
        // TaskActivity.
        assertTrue(TestApp.texts(home.findViewById(R.id.container_main)).contains("No tienes tareas pendientes para hoy"));
        home.findViewById(R.id.fab_new_task).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // No toast appeared anywhere along this path.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
