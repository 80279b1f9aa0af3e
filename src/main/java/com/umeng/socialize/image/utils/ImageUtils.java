/*
 * Turns images, bitmaps, resources and files into encoded byte arrays and keeps them under size
 * limits. compressImage is the main entry point: it measures the image with getImageSize and,
 * above maxSize, either rescales the image repeatedly or lowers its quality step by step through
 * compressToSize. File input goes from compressFile through decodeOptionsFor, which picks a
 * subsampling factor, to compressBytes, while bitmaps are encoded by compressStream. Failures are
 * logged with SocialLog and replaced by DefaultImage bytes, null or an empty array, depending on
 * the method. The static block runs ImageSetup.init once, when the class is loaded and before any
 * method runs.
 */
package com.umeng.socialize.image.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.umeng.socialize.image.core.FileCache;
import com.umeng.socialize.image.core.ImageConfig;
import com.umeng.socialize.image.core.ImageFormat;
import com.umeng.socialize.image.core.ImageSetup;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.net.utils.NetUtils;
import com.umeng.socialize.utils.DataChecker;
import com.umeng.socialize.utils.DefaultImage;
import com.umeng.socialize.utils.SocialLog;
import com.umeng.socialize.utils.UmengText;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static byte[] compressStream(Bitmap bitmap, Bitmap.CompressFormat format) {
        byte[] result = null;
        // A null or recycled bitmap yields null rather than the default image.
        if (bitmap == null || bitmap.isRecycled()) {
            return result;
        } else {
            ByteArrayOutputStream stream = null;

            byte[] fallback;
            try {
                stream = new ByteArrayOutputStream();
                // Estimates the in-memory size from row bytes times height. For example, 4000 row
                // bytes by 1000 rows gives 4,000,000 / 1024 = 3906 KB.
                int sizeKb = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                int quality = 100;
                if (sizeKb > ImageConfig.MAX_SIZE_KB) {
                    // Above ImageConfig.MAX_SIZE_KB, the quality comes from the ratio of that
                    // limit to sizeKb.
                    quality = (int) (100 * (ImageConfig.MAX_SIZE_KB / sizeKb));
                }

                if (bitmap != null) {
                    bitmap.compress(format, quality, stream);
                }

                result = stream.toByteArray();
                return result;
            } catch (Exception ex) {
                SocialLog.error(UmengText.Image.COMPRESS_BITMAP_ERROR, ex);
                // On any exception the default image bytes are returned, and the finally block
                // closes the stream first.
                fallback = DefaultImage.getBytes();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException closeError) {
                        SocialLog.error(UmengText.Image.CLOSE_STREAM_ERROR, closeError);
                    }
                }

            }

            return fallback;
        }
    }

    private static BitmapFactory.Options decodeOptionsFor(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the dimensions into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int widthRatio = (int) Math.ceil(options.outWidth / UMImage.MAX_WIDTH);
        int heightRatio = (int) Math.ceil(options.outHeight / UMImage.MAX_HEIGHT);
        // When both sides are over their limits, the larger ratio is used. When only one side is
        // over, its ratio must exceed 2. For example, heightRatio 3 with widthRatio 1 gives
        // inSampleSize 3, while 2 with 1 leaves the default, which decodes at full size.
        if (heightRatio > 1 && widthRatio > 1) {
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        } else if (heightRatio > 2) {
            options.inSampleSize = heightRatio;
        } else if (widthRatio > 2) {
            options.inSampleSize = widthRatio;
        }

        // This is reset so that the caller's decode with these options produces pixels.
        options.inJustDecodeBounds = false;
        return options;
    }

    public static byte[] compressImage(UMImage image, int maxSize) {
        byte[] result;
        // A null image yields the default image bytes rather than null.
        if (image == null) {
            result = DefaultImage.getBytes();
        } else if (image.toBytes() != null && getImageSize(image) >= maxSize) {
            if (image.compressStyle != UMImage.CompressStyle.QUALITY) {
                try {
                    result = image.toBytes();
                    if (result == null) {
                        return new byte[1];
                    } else if (result.length <= 0) {
                        return image.toBytes();
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The stream is seeded with the original bytes, so the loop test starts
                        // from the original size.
                        stream.write(result, 0, result.length);

                        // shrink the bitmap until the encoded size fits
                        while (stream.toByteArray().length > maxSize) {
                            // Area scales with the square of the side, so each side is divided by
                            // the square root of the size ratio. For example, 400,000 bytes
                            // against a maxSize of 100,000 gives scale 2, turning 1000x800 into
                            // 500x400. The ratio is recomputed from the latest output on each
                            // pass.
                            double scale = Math.sqrt((double) result.length * 1.0D / (double) maxSize);
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) bitmap.getWidth() / scale), (int) ((double) bitmap.getHeight() / scale), true);
                            // The stream is cleared so that it holds only the newest encoding,
                            // which the loop condition measures.
                            stream.reset();
                            if (bitmap != null) {
                                bitmap.compress(image.compressFormat, 100, stream);
                                result = stream.toByteArray();
                            }
                        }

                        if (stream.toByteArray().length > maxSize) {
                            return null;
                        } else {
                            return result;
                        }
                    }
                } catch (Throwable error) {
                    // Any Throwable, including an Error thrown while scaling or decoding, falls
                    // back to the default image bytes.
                    SocialLog.error(error);
                    result = DefaultImage.getBytes();
                }
            } else {
                // The QUALITY style keeps the dimensions and lowers the encoder quality instead.
                result = compressToSize(image.toBytes(), maxSize, image.compressFormat);
            }
        } else {
            result = image.toBytes();
        }

        return result;
    }

    public static byte[] fetchBytes(String url) {
        return NetUtils.getBytes(url);
    }

    public static Bitmap decodeBitmap(byte[] data) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        return null;
    }

    /**
     * Takes a new file from FileCache and fills it. A failure to create the file gives null.
     */
    public static File saveBytesToFile(byte[] data) {
        File file;
        try {
            file = writeBytesToFile(data, FileCache.getInstance().createFile());
        } catch (IOException ex) {
            SocialLog.error(UmengText.Image.CREATE_FILE_ERROR, ex);
            file = null;
        }

        return file;
    }

    private static File writeBytesToFile(byte[] data, File file) {
        BufferedOutputStream stream = null;

        try {
            FileOutputStream fileStream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fileStream);
            stream.write(data);
        } catch (Exception ex) {
            SocialLog.error(UmengText.Image.WRITE_FILE_ERROR, ex);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    SocialLog.error(UmengText.Image.CLOSE_STREAM_ERROR, closeError);
                }
            }

        }

        return file;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        return compressStream(bitmap, format);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, because the drawable paints inside them onto the
        // bitmap's canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] resourceToBytes(Context context, int resId, boolean raw, Bitmap.CompressFormat format) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] result;
        Bitmap rawBitmap;
        // A non-raw resource goes through a Drawable, so any drawable type can be rasterised. API
        // 21 and later use the getDrawable overload that takes a theme, here null.
        if (!raw) {
            Resources resources = context.getResources();
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = resources.getDrawable(resId, null);
            } else {
                drawable = resources.getDrawable(resId);
            }

            Bitmap bitmap = drawableToBitmap(drawable);
            if (bitmap != null) {
                bitmap.compress(format, 100, stream);
            }

            result = stream.toByteArray();
        } else {
            // Starts as an empty array, so a decode Error yields zero bytes rather than null.
            result = new byte[0];

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Raw resources are decoded as RGB_565, at 2 bytes per pixel instead of 4.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                rawBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
                if (rawBitmap != null) {
                    rawBitmap.compress(format, 100, stream);
                }

                result = stream.toByteArray();
            } catch (Error error) {
                SocialLog.error(UmengText.Image.DECODE_RESOURCE_ERROR, error);
            }
        }

        return result;
    }

    public static byte[] fileToBytes(File file, Bitmap.CompressFormat format) {
        return compressFile(file, format);
    }

    /**
     * Returns the format string detected by ImageFormat.checkFormat, not a hash of the data.
     */
    public static String getDigest(byte[] data) {
        return ImageFormat.checkFormat(data);
    }

    public static int getImageSize(UMImage image) {
        // File images are measured from a stream's available() count, and others by their byte
        // length, with 0 for null bytes.
        return image.getImageType() == UMImage.TYPE_FILE ? fileSize(image.asFile()) : sizeOf(image.toBytes());
    }

    private static byte[] compressFile(File file, Bitmap.CompressFormat format) {
        byte[] result = null;
        // A null or missing file, or invalid file data, yields null.
        if (file != null && file.getAbsoluteFile().exists()) {
            byte[] bytes = FileCache.getInstance().readFile(file);
            if (DataChecker.isValid(bytes)) {
                result = bytes;
                String type = ImageFormat.checkFormat(bytes);
                // Data detected as ImageFormat.FORMATS[1] is returned as read, and every other
                // format is decoded and re-encoded.
                if (!ImageFormat.FORMATS[1].equals(type)) {
                    result = compressBytes(bytes, format);
                }
            }
        }

        return result;
    }

    private static byte[] compressBytes(byte[] data, Bitmap.CompressFormat format) {
        byte[] result = null;
        ByteArrayOutputStream stream = null;

        byte[] fallback;
        try {
            // Decodes with subsampling so that large files are shrunk before they are re-encoded.
            BitmapFactory.Options options = decodeOptionsFor(data);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            stream = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(format, 100, stream);
                // The pixels are freed as soon as they are encoded, since only the bytes are
                // returned.
                bitmap.recycle();
                System.gc();
            }

            result = stream.toByteArray();
            return result;
        } catch (Exception ex) {
            SocialLog.error(UmengText.Image.COMPRESS_BYTES_ERROR, ex);
            // result is set only after encoding succeeds, so an exception makes this method return
            // null.
            fallback = result;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    SocialLog.error(UmengText.Image.CLOSE_STREAM_ERROR, closeError);
                }
            }

        }

        return fallback;
    }

    public static byte[] compressToSize(byte[] data, int maxSize, Bitmap.CompressFormat format) {
        boolean done = false;
        byte[] result = data;
        // Null data, or data already under maxSize, is returned unchanged.
        if (data != null && data.length >= maxSize) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is decoded once, and every attempt re-encodes it from this original
            // decode, not from the previous output.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            // lower the quality step by step until the output fits
            for (int step = 1; !done && step <= 10; ++step) {
                // Quality falls geometrically: step 1 gives 80, then 64, 51, 40, 32 and so on,
                // down to 10 at step 10.
                int quality = (int) (Math.pow(0.8D, (double) step) * 100.0D);
                if (bitmap != null) {
                    bitmap.compress(format, quality, stream);
                }

                // Stops at the first output strictly smaller than maxSize.
                if (stream != null && stream.size() < maxSize) {
                    done = true;
                } else if (step < 10) { // 最后一步的结果留着，不清空
                    // The reset stops attempts from being appended to each other. After step 10
                    // the stream is kept, so the result can still exceed maxSize.
                    stream.reset();
                }
            }

            if (stream != null) {
                result = stream.toByteArray();
                // The decoded bitmap is recycled here because only the bytes leave this method.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                // Undecodable data leaves the bitmap null and the stream empty, so a zero-length
                // array is logged and returned.
                if (result != null && result.length <= 0) {
                    SocialLog.error(UmengText.Image.EMPTY_RESULT);
                }
            }
        }

        return result;
    }

    private static int sizeOf(byte[] data) {
        return data != null ? data.length : 0;
    }

    private static int fileSize(File file) {
        int size = 0;
        if (file != null) {
            try {
                FileInputStream input = new FileInputStream(file);
                // available() is taken as the file length, and any error leaves the size at 0.
                size = input.available();
            } catch (Throwable error) {
                SocialLog.error(UmengText.Image.READ_FILE_SIZE_ERROR, error);
            }
        }

        return size;
    }

    static {
        // Runs once when the class is first loaded, before any of its methods can be called.
        ImageSetup.init();
    }
}
