/*
 * Runs an Apache FtpServer over one root's folder while the service lives. The static start and
 * stop send intents; onStartCommand records the root, port and address of a start intent and posts
 * a message to NetworkServiceHandler on a background HandlerThread. launchServer builds a listener
 * and one user whose home is the root's path, starts the server and writes its ftp URL into the
 * root's summary. The public fields are shared between the service and that handler, and onDestroy
 * stops the server and ends the thread.
 */
package dev.seltadex.apps.anexplorer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.network.NetworkServiceHandler;

/**
 * Shares a folder of this device over FTP, to anonymous users who may read and write, while the
 * user keeps it on. Starting and stopping run through NetworkServiceHandler, which tells the app
 * by broadcast; the root it tells has the server's address as its summary.
 */
public class NetworkServerService extends Service {
    public static final String ACTION_FTPSERVER_STARTED = "dv.fileexplorer.filebrowser.filemanager.action.FTPSERVER_STARTED";
    public static final String ACTION_FTPSERVER_STOPPED = "dv.fileexplorer.filebrowser.filemanager.action.FTPSERVER_STOPPED";
    public static final String ACTION_STOP = "dv.fileexplorer.filebrowser.filemanager.action.STOP_FTPSERVER";
    public static final String EXTRA_ROOT = "root";
    /** The port, 2121 when left out, and the address the server listens at, all of them when left out. */
    public static final String EXTRA_PORT = "port";
    public static final String EXTRA_ADDRESS = "address";
    public static final int DEFAULT_PORT = 2121;

    public HandlerThread mHandlerThread;
    public NetworkServiceHandler mHandler;
    public FtpServer mServer;
    public RootInfo mRootInfo;
    /**
     * Kept across intents: a start intent without a root leaves the earlier root, port and address
     * in place.
     */
    public int mPort = DEFAULT_PORT;
    public String mAddress;

    public static void start(Context context, RootInfo root) {
        final Intent intent = new Intent(context, NetworkServerService.class);
        intent.putExtra(EXTRA_ROOT, root);
        context.startService(intent);
    }

    public static void stop(Context context) {
        // Stopping also goes through startService, with ACTION_STOP, so stop requests join the
        // same handler queue as start requests.
        context.startService(new Intent(context, NetworkServerService.class).setAction(ACTION_STOP));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler runs on this thread's looper, so messages are handled off the main thread in
        // the order they were sent.
        mHandlerThread = new HandlerThread("NetworkServerService");
        mHandlerThread.start();
        mHandler = new NetworkServiceHandler(mHandlerThread.getLooper(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Message message = mHandler.obtainMessage();
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            // arg1 is 2 for the stop action and 1 for any other intent, a null intent included;
            // NetworkServiceHandler reads arg1 to choose.
            message.arg1 = 2;
        } else {
            message.arg1 = 1;
            // A start intent without EXTRA_ROOT keeps the earlier settings, so the message goes
            // out with whatever root was last given.
            if (intent != null && intent.hasExtra(EXTRA_ROOT)) {
                mRootInfo = intent.getParcelableExtra(EXTRA_ROOT);
                mPort = intent.getIntExtra(EXTRA_PORT, DEFAULT_PORT);
                mAddress = intent.getStringExtra(EXTRA_ADDRESS);
            }
        }
        mHandler.sendMessage(message);
        // Not sticky: if the process is killed, the system does not recreate the service, so the
        // server is not brought back.
        return START_NOT_STICKY;
    }

    public FtpServer getServer() {
        return mServer;
    }

    public RootInfo getRootInfo() {
        return mRootInfo;
    }

    /** Starts the server on the root's folder; false when there is none or it fails to start. */
    public boolean launchServer() {
        // Without a root, or with a root that has no local path, nothing starts and mServer keeps
        // its old value.
        if (mRootInfo == null || mRootInfo.path == null) {
            return false;
        }
        final FtpServerFactory serverFactory = new FtpServerFactory();
        final ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(mPort);
        listenerFactory.setServerAddress(mAddress);
        final Listener listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);
        final BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(mRootInfo.path);
        // The single user is named anonymous and gets WritePermission as its only authority.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            // The user is saved into the user manager before createServer, so the server built
            // from the factory knows that login.
            serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
            serverFactory.getUserManager().save(user);
            final FtpServer server = serverFactory.createServer();
            server.start();
            // mServer is set only after start succeeds, so stopServer never touches a server that
            // failed to start.
            mServer = server;
        } catch (FtpException | RuntimeException e) {
            Log.w("NetworkServerService", "Failed to start the FTP server", e);
            return false;
        }
        mRootInfo.summary = "ftp://" + (mAddress != null ? mAddress : getLanAddress()) + ":" + listener.getPort() + "/";
        return true;
    }

    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
            // Cleared so a later stop does nothing and getServer reports no running server.
            mServer = null;
        }
    }

    /** The address by which other devices of the network reach this one. */
    private static String getLanAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface order; IPv6 addresses are
            // skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("NetworkServerService", "No network address", e);
        }
        // With no such address, or on error, falls back to the loopback address, which only this
        // device can reach.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    @Override
    public void onDestroy() {
        stopServer();
        // quitSafely lets messages already due finish before the thread ends.
        mHandlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
