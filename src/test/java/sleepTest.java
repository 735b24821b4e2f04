import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PImage;

public class sleepTest {
    /**
     * Static, so every test shares the one running sketch started in runSketch.
     */
    static sleep sketch = new sleep();
    static PImage frame;

    // Runs the real sketch on the test soundtrack, a 1 s tone at 1000 Hz, for about two seconds.
    @BeforeClass
    public static void runSketch() throws Exception {
        String dir = new File("target/test-classes").getAbsolutePath();
        PApplet.runSketch(new String[] { "--sketch-path=" + dir, "sleep" }, sketch);
        long end = System.currentTimeMillis() + 30000;
        // Wait until 60 frames are drawn, but give up after 30 s so a sketch that never starts
        // fails the tests instead of hanging.
        while (sketch.frameCount < 60 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        sketch.noLoop();
        // The pause gives a draw already under way time to finish, so get() copies a whole frame.
        Thread.sleep(500);
        frame = sketch.get();
    }

    @Test
    public void startsAt1080Square() {
        assertEquals(1080, sketch.width);
        assertEquals(1080, sketch.height);
        assertEquals(10, sketch.unit, 0);
        assertEquals(720, sketch.groundLineY);
        assertEquals(540, sketch.center.x, 0);
        assertEquals(810, sketch.center.y, 0);
        // A resize of the window sets them again from the new size.
        sleep resized = new sleep();
        resized.width = 800;
        resized.height = 600;
        resized.windowResized();
        assertEquals(6, resized.unit, 0);
        assertEquals(400, resized.groundLineY);
        assertEquals(400, resized.center.x, 0);
        assertEquals(450, resized.center.y, 0);
    }

    @Test
    public void loopsTheSoundtrack() throws Exception {
        // By now the 1 s track has ended at least once; a loop rewinds it and plays on.
        assertTrue(sketch.player.isLooping());
        long end = System.currentTimeMillis() + 2000;
        // Just after a rewind the player may briefly report not playing, so poll for up to 2 s.
        while (!sketch.player.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(sketch.player.isPlaying());
    }

    @Test
    public void loudestBandHoldsTheTone() {
        int loudest = 0;
        for (int i = 0; i < sketch.bands; i++) {
            if (sketch.sum[i] > sketch.sum[loudest]) {
                loudest = i;
            }
        }
        float centre = sketch.fft.getAverageCenterFrequency(loudest);
        // The tone counts as held when 1000 Hz lies within half a band width of the band's centre.
        assertEquals(1000, centre, sketch.fft.getAverageBandWidth(loudest) / 2);
    }

    @Test
    public void drawsRingsAndGroundRows() {
        float[] radius = sketch.extendingSphereLinesRadius;
        for (int i = 0; i <= 240; i++) {
            if (i % 7 == 0) {
                assertTrue(radius[i] >= sketch.sphereRadius && radius[i] <= sketch.sphereRadius * 7);
            } else {
                assertEquals(0, radius[i], 0);
            }
        }
        // The rings rise above the ground line.
        assertTrue(litPixels(0, sketch.groundLineY - 30) > 300);
        int lit = litPixels(sketch.groundLineY - 30, sketch.groundLineY + 10);
        assertTrue(lit > 300);
        // Each frame is cleared to black; a frame that is not smears the moving rows over the band.
        assertTrue(lit < 8000);
        // The lowest row is drawn at most 100 pixels below the ground line.
        assertEquals(0, litPixels(sketch.groundLineY + 120, sketch.height));
    }

    static int litPixels(int top, int bottom) {
        int lit = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < frame.width; x++) {
                // The mask drops alpha, so only colour counts: opaque black is unlit.
                if ((frame.get(x, y) & 0xFFFFFF) != 0) {
                    lit++;
                }
            }
        }
        return lit;
    }

    @Test
    public void groundWavesStayWithinTheirBand() {
        sleep s = new sleep();
        s.unit = 10;
        s.groundLineY = 720;
        // Setting frameCount directly moves the waves without running a sketch; steps of 7 sample
        // many phases.
        for (s.frameCount = 0; s.frameCount < 200; s.frameCount += 7) {
            for (float x = 0; x <= 1080; x += 3) {
                for (float y : new float[] { s.getGroundY(x), s.getGroundY2(x) }) {
                    // The 0.01 margin absorbs float rounding at the band's edges.
                    assertTrue(y >= 720 - 25 - 0.01f && y <= 720 + 0.01f);
                }
            }
        }
    }

    @Test
    public void drawStaticFillsOnlyOnce() {
        sleep s = new sleep();
        s.drawStatic();
        float[] first = s.extendingSphereLinesRadius;
        s.drawStatic();
        // The same array object must come back, so the second call neither refills nor replaces
        // it.
        assertSame(first, s.extendingSphereLinesRadius);
    }
}
