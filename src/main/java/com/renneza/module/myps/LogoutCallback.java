package com.renneza.module.myps;

import callbacks.ActivationCallback;

import com.renneza.module.myps.activity.LogoutListener;

import ec.z_2;

import app.network.model.GeneralResponse;

public final class LogoutCallback implements ActivationCallback {

    public final MypsClient manager;
    public final ActivationCallback callback;

    public LogoutCallback(MypsClient manager, LogoutListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        completeLogout();
    }

    @Override
    public void onFailure(Throwable throwable) {
        completeLogout();
    }

    public final void completeLogout() {
        if (manager.storage.getToken(false).isEmpty()) {
            manager.storage.clearSession();

            ActivationCallback callback = this.callback;
            if (callback != null) callback.onSuccess();
        } else {
            MypsClient.getApi(manager.context).logout(String.format("Bearer %s",
                    manager.storage.getToken(false))).w(new ec.d_2<GeneralResponse>() {
                @Override
                public void b(ec.b_2<GeneralResponse> call, z_2<GeneralResponse> response) {
                    manager.storage.clearSession();

                    ActivationCallback callback = LogoutCallback.this.callback;
                    if (callback != null) callback.onSuccess();
                }

                @Override
                public void c(ec.b_2<GeneralResponse> call, Throwable throwable) {
                    manager.storage.clearSession();

                    ActivationCallback callback = LogoutCallback.this.callback;
                    if (callback != null) callback.onFailure(throwable);
                }
            });
        }
    }
}
