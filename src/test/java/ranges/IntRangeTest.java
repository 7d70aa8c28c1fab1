/*
 * Checks that IntRange equality respects direction and step, and that a descending range with a
 * negative step is not empty.
 */
package ranges;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class IntRangeTest {
    @Test
    public void rangesKeepTheirDirectionAndStep() {
        IntRange down = new IntRange(10, 1, -1);
        assertFalse(down.isEmpty());
        assertNotEquals(new IntRange(10, 1, 1), down);
        assertNotEquals(new IntRange(1, 9, 1), new IntRange(1, 9, 4));
    }
}
