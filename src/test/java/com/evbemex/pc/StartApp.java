/*
 * Prints the test server's base url, then starts the login screen with a launcher intent and
 * prints its class name and every visible non-empty text in its view tree.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The README's start command: the stand-in server and the launcher screen, printing what it shows. */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		System.out.println("Stand-in server at " + server.base());
		LoginActivity a = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		System.out.println("First screen: " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// INVISIBLE and GONE views both stop the walk, so texts inside hidden containers are never
		// printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			// Children are visited in index order, depth first, so the texts print in layout
			// order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
