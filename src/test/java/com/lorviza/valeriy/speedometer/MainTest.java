/*
 * Tests Main under Robolectric. Settings are written to the default shared preferences, and a fake
 * accelerometer is added, before each activity is built. Readings go through the shadow sensor
 * manager, and the tests check the texts, graph series, saved state, menu intents and the
 * no-sensor alert. A custom shadow records the delay that the app passes when it registers its
 * listener.
 */
package com.lorviza.valeriy.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;

import com.jjoe64.graphview.series.DataPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
// The app's package is instrumented so that Main's System.nanoTime() reads the host's clock.
@Config(shadows = MainTest.DelaySensorManager.class, instrumentedPackages = "com.lorviza.valeriy.speedometer")
public class MainTest {
    /** Records the delay that the app gives registerListener. */
    @Implements(SensorManager.class)
    public static class DelaySensorManager extends ShadowSensorManager {
        /**
         * Starts at -1 so that a run with no registration fails the delay check. It is static
         * because Robolectric makes the shadow instances.
         */
        static int delay = -1;

        @Implementation
        @Override
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            delay = rate;
            // The call is passed on so the listener is still registered and hasListener can see
            // it.
            return super.registerListener(listener, sensor, rate);
        }
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The sensor is only created here. start() adds it, so the no-sensor test can build Main
        // without one.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    }

    private ActivityController<Main> start() {
        shadowOf(sensorManager).addSensor(accelerometer);
        return Robolectric.buildActivity(Main.class).setup();
    }

