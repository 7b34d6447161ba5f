package image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** The disk cache strategies the app passes to Glide's diskCacheStrategy(...). */
public final class ImageOptions {
    public static final DiskCacheStrategy DEFAULT = DiskCacheStrategy.AUTOMATIC;
    public static final DiskCacheStrategy CACHE_STRATEGY = DiskCacheStrategy.ALL;
    public static final DiskCacheStrategy ShowImagePlaceHolderOptions = DiskCacheStrategy.AUTOMATIC;

    private ImageOptions() {
    }
}
