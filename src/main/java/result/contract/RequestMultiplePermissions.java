/*
 * Builds the launch intent that carries the requested permission names, can answer without any
 * launch, and turns the returned extras into name-to-boolean pairs. getSynchronousResult answers
 * only when every name passes the e0.a_2.a check; a null from it means the intent from
 * createIntent must be launched. parseResult then reads the same PERMISSIONS extra that
 * createIntent wrote, alongside a parallel GRANT_RESULTS array.
 */
package result.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import fa.e_2;
import fa.h_2;

import ga.f_2;
import ga.g_2;
import ga.n_2;
import ga.s_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ResultContract<String[], Map<String, Boolean>> {
    @Override
    public final Intent createIntent(ComponentActivity context, Object input) {
        String[] permissions = (String[]) input;
        Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        return intent;
    }

    @Override
    public final Result getSynchronousResult(ComponentActivity context, Object input) {
        String[] permissions = (String[]) input;
        // An empty array yields n_2.g at once, with no check and no launch.
        if (permissions.length == 0) {
            return new Result(n_2.g);
        }
        boolean allGranted = true;
        int length = permissions.length;
        // Stops at the first permission for which e0.a_2.a returns nonzero, since one such
        // permission is enough to force a launch.
        for (int i = 0; i < length; i++) {
            if (e0.a_2.a(context, permissions[i]) != 0) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            int mapCapacity = h_2.r(permissions.length);
            // Capacity is clamped to at least 16, so a request for three permissions still gets a
            // 16-slot map.
            int capacity = mapCapacity < 16 ? 16 : mapCapacity;
            // LinkedHashMap keeps the input order, and a duplicated name collapses into one entry.
            Map<String, Boolean> linkedHashMap = new LinkedHashMap<>(capacity);
            for (String str : permissions) {
                linkedHashMap.put(str, Boolean.TRUE);
            }
            return new Result(linkedHashMap);
        }
        // Returning null here tells the caller to launch the intent built by createIntent.
        return null;
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        Map result = n_2.g;
        // -1 is Activity.RESULT_OK; any other code, such as a cancel, yields n_2.g.
        if (resultCode == -1) {
            if (intent == null) {
                return result;
            }
            String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // If either extra is missing, the result is n_2.g rather than a partial result.
            if (intArrayExtra == null || stringArrayExtra == null) {
                return result;
            }
            ArrayList grantResults = new ArrayList(intArrayExtra.length);
            for (int i : intArrayExtra) {
                // A code of 0 (PackageManager.PERMISSION_GRANTED) becomes true, and any other code
                // becomes false.
                grantResults.add(Boolean.valueOf(i == 0));
            }
            ArrayList permissions = f_2.o0(stringArrayExtra);
            Iterator permissionsIterator = permissions.iterator();
            Iterator grantIterator = grantResults.iterator();
            ArrayList entries = new ArrayList(Math.min(g_2.k0(permissions), g_2.k0(grantResults)));
            // Pairs the two lists and stops at the shorter one: names [A, B] with codes [0, -1]
            // give (A, true), (B, false), while names [A, B] with only [0] give just (A, true).
            while (permissionsIterator.hasNext() && grantIterator.hasNext()) {
                Object o1 = permissionsIterator.next();
                Object o2 = grantIterator.next();
                entries.add(new e_2(o1, o2));
            }
            return s_2.E(entries);
        }
        return result;
    }
}
