package unnamed;

/** What the image loader loads: the icon of one package. */
public final class ImageData {

    public final String packageName;

    public ImageData(String packageName) {
        this.packageName = packageName;
    }
}
