/*
 * Native side of com.valratix.imgio.IOUtils: WebP encoding with libwebp.
 *
 * Pixels are read and written through the Bitmap's own Java methods (getWidth, getHeight,
 * getPixels, setPixels), so the same code runs on a device and on a desktop JVM.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <webp/encode.h>
#include <webp/mux.h>

/* An animation being encoded: the handle dojob9 returns to Java. */
typedef struct {
    WebPAnimEncoder *enc;
    int width;
    int height;
    int timestamp; /* ms at which the next frame starts */
} AnimContext;

static int bitmapInt(JNIEnv *env, jobject bitmap, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "()I");
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->CallIntMethod(env, bitmap, mid);
}

/*
 * Calls getPixels or setPixels(int[] pixels, int offset, int stride, int x, int y, int w, int h)
 * for the whole w x h area. Returns 0 if the call threw.
 */
static int bitmapPixels(JNIEnv *env, jobject bitmap, const char *name, jintArray pixels,
                        int w, int h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, cls);
    (*env)->CallVoidMethod(env, bitmap, mid, pixels, 0, w, 0, 0, w, h);
    return !(*env)->ExceptionCheck(env);
}

/*
 * Fills pic (already initialised) with the bitmap's w x h pixels as ARGB. Java's ARGB ints have
 * the same layout as libwebp's argb words. Returns 0 on failure; pic is then left empty.
 */
static int readPicture(JNIEnv *env, jobject bitmap, int w, int h, WebPPicture *pic) {
    jintArray pixels;
    int ok = 0;

    pic->use_argb = 1;
    pic->width = w;
    pic->height = h;
    if (!WebPPictureAlloc(pic)) {
        return 0;
    }
    pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL) {
        WebPPictureFree(pic);
        return 0;
    }
    if (bitmapPixels(env, bitmap, "getPixels", pixels, w, h)) {
        int y;
        for (y = 0; y < h; y++) {
            (*env)->GetIntArrayRegion(env, pixels, y * w, w,
                                      (jint *) (pic->argb + (size_t) y * pic->argb_stride));
        }
        ok = 1;
    }
    (*env)->DeleteLocalRef(env, pixels);
    if (!ok) {
        WebPPictureFree(pic);
    }
    return ok;
}

/* Lossy WebP of the bitmap at the given quality (0-100); null if encoding fails. */
JNIEXPORT jbyteArray JNICALL
Java_com_valratix_imgio_IOUtils_dojob1(JNIEnv *env, jclass clazz, jobject bitmap, jint quality) {
    WebPConfig config;
    WebPPicture pic;
    WebPMemoryWriter writer;
    jbyteArray result = NULL;
    int w = bitmapInt(env, bitmap, "getWidth");
    int h = bitmapInt(env, bitmap, "getHeight");

    if (!WebPConfigInit(&config) || !WebPPictureInit(&pic)) {
        return NULL;
    }
    config.quality = (float) quality;
    if (!readPicture(env, bitmap, w, h, &pic)) {
        return NULL;
    }
    WebPMemoryWriterInit(&writer);
    pic.writer = WebPMemoryWrite;
    pic.custom_ptr = &writer;
    if (WebPEncode(&config, &pic)) {
        result = (*env)->NewByteArray(env, (jsize) writer.size);
        if (result != NULL) {
            (*env)->SetByteArrayRegion(env, result, 0, (jsize) writer.size,
                                       (const jbyte *) writer.mem);
        }
    }
    WebPMemoryWriterClear(&writer);
    WebPPictureFree(&pic);
    return result;
}

