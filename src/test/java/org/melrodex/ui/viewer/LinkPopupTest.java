/*
 * Tests the three link popups of the sample issue HH0612: plain HTML, slide show and iframe. Each
 * test goes to a page, taps a link through tapPage, then checks the popup's visibility, loaded URL
 * and JavaScript callbacks on the static fields of HtmlPopup, HtmlSlideShow and IframePopup. A
 * second tap on a link has to close, detach and destroy the first popup before the new one opens.
 */
package org.melrodex.ui.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.melrodex.core.AbstractViewController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.melrodex.ui.viewer.views.BookmarkList;
import org.melrodex.ui.viewer.views.HTML5WebView;
import org.melrodex.ui.viewer.views.HtmlPopup;
import org.melrodex.ui.viewer.views.HtmlSlideShow;
import org.melrodex.ui.viewer.views.IframePopup;
import org.sylenex.com.library.LibraryTestCase;
import org.sylenex.com.library.SylenexApplication;

// The pages' JavaScript can't run here, so their calls are made on the interface object; onBridge
// makes them on a thread of its own, as the WebView's bridge does.
public class LinkPopupTest extends LibraryTestCase {

	/**
	 * A fresh viewer on the issue for each test.
	 */
	private ViewerActivity viewer;

	@Before
	public void openIssue() {
		// helpPopupLayout is static and survives between tests, so it is cleared to make the first
		// assertNull mean this test opened nothing.
		HtmlPopup.helpPopupLayout = null;
		viewer = start(ViewerActivity.class, downloadAndOpen("HH0612", "June 2012"));
	}

	// A tap at a point of the shown page, given on the page 985 wide that links are given on.
	private void tapPage(float x, float y) {
		RectF page = ViewerActivityController.controller.getPageRect(0, viewer.surface.getWidth(), viewer.surface.getHeight());
		// The shown page's width over 985 gives the scale; if the page is 492.5 px wide, scale is
		// 0.5, and the point (420, 1030) is tapped at page.left + 210, page.top + 515.
		float scale = page.width() / 985;
		ViewerTest.tap(viewer.surface, page.left + x * scale, page.top + y * scale);
	}

	private String issueFile(String name) {
		return SylenexApplication.installationPath + "/Pages/HH0612/" + name;
	}

