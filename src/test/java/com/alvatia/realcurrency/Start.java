/*
 * Boots the whole app in one test and reports on its first screen. The startup provider is
 * registered by hand, the services the activity asked to start are drained and only UpdateService
 * is run, then after a pause the main looper is drained. It prints the toolbar title and whether
 * the disclaimer dialog is showing, and draws the decor view to a PNG.
 */
package com.alvatia.realcurrency;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.startup.InitializationProvider;

import com.alvatia.realcurrency.services.UpdateService;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, its host here: `mvn -B test -Dtest=Start`. It does the host's part
 * (the startup provider, the services that the activity starts), launches RcApp and StartActivity
 * from the manifest, prints the toolbar title and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Registers androidx startup's InitializationProvider under that authority so its
        // initializers run as they would at app start.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.alvatia.realcurrency.androidx-startup");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent service;
        // Every started-service intent is taken off the queue; only UpdateService is created and
        // given a start command, flags 0 and start id 1.
        while ((service = shadowOf(activity).getNextStartedService()) != null) {
            if (UpdateService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
            }
        }
        // The fixed two seconds give work on other threads time to post its results before the
        // main looper's queue is run.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar title: " + toolbar.getTitle());
        // Null when no dialog has been shown.
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        System.out.println("Disclaimer shown: " + (disclaimer != null && disclaimer.isShowing()));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw render
        // real pixels. The target directory must exist for the file to open.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream os = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
