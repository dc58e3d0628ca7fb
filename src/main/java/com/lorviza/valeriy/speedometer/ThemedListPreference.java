/*
 * A ListPreference whose getContext returns a ContextThemeWrapper built with the android:theme
 * attribute from its XML declaration, so code that asks the preference for its context gets the
 * themed one. When no theme is given, resource id 0 is passed to the wrapper.
 */
package com.lorviza.valeriy.speedometer;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

public class ThemedListPreference extends ListPreference {
	// Get the theme from the preferences.xml
	private static int[] ATTRS = new int[]{android.R.attr.theme};
	private ContextThemeWrapper mContextWrapper;

	public ThemedListPreference(Context context) {
		this(context, null);
	}

	public ThemedListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Get the theme from the themed context
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mContextWrapper = new ContextThemeWrapper(context, a.getResourceId(0, 0));
        a.recycle();
	}

	//Override the context
	public Context getContext() {
		return mContextWrapper;
	}
	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}
}
