package com.velvato.exp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvato.common.net.ServerUrl;
import com.velvato.stubs.backend.BackendServer;
import com.velvato.stubs.camera.CameraFrame;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Starts the backend stand-in once and points the app at it; helpers to wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static String server;
    private static int phones;

    /** A phone number no other test has used: the backend stand-in keeps its users across tests. */
    public static String newPhone() {
        // Counts the phones handed out: the first call gives 13900000001, the second 13900000002.
        return String.format("139%08d", ++phones);
    }

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty(ServerUrl.PROPERTY, server);
    }

    /** The camera stand-in is shown a QR code of the text. */
    public static void showCamera(String text) throws Exception {
        // Each cell of the 300 by 300 matrix becomes one pixel: black (0) where the matrix bit is
        // set and white (0xffffff) elsewhere.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        File file = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", file);
        // Only the file path is handed over, through a system property, so a later call replaces
        // the picture.
        System.setProperty(CameraFrame.PICTURE_PROPERTY, file.getPath());
    }

    /** The text of the toast shown last. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the toast shown last reads text. */
    public static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    /** The class of the activity an Intent names. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever other threads posted to the main thread, so the condition
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep between rounds gives background work time to progress without busy
            // spinning.
            Thread.sleep(20);
        }
    }
}
