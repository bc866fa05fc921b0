/*
 * Starts or stops the server owned by a network server service, driven by messages on the given
 * looper, and sends a broadcast after each transition. The handler holds the service only weakly,
 * so it does not keep the service reachable, and messages that arrive after the service is
 * collected are dropped. Start and stop outcomes are announced with the service's root info
 * attached.
 */
package dev.seltadex.apps.anexplorer.network;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dev.seltadex.apps.anexplorer.service.NetworkServerService;

import java.lang.ref.WeakReference;

public class NetworkServiceHandler extends Handler {

	/**
	 * get() returns null once the service has been collected, which handleMessage checks before
	 * any work.
	 */
	public final WeakReference<NetworkServerService> serviceRef;

    public NetworkServiceHandler(Looper looper, NetworkServerService service) {
        super(looper);
        this.serviceRef = new WeakReference<>(service);
    }

	@Override
	public void handleMessage(Message msg) {
        NetworkServerService service = serviceRef.get();
        if (service == null) {
            return;
        }

        // arg1: 1 starts the server, 2 stops it
        if (msg.arg1 == 1) {
            // Start only when no server exists, so a repeated start message does nothing.
            if (service.getServer() == null) {
                // A failed launch, or one that reports success yet leaves no server, stops the
                // service, and no started broadcast is sent.
                if (!service.launchServer() || service.getServer() == null) {
                    service.stopSelf();
                } else {
                    sendBroadcast(service, "dv.fileexplorer.filebrowser.filemanager.action.FTPSERVER_STARTED");
                }
            }

        } else if (msg.arg1 == 2) {
            if (service.getServer() != null) {
                service.stopServer();
            }
            // A stop message always ends the service and announces the stop, even when no server
            // was running.
            service.stopSelf();
            sendBroadcast(service, "dv.fileexplorer.filebrowser.filemanager.action.FTPSERVER_STOPPED");

        }
	}

    /**
     * The intent carries the action and a "root" parcelable, and setPackage limits delivery to one
     * fixed package.
     */
    public final void sendBroadcast(NetworkServerService service, String action) {
        Intent intent = new Intent(action);
        Bundle extras = new Bundle();
        extras.putParcelable("root", service.getRootInfo());
        intent.setPackage("dv.fileexplorer.filebrowser.filemanager");
        intent.putExtras(extras);
        service.sendBroadcast(intent);
    }
}
