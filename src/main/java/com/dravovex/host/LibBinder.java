/*
 * Returned by LibService.onBind so same-process clients can reach the service object.
 */
package com.dravovex.host;

import android.os.Binder;

public class LibBinder extends Binder {

    final LibService service;

    public LibBinder(LibService libService) {
        service = libService;
    }

    LibService getService() {
        return service;
    }

}
