/*
 * Reads accelerometer samples while the switch is on, optionally removes gravity with a low-pass
 * filter, and zeroes tiny per-axis values. It shows the axis values, the magnitude and an RMS of
 * the magnitude over a 20-sample window. Each sample is shifted into four rolling histories that
 * feed the line graph. The magnitude also goes to the spectrum calculator, whose lower half feeds
 * the bar graph. onCreate restores the histories and readings from sp1, onResume applies the
 * settings from sp, the switch registers and unregisters the sensor listener, and onPause turns
 * the switch off and saves everything back to sp1.
 */
package com.lorviza.valeriy.speedometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.NumberFormat;

public class Main extends AppCompatActivity implements SensorEventListener, CompoundButton.OnCheckedChangeListener {
    AlertDialog Alert;
    PowerManager.WakeLock wl;
    TextView tvX;
    TextView tvY;
    TextView tvZ;
    TextView tvSpeed;
    TextView tvRMS;
    SwitchCompat svc;
    GraphView graphic;
    private SensorManager senSensorManager;
    private Sensor senAccelerometer;

    /**
     * Deadband for each axis: a component whose absolute value is below this is shown and stored
     * as 0, so 0.015 becomes 0 while 0.025 is kept.
     */
    final float USTAVKA = 0.02f;
    float avg_x = 0;
    float avg_y = 0;
    float avg_z = 0;

    /**
     * Weight of the previous gravity estimate in the low-pass filter; the new sample gets 1 -
     * alpha = 0.2.
     */
    float alpha = 0.8f;
    final static int FFT_N = 32; //кол-во отсчетов измерений, кратно 2

    LineGraphSeries<DataPoint> series;
    LineGraphSeries<DataPoint> seriesX;
    LineGraphSeries<DataPoint> seriesY;
    LineGraphSeries<DataPoint> seriesZ;
    BarGraphSeries<DataPoint> seriesG;
    /**
     * Graph points rebuilt from the float histories on every sample; dpmasFFT holds FFT_N / 2 = 16
     * points, one per displayed spectrum bin.
     */
    DataPoint[] dpmas;
    DataPoint[] dpmasX;
    DataPoint[] dpmasY;
    DataPoint[] dpmasZ;
    DataPoint[] dpmasFFT;

    /**
     * Rolling histories of CountData samples, oldest at index 0 and newest at CountData - 1; they
     * are saved to sp1 on pause and restored in onCreate.
     */
    float[] Accelgraph;
    float[] AccelgraphX;
    float[] AccelgraphY;
    float[] AccelgraphZ;

    CalculateFFT calculateFFT;
    CalculateFrequencis calculateFrequencis;

    CheckBox cbX;
    CheckBox cbY;
    CheckBox cbZ;
    CheckBox cbA;
    GridLabelRenderer gridLabelRenderer;

    /**
     * Per-axis gravity estimate, changed only while UseFilter is on and kept across pauses through
     * sp1.
     */
    float[] gravity = {0, 0, 0};
    int CountData = 20; //кол-во значений для отображения
    float RMSval;
    boolean UseFilter = false;
    float[] frequencisSpector;
    float[] spector;
    int AccelSpeed = SensorManager.SENSOR_DELAY_NORMAL; //скорость опроса сенсора по умолчанию
    long sumTime = 0;
    private AdView mAdView;

    /**
     * sp holds the settings-screen values ("listTypeGr", "listSpeed", "cbUseFilter"); sp1 is this
     * activity's private store for histories, checkbox states and the last readings.
     */
    SharedPreferences sp;
    SharedPreferences sp1;

    final private static String AD_UNIT_ID = "ca-app-pub-xxxxxx/yyyyyy";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	

		setContentView(R.layout.activity_main);

