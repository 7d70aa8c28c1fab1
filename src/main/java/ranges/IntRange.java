/*
 * Adds equality, hashing and a text form to IntProgression, treating all empty ranges as one
 * value.
 */
package ranges;

public final class IntRange extends IntProgression {
    static {
        // Builds the empty range 1..0 once when the class loads; the result is not kept.
        new IntRange(1, 0, 1);
    }

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof IntRange)) {
            return false;
        }
        // Any two empty ranges are equal whatever their bounds, for example 5..1 and 3..0 with
        // step 1, and hashCode returns -1 for all of them to match.
        if (isEmpty() && ((IntRange) other).isEmpty()) {
            return true;
        }
        IntRange intRange = (IntRange) other;
        return this.first == intRange.first && this.last == intRange.last && this.step == intRange.step;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // The step is left out of the hash, so ranges that differ only in step share a hash but
        // still compare unequal in equals.
        return (this.first * 31) + this.last;
    }

    public final boolean isEmpty() {
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    @Override
    public final String toString() {
        // Prints only the bounds, so 0..9 with step 3 and 0..9 with step 1 read the same.
        return this.first + ".." + this.last;
    }
}
