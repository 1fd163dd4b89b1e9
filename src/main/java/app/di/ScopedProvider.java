package app.di;

/**
 * A {@link Provider} implementation which memoizes and loads instance from another {@link
 * Provider} it wraps. This Provider provides a single instance of its element on request.
 */
public final class ScopedProvider<T> implements inject.Provider<T> {

  /**
   * Sentinel distinct from null, so a provider that returns null is cached too and not asked
   * again.
   */
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider<T> provider;
  public volatile Object instance;

  /**
   * Constructs a scoped delegate provider. The delegate will be asked only once. All future
   * requests will be served from memory.
   */
  public static <T> inject.Provider<T> of(Provider<T> delegate) {
    if ((Object) delegate instanceof ScopedProvider) {
      return delegate;
    }

    var provider = new ScopedProvider<T>();
    provider.instance = UNINITIALIZED;
    provider.provider = delegate;
    return provider;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
    // Double-checked locking: the volatile read skips the lock once a value is stored, and the
    // value is read again under the lock because another thread may have stored it meanwhile.
    var instance = this.instance;
    if (instance == UNINITIALIZED) {
      synchronized (this) {
        instance = this.instance;
        if (instance == UNINITIALIZED) {
          // Runs while holding the lock; a recursive call from the same thread re-enters it.
          instance = provider.get();

          // A recursive call through the wrapped provider may already have stored an instance.
          var current = this.instance;
          if (current != UNINITIALIZED && current != instance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                + current + " & " + instance + ". This is likely due to a circular dependency.");
          }
          this.instance = instance;

          /*
           * Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC.
           */
          provider = null;
        }
      }
    }

    return (T) instance;
  }
}
