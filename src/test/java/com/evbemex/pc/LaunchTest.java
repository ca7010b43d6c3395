/*
 * Checks what LoginActivity does at launch. With no stored user it stays open and starts nothing.
 * With a stored user it forwards to MainActivity, whose tab host opens on tab1 and maps each of
 * the five tab tags to its own content view.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void launchShowsLoginFormWithoutStoredUser() {
		LoginActivity a = start(LoginActivity.class, new Intent());
		assertFalse(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void storedUserGoesOnToMainWithFiveTabs() throws Exception {
		loggedIn("张三", "13800000001");
		LoginActivity a = start(LoginActivity.class, new Intent());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, next);
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		assertEquals("tab1", tabs.getCurrentTabTag());
		int[] contents = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5};
		for (int i = 0; i < 5; i++) {
			// Tags run from tab1 to tab5. Switching by tag and comparing the current view id
			// proves each tag is wired to its own content id.
			tabs.setCurrentTabByTag("tab" + (i + 1));
			assertEquals(contents[i], tabs.getCurrentView().getId());
		}
	}
}
