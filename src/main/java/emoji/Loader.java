/*
 * Holds the MetadataLoader that fetches the emoji font.
 */
package emoji;

public final class Loader {
    public final MetadataLoader metadataLoader;

    public Loader(MetadataLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
