package app.provider;

import javax.inject.Provider;

public final class SingletonProvider<T> implements Provider<T> {

    public static final Object sentinel = new Object();

    public volatile Provider<T> delegate;
    public volatile Object value = sentinel;

    public SingletonProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns a provider that caches the instance from the given delegate and
     * thus implements the singleton pattern.
     */
    @SuppressWarnings("unchecked") // safe covariant cast
    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        if (delegate == null) throw null; // catch a mistake if a null slips in

        // if provider is already a SingletonProvider no additional is needed - return provider
        if (delegate instanceof SingletonProvider) {
            return (Provider<T>) delegate;
        }
        // memoized singleton: create exactly one instance. The instance is created lazily when first needed
        return new SingletonProvider<T>(delegate);
    }

    /**
     * Returns the cached instance, creating it on first use with double-checked locking.
     */
    @Override
    @SuppressWarnings("unchecked")  // cast only happens when result comes from the provider
    public T get() {
        Object result = value;

        if (result == sentinel) {
            synchronized (this) {
                result = value;
                if (result == sentinel) {
                    // still the sentinel: first use => call the underlying delegate
                    result = delegate.get();
                    checkSameResult(value, result);   // same result?
                    value = result;

                    // Free the reference to the delegate
                    delegate = null;
                }
            }
        }

        return (T) result;
    }

    /**
     * Validates that the given current result is the same as the newly computed result.
     */
    public static Object checkSameResult(Object current, Object newResult) {
        // if sentinel, no first use and no compare!
        boolean initialized = current != sentinel;
        if (initialized && current != newResult) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + current + " & " + newResult + ". This is likely "
                    + "due to a circular dependency.");
        }

        return newResult;
    }

}
