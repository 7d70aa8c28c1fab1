/*
 * Static shared instance, a settable cached field and a factory.
 */
package urls;

public final class UrlHelper {
    public static final UrlHelper instance = new UrlHelper();
    public static UrlHelper cached;

    public static UrlHelper create() {
        return new UrlHelper();
    }
}
