/*
 * Hands runnables to fixed-size thread pools that are created lazily and shared through a static
 * map keyed by pool size and key string. Each FixedPoolExecutor carries its own size (default 3)
 * and key ("default"). execute builds a PoolKey from them, so instances with equal settings reuse
 * one pool, while a different size under the same key gets a separate pool.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 异步执行工具类
 *
 * @see #DEFAULT_KEY_ID
 */
public final class ExecutorUtils {
    /**
     * 默认键id
     */
    public static final int DEFAULT_KEY_ID;

    static {
        DEFAULT_KEY_ID = 0;
        new Handler(Looper.getMainLooper());
    }

    /**
     * 固定大小线程池执行器
     */
    public static final class FixedPoolExecutor implements Executor {
        /**
         * 线程池缓存，按索引存取
         *
         * @see #mKeyID
         */
        public static final HashMap pools = new HashMap();
        /**
         * 线程池大小
         */
        public int mPoolSize = 3;
        /**
         * 线程池key，用来存取线程池
         *
         * @see #pools
         */
        public String mKeyID = "default";

        /**
         * 设置线程池大小
         *
         * @param corePoolSize 初始化线程池大小
         * @return 对象本身
         */
        public FixedPoolExecutor setPoolSize(int corePoolSize) {
            // Sizes below 1 are rejected here, before they can reach newFixedThreadPool.
            if (corePoolSize < 1) {
                throw new IllegalArgumentException("Thread pool size cannot be less than 1");
            } else {
                this.mPoolSize = corePoolSize;
            }
            return this;
        }

        @Override
        public void execute(Runnable runList) {
            PoolKey key = new PoolKey(mPoolSize, mKeyID);
            Executor executor;
            // The lookup and the insert happen under one class lock, so two threads asking for the
            // same key cannot both create a pool.
            synchronized (FixedPoolExecutor.class) {
                executor = (Executor) pools.get(key);
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(mPoolSize);
                    pools.put(key, executor);
                }
            }
            // Submitting outside the lock keeps the lock held only for the map access.
            executor.execute(runList);
        }
    }

    /**
     * 线程池索引类，用来执行线程池数据的存取
     */
    public static final class PoolKey {
        /**
         * 线程池大小
         */
        public final int poolSize;
        /**
         * 线程池名称
         */
        public final String name;

        /**
         * 初始化构造器
         *
         * @param poolSize 线程池大小
         * @param name     线程池存储名称
         */
        public PoolKey(int poolSize, String name) {
            this.poolSize = poolSize;
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            PoolKey poolKey = (PoolKey) obj;
            if (poolSize != poolKey.poolSize) {
                return false;
            }
            return name.equals(poolKey.name);
        }

        @Override
        public int hashCode() {
            // For size 3 and name "default" the hash is 93 plus "default".hashCode(), which agrees
            // with equals because both use the same two fields.
            int i = poolSize * 31;
            return i + name.hashCode();
        }
    }
}
