/*
 * Static shared instance, a settable static field and a factory.
 */
package shared;

public final class SharedState {
    public static final SharedState INSTANCE = new SharedState();
    public static SharedState state;

    public static SharedState createState() {
        return new SharedState();
    }
}
