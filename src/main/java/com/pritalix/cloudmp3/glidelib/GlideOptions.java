/*
 * Gives Glide request options a fluent API that stays typed as this subclass, so chains like
 * placeholderOf(id).centerCrop() never fall back to the base type. Each override calls the
 * RequestOptions method and casts the result back. Most static factories start a chain from a
 * fresh instance. The six no-argument presets instead build one shared instance on first call and
 * reuse it afterwards. Those presets pass through autoClone before they are cached, so a caller
 * who chains further changes a copy rather than the cached object.
 */
package com.pritalix.cloudmp3.glidelib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * These are lazily built shared presets returned by the matching static methods. Each stays
     * null until its first request and is not replaced afterwards.
     */
    private static GlideOptions centerCropOptions;
    private static GlideOptions centerInsideOptions;
    private static GlideOptions circleCropOptions;
    private static GlideOptions fitCenterOptions;
    private static GlideOptions noAnimationOptions;
    private static GlideOptions noTransformationOptions;

    /**
     * A new instance is built on every call because the transformation differs per caller, so
     * there is no single value to keep.
     */
    public static GlideOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return new GlideOptions().transform(transformation);
    }

    public static GlideOptions centerCropTransform() {
        // The first call creates and auto-clones the preset, and every later call returns that
        // same object. Without autoClone, a caller chaining override(100) onto it would change the
        // preset for every other user.
        if (centerCropOptions == null) {
            centerCropOptions = new GlideOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    public static GlideOptions centerInsideTransform() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    public static GlideOptions circleCropTransform() {
        if (circleCropOptions == null) {
            circleCropOptions = new GlideOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    public static GlideOptions decodeTypeOf(Class<?> resourceClass) {
        return new GlideOptions().decode(resourceClass);
    }

    public static GlideOptions diskCacheStrategyOf(DiskCacheStrategy diskCacheStrategy) {
        // For example, DiskCacheStrategy.NONE keeps this request's source data and decoded result
        // out of the disk cache.
        return new GlideOptions().diskCacheStrategy(diskCacheStrategy);
    }

    public static GlideOptions downsampleOf(DownsampleStrategy strategy) {
        return new GlideOptions().downsample(strategy);
    }

    public static GlideOptions encodeFormatOf(Bitmap.CompressFormat format) {
        return new GlideOptions().encodeFormat(format);
    }

    public static GlideOptions encodeQualityOf(int quality) {
        return new GlideOptions().encodeQuality(quality);
    }

    public static GlideOptions errorOf(Drawable errorDrawable) {
        return new GlideOptions().error(errorDrawable);
    }

    public static GlideOptions fitCenterTransform() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    public static GlideOptions formatOf(DecodeFormat format) {
        return new GlideOptions().format(format);
    }

    /**
     * Frame time is in microseconds, so 2000000 picks the frame two seconds into a video.
     */
    public static GlideOptions frameOf(long frameTimeMicros) {
        return new GlideOptions().frame(frameTimeMicros);
    }

    public static GlideOptions noAnimation() {
        if (noAnimationOptions == null) {
            noAnimationOptions = new GlideOptions().dontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    public static GlideOptions noTransformation() {
        if (noTransformationOptions == null) {
            noTransformationOptions = new GlideOptions().dontTransform().autoClone();
        }
        return noTransformationOptions;
    }

    public static <T> GlideOptions option(Option<T> option, T value) {
        return new GlideOptions().set(option, value);
    }

    /**
     * One size is used for both sides: overrideOf(200) asks for a 200 x 200 target, the same as
     * overrideOf(200, 200).
     */
    public static GlideOptions overrideOf(int override) {
        return new GlideOptions().override(override);
    }

    public static GlideOptions placeholderOf(Drawable placeholderDrawable) {
        return new GlideOptions().placeholder(placeholderDrawable);
    }

    public static GlideOptions priorityOf(com.bumptech.glide.Priority priority) {
        return new GlideOptions().priority(priority);
    }

    public static GlideOptions signatureOf(Key signature) {
        return new GlideOptions().signature(signature);
    }

    /**
     * Scales the target size: 0.5 against a 400 x 300 view loads a 200 x 150 image. Glide rejects
     * values below 0 or above 1.
     */
    public static GlideOptions sizeMultiplierOf(float sizeMultiplier) {
        return new GlideOptions().sizeMultiplier(sizeMultiplier);
    }

    public static GlideOptions skipMemoryCacheOf(boolean skipMemoryCache) {
        // Passing true makes the request neither read from nor write to the memory cache.
        return new GlideOptions().skipMemoryCache(skipMemoryCache);
    }

    /**
     * The timeout is given in milliseconds.
     */
    public static GlideOptions timeoutOf(int timeoutMs) {
        return new GlideOptions().timeout(timeoutMs);
    }

    /**
     * This is the resource-id form of errorOf(Drawable). The id is resolved into a drawable when
     * the request runs, using the theme if one is set.
     */
    public static GlideOptions errorOf(int resourceId) {
        return new GlideOptions().error(resourceId);
    }

    public static GlideOptions overrideOf(int width, int height) {
        return new GlideOptions().override(width, height);
    }

    public static GlideOptions placeholderOf(int resourceId) {
        return new GlideOptions().placeholder(resourceId);
    }

    /**
     * Merges another options object onto this one. Where both set the same field, the value from
     * the argument wins.
     */
    @Override
    public GlideOptions apply(BaseRequestOptions<?> options) {
        // Every override follows this pattern. The base method returns either this object or a
        // clone of it, so the cast to GlideOptions always matches the runtime type.
        return (GlideOptions) super.apply(options);
    }

    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public GlideOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    public GlideOptions encodeQuality(int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @Override
    public GlideOptions error(Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public GlideOptions fallback(Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @Override
    public GlideOptions fallback(int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions format(DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @Override
    public GlideOptions frame(long frameTimeMicros) {
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    @Override
    public GlideOptions lock() {
        return (GlideOptions) super.lock();
    }

    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    /**
     * The optional variants skip resource types that have no matching transformation instead of
     * failing the request.
     */
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public <Y> GlideOptions optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public GlideOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @Override
    public GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    public GlideOptions priority(com.bumptech.glide.Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideOptions set(Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions signature(Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public <Y> GlideOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    /**
     * SafeVarargs is allowed here only because the method is final. The bitmap transformations are
     * combined and applied in the order given.
     */
    @Override
    @SafeVarargs
    public final GlideOptions transform(Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final GlideOptions transforms(Transformation<Bitmap>... transforms) {
        return (GlideOptions) super.transforms(transforms);
    }

    @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    public GlideOptions timeout(int timeoutMs) {
        return (GlideOptions) super.timeout(timeoutMs);
    }
}
