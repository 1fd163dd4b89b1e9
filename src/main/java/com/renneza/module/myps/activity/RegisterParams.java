/*
 * Bundles what a registration step needs: the calling activity, its progress dialog, the
 * LicenseManager, and the username and password, all fixed at construction.
 */
package com.renneza.module.myps.activity;

import ui.common.ProgressDialogBuilder;

public final class RegisterParams
{
    public final BaseActivity context;
    public final ProgressDialogBuilder progressDialog;
    public final com.renneza.module.myps.LicenseManager manager;
    public final String username;
    public final String password;

    public RegisterParams(final BaseActivity context,
                   final ProgressDialogBuilder progress,
                   final com.renneza.module.myps.LicenseManager manager,
                   final String username, final String password)
    {
        this.context = context;
        this.progressDialog = progress;
        this.manager = manager;
        this.username = username;
        this.password = password;
    }
}
