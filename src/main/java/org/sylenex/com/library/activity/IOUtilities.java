/*
 * Closes a stream if it is not null, swallowing any IOException so callers need no try block.
 */
package org.sylenex.com.library.activity;

import java.io.Closeable;
import java.io.IOException;

public class IOUtilities {

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
