package com.talteza.translatebro;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this machine (see README): Robolectric hosts the app and the translator
 * stand-in runs in-process. As a new user it taps OK on the welcome page, keeps the default target
 * languages, picks the home language (-Dhome, English by default), then submits each text of
 * -Dtexts (separated by |) in the search box and prints each page and any toast.
 */
public class Launcher extends AppTestBase {

	@Test
	public void run() {
		startNewUser(System.getProperty("home", "English"));
		int toastsSeen = ShadowToast.shownToastCount();
		for (String text : System.getProperty("texts", "good morning|thank you").split("\\|")) {
			submit(text);
			System.out.print("\n" + describePage());
			if (ShadowToast.shownToastCount() > toastsSeen)
				System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
			toastsSeen = ShadowToast.shownToastCount();
		}
	}
}
