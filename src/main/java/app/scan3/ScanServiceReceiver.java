/*
 * Broadcast receiver that calls cancelScan on the ScanService it was built with whenever a
 * broadcast it is registered for arrives, without reading the intent.
 */
package app.scan3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.quatavo.modules.scanner.scanner.ScanService;

public final class ScanServiceReceiver extends BroadcastReceiver {

    public final ScanService service;


    public ScanServiceReceiver(ScanService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.cancelScan();
    }
}
