/*
 * Base class for the library's Robolectric tests. Before each test it copies the sample data to a
 * temporary folder, starts the stub server on a free port, points the app at it, resets static app
 * state and sends AsyncTasks to its own thread pool; after each test it waits for that pool and
 * stops the server. Subclasses use the helpers to log in, open the shelf, download and open an
 * issue, and to wait for started activities and alerts while the main looper keeps running.
 */
package org.sylenex.com.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.DownloadListActivity;
import org.sylenex.com.library.core.sucessfulLoginPage;
import org.sylenex.com.library.core.validateUser;
import org.sylenex.stubs.PublisherServer;

/**
 * Runs each test against the publisher stand-in server (stubs/server) on loopback, serving a
 * copy of the sample data (stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTestCase {

	/**
	 * Each test works on its own copy, so one test's downloads and changes never reach another
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected PublisherServer server;
	protected File data;
	/**
	 * AsyncTasks run on this pool instead of Robolectric's, so stopServer can wait for them to
	 * end.
	 */
	private final ExecutorService tasks = Executors.newCachedThreadPool();

	@Before
	public void startServer() throws Exception {
		data = tmp.newFolder("data");
		copy(new File("stubs/data").toPath(), data.toPath());
		// Port 0 lets the system pick a free port, which the server then reports through port().
		server = PublisherServer.start(0, data);
		SylenexConfig.setServer("http://127.0.0.1:" + server.port() + "/");
		// These statics outlive a test in the same JVM, so each test starts with the sample, help
		// and year filter off.
		SylenexApplication.isSample = SylenexApplication.isSampleVisited = SylenexApplication.showHelpScreen = false;
		SylenexGridActivity.currentYearSelected = "All";
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	// A test's background work ends before the next test's app starts.
	@After
	public void stopServer() throws Exception {
		tasks.shutdown();
		tasks.awaitTermination(20, TimeUnit.SECONDS);
		server.stop();
	}

	protected static void copy(Path from, Path to) throws Exception {
		// Files.walk visits a directory before what it contains, so each folder is created before
		// any file is copied into it; files that already exist are replaced.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (Files.isDirectory(p))
					Files.createDirectories(to.resolve(from.relativize(p)));
				else
					Files.copy(p, to.resolve(from.relativize(p)), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	// Runs the main thread's work until the condition holds, while background work goes on.
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for at most 20 seconds, moving the main looper's clock 20 ms each
		// round so posted and delayed work runs.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	// The activity that the given one starts next, once it has started it.
	protected static Intent waitForStart(Activity activity) {
		// peek leaves the intent queued and get then removes it, so the same start is not reported
		// twice.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String waitForAlert() {
		// ProgressDialog is an AlertDialog, so progress dialogs are skipped and only a real
		// message counts.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The reset lets the next call wait for a new alert instead of finding this one.
		ShadowAlertDialog.reset();
		return shadowOf(alert).getMessage().toString();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return controller(type, intent).get();
	}

	protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		// setClass fills in the intent's component, and setup runs create, start and resume.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
	}

	protected static validateUser login(String user, String password) {
		validateUser v = Robolectric.buildActivity(validateUser.class).setup().get();
		((EditText) v.findViewById(R.id.edit1)).setText(user);
		((EditText) v.findViewById(R.id.edit2)).setText(password);
		// btn2 submits the user name and password typed into edit1 and edit2.
		v.findViewById(R.id.btn2).performClick();
		return v;
	}

	// The issue downloaded by a tap on its cover on the shelf, then opened by a second tap.
	protected static Intent downloadAndOpen(String folder, String title) {
		SylenexGridActivity shelf = openShelf().get();
		shadowOf(shelf).getNextStartedActivity(); // the help screen of a first shelf
		shelf.onView(folder, folder, title);
		// Waits until the first download entry is complete and no download is still running.
		waitFor(() -> DownloadListActivity.data.get(0).mComplete && DownloadListActivity.down.downloadCount == 0);
		// The issue is now on the device, so the second tap opens the viewer.
		shelf.onView(folder, folder, title);
		return shadowOf(shelf).getNextStartedActivity();
	}

	// The library as a user gets it: a login, the library download, then the shelf.
	protected static ActivityController<SylenexGridActivity> openShelf() {
		sucessfulLoginPage page = start(sucessfulLoginPage.class, waitForStart(login("reader", "reader")));
		// The login page starts the download page, which then starts the shelf; each start is
		// waited for in turn.
		return controller(SylenexGridActivity.class, waitForStart(page));
	}
}