	/**
	 * join waits for the call to end, then idle runs the main-thread work that the call posted, so
	 * asserts that follow see its effects.
	 */
	private static void onBridge(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void htmlLinkOpensItsPopup() throws Exception {
		// goToPage counts from 0, so this is the second page, where the HTML link lies.
		ViewerActivityController.controller.goToPage(1);
		// A point away from the link opens no popup.
		tapPage(500, 200);
		assertNull(HtmlPopup.helpPopupLayout);
		tapPage(420, 1030);
		assertEquals(View.VISIBLE, HtmlPopup.helpPopupLayout.getVisibility());
		assertEquals(1, SurfaceView.LinkTypeRef);
		assertEquals(1, AbstractViewController.LinkTypeRef);
		assertEquals("file:///" + issueFile("popups/p2.html") + "?osid=2", shadowOf(HtmlPopup.WB).getLastLoadedUrl());
		// On recent Android, only methods with this annotation can be called from a page's
		// JavaScript.
		assertTrue(HtmlPopup.MyJavaScriptInterface.class.getMethod("closePopup").isAnnotationPresent(JavascriptInterface.class));

		// a second link closes and removes the first popup and opens its own
		View first = HtmlPopup.helpPopupLayout;
		HTML5WebView firstPage = HtmlPopup.WB;
		tapPage(420, 1030);
		// Before the old popup is destroyed, it is hidden and its media is paused.
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals("javascript:pauseMediaPlayer();", shadowOf(firstPage).getLastLoadedUrl());
		assertNull(first.getParent());
		assertTrue(shadowOf(firstPage).wasDestroyCalled());
		assertEquals(View.VISIBLE, HtmlPopup.helpPopupLayout.getVisibility());
		ViewerActivity.htmlPopup.myJavaScriptInterface.storeUrl("video.mp4");
		assertEquals("video.mp4", HtmlPopup.WB.videoUrl);
		// jumpPage is expected to close the popup and leave the viewer on page index 4; waitFor
		// runs the main thread until the popup is hidden.
		ViewerActivity.htmlPopup.myJavaScriptInterface.jumpPage("1");
		waitFor(() -> HtmlPopup.helpPopupLayout.getVisibility() == View.INVISIBLE);
		assertEquals(4, ViewerActivityController.currentPageNo);
	}

	// A second tap on the link replaces the popup; a video's time asked for and its closing
	// reload the page.
	@Test
	public void slideShowLinkOpensItsPopup() throws Exception {
		// Third page, where the slide-show link is.
		ViewerActivityController.controller.goToPage(2);
		tapPage(400, 300);
		View first = HtmlSlideShow.helpPopupLayout;
		WebView firstPage = HtmlSlideShow.WB;
		tapPage(400, 300);
		assertNull(first.getParent());
		assertTrue(shadowOf(firstPage).wasDestroyCalled());
		assertEquals(View.VISIBLE, HtmlSlideShow.helpPopupLayout.getVisibility());
		String page = "file://" + issueFile("popups/slides3.html");
		assertEquals(page, shadowOf(HtmlSlideShow.WB).getLastLoadedUrl());
		HtmlSlideShow.MyJavaScriptInterface js = (HtmlSlideShow.MyJavaScriptInterface) shadowOf(HtmlSlideShow.WB).getJavascriptInterface("AndroidFunction");
		// Asking for the seek time and closing the video are made off the main thread, as the
		// WebView bridge would make them, and leave the popup on the same page.
		onBridge(() -> { js.getseekTime(); js.closeVideoPopup(); });
		assertEquals(page, shadowOf(HtmlSlideShow.WB).getLastLoadedUrl());
		// closePopup is called directly on the test thread, and the popup is hidden at once.
		js.closePopup();
		assertEquals(View.INVISIBLE, HtmlSlideShow.helpPopupLayout.getVisibility());
	}

	@Test
	public void frameLinkOpensItsPopup() throws Exception {
		// Fourth page, where the iframe link is.
		ViewerActivityController.controller.goToPage(3);
		tapPage(400, 500);
		View first = IframePopup.helpPopupLayout;
		WebView firstPage = IframePopup.WB;
		tapPage(400, 500);
		assertNull(first.getParent());
		assertTrue(shadowOf(firstPage).wasDestroyCalled());
		assertEquals(View.VISIBLE, IframePopup.helpPopupLayout.getVisibility());
		String page = "file://" + issueFile("popups/frame4.html");
		assertEquals(page, shadowOf(IframePopup.WB).getLastLoadedUrl());
		IframePopup.MyJavaScriptInterface js = (IframePopup.MyJavaScriptInterface) shadowOf(IframePopup.WB).getJavascriptInterface("AndroidFunction");
		onBridge(() -> { js.getseekTime(); js.closeVideoPopup(); });
		assertEquals(page, shadowOf(IframePopup.WB).getLastLoadedUrl());
		js.closePopup();
		assertEquals(View.INVISIBLE, IframePopup.helpPopupLayout.getVisibility());
	}

	@Test
	public void openingABookmarkClosesTheHtmlPopup() {
		ViewerActivityController.controller.goToPage(1);
		// The bookmark is added on page index 1 before the popup opens, so opening it (list id
		// 114, row 0) has to close that popup.
		BookmarkList.addbookmark.performClick();
		tapPage(420, 1030);
		((ListView) BookmarkList.searchlayout.findViewById(114)).performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, HtmlPopup.helpPopupLayout.getVisibility());
		assertEquals("javascript:pauseMediaPlayer();", shadowOf(HtmlPopup.WB).getLastLoadedUrl());
	}
}
