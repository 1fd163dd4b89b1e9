package com.renneza.quatavo.service;

import android.content.Intent;

import b0.k_2;

public class BootService extends k_2 {

    @Override
    public final void b() {
        // Hands an explicit Intent for BackgroundService to a_2.e.
        c0.a_2.e(this, new Intent(this, BackgroundService.class));
    }
}
