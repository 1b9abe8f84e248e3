/*
 * Checks that PreferenceHelper keeps body values as ints in the "levels" shared preferences under
 * the given key, and that a key never saved reads as 2.
 */
package com.meltanor.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
	@Test
	public void savedBodyIsReadBackFromLevelsAndAMissingOneIsTwo() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceHelper helper = new PreferenceHelper(context);
		helper.saveBody("level3", 7);
		assertEquals(7, helper.getBody("level3"));
		// Reading the preferences file directly pins the file name and key, not just the round
		// trip.
		assertEquals(7, context.getSharedPreferences("levels", Context.MODE_PRIVATE).getInt("level3", 0));
		assertEquals(2, helper.getBody("level5"));
	}
}
