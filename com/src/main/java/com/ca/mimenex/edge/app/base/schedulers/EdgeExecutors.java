/*
 * Holds a single cached thread pool, built when the class loads and handed to every caller of
 * getCachedPool.
 */
package com.ca.mimenex.edge.app.base.schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The console's shared thread pools.
 */
public class EdgeExecutors {

    private static final ExecutorService cachedPool = Executors.newCachedThreadPool();

    public static ExecutorService getCachedPool() {
        return cachedPool;
    }
}
