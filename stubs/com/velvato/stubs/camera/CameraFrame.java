package com.velvato.stubs.camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the device camera: its preview frame is the picture file that the system property
 * velvato.camera.picture names, handed over as the luminance (Y) plane a camera preview gives.
 */
public final class CameraFrame {
    public static final String PICTURE_PROPERTY = "velvato.camera.picture";

    public final int width;
    public final int height;
    public final byte[] luminance;

    private CameraFrame(int width, int height, byte[] luminance) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
    }

    /** Returns null while no picture is named or it cannot be read, as when the lens sees nothing. */
    public static CameraFrame capture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            byte[] luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgb = image.getRGB(x, y);
                    int r = (rgb >> 16) & 0xff;
                    int g = (rgb >> 8) & 0xff;
                    int b = rgb & 0xff;
                    luminance[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
                }
            }
            return new CameraFrame(width, height, luminance);
        } catch (IOException e) {
            return null;
        }
    }
}
