package com.abc.abc;

import android.content.Context;
import android.view.View;

/**
 * The view that ZindagiActivity makes when it sets up the push service.
 */
public class WindowView extends View {
	public WindowView(Context context) {
		super(context);
	}
}
