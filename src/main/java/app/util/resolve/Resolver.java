/*
 * Declares a generic resolve step that takes a deferred value supplier.
 */
package app.util.resolve;

public interface Resolver {

    <T> T resolve(Supplier<T> supplier);

    interface Supplier<T> {

        T get();
    }
}
