package com.lorviza.valeriy.speedometer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start under Robolectric, its host: gives the device an accelerometer, starts Main as
 * Android does, turns measuring on as a tap would, sends each line "x y z" of the file named by
 * -Dreadings as a reading, prints the five texts after each one and writes the screen to -Dshot.
 * Run as: mvn -q test -Dtest=AppStart -Dreadings=FILE -Dshot=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Readings are 20 ms apart in nanoseconds, the unit of sensor timestamps, which gives 50
     * readings a second.
     */
    private static final long INTERVAL_NS = 20_000_000L;

    @Test
    public void run() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before Main is built, because Main looks for it while starting.
        // Without it Main shows an alert instead, as MainTest shows.
        shadowOf(sensorManager).addSensor(accelerometer);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // No listener is registered until svc is clicked, so readings sent before this would be
        // lost.
        main.findViewById(R.id.svc).performClick();

        long timestamp = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("readings")))) {
            if (line.trim().isEmpty()) continue;
            // Fields after the third are ignored. A line with fewer than three numbers throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = line.trim().split("\\s+");
            float[] values = new float[3];
            for (int i = 0; i < 3; i++) values[i] = Float.parseFloat(parts[i]);
            // The first reading is stamped 20 ms, and each later one 20 ms after the one before.
            timestamp += INTERVAL_NS;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(values).setTimestamp(timestamp).build());
            StringBuilder texts = new StringBuilder();
            for (int id : new int[]{R.id.tvX, R.id.tvY, R.id.tvZ, R.id.tvSpeed, R.id.tvRMS}) {
                if (texts.length() > 0) texts.append(" | ");
                texts.append(((TextView) main.findViewById(id)).getText());
            }
            System.out.println(texts);
        }

        String shot = System.getProperty("shot");
        if (shot != null) {
            // Pending main-looper work runs first, so the texts shown are the last ones set before
            // drawing.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = main.getWindow().getDecorView();
            // This throws IllegalArgumentException if the decor view has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless and ignores the quality value.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
