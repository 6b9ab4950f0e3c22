package org.sylenex.com.library.core;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sylenex.com.library.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void formShowsLabels() {
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		assertEquals("User Name", ((TextView) v.findViewById(R.id.label1)).getText().toString());
	}
}
