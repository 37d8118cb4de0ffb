/*
 * Splits each sample low byte first (0x1234 gives 0x34, 0x12), and halves the byte count returned
 * so that it counts shorts.
 */
package com.jallerel.vtp.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the device's audio output, used by every Robolectric run (robolectric.properties).
 * Robolectric's AudioTrack shadow takes byte[] writes only, so SoundManager.playSineWave's short[]
 * write stored nothing and play() then threw. This passes the 16-bit samples on as little-endian
 * bytes, the form the host's shadow keeps and hands to its audio data listeners.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackShortWrite extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        byte[] bytes = new byte[size * 2];
        for (int i = 0; i < size; i++) {
            bytes[2 * i] = (byte) data[offset + i];
            bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
        }
        return native_write_byte(bytes, 0, bytes.length, format, blocking) / 2;
    }
}
