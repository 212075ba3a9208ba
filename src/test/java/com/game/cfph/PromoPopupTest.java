/*
 * Starts the game with the promo config and checks its popup dialog. Clicking the image opens the
 * popup's URL and leaves the dialog up; only the image button closes it.
 */
package com.game.cfph;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoPopupTest {

	@After
	public void removePromoFiles() throws Exception {
		Promo.removeFiles();
	}

	@Test
	public void popupOpensItsUrlAndClosesOnItsButton() throws Exception {
		Host host = Promo.start();
		host.waitMs(5000);
		// After 5 s the most recently shown dialog is expected to be the popup.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		View content = popup.findViewById(android.R.id.content);
		find(content, ImageView.class).performClick(); // the ad ("close" 0: it stays open)
		host.waitMs(100);
		PromoMenuTest.assertOpened("http://promo.example/popup");
		assertTrue(popup.isShowing());
		find(content, ImageButton.class).performClick();
		host.waitMs(100);
		assertFalse(popup.isShowing());
	}

	/**
	 * Depth-first search for the first view whose class is exactly the given type. Subclasses
	 * don't match, and null means the tree has none.
	 */
	private static View find(View view, Class<?> type) {
		if (view.getClass() == type) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
