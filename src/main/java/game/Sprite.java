/*
 * Mutable bitmap with a rotation, a size, an index and an x, y position.
 */
package game;

import android.graphics.Bitmap;

public final class Sprite {
    public Bitmap bitmap;
    public int rotation;
    public int size;
    public int index;
    public int x;
    public int y;
}
