package scan.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/// ScanFuture is similar to [Future] class,
/// but adds [#addListener(Runnable, Executor)] method
/// that registers a listener to be run on the given executor.
///
/// @param <T> The result type returned by this Future's `get` method.
public interface ScanFuture<T> extends Future<T> {
	/**
	 * Each listener is paired with its own executor, so the caller chooses the thread it runs on.
	 */
	void addListener(Runnable listener, Executor executor);
}
