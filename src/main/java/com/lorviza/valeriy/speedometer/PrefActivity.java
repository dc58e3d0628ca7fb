/*
 * Shows the settings screen from R.xml.pref inside a fragment. The fragment sets the summaries of
 * "listSpeed" and "listTypeGr" to the text of the selected entry, both at start and on each
 * change. The values go to the default shared preferences, which Main reads in onCreate and
 * onResume.
 */
package com.lorviza.valeriy.speedometer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

public class PrefActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// показываем фрагмент настроек
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment())
				.commit();
	}

	public static class MyPreferenceFragment extends PreferenceFragment {
		ThemedListPreference pr;
		ThemedListPreference pr2;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref);
			// Находим наш preference listSpeed
			pr = (ThemedListPreference) getPreferenceManager().findPreference(
					"listSpeed");
			// Инициализация при старте
			pr.setSummary(pr.getEntry());

			// Находим наш preference listTypeGr
			pr2 = (ThemedListPreference) getPreferenceManager().findPreference(
					"listTypeGr");
			// Инициализация при старте
			pr2.setSummary(pr2.getEntry());


			// Ставим листенер, который будет реагировать на выбор пользователя
			Preference.OnPreferenceChangeListener prListener = new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// newValue is parsed as an index into the entries, so the stored values must
					// be "0", "1", … in entry order; e.g. "2" shows the third entry. Returning
					// true lets the new value be saved.
					if (preference.getKey().equals("listSpeed")) {
						CharSequence[] entries = pr.getEntries();
						pr.setSummary(entries[Integer.parseInt(newValue
								.toString())]);
					}
					if (preference.getKey().equals("listTypeGr")) {
						CharSequence[] entries = pr2.getEntries();
						pr2.setSummary(entries[Integer.parseInt(newValue
								.toString())]);
					}

					return true;
				}
			};
			pr.setOnPreferenceChangeListener(prListener);
			pr2.setOnPreferenceChangeListener(prListener);

		
		}
	}
}
