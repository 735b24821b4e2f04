/*
 * Plays sleep.mp3 on a loop and draws an animated scene of dot arcs over wavy dotted ground lines.
 * Each frame, draw() runs an FFT on the current audio buffer and smooths the band levels into sum,
 * clears the canvas, then calls drawAll(). setup() must run before draw(), because it creates the
 * player, the FFT and the size-dependent values. windowResized() recomputes those sizes when the
 * window changes. The arcs and ground waves move through frameCount, so the motion stays tied to
 * the frame rate.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;
import processing.core.PVector;

public class sleep extends PApplet {
    float fps = 30;
    float smoothingFactor = 0.25f;
    AudioPlayer player;
    FFT fft;
    Minim minim;
    int bands = 256;
    float[] spectrum = new float[bands];
    /**
     * Smoothed level for each band; it persists across frames so each new value only moves it part
     * of the way.
     */
    float[] sum = new float[bands];
    float unit;
    int groundLineY;
    int sphereRadius;
    float spherePrevX;
    float spherePrevY;
    int yOffset;
    boolean initialStatic = true;
    float[] extendingSphereLinesRadius;
    PVector center;
    float spareValue1;
    float spareValue2;

    public void settings() {
        size(1080, 1080);
        smooth(8);
    }

    public void setup() {
        // canvas
        surface.setResizable(true);
        surface.setLocation(100,100);
        frameRate(fps);
        // init size-dependent parameters, set again in windowResized()
        unit = height / 100;
        groundLineY = height * 2 / 3;
        // main geometry
        center = new PVector(width / 2, height * 3 / 4);
        // audio analysis
        minim = new Minim(this);
        // The 2048-sample buffer also sets the FFT size used below.
        player = minim.loadFile("sleep.mp3", 2048);
        player.loop();
        // Init FFT
        fft = new FFT(player.bufferSize(), player.sampleRate());
        // Groups the FFT spectrum into 256 equal-width bands, one for each slot of spectrum and
        // sum.
        fft.linAverages(bands);
        background(0);
    }

    // Processing calls this after the resizable window changes size.
    public void windowResized() {
        unit = height / 100;
        groundLineY = height * 2 / 3;
        center = new PVector(width / 2, height * 3 / 4);
    }

    // runs only on the first call
    public void drawStatic() {
        // Fills every seventh slot (0, 7, …, 238) with a random radius between sphereRadius and
        // seven times it, so sphereRadius must already be set by drawAll().
        if (initialStatic) {
            // background dots
            extendingSphereLinesRadius = new float[241];
            for(int i = 0; i <= 240; i+=7) {
                extendingSphereLinesRadius[i] = map(random(1), 0, 1, sphereRadius, sphereRadius * 7);
            }
            initialStatic = false;
            return;
        }
    }

    public void drawAll(float[] sum) {
        // With unit 10 this gives 150; yOffset below is then round(0.5 × 150) = 75.
        sphereRadius = 15 * round(unit);
        spherePrevX = 0;
        spherePrevY = 0;
        yOffset = round(sin(radians(150)) * sphereRadius);
        drawStatic();
        // surroundings

        float x = 0;
        float y = 0;
        int surrCount = 1;
        boolean direction = false;
        // x holds the last dot drawn, at angle 240 (cos 30° ≈ 0.866), so rings keep growing until
        // that dot passes 1.5 × width. For a 1080-pixel window this takes about thirteen to
        // fifteen rings.
        while(x < width * 1.5f && x > 0 - width / 2) {
            // sphereRadius * 1 / 2 is integer arithmetic, so each ring's minimum grows by 75
            // pixels when sphereRadius is 150. The maximum is 1.125 times the minimum.
            float surrRadMin = sphereRadius + sphereRadius * 1 / 2 * surrCount;
            float surrRadMax = surrRadMin + surrRadMin * 1 / 8;
            // Every other ring moves its ripple 2.25° per frame instead of 1.5°.
            float addon = frameCount * 1.5f;
            if (direction) {
                addon *= 1.5f;
            }
            for (float angle = 0; angle <= 240; angle += 1.5f) {
                // The ×7 makes seven bulges per full turn as the radius swings between the ring's
                // minimum and maximum.
                float surroundingRadius = map(sin(radians(angle * 7 + addon)), -1, 1,
                        surrRadMin, surrRadMax);
                // Subtracting sin(150°) × radius puts both ends of the 150°–390° arc on the ground
                // wave, so the arc rises above it.
                float surrYOffset = sin(radians(150)) * surroundingRadius;
                x = round(cos(radians(angle + 150)) * surroundingRadius + center.x);
                y = round(sin(radians(angle + 150)) * surroundingRadius + getGroundY(x) - surrYOffset);
                noStroke();
                fill(map(surroundingRadius, surrRadMin, surrRadMax, 100, 255));
                // The angle steps by 1.5, so this holds only at 0, 6, 12, … and about one dot in
                // four gets the first colour.
                if(angle % 2 == 0) {
                    fill(0xFF95D1CC, 200);
                    circle(
                            x,
                            y,
                            3f * unit / 10.24f);
                } else {
                    fill(0xFFDFF6FF, 200);
                    circle(
                            x,
                            y,
                            3f * unit / 10.24f);
                }
            }
            direction = !direction;
            surrCount += 1;
            //dots
            for (int j = 0; j <= width; j += 3) {
                float groundY = getGroundY(j);
                noStroke();
                if(j % 2 == 0) {
                    fill(0xFFFFFFFF, 200);
                    circle(j, groundY, 1.8f * unit / 10.24f);
                } else {
                    fill(0xFF00FFFF, 200);
                    circle(j, groundY + 50, 1.8f * unit / 10.24f);
                }

                groundY = getGroundY2(j);
                fill(0xFF2E4C6D, 200);
                circle(j, groundY + 50, 1.8f * unit / 10.24f);

                fill(0xFFDADDFC, 200);
                circle(j, groundY + 10, 1.8f * unit / 10.24f);

                fill(0xFFFC997C, 200);
                circle(j, groundY + 100, 1.8f * unit / 10.24f);
            }
        }

    }

    public float getGroundY(float x) {
        // With unit 10, x = 100 gives a phase of 112.64°. The phase moves 2° per frame, so one
        // wave period takes 180 frames, which is 6 s at 30 fps. y stays between groundLineY − 2.5
        // × unit and groundLineY.
        float angle = 1.1f * x / unit * 10.24f;
        float y = sin(radians(angle + frameCount * 2)) * unit * 1.25f +
                groundLineY - unit * 1.25f;
        return y;
    }

    public float getGroundY2(float x) {
        float angle = 1.1f * x / unit * 10.24f;
        // Same wave as getGroundY but a quarter period out of step.
        float y = cos(radians(angle + frameCount * 2)) * unit * 1.25f +
                groundLineY - unit * 1.25f;
        return y;
    }

    public void draw() {

        fft.forward(player.mix);
        spectrum = new float[bands];
        for(int i = 0; i < fft.avgSize(); i++) {
            // With smoothingFactor 0.25, a band jumping from 0 to 8 moves sum to 2, then 3.5, then
            // about 4.6.
            spectrum[i] = fft.getAvg(i) / 2;
            // exponential smoothing of the band levels
            sum[i] += (abs(spectrum[i]) - sum[i]) * smoothingFactor;
        }

        fill(0);
        noStroke();
        // A full black rectangle clears the previous frame before redrawing.
        rect(0, 0, width, height);
        noFill();
        drawAll(sum);
    }

    static public void main(String[] passedArgs) {
        // Starts the sketch by its class name and passes any command-line arguments after it.
        String[] appletArgs = new String[] { "sleep" };
        if (passedArgs != null) {
            PApplet.main(concat(appletArgs, passedArgs));
        } else {
            PApplet.main(appletArgs);
        }
    }
}
