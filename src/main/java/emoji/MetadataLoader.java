/*
 * Starts a font load that reports its outcome to a LoadCallback.
 */
package emoji;

public interface MetadataLoader {
    void load(LoadCallback callback);
}
