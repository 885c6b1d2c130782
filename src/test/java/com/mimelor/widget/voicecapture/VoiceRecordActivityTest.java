/*
 * Records a voice clip through the audio selector: a 500 ms hold is rejected and a 1500 ms hold
 * returns an mp3 in the capture directory, which is decoded and checked for length and pitch by
 * counting zero crossings. A second test drives the touch listener directly with synthetic motion
 * events to check when it cancels. decode reads the mp3 frame by frame into one sample array.
 */
package com.mimelor.widget.voicecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.mimelor.webapp.host.AppHost;
import com.mimelor.widget.fileselector.ui.FileSelectIndexActivity;

import de.sciss.jump3r.lowlevel.LameDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordActivityTest {

    @Test
    public void tooShortThenLongerRecordingReturnsAnMp3OfWhatWasSaid() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        host.call("selectFile(\"t1\", \"audio/*\", \"microphone\", function done(tag, files) {}, false)");
        host.tap("录音");

        // A 500 ms hold is answered with a toast and the recorder stays open.
        host.hold("按住开始录音", 500);
        assertTrue(host.events.contains("toast: 录音时间过短"));
        assertTrue(host.top() instanceof VoiceRecordActivity);

        host.hold("按住开始录音", 1500);
        String answer = host.events.stream().filter(e -> e.startsWith("js: done(")).findFirst().get();
        String path = answer.substring(answer.indexOf("\"path\":\"") + 8, answer.lastIndexOf("\"}"));
        File mp3 = new File(path);
        assertEquals(new File(FileSelectIndexActivity.DEFAULT_CAPTURE_FILE_DIRECTORY), mp3.getParentFile());
        assertTrue(mp3.getName().endsWith(".mp3"));
        // The raw recording next to the mp3 must be removed once the mp3 is written.
        assertFalse("the raw recording is deleted", new File(mp3.getParentFile(), "temp.raw").exists());

        // the microphone gave a 440 Hz tone: decoded, the file holds more than a second of it
        short[] samples = decode(mp3);
        // At 16 kHz, more than 16000 samples means more than one second of sound.
        assertTrue("samples: " + samples.length, samples.length > 16000);
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // A tone crosses zero twice per cycle, so the frequency is crossings / 2 / seconds; for
        // example 24000 samples are 1.5 s, and 1320 crossings give 660 / 1.5 = 440 Hz.
        double hz = crossings / 2.0 / (samples.length / 16000.0);
        assertTrue("tone of " + hz + " Hz", hz > 400 && hz < 520);
    }

    @Test
    public void slidingAboveTheButtonCancelsOnlyARecordingThatRunsAndOnlyOnce() {
        // A one-element array so the anonymous listener can count cancels.
        final int[] cancels = {0};
        VoiceRecordOnTouchListener listener = new VoiceRecordOnTouchListener(new VoiceRecordListener() {
            public void onStartRecord() { }

            public void onCancelRecord() {
                cancels[0]++;
            }

            public void onFinishRecord() { }
        });
        // A move above the button without a preceding press does not cancel.
        listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -5, 0));
        assertEquals(0, cancels[0]);

        // After a press, the first move above the button cancels once; the second move further up
        // does not cancel again.
        listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -5, 0));
        listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -9, 0));
        assertEquals(1, cancels[0]);
    }

    /** All samples of a 16 kHz mono mp3 file. */
    private static short[] decode(File mp3) {
        LameDecoder decoder = new LameDecoder(mp3.getPath());
        // One frame is 576 samples of 2 bytes each, little-endian.
        ByteBuffer frame = ByteBuffer.allocate(576 * 2).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[0];
        while (true) {
            // Filling the frame with 0x55 bytes marks it: if the first and last samples still read
            // 0x5555 after decode, nothing was written and the file has ended.
            Arrays.fill(frame.array(), (byte) 0x55);
            decoder.decode(frame, true);
            if (frame.getShort(0) == 0x5555 && frame.getShort(frame.capacity() - 2) == 0x5555) {
                break; // nothing decoded: the end
            }
            int n = samples.length;
            // Each pass grows the array by one frame and copies the 576 new samples after the old
            // ones.
            samples = Arrays.copyOf(samples, n + 576);
            // The short view takes the buffer's little-endian order, so samples read as written by
            // the decoder.
            frame.asShortBuffer().get(samples, n, 576);
        }
        decoder.close();
        return samples;
    }
}
