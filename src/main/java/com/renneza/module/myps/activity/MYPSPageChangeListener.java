/*
 * All three callbacks have empty bodies and the MYPSMain argument is not stored, so nothing
 * happens.
 */
package com.renneza.module.myps.activity;

public class MYPSPageChangeListener implements k1.b_2.h_2 {

    public MYPSPageChangeListener(MYPSMain main) {
    }

    @Override
    public void a(int i, float v, int i1) {
    }

    @Override
    public void b(int i) {

    }

    @Override
    public void c(int i) {

    }
}
