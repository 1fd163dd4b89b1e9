package com.renneza.module.myps.activity;

import ui.common.ProgressDialogBuilder;

/**
 * Bundles everything one registration step needs: screen, progress dialog, manager and two string
 * values. All fields are fixed at construction.
 */
public final class RegisterParams
{
    public final MYPSRegister register;
    public final ProgressDialogBuilder progress;
    public final com.renneza.module.myps.LicenseManager manager;
    public final String firstValue;
    public final String secondValue;

    public RegisterParams(final MYPSRegister register,
                   final ProgressDialogBuilder progress,
                   final com.renneza.module.myps.LicenseManager manager,
                   final String firstValue, final String secondValue)
    {
        this.register = register;
        this.progress = progress;
        this.manager = manager;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
