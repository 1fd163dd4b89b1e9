/*
 * Collects a package's activity class names without duplicates and, for installed packages, its
 * launcher activity class. It then joins the names with spaces so that matchesText can search them
 * as one string. All work happens in the constructor, and later calls only read the lists and the
 * joined text.
 */
package app.manifest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class PackageActivities
{
	public final ArrayList<String> activityNames = new ArrayList();
	public final ArrayList<String> launcherClasses = new ArrayList();
	public String joinedActivities;

	public PackageActivities(PackageManager pm, PackageInfo packageInfo, PackageRecord.PackageSource source)
	{
		new HashSet();
		new HashSet();
		new HashSet();
		// The activities array is null when the PackageInfo carries no activity details, which
		// leaves the list empty.
		if (packageInfo.activities != null)
			for (ActivityInfo ai : packageInfo.activities)
				if (!this.activityNames.contains(ai.name))
					this.activityNames.add(ai.name);
		
		if (source == PackageRecord.PackageSource.INSTALLED)
			try
			{
				boolean add = true;
				// A package without a launch intent returns null here. The exception that follows
				// is swallowed, and launcherClasses stays empty.
				Intent launchIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);
				String clazz = launchIntent.getComponent().getClassName();
				if (!clazz.isEmpty())
				{	if (this.launcherClasses.contains(clazz)) add = false;
					if (add) this.launcherClasses.add(clazz); }
			}
			catch (Throwable catchedException) {}
		// joinedActivities stays null when there are no activities. In that case matchesText
		// returns false and getJoinedActivities returns "".
		if (!this.activityNames.isEmpty())
			this.joinedActivities = TextUtils.join(" ", this.activityNames);
	}

	public final boolean containsActivity(String activityName)
	{	return this.activityNames.contains(activityName); }

	public final boolean matchesText(String text, boolean ignoreCase)
	{
		// Case-insensitive matching lowercases both sides with the default locale before the
		// substring test.
		if (this.joinedActivities == null)
			return false;
		if (ignoreCase)
			return this.joinedActivities.toLowerCase().contains(text.toLowerCase());
		return this.joinedActivities.contains(text);
	}

	public final String getJoinedActivities()
	{	return this.joinedActivities == null ? "" : this.joinedActivities; }
}
