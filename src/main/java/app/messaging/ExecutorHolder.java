/*
 * Pairs an executor service with a SmallMap of callbacks; both references are fixed at
 * construction and the map starts empty.
 */
package app.messaging;

import java.util.concurrent.ExecutorService;

import maps.SmallMap;

public final class ExecutorHolder {
    public final ExecutorService executor;
    public final SmallMap callbacks = new SmallMap<>();

    public ExecutorHolder(ExecutorService executorService) {
        this.executor = executorService;
    }
}
