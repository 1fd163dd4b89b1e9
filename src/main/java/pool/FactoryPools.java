/*
 * Hands out reusable objects: SimplePool first takes one from an ObjectPool and calls its Factory
 * only when the pool yields null, then on release runs the Resetter and gives the object back to
 * the pool. Objects that implement Poolable carry a pool state whose released flag is cleared on
 * acquire and set on release, so the flag shows which side of that cycle the object is on.
 */
package pool;

import android.util.Log;

import objectpool.ObjectPool;

public final class FactoryPools {
    public static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    public interface Poolable {
        ReleaseTracker.PoolState getPoolState();
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * Wraps a new ObjectPool sized by maxSize and pairs it with the no-op resetter, so released
     * objects go back to the pool unchanged.
     */
    public static SimplePool create(int maxSize, Factory factory) {
        ObjectPool pool = new ObjectPool(maxSize);
        Resetter emptyResetter = EMPTY_RESETTER;
        return new SimplePool(pool, factory, emptyResetter);
    }

    public static final class SimplePool<T> {
        public final Factory<T> factory;
        public final ObjectPool pool;
        public final Resetter<T> resetter;

        public SimplePool(ObjectPool pool, Factory<T> factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        public T acquire() {
            T result = (T) pool.acquire();
            if (result == null) {
                result = factory.create();
                // The log call is guarded so the class name is only built into a string when
                // verbose logging for the FactoryPools tag is enabled.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + (result.getClass()));
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().released = false;
            }
            return result;
        }

        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().released = true;
            }
            // The reset runs before the object is handed back, so whoever acquires it next gets
            // the reset state; the pool's own result is returned as is.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
