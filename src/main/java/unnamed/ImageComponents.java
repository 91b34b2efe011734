package unnamed;

import java.util.List;

/** The image loader's component lists; the loader uses the fetchers and decoders. */
public final class ImageComponents {

    public final List<?> composers;
    public final List<?> interceptors;
    public final List<?> fetchers;
    public final List<?> decoders;
    public final List<?> mappers;

    public ImageComponents(List<?> composers, List<?> interceptors, List<?> fetchers, List<?> decoders,
            List<?> mappers) {
        this.composers = composers;
        this.interceptors = interceptors;
        this.fetchers = fetchers;
        this.decoders = decoders;
        this.mappers = mappers;
    }
}
