package markers;

/**
 * Marks a type whose instances are not changed through it.
 */
public interface ReadOnlyMarker {
}
