/*
 * Walks an IntProgression from first toward last, returning each value boxed as an Integer. It
 * relies on last being reachable from first in whole steps, and it stops when next equals
 * finalElement.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

import markers.ReadOnlyMarker;

public final class IntProgressionIterator implements Iterator, ReadOnlyMarker {
    public final int finalElement;
    public boolean hasNext;
    public int next;
    public final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean nonEmpty = true;
        // Empty when the step points away from last, for example first 5, last 1, step 1.
        if (step <= 0 ? first < last : first > last) {
            nonEmpty = false;
        }
        this.hasNext = nonEmpty;
        if (!nonEmpty) {
            // An empty iterator parks next on finalElement, so its first next() call takes the
            // throw branch.
            first = last;
        }
        this.next = first;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override // java.util.Iterator
    public final Object next() {
        int i = this.next;
        // Reaching finalElement returns it once and clears hasNext; not adding the step here keeps
        // next from overflowing when last is near Integer.MAX_VALUE.
        if (i == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = this.step + i;
        }
        return Integer.valueOf(i);
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
