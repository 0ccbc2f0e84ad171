/*
 * Runs as one test that follows the first-launch path: the intro, skipping it to the home screen,
 * and the open drawer. The phrase URL points at a FraseServer on a free local port and is set
 * before launch. Home is captured only once the header has replaced the default phrase. Each stop
 * goes through show, which prints the screen's texts and writes a PNG. NATIVE graphics mode is
 * what lets View.draw paint real pixels into the bitmap.
 */
package com.galnenix.pomtask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galnenix.pomtask.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import frase.FraseServer;

/**
 * The README's start command: starts the phrase-of-the-day stand-in, launches the app as a tap on
 * its icon does, prints what each screen shows and saves a picture of it under target/screens.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        FraseServer server = new FraseServer(0);
        server.start();
        try {
            UserPreferences preferences = UserPreferences.getInstance(TestApp.prepare());
            preferences.setFechaFrase("");
            preferences.setUrlFrase("http://127.0.0.1:" + server.getPort() + "/frase/dia");

            Activity intro = TestApp.launch();
            show("Primer inicio: la introducción", intro, "intro");

            intro.findViewById(R.id.btn_skip).performClick();
            Activity home = TestApp.next(intro);
            TextView frase = home.findViewById(R.id.tv_frase);
            // Waits until the phrase view no longer shows default_frase, so the home picture
            // includes the fetched phrase.
            TestApp.waitFor(() -> !frase.getText().toString().equals(home.getString(R.string.default_frase)));
            show("Tras «OMITIR»: el inicio", home, "home");

            ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            // The drawer is opened without animation and the looper is drained, so it is laid out
            // before it is drawn.
            TestApp.settle();
            show("El menú lateral, con la frase del día", home, "drawer");
        } finally {
            server.stop();
        }
    }

    private static void show(String title, Activity activity, String name) throws IOException {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(TestApp.texts(activity.getWindow().getDecorView()));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screen must already have been
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; FileOutputStream replaces any picture left by an
        // earlier run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(imagen: " + file.getPath() + ")");
    }
}
