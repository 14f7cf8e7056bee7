package com.velvato.exp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velvato.common.net.ServerUrl;
import com.velvato.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start: runs the backend stand-in, creates the application and the launcher
 * activity from the manifest, lets the splash run out and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The port comes from the system property "velvato.port", or 0 when that property is
        // unset.
        String server = BackendServer.start(Integer.getInteger("velvato.port", 0));
        System.setProperty(ServerUrl.PROPERTY, server);
        System.out.println("Backend stand-in: " + server);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        System.out.println("Launcher: " + screen.getClass().getName());
        // Advances the main looper's clock by 10 seconds so the splash's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = start(next);
        System.out.println("Landed on: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        BackendServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The started Intent names its target only by class name, so the class is loaded here for
        // Robolectric to build with that same Intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