    /**
     * commit writes synchronously, so the value is stored before the activity built next reads it.
     */
    private void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    private void send(float x, float y, float z) {
        ShadowSensorManager shadow = shadowOf(sensorManager);
        // The timestamp comes from System.nanoTime, which follows the shadow clock. This keeps it
        // in step with the clock that Main reads.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void measuringShowsAxesMagnitudeAndRmsWhileTheSwitchIsOn() {
        // With "1" here, the test expects the listener to be registered at SENSOR_DELAY_GAME.
        setting("listSpeed", "1");
        Main main = start().get();
        assertTrue((main.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        main.svc.performClick();
        assertTrue(shadowOf(sensorManager).hasListener(main, accelerometer));
        assertEquals(SensorManager.SENSOR_DELAY_GAME, DelaySensorManager.delay);
        // Magnitude sqrt(9 + 16 + 0.0001) is about 5.00001, which shows as 5.0. Z of 0.01 shows as
        // 0.0.
        send(3, 4, 0.01f);
        assertEquals("X: 3.0 m/s²", text(main, R.id.tvX));
        assertEquals("Y: 4.0 m/s²", text(main, R.id.tvY));
        assertEquals("Z: 0.0 m/s²", text(main, R.id.tvZ));
        assertEquals("Acceleration: 5.0 m/s²", text(main, R.id.tvSpeed));
        // Only one of the last 20 magnitudes is not 0: sqrt(25 / 20).
        assertEquals("RMS: 1.118034 m/s²", text(main, R.id.tvRMS));
        send(0, 0, 5);
        // Two of the last 20 magnitudes are now 5: sqrt(50 / 20) = sqrt(2.5) = 1.5811388.
        assertEquals("RMS: 1.5811388 m/s²", text(main, R.id.tvRMS));

        main.svc.performClick();
        // The second tap must unregister Main from every sensor, not only the accelerometer.
        assertFalse(shadowOf(sensorManager).hasListener(main));
    }

    @Test
    public void gravityFilterTakesTheSteadyPartOut() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("cbUseFilter", true).commit();
        Main main = start().get();
        main.svc.performClick();
        // After one reading of 10 the shown Z is 8.0, so only 2 is treated as the steady part at
        // first. After 30 more readings of the same value, almost all of it is taken out and Z
        // shows 0.0.
        send(0, 0, 10);
        assertEquals("Z: 8.0 m/s²", text(main, R.id.tvZ));
        for (int i = 0; i < 30; i++) send(0, 0, 10);
        assertEquals("Z: 0.0 m/s²", text(main, R.id.tvZ));
    }

    @Test
    public void seriesBoxTakesItsLineOffTheGraphAndBack() {
        Main main = start().get();
        // Main starts with four series on the graph. cbA toggles the one held in main.series.
        assertEquals(4, main.graphic.getSeries().size());
        main.cbA.performClick();
        assertFalse(main.graphic.getSeries().contains(main.series));
        main.cbA.performClick();
        assertTrue(main.graphic.getSeries().contains(main.series));
    }

    @Test
    public void spectrumShowsTheHarmonicOfTheMagnitudeAtItsFrequency() {
        // "1" makes Main add seriesG for the spectrum. Setting it back to "0" later must remove
        // seriesG on resume.
        setting("listTypeGr", "1");
        ActivityController<Main> controller = start();
        Main main = controller.get();
        assertTrue(main.graphic.getSeries().contains(main.seriesG));
        main.svc.performClick();
        // Harmonic 4 of a 32-reading window, read every 20 ms of the host's clock: 4 / 0.64 s = 6.25 Hz.
        for (int i = 0; i < 40; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            send(0, 0, (float) (10 + 3 * Math.sin(2 * Math.PI * 4 * i / 32)));
        }
        // Scans every bar for the tallest. A sine of amplitude 3 at harmonic 4 should give a bar
        // of height 3 at 6.25 Hz.
        DataPoint highest = null;
        Iterator<DataPoint> bars = main.seriesG.getValues(main.seriesG.getLowestValueX(),
                main.seriesG.getHighestValueX());
        while (bars.hasNext()) {
            DataPoint bar = bars.next();
            if (highest == null || bar.getY() > highest.getY()) highest = bar;
        }
        assertEquals(6.25, highest.getX(), 0.01);
        assertEquals(3, highest.getY(), 0.01);

        setting("listTypeGr", "0");
        // Pausing and resuming makes Main read the setting again without building a new activity.
        controller.pause().resume();
        assertFalse(main.graphic.getSeries().contains(main.seriesG));
        assertEquals(4, main.graphic.getSeries().size());
    }

    @Test
    public void leavingTheScreenKeepsValuesHistoryAndBoxesForTheNextStart() {
        ActivityController<Main> controller = start();
        Main main = controller.get();
        main.svc.performClick();
        // Magnitude sqrt(1 + 4 + 4) = 3. The next activity must restore it as text and in the last
        // of the 20 history slots, Accelgraph[19].
        send(1, 2, 2);
        main.cbX.performClick();
        // The activity is fully destroyed, so anything the new instance shows must come from what
        // Main saved.
        controller.pause().stop().destroy();

        Main next = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("X: 1.0 m/s²", text(next, R.id.tvX));
        assertEquals("Acceleration: 3.0 m/s²", text(next, R.id.tvSpeed));
        assertEquals(main.tvRMS.getText().toString(), text(next, R.id.tvRMS));
        assertEquals(3, next.Accelgraph[19], 0);
        assertFalse(next.cbX.isChecked());
        assertFalse(next.graphic.getSeries().contains(next.seriesX));
    }

    @Test
    public void menuItemsStartSettingsAboutAndTheStorePage() {
        Main main = start().get();
        Menu menu = shadowOf(main).getOptionsMenu();
        // Item ids 1, 2 and 3 open settings, sensor info and the store page, in that order. Each
        // getNextStartedActivity takes the next started intent off the queue.
        menu.performIdentifierAction(1, 0);
        assertEquals(PrefActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(2, 0);
        assertEquals(InfoAct.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(3, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.speedometer"),
                rate.getData());
    }

    @Test
    public void withoutAnAccelerometerTheAlertsOkClosesTheApp() {
        // Main is built without start(), so the sensor service has no accelerometer and Main shows
        // its alert.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Attention", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button tap, after which Main must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