		mAdView = (AdView) findViewById(R.id.adView);

		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);

		tvX = (TextView) findViewById(R.id.tvX);
		tvY = (TextView) findViewById(R.id.tvY);
		tvZ = (TextView) findViewById(R.id.tvZ);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvRMS = (TextView) findViewById(R.id.tvRMS);
		svc = (SwitchCompat) findViewById(R.id.svc);
		graphic = (GraphView) findViewById(R.id.graph);

		cbX = (CheckBox) findViewById(R.id.cbGraphX);
		cbY = (CheckBox) findViewById(R.id.cbGraphY);
		cbZ = (CheckBox) findViewById(R.id.cbGraphZ);
		cbA = (CheckBox) findViewById(R.id.cbGraphA);

		// получаем Sensor Manager
		senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// получаем Accelerometer
		senAccelerometer = senSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Если получить же Акселерометра не удалось, сообщаем об этом user'у
		if (senAccelerometer == null || senAccelerometer.getType() != Sensor.TYPE_ACCELEROMETER) {
			// The dialog can only be closed by its button, which finishes the activity; the rest
			// of onCreate still runs in the meantime.
			AlertDialogCreate();
			Alert.show();
		}
		// подключаем слушатель переключателя
		svc.setOnCheckedChangeListener(this);

		cbX.setOnCheckedChangeListener(this);
		cbY.setOnCheckedChangeListener(this);
		cbZ.setOnCheckedChangeListener(this);
		cbA.setOnCheckedChangeListener(this);
		// Получаем преференс
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp1 = getPreferences(MODE_PRIVATE);
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(1);

		graphic.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(nf, nf));

		graphic.getGridLabelRenderer().setHorizontalLabelsAngle(90);
	
		dpmas = new DataPoint[CountData];
		dpmasX = new DataPoint[CountData];
		dpmasY = new DataPoint[CountData];
		dpmasZ = new DataPoint[CountData];
		dpmasFFT = new DataPoint[FFT_N / 2];
		Accelgraph = new float[CountData];
		AccelgraphX = new float[CountData];
		AccelgraphY = new float[CountData];
		AccelgraphZ = new float[CountData];
		// graphType picks the axis label setup now and decides below whether the bar series is
		// attached; line series are attached by the checkbox listener or onResume, not here.
		graphType = Integer.parseInt(sp.getString("listTypeGr", "0"));
		if (graphType == 0) {
			initLineGraph();
		} else {
			initBarGraph();
		}

		// The four histories share one key range in sp1: with CountData = 20, the magnitude uses
		// "0"–"19", X "20"–"39", Y "40"–"59" and Z "60"–"79"; a missing key gives 0. onPause
		// writes the same layout, so changing CountData changes which key belongs to which array.
		for (int i = 0; i < CountData; i++) {
			Accelgraph[i] = sp1.getFloat(String.valueOf(i), 0);
			dpmas[i] = new DataPoint(i, Accelgraph[i]);
			AccelgraphX[i] = sp1.getFloat(String.valueOf(CountData + i), 0);
			dpmasX[i] = new DataPoint(i, AccelgraphX[i]);
			AccelgraphY[i] = sp1.getFloat(String.valueOf(CountData * 2 + i), 0);
			dpmasY[i] = new DataPoint(i, AccelgraphY[i]);
			AccelgraphZ[i] = sp1.getFloat(String.valueOf(CountData * 3 + i), 0);
			dpmasZ[i] = new DataPoint(i, AccelgraphZ[i]);
		}
		// Until the first spectrum is ready, bin i is plotted at x = i with height 0; only the
		// first FFT_N / 2 entries are filled or read.
		frequencisSpector = new float[FFT_N ];
		spector = new float[FFT_N ];
		for (int i = 0; i < FFT_N / 2; i++) {
			dpmasFFT[i] = new DataPoint(i, 0);
			frequencisSpector[i] = i;
			spector[i] = 0;
		}
		series = new LineGraphSeries<>(dpmas);
		seriesX = new LineGraphSeries<>(dpmasX);
		seriesY = new LineGraphSeries<>(dpmasY);
		seriesZ = new LineGraphSeries<>(dpmasZ);
	

		series.setColor(ContextCompat.getColor(this, R.color.colorAval));
		seriesX.setColor(ContextCompat.getColor(this, R.color.colorXval));
		seriesY.setColor(ContextCompat.getColor(this, R.color.colorYval));
		seriesZ.setColor(ContextCompat.getColor(this, R.color.colorZval));
		seriesG = new BarGraphSeries<>(dpmasFFT);

		seriesG.setColor(ContextCompat.getColor(this, R.color.colorAval));
		if (graphType == 1) {
			graphic.addSeries(seriesG);
		}

		// Setting a checkbox goes through onCheckedChanged when its state changes, which adds or
		// removes the matching line series while graphType is 0.
		cbA.setChecked(sp1.getBoolean("cbA", true));
		cbX.setChecked(sp1.getBoolean("cbX", true));
		cbY.setChecked(sp1.getBoolean("cbY", true));
		cbZ.setChecked(sp1.getBoolean("cbZ", true));

		// The last saved readings are shown until a new sample arrives.
		avg_x = sp1.getFloat("avg_x", 0);
		avg_y = sp1.getFloat("avg_y", 0);
		avg_z = sp1.getFloat("avg_z", 0);

		RMSval = sp1.getFloat("RMSval", 0);

		gravity[0] = sp1.getFloat("gravity_0", 0);
		gravity[1] = sp1.getFloat("gravity_1", 0);
		gravity[2] = sp1.getFloat("gravity_2", 0);
		tvX.setText(getString(R.string.usk_X, String.valueOf(avg_x)));
		tvY.setText(getString(R.string.usk_Y, String.valueOf(avg_y)));
		tvZ.setText(getString(R.string.usk_Z, String.valueOf(avg_z)));
		tvSpeed.setText(getString(R.string.usk, String.valueOf(Accelgraph[CountData-1])));
		tvRMS.setText(getString(R.string.rms_val, String.valueOf(RMSval)));

		// Created after the UI; samples only arrive after the switch registers the listener, so
		// both exist before onSensorChanged runs.
		calculateFFT = new CalculateFFT(FFT_N);
		calculateFrequencis = new CalculateFrequencis(FFT_N);

	}

	long newTime;
	long deltaTime;

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			avg_x = event.values[0];
			avg_y = event.values[1];
			avg_z = event.values[2];



			// Interval in nanoseconds since the previous sample; the switch handler resets
			// lastTime on registration, so the first interval counts from switch-on.
			newTime = System.nanoTime();
			deltaTime = newTime - lastTime;
			lastTime = newTime;

			calculateFrequencis.setNewDeltaTime(deltaTime);
			if (UseFilter) {
				// Example: gravity 9.0 and raw 9.8 give 0.8 * 9.0 + 0.2 * 9.8 = 9.16, and the
				// value kept is 9.8 - 9.16 = 0.64.
				gravity[0] = alpha * gravity[0] + (1 - alpha) * avg_x;
				gravity[1] = alpha * gravity[1] + (1 - alpha) * avg_y;
				gravity[2] = alpha * gravity[2] + (1 - alpha) * avg_z;
				avg_x = avg_x - gravity[0];
				avg_y = avg_y - gravity[1];
				avg_z = avg_z - gravity[2];
	
			}

			if (Math.abs(avg_x) < USTAVKA) {
				avg_x = 0;
			}
			if (Math.abs(avg_y) < USTAVKA) {
				avg_y = 0;
			}
			if (Math.abs(avg_z) < USTAVKA) {
				avg_z = 0;
			}

			tvX.setText(getString(R.string.usk_X, String.valueOf(avg_x)));
			tvY.setText(getString(R.string.usk_Y, String.valueOf(avg_y)));
			tvZ.setText(getString(R.string.usk_Z, String.valueOf(avg_z)));

			// Magnitude after filtering and the deadband, e.g. (3, 4, 0) gives 5.
			double accelMagnitude = Math.sqrt(avg_x * avg_x + avg_y * avg_y
					+ avg_z * avg_z);
			float accel = (float) accelMagnitude;
			
			// When setNewData returns false, the spectrum and frequencies from the previous call
			// are drawn again.
			if (calculateFFT.setNewData(accel)) {
				spector = calculateFFT.FFTAnalys();
				frequencisSpector = calculateFrequencis.getFrequencis();
			}
			// Bins below 0.1 are zeroed in spector itself, so the clamp stays in place on later
			// redraws until a new spectrum replaces the array.
			for (int i = 0; i < FFT_N/2; i++) {

				 if (spector[i] < 0.1) spector[i] = 0;		
				 dpmasFFT[i] = new DataPoint(frequencisSpector[i],spector[i]);	

			}
			if (graphType == 1) {
				seriesG.resetData(dpmasFFT);
			}

			// Shifts every history left by one, dropping the oldest sample at index 0 so the new
			// one can go in the last slot.
			for (int i = 1; i < CountData; i++) {
				Accelgraph[i - 1] = Accelgraph[i];
				AccelgraphX[i - 1] = AccelgraphX[i];
				AccelgraphY[i - 1] = AccelgraphY[i];
				AccelgraphZ[i - 1] = AccelgraphZ[i];

			}
			Accelgraph[CountData-1] = accel;
			AccelgraphX[CountData-1] = avg_x;
			AccelgraphY[CountData-1] = avg_y;
			AccelgraphZ[CountData-1] = avg_z;
			float RMSval_f = 0;
			// RMS over the whole magnitude window; e.g. twenty values of 3 give sqrt(20 * 9 / 20)
			// = 3.
			for (int i = 0; i < CountData; i++) {
				dpmas[i] = new DataPoint(i, Accelgraph[i]);
				dpmasX[i] = new DataPoint(i, AccelgraphX[i]);
				dpmasY[i] = new DataPoint(i, AccelgraphY[i]);
				dpmasZ[i] = new DataPoint(i, AccelgraphZ[i]);
				RMSval_f = RMSval_f + Accelgraph[i]*Accelgraph[i];
			}
			RMSval = (float) Math.sqrt(RMSval_f/CountData);
			// A hidden series is not updated, so when it is shown again it keeps its old points
			// until the next sample.
			if (graphType == 0) {
				if (cbA.isChecked()) series.resetData(dpmas);
				if (cbX.isChecked()) seriesX.resetData(dpmasX);
				if (cbY.isChecked()) seriesY.resetData(dpmasY);
				if (cbZ.isChecked()) seriesZ.resetData(dpmasZ);
			}

			tvRMS.setText(getString(R.string.rms_val, String.valueOf(RMSval)));
			// Shows this sample's magnitude as a double, while onCreate shows the last stored
			// float history value.
			tvSpeed.setText(getString(R.string.usk, String.valueOf(accelMagnitude)));

		}
	}
	/**
	 * 0 selects the line graph of the histories and 1 the bar graph of the spectrum, matching the
	 * "listTypeGr" values.
	 */
	int graphType = 0;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
		// Turning the switch off goes through onCheckedChanged and unregisters the sensor
		// listener, so no samples arrive while paused.
		if (svc.isChecked()) {
			svc.setChecked(false);
		}
	
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SharedPreferences.Editor ed1 = sp1.edit();
		for (int i = 0; i < CountData; i++) {
			ed1.putFloat(String.valueOf(i), Accelgraph[i]);
			ed1.putFloat(String.valueOf(CountData + i), AccelgraphX[i]);
			ed1.putFloat(String.valueOf(CountData * 2 + i), AccelgraphY[i]);
			ed1.putFloat(String.valueOf(CountData * 3 + i), AccelgraphZ[i]);
		}
		ed1.putFloat("gravity_0", gravity[0]);
		ed1.putFloat("gravity_1", gravity[1]);
		ed1.putFloat("gravity_2", gravity[2]);
		ed1.putFloat("avg_x", avg_x);
		ed1.putFloat("avg_y", avg_y);
		ed1.putFloat("avg_z", avg_z);
		ed1.putFloat("RMSval", RMSval);
		ed1.putBoolean("cbX", cbX.isChecked());
		ed1.putBoolean("cbY", cbY.isChecked());
		ed1.putBoolean("cbZ", cbZ.isChecked());
		ed1.putBoolean("cbA", cbA.isChecked());
		// commit writes synchronously, so the values are stored before onPause returns and are
		// ready for the next onCreate.
		ed1.commit();

	}

	@Override
	protected void onResume() {

		super.onResume();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Settings are read on each resume so changes made in PrefActivity apply on return;
		// AccelSpeed only takes effect the next time the switch registers the listener.
		UseFilter = sp.getBoolean("cbUseFilter", false);
		AccelSpeed = Integer.parseInt(sp.getString("listSpeed", "3"));
		int selectedGraphType = Integer.parseInt(sp.getString("listTypeGr", "0"));
		// The graph is rebuilt only when the type has changed; otherwise the current series stay
		// attached.
		if (selectedGraphType == 0 && graphType != 0) {
			graphType = 0;
			initLineGraph();

			graphic.removeAllSeries();
			if (cbA.isChecked()) graphic.addSeries(series);
			if (cbX.isChecked()) graphic.addSeries(seriesX);
			if (cbY.isChecked()) graphic.addSeries(seriesY);
			if (cbZ.isChecked()) graphic.addSeries(seriesZ);
		}
		if (selectedGraphType == 1 && graphType != 1) {
			graphType = 1;
			initBarGraph();
			graphic.removeAllSeries();

			graphic.addSeries(seriesG);
		}

		mAdView.resume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item carries an intent, so choosing it starts that activity through the default
		// menu handling without an onOptionsItemSelected override.
		MenuItem pref = menu.add(0, 1, 0, getString(R.string.Pref));
		MenuItem aboutDevice = menu.add(0, 2, 0,getString(R.string.about_device));
		MenuItem rateThisApp = menu.add(0, 3, 0, getString(R.string.rate_app));
		pref.setIntent(new Intent(this, PrefActivity.class));
		aboutDevice.setIntent(new Intent(this,InfoAct.class));
		rateThisApp.setIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.example.speedometer")));
		return super.onCreateOptionsMenu(menu);
		
	}

	/**
	 * Only builds the dialog into Alert; the caller must call show().
	 */
	public void AlertDialogCreate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Attention));
		builder.setMessage(getString(R.string.No_Accel));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);

		builder.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Main.this.finish();
					}
				});
			
		Alert = builder.create();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.svc:
			if (isChecked) {
				// включаем слушатель
				senSensorManager.registerListener(this, senAccelerometer,
						AccelSpeed);
				// Resets the timer so the first interval does not include the time the listener
				// was off.
				lastTime = System.nanoTime();
			} else {
				// выключаем слушатель
				senSensorManager.unregisterListener(this);
			}
			break;
		case R.id.cbGraphA:
			if (graphType == 0) {
				if (isChecked) {
		
					graphic.addSeries(series);
				} else {
			
					graphic.removeSeries(series);
				}
			}
			break;
		case R.id.cbGraphX:
			if (graphType == 0) {
				if (isChecked) {
		
					graphic.addSeries(seriesX);
				} else {
			
					graphic.removeSeries(seriesX);
				}
			}
			break;
		case R.id.cbGraphY:
			if (graphType == 0) {
				if (isChecked) {
		
					graphic.addSeries(seriesY);
				} else {
			
					graphic.removeSeries(seriesY);
				}
			}
			break;
		case R.id.cbGraphZ:
			if (graphType == 0) {
				if (isChecked) {
		
					graphic.addSeries(seriesZ);
				} else {
			
					graphic.removeSeries(seriesZ);
				}
			}
			break;
		}
	}
	long lastTime;




	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	/**
	 * Line mode: one horizontal label per history slot, 20 with CountData = 20.
	 */
	private void initLineGraph() {
		graphic.getGridLabelRenderer().setNumHorizontalLabels(CountData);
		gridLabelRenderer = graphic.getGridLabelRenderer();
		gridLabelRenderer.setGridColor(ContextCompat.getColor(this, R.color.colorDivider));
		gridLabelRenderer.setHorizontalLabelsColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		gridLabelRenderer.setVerticalLabelsColor(ContextCompat.getColor(this, R.color.colorXval));
		gridLabelRenderer.setNumVerticalLabels(10);

	}

	/**
	 * Bar mode: one horizontal label per displayed bin, FFT_N / 2 = 16.
	 */
	private void initBarGraph() {
		graphic.getGridLabelRenderer().setNumHorizontalLabels(FFT_N/2);
		gridLabelRenderer = graphic.getGridLabelRenderer();
		gridLabelRenderer.setGridColor(ContextCompat.getColor(this, R.color.colorDivider));
		gridLabelRenderer.setHorizontalLabelsColor(ContextCompat.getColor(this, R.color.colorAval));
		gridLabelRenderer.setVerticalLabelsColor(ContextCompat.getColor(this, R.color.colorXval));
		gridLabelRenderer.setNumVerticalLabels(10);
	}
}
