package lazy;

import java.util.function.Supplier;

/**
 * Computes its value on the first getValue() and returns that same value afterwards.
 */
public final class LazyValue {
    public Supplier initializer;
    public Object value;

    public LazyValue(Supplier initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        // Clearing the initializer makes it run only once, even when it returns null.
        if (initializer != null) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}
