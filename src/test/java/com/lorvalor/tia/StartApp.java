/*
 * A single test starts the app the way a launcher would, under Robolectric with native graphics.
 * It first probes the API address in ConstantValues.BASE_URL with a socket, and starts the stub
 * server on that port only if the connection fails. It then resolves the manifest's launcher
 * activity by name, builds it, and prints the visible texts of its view tree. Finally it draws the
 * decor view into a bitmap and writes it as a PNG named after the activity.
 */
package com.lorvalor.tia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.lorvalor.tia.utilities.ConstantValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import stubserver.ApiServer;

/**
 * Starts the app the way its host here does: the manifest's launcher activity, against the stub
 * server, which it starts from stubs/ when none is listening. Prints the screen's visible texts and
 * saves its picture in target/screens.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Tia.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        URL api = new URL(ConstantValues.BASE_URL);
        // The socket only tests whether something is listening on that port, and it is closed
        // straight away.
        try (Socket socket = new Socket(api.getHost(), api.getPort())) {
            System.out.println("Using the API server at " + api);
        } catch (IOException e) {
            // Any IOException on connecting, such as a refused connection, is taken to mean that
            // no server is running.
            ApiServer.start(api.getPort());
            System.out.println("Started the stub API server at " + api);
        }
        // The launch intent names the activity declared for MAIN/LAUNCHER. Its class is loaded by
        // name because the test does not refer to it directly.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorvalor.tia");
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view has been measured and laid out by setup, so its width and height give the
        // bitmap's size. NATIVE graphics mode makes draw fill in real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // The parent directory is created first, because FileOutputStream fails when
        // target/screens does not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with
     * everything under it, so hidden texts are not printed. Every TextView with text, which
     * includes buttons, prints one indented line.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
