package dev.seltadex.apps.anexplorer.misc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for each provider authority: the operations on one provider run in the
 * order they were handed in, and a slow provider holds up no other.
 */
public class ProviderExecutor {
    public static final Map<String, Executor> gExecutors = new HashMap<>();

    public static Executor forAuthority(String authority) {
        synchronized (gExecutors) {
            Executor executor = gExecutors.get(authority);
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(runnable -> {
                    final Thread thread = new Thread(runnable, "ProviderExecutor: " + authority);
                    thread.setDaemon(true);
                    return thread;
                });
                gExecutors.put(authority, executor);
            }
            return executor;
        }
    }
}
