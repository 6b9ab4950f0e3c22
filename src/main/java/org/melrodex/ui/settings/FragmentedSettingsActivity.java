/*
 * Builds the settings screen's header list from the preferences_headers XML resource and drops the
 * book settings header when SettingsManager has no book settings. The no-argument onCreate hook is
 * overridden with an empty body.
 */
package org.melrodex.ui.settings;

import android.annotation.TargetApi;

import java.util.Iterator;
import java.util.List;

import org.melrodex.common.settings.SettingsManager;
import org.melrodex.ui.settings.fragments.BookFragment;
import org.sylenex.com.library.R;

@TargetApi(11)
public class FragmentedSettingsActivity extends SettingsActivity {

    @Override
    protected void onCreate() {
    }

    @Override
	public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preferences_headers, target);
        // Only the first header whose fragment is BookFragment is removed, and the return ends the
        // scan right after it.
        if (SettingsManager.getBookSettings() == null) {
            for (final Iterator<Header> i = target.iterator(); i.hasNext(); ) {
                final Header header = i.next();
                if (BookFragment.class.getName().equals(header.fragment)) {
                    i.remove();
                    return;
                }
            }
        }
    }
}
