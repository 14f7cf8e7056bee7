/*
 * Stands in for the device microphone: a recording written to a file is the sound file that the
 * system property velvato.microphone.sound names (what the microphone heard), copied when the
 * recording stops.
 */
package com.velvato.stubs.microphone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Microphone {
    public static final String SOUND_PROPERTY = "velvato.microphone.sound";

    private final File out;

    private Microphone(File out) {
        this.out = out;
    }

    public static Microphone record(File out) {
        return new Microphone(out);
    }

    public void stop() throws IOException {
        String sound = System.getProperty(SOUND_PROPERTY);
        if (sound == null) {
            throw new IOException("no microphone: " + SOUND_PROPERTY + " is not set");
        }
        Files.copy(new File(sound).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
