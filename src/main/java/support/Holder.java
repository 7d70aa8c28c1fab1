/*
 * Immutable pairing of an object with an int kind.
 */
package support;

public final class Holder {
    public final Object value;
    public final int kind;

    public Holder(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
