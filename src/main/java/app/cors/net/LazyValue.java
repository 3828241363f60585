/*
 * Computes a value once, on the first get, using double-checked locking. The volatile field makes
 * the stored value visible to every thread once it is set.
 */
package app.cors.net;

public abstract class LazyValue<T> {

    private volatile T value;

    public T get() {
        // If create returns null, each later get calls create again.
        if (value == null)
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        return value;
    }

    protected abstract T create();
}
