package app.di;

/**
 * A provider whose instances can be memoized by wrapping it in a {@link ScopedProvider}.
 *
 * @param <T> type of the instances to provide
 * @see ScopedProvider
 */
public interface Provider<T> extends inject.Provider<T> {}
