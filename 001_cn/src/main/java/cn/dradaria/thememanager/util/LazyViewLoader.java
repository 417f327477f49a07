package cn.dradaria.thememanager.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Returns an empty FrameLayout at once and fills it with the provider's view the first time the
 * calling thread's message queue goes idle, so heavy inflation waits until pending messages are
 * handled.
 */
public class LazyViewLoader {

	public View createView(final Context context,
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState, final ViewProvider provider) {
		final FrameLayout frameLayout = new FrameLayout(context);
		// Needs a thread with a Looper, such as the main thread.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				ThemeLog.debug("LazyJobHelper", "queueIdle: ");
				if (provider != null) {
					frameLayout.addView(provider.createContent(inflater,container,savedInstanceState));
				}
				// Returning false removes the idle handler, so the content is added only once.
				return false;
			}
		});
		return frameLayout;
	}

	public interface ViewProvider {

		public View createContent(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState);
	}
}
