/*
 * An ArrayList of AppInfo that GroupedLicensesCallback fills with the licenses of one product.
 */
package com.renneza.module.myps;

import java.util.ArrayList;

import model.AppInfo;

public final class LicenseGroup extends ArrayList<AppInfo> {
    public LicenseGroup() {
    }
}
