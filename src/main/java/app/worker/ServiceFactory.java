/*
 * Builds a new PurchaseStore on every get() call from a fixed module and six injected sources,
 * fetching a fresh value from each provider per call. The context comes from the module's payload,
 * and the store factory's result is cast to WorkCallbacks, so that factory must produce one.
 */
package app.worker;

import app.di.Factory;
import app.di.NotificationParams;

import app.work.internal.Preconditions;

import app.util.resolve.Resolver;

import android.content.Context;

import java.util.concurrent.Executor;

import inject.Provider;
import persistence.SessionConfig;
import persistence.ThreadPool;
import scheduling.StoreFactory;
import settings.SettingsStore;
import time.Clock;

public final class ServiceFactory implements Factory {
    public final NotificationParams module;
    public final Provider<SettingsStore> configProvider;
    public final Provider<ThreadPool> repoProvider;
    public final StoreFactory storeProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<Resolver> billingProvider;
    public final Provider<SessionConfig> sessionProvider;

    public ServiceFactory(NotificationParams module, Provider config, Provider repo, StoreFactory store, Provider executor, Provider billing, Provider session) {
        this.module = module;
        this.configProvider = config;
        this.repoProvider = repo;
        this.storeProvider = store;
        this.executorProvider = executor;
        this.billingProvider = billing;
        this.sessionProvider = session;
    }

    @Override
    public final Object get() {
        NotificationParams notificationParams = this.module;
        Context context = (Context) notificationParams.payload;
        // The Preconditions and Clock arguments are created anew for each store and are not shared
        // between instances.
        return new PurchaseStore(context, this.configProvider.get(), this.repoProvider.get(), (WorkCallbacks) this.storeProvider.get(), this.executorProvider.get(), this.billingProvider.get(), new Preconditions(7), new Clock(6), this.sessionProvider.get());
    }
}
