package unnamed;

import java.util.List;

/** The image loader's component lists; it uses the fetchers and decoders. */
public final class ImageComponents {

    public final List<?> composers, interceptors, fetchers, decoders, mappers;

    public ImageComponents(List<?> composers, List<?> interceptors, List<?> fetchers, List<?> decoders,
            List<?> mappers) {
        this.composers = composers;
        this.interceptors = interceptors;
        this.fetchers = fetchers;
        this.decoders = decoders;
        this.mappers = mappers;
    }
}