/* Turns every opaque white pixel (0xFFFFFFFF) of the bitmap transparent, in place. */
JNIEXPORT void JNICALL
Java_com_valratix_imgio_IOUtils_dojob3(JNIEnv *env, jclass clazz, jobject bitmap) {
    int w = bitmapInt(env, bitmap, "getWidth");
    int h = bitmapInt(env, bitmap, "getHeight");
    jsize i, n = w * h;
    jint *px;
    jintArray pixels = (*env)->NewIntArray(env, n);

    if (pixels == NULL) {
        return;
    }
    if (bitmapPixels(env, bitmap, "getPixels", pixels, w, h)) {
        px = (*env)->GetIntArrayElements(env, pixels, NULL);
        if (px != NULL) {
            for (i = 0; i < n; i++) {
                if ((uint32_t) px[i] == 0xFFFFFFFFu) {
                    px[i] = 0;
                }
            }
            (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
            bitmapPixels(env, bitmap, "setPixels", pixels, w, h);
        }
    }
    (*env)->DeleteLocalRef(env, pixels);
}

/*
 * Opens an animated WebP encoder for width x height frames; returns its handle, 0 on failure.
 * Frame timing comes from the durations given to dojob5, so fps is not used.
 */
JNIEXPORT jlong JNICALL
Java_com_valratix_imgio_IOUtils_dojob9(JNIEnv *env, jclass clazz, jint width, jint height,
                                      jint fps) {
    WebPAnimEncoderOptions options;
    AnimContext *ctx;

    if (!WebPAnimEncoderOptionsInit(&options)) {
        return 0;
    }
    ctx = (AnimContext *) calloc(1, sizeof(AnimContext));
    if (ctx == NULL) {
        return 0;
    }
    ctx->enc = WebPAnimEncoderNew(width, height, &options);
    if (ctx->enc == NULL) {
        free(ctx);
        return 0;
    }
    ctx->width = width;
    ctx->height = height;
    ctx->timestamp = 0;
    return (jlong) (intptr_t) ctx;
}

/* Adds the bitmap as a frame at the current timestamp, then moves the timestamp on by duration. */
JNIEXPORT void JNICALL
Java_com_valratix_imgio_IOUtils_dojob5(JNIEnv *env, jclass clazz, jlong context, jobject bitmap,
                                      jint duration) {
    AnimContext *ctx = (AnimContext *) (intptr_t) context;
    WebPConfig config;
    WebPPicture pic;

    /* lossy at libwebp's default quality (75); a NULL config would mean lossless */
    if (ctx == NULL || !WebPConfigInit(&config) || !WebPPictureInit(&pic)) {
        return;
    }
    if (readPicture(env, bitmap, ctx->width, ctx->height, &pic)) {
        if (!WebPAnimEncoderAdd(ctx->enc, &pic, ctx->timestamp, &config)) {
            fprintf(stderr, "webpimgio: add frame at %d ms: %s\n", ctx->timestamp,
                    WebPAnimEncoderGetError(ctx->enc));
        }
        WebPPictureFree(&pic);
    }
    ctx->timestamp += duration;
}

/*
 * Ends the animation at the current timestamp, writes it to output and frees the encoder. If
 * assembling or writing fails, no file is left at output.
 */
JNIEXPORT void JNICALL
Java_com_valratix_imgio_IOUtils_dojob7(JNIEnv *env, jclass clazz, jlong context, jstring output) {
    AnimContext *ctx = (AnimContext *) (intptr_t) context;
    WebPData data;
    const char *path;
    FILE *f;
    int ok = 0;

    if (ctx == NULL) {
        return;
    }
    path = (*env)->GetStringUTFChars(env, output, NULL);
    WebPDataInit(&data);
    if (path != NULL) {
        if (WebPAnimEncoderAdd(ctx->enc, NULL, ctx->timestamp, NULL)
            && WebPAnimEncoderAssemble(ctx->enc, &data)) {
            f = fopen(path, "wb");
            if (f != NULL) {
                ok = fwrite(data.bytes, 1, data.size, f) == data.size;
                ok = (fclose(f) == 0) && ok;
            }
        } else {
            fprintf(stderr, "webpimgio: assemble: %s\n", WebPAnimEncoderGetError(ctx->enc));
        }
        if (!ok) {
            remove(path);
        }
        (*env)->ReleaseStringUTFChars(env, output, path);
    }
    WebPDataClear(&data);
    WebPAnimEncoderDelete(ctx->enc);
    free(ctx);
}
