/*
 * Describes an arithmetic sequence of ints by first, last and step, and iterates it through
 * IntProgressionIterator. The constructor rejects a zero step and Integer.MIN_VALUE, then moves
 * last to the nearest value actually reached from first, so the iterator can stop by testing
 * equality with last.
 */
package ranges;

import java.util.Iterator;

import markers.ReadOnlyMarker;

public abstract class IntProgression implements Iterable, ReadOnlyMarker {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Negating MIN_VALUE overflows back to itself, which would break the -step used for
        // negative steps below.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = first;
        // Move last onto the grid of values reachable from first with this step
        if (step > 0) {
            if (first < last) {
                int i = last % step;
                if (i < 0) {
                    i += step;
                }
                int i2 = first % step;
                if (i2 < 0) {
                    i2 += step;
                }
                int i3 = (i - i2) % step;
                last -= i3 < 0 ? i3 + step : i3;
            }
        } else if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else {
            // Mirror case for a descending step, working with -step: first 10, last 0 and step -3
            // give 10 mod 3 = 1 and 0 mod 3 = 0, so last rises to 1 and the values are 10, 7, 4,
            // 1.
            if (first > last) {
                int i4 = -step;
                int i5 = first % i4;
                if (i5 < 0) {
                    i5 += i4;
                }
                int i6 = last % i4;
                if (i6 < 0) {
                    i6 += i4;
                }
                int i7 = (i5 - i6) % i4;
                last += i7 < 0 ? i7 + i4 : i7;
            }
        }
        this.last = last;
        this.step = step;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
