/*
 * Shows a list of the default accelerometer's properties. onCreate looks up the sensor and builds
 * parallel title and value arrays from string resources. It wraps each pair in a map keyed by the
 * two attribute constants and binds the maps through a SimpleAdapter to the list view. The action
 * bar's home button closes the screen.
 */
package com.lorviza.valeriy.speedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoAct extends AppCompatActivity {
    ListView lvInfo;
    TextView accel_name,accel_vendor,max_res,power;
    private SensorManager senSensorManager;
    private Sensor senAccelerometer;
    /**
     * These keys tie each map entry to a layout field: the from array pairs them in order with
     * tvTitle and tvValue in R.layout.item.
     */
    final String ATTRIBUTE_NAME_TITLE = "title";
    final String ATTRIBUTE_NAME_VALUE = "value";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Get the accelerometer sensor.
        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // create array for ListView
        String[] from = {ATTRIBUTE_NAME_TITLE, ATTRIBUTE_NAME_VALUE};

        //arrays ID layout fields for insertion
        int[] to = { R.id.tvTitle, R.id.tvValue };
        // The same index in title and valu forms one list row, so both arrays must keep the same
        // length; the loop below runs to title.length.
        String[] title=new String[5];
        String[] valu=new String[5];
        title[0]=getString(R.string.accel_name);
        valu[0]=senAccelerometer.getName();
        title[1]=getString(R.string.accel_vendor);
        valu[1]=senAccelerometer.getVendor();
        title[2]=getString(R.string.max_res);
        // The resolution number is turned into text and passed as the format argument of the
        // max_res_val resource; power and range below follow the same pattern.
        valu[2]=getString(R.string.max_res_val,String.valueOf(senAccelerometer.getResolution()));
        title[3]=getString(R.string.power);
        valu[3]=getString(R.string.power_val,String.valueOf(senAccelerometer.getPower()));
        title[4]=getString(R.string.max_range);
        valu[4]=getString(R.string.max_range_val,String.valueOf(senAccelerometer.getMaximumRange()));
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>(
                title.length);
        Map<String, String> m;
        // Each iteration makes a new map, so every row keeps its own title and value.
        for (int i = 0; i < title.length; i++) {
            m = new HashMap<String, String>();
            m.put(ATTRIBUTE_NAME_TITLE, title[i]);
            m.put(ATTRIBUTE_NAME_VALUE, valu[i]);
            data.add(m);
        }
        SimpleAdapter sAdapter = new SimpleAdapter(this, data, R.layout.item, from, to);
        lvInfo=(ListView)findViewById(R.id.lvInfo);
        lvInfo.setAdapter(sAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the home button enabled in onCreate; finish closes this activity, and
            // returning true marks the item as handled.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
