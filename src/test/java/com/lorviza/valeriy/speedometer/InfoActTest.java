/*
 * Tests the sensor details screen. A fake accelerometer with known name, vendor, resolution, power
 * and range is added before InfoAct starts. The test then builds each list row and checks its
 * title and value, and taps home to close the screen.
 */
package com.lorviza.valeriy.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoActTest {
    @Test
    public void listsTheAccelerometersDetailsAndUpCloses() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensor).setName("Test accelerometer");
        shadowOf(sensor).setMaximumRange(39.2f);
        // Vendor, resolution and power are written into the Sensor's fields by reflection, because
        // only name and range are set through the shadow here.
        ReflectionHelpers.setField(sensor, "mVendor", "Test vendor");
        ReflectionHelpers.setField(sensor, "mResolution", 0.01f);
        ReflectionHelpers.setField(sensor, "mPower", 0.25f);
        // The list is read straight after setupActivity, so the sensor must be in the service
        // before the activity is built.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);

        InfoAct info = Robolectric.setupActivity(InfoAct.class);
        ListAdapter rows = info.lvInfo.getAdapter();
        // Each value carries its unit, and 0.01, 0.25 and 39.2 must print exactly as written.
        String[][] expected = {{"Name", "Test accelerometer"}, {"Vendor", "Test vendor"},
                {"Resolution", "0.01 m/s²"}, {"Power", "0.25 mA"}, {"Maximum range", "39.2 m/s²"}};
        assertEquals(expected.length, rows.getCount());
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter inflate a new row for each position.
            View row = rows.getView(i, null, info.lvInfo);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        }

        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }
}
