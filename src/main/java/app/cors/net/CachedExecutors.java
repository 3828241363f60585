/*
 * Gives the whole process one shared cached thread pool, which LazyValue creates on the first
 * getExecutor call.
 */
package app.cors.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局唯一实例线程池
 */

public class CachedExecutors {
    private static final LazyValue<ExecutorService> holder = new LazyValue<ExecutorService>() {
        @Override
        protected ExecutorService create() {
            // A cached pool starts threads on demand and reuses idle ones, so it has no fixed
            // limit.
            return Executors.newCachedThreadPool();
        }
    };

    public static ExecutorService getExecutor() {
        return holder.get();
    }
}
