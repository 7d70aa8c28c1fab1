/*
 * Immutable x, y position that carries an index.
 */
package game;

public final class Marker {
    public final int x;
    public final int y;
    public final int index;

    public Marker(int x, int y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }
}
