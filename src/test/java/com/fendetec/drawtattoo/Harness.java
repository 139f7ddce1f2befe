/*
 * Test helper shared by the suites. It keeps at most one content server child process running and
 * restarts it only when the list of served folders changes. It also drives activities through
 * Robolectric. Tests call serve or startApp first, then open screens and use waitFor to pump the
 * main looper while the app's background threads post results back.
 */
package com.fendetec.drawtattoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test helper: runs the content host's stand-in (stubs/ContentServer.java) as its own process, and
 * starts the app from its launcher as a user does.
 */
class Harness {

    /**
     * Holds the running server, or null after stop; servedRoots records the folders it was started
     * with, which serve compares to decide whether to reuse it.
     */
    private static Process server;
    private static String[] servedRoots;
    /**
     * Set once the JVM shutdown hook has been added, so repeated serve calls register only one
     * hook.
     */
    private static boolean stopOnExit;

    /**
     * Serves the given folders before stubs/content (the first that holds a path wins), restarting
     * the stand-in when they change.
     */
    static void serve(String... roots) throws Exception {
        // The caller's array is copied with one extra slot, and the default folder is put last, so
        // the caller's folders take priority. serve() with no arguments serves stubs/content
        // alone.
        roots = Arrays.copyOf(roots, roots.length + 1);
        roots[roots.length - 1] = "stubs/content";
        // The live server is reused only when it was started with exactly the same folders in the
        // same order.
        if (server != null && server.isAlive() && Arrays.equals(roots, servedRoots)) {
            return;
        }
        stop();
        String[] command = new String[roots.length + 2];
        // Runs the server's single source file directly with the same Java installation that runs
        // the tests; the java launcher compiles it on the fly.
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "stubs/ContentServer.java";
        System.arraycopy(roots, 0, command, 2, roots.length);
        server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/content-host.log")).start();
        servedRoots = roots;
        if (!stopOnExit) {
            stopOnExit = true;
            // The hook reads the static field when the JVM exits, so it kills whichever server is
            // current at that moment.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (server != null) {
                    server.destroy();
                }
            }));
        }
        // Polls up to 200 times at 50 ms apart, about 10 seconds, until a TCP connection to port
        // 443 on loopback succeeds. Each socket is closed straight away.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("content host stand-in did not start");
    }

    static void stop() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // Waits for the process to exit, so its port is free before a new server starts.
            server.waitFor();
            server = null;
        }
    }

    /** Writes a file under root, making its folders. */
    static void put(File root, String path, byte[] content) throws IOException {
        File file = new File(root, path);
        // Creates any subfolders in the path, such as the drawtattoo folder, and does nothing when
        // they already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Starts the launcher against the content stand-in and waits for its configuration. */
    static MainActivity startApp(String... roots) throws Exception {
        serve(roots);
        // Built without an intent, unlike AppRunner, which resolves the launcher from the
        // manifest.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null subtitle is taken to mean the configuration fetch has finished, whether or not it
        // found a configuration.
        waitFor(() -> main.getSupportActionBar().getSubtitle() == null);
        return main;
    }

    /** Opens a screen with the intent that started it, and lets it lay out its views. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks already queued on the main looper, such as layout passes posted during
        // setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, as the app's background work posts back. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then idles the looper and sleeps 20 ms so real background
        // threads can post back. After 15 seconds it throws an AssertionError, so a test fails
        // instead of hanging.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View root, int id) {
        // Throws ClassCastException when the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
