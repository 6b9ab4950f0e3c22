package org.sylenex.com.library;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.sylenex.com.library.core.validateUser;
import org.sylenex.stubs.PublisherServer;

/**
 * The start command (README): Android hosts this app, and here Robolectric is its host. Starts
 * the publisher stand-in server on the port of the app's defaultUrl setting, serving a copy of
 * the sample data, then runs the launcher screen, lets it settle and saves a picture of its
 * window to target/login.png. Not a test: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The folder is fixed, and copy only overwrites files, so files left by an earlier run
		// stay in place.
		File data = new File("target/start-data");
		LibraryTestCase.copy(new File("stubs/data").toPath(), data.toPath());
		String url = RuntimeEnvironment.getApplication().getString(R.string.defaultUrl);
		// The port is taken from defaultUrl, so the app reaches the server at the address it
		// already has configured.
		PublisherServer server = PublisherServer.start(Uri.parse(url).getPort(), data);
		try {
			validateUser login = Robolectric.buildActivity(validateUser.class).setup().get();
			// Running the queued main-thread work lays out the window, which must happen before it
			// is drawn.
			shadowOf(Looper.getMainLooper()).idle();
			View window = login.getWindow().getDecorView();
			// createBitmap throws on a zero width or height, so the window must already have its
			// size.
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/login.png")) {
				// PNG is lossless, so the quality value of 100 does not change the output.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("The login screen is in target/login.png");
		} finally {
			// The server is stopped even when drawing or saving fails.
			server.stop();
		}
	}
}
