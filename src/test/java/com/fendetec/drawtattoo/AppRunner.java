/*
 * Runs the app once under Robolectric, with native graphics and a fixed phone-sized screen, and
 * reports what it shows. collect gathers the visible views of a tree. start launches whatever
 * activity the manifest declares as launcher, and pumps the main looper until no placeholder is
 * visible and the action bar subtitle is cleared. It then prints the visible texts and renders the
 * decor view to a PNG.
 */
package com.fendetec.drawtattoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, kept out of the default test run (mvn test -Dtest=AppRunner): Robolectric
 * is the app's host, and this does the host's part and no more. It starts the content host's
 * stand-in, launches the manifest's launcher activity, lets the main looper run until the
 * configuration and the thumbnails on screen have come in, prints the texts on screen, writes
 * target/screenshot.png and stops the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h680dp")
public class AppRunner {

    /**
     * Walks the tree depth-first, parent before children. Children of a hidden parent are still
     * visited, but isShown also checks ancestors, so none of them are added.
     */
    private static void collect(View view, List<View> shown) {
        if (view.isShown()) {
            shown.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Harness.serve();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The launcher is resolved from the manifest rather than named, so the run follows
            // whichever activity the manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives create, start, resume and visible, so the first layout and the
            // configuration fetch begin here.
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            // A visible R.id.placeHolder is taken to mean a thumbnail is still pending, and a null
            // subtitle means onAsyncCompleted has run. waitFor gives up after 15 seconds.
            Harness.waitFor(() -> {
                List<View> shown = new ArrayList<>();
                collect(screen, shown);
                for (View view : shown) {
                    if (view.getId() == R.id.placeHolder) {
                        return false;
                    }
                }
                return activity.getSupportActionBar().getSubtitle() == null;
            });

            // The views are collected again after the wait, because loading changes which views
            // are shown.
            List<View> shown = new ArrayList<>();
            collect(screen, shown);
            for (View view : shown) {
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    System.out.println(((TextView) view).getText());
                }
            }
            // The bitmap takes the decor view's size from the w360dp-h680dp layout; native
            // graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect. FileOutputStream fails if
                // the target folder does not exist.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        } finally {
            // The server process is stopped even when launching or waiting throws.
            Harness.stop();
        }
    }
}
