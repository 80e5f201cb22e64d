// Stand-in for Minecraft: the shared background executor (daemon threads).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Util {
    /**
     * Caps the pool at four threads, all named alike; Minecraft's own background pool allows many
     * more, each numbered.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 1)), r -> {
                Thread t = new Thread(r, "Worker-Main");
                t.setDaemon(true);
                return t;
            });

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
}
