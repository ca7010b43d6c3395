/*
 * Follows one event from the running tab's web page through its detail screen. The page link is
 * intercepted and opens MaladongDetail1Activity, which loads the same address over http. The
 * screen then favourites the event, raising the count and swapping the icon, and the event shows
 * up in MyCollectActivity. It is then unfavourited and shared, and closing the screen returns a
 * reload flag. The server's stored data is read to confirm that unfavouriting removed the record.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbemex.pc.adapter.PaoChiAdapter;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;

import org.junit.Test;

public class MarathonTest extends AppTestBase {

	/**
	 * The lineList container holds the pull-to-refresh widget as its first child, and the list is
	 * that widget's refreshable view.
	 */
	static ListView favourites(MyCollectActivity c) {
		return ((com.lee.pullrefresh.ui.PullToRefreshListView) ((android.view.ViewGroup) c.findViewById(R.id.lineList)).getChildAt(0))
				.getRefreshableView();
	}

	@Test
	public void eventLinkOpensTheDetailWhichFavouritesUnfavouritesAndShares() throws Exception {
		User me = loggedIn("马一", "13800050101");
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.relTab2);
		WebView web = (WebView) main.findViewById(R.id.malasong);
		assertEquals(Config.weburl + "running/index", shadowOf(web).getLastLoadedUrl());
		String html = HomeTest.page(Config.weburl + "running/index");
		// Collapses the whole page to the first single-quoted href that starts with paochi and
		// ends in itemid=4. The lazy prefix and the greedy tail leave only that capture.
		String link = html.replaceAll("(?s).*?href='(paochi[^']*itemid=4)'.*", "$1");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MaladongDetail1Activity.class.getName(), open.getComponent().getClassName());

		MaladongDetail1Activity d = start(MaladongDetail1Activity.class, open);
		// Swaps the six letters of the paochi prefix for http, giving the address the detail
		// screen is expected to load.
		String page = "http" + link.substring(6);
		assertEquals(page, shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
		waitFor(() -> text(d, R.id.txtTitle).equals("广州10公里城市跑"));
		int favs = Integer.parseInt(text(d, R.id.labCollection));
		click(d, R.id.btnCollection);
		waitFor(() -> text(d, R.id.labCollection).equals("" + (favs + 1)));
		assertEquals(R.drawable.sc1, HomeTest.icon(d, R.id.imgCollection));

		MyCollectActivity c = start(MyCollectActivity.class, new Intent());
		ListView list = favourites(c);
		// Runs a second of looper time so the list screen's delayed load can happen before the
		// adapter is polled.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		waitFor(() -> ((PaoChiAdapter) list.getAdapter()).getList().size() == 1);
		assertEquals("广州10公里城市跑",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitle)).getText().toString());

		click(d, R.id.btnCollection);
		waitFor(() -> text(d, R.id.labCollection).equals("" + favs));
		assertEquals(R.drawable.sc, HomeTest.icon(d, R.id.imgCollection));
		// Unfavouriting must delete the server's favourites record for this user, not just update
		// the count shown.
		assertEquals(null, server.data.find("favorites", "uid", me.getId()));

		click(d, R.id.btnShare);
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("10公里", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("广州10公里城市跑 " + page, share.getStringExtra(Intent.EXTRA_TEXT));
		click(d, R.id.imgLeft);
		assertTrue(d.isFinishing());
		assertEquals(1, shadowOf(d).getResultCode());
		// Closing the detail returns result code 1 with needReload set, so the caller knows the
		// favourites changed.
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("needReload", false));
	}
}
