/*
 * Static helpers that make Android Bitmaps: they resize and center-crop existing bitmaps, blur
 * them through RenderScript or a Glide request, and decode images from a URL, a file path, a byte
 * array or a raw resource. Most decoders follow one pattern. A bounds-only decode fills
 * outWidth/outHeight, a ladder of thresholds picks inSampleSize or rejects the image, and a second
 * decode then allocates the pixels. The resource and blur helpers reach the app through
 * TCApp.getInstance(). Many helpers catch their failures, print the stack trace and return null
 * rather than throwing.
 */
package com.bratevo.tcandroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bratevo.tcandroid.TCApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class BitmapUtil {
    /**
     * Logger named after this class's simple name; only blurBitmap and the two-argument
     * getDecodeFromFile print through it.
     */
    private static final Logger log = new Logger(BitmapUtil.class.getSimpleName(), Logger.Levels.ERROR);


    /**
     * 비트맵 이미지 가로 세로를 입력 사이즈에 맞추어 리사이즈, 입력 사이즈와 Bitmap이미지가 같은 경우 null 반환
     */
    public static Bitmap resizeBitmap(Bitmap src, int dw, int dh) {
        // One scale factor is applied to both axes, so the aspect ratio is kept and only the
        // larger requested side is met exactly.
        float scale = 0;
        int dst_w = 0;
        int dst_h = 0;

        // On an exact size match src is returned neither scaled nor recycled, so the caller has to
        // keep using its own src when it gets null.
        if ((src.getWidth() == dw) && (src.getHeight() == dh)) return null;

        // Example: src 400x300 with dw=200, dh=100 gives dw>dh and scale=200/400=0.5, so the
        // result is 200x150, not 200x100.
        if(dw > dh) {
            scale = (float)dw / src.getWidth(); // 기존 이미지 가로 길이를 기준으로 잡는다.
        }
        else {
            scale = (float)dh / src.getHeight(); // 기존 이미지 세로 길이를 기준으로 잡는다.
        }

        dst_w = (int)(src.getWidth() * scale); // 비율을 구한다.
        dst_h = (int)(src.getHeight() * scale); // 비율을 구한다.

        Bitmap resizedSrc = Bitmap.createScaledBitmap(src, dst_w, dst_h, false);
        // After a non-null return src has been recycled, so callers must use only the returned
        // bitmap from then on.
        src.recycle();
        return resizedSrc;
    }

    /**
     * 입력한 Bitmap을 기준으로 가운데 비율을 반갈죽하고 Scale을 조절한다.
     * @param srcBmp 원본
     * @param dstWidth 가로
     * @param dstHeight 세로
     */
    public static Bitmap scaleCenterCrop(Bitmap srcBmp, int dstWidth, int dstHeight) {
        // A null source gives null and nothing is allocated.
        if(srcBmp == null) return null;
        Bitmap dstBmp;

        // The first cut trims the source toward the target aspect ratio. Example: src 1000x500
        // with target 300x600 gives tmpWidth=min(1000, 500*0.5)=250, so a 250x500 strip starting
        // at x=375 is kept.
        if(dstHeight > dstWidth) { // 가로가 기준
            // 이미지 1차 컷.
            int tmpWidth = Math.min(srcBmp.getWidth(), (int) (srcBmp.getHeight() * ((float)dstWidth/dstHeight)));
            dstBmp = Bitmap.createBitmap(srcBmp, (srcBmp.getWidth() - tmpWidth) / 2, 0, tmpWidth, srcBmp.getHeight());
        }
        else { // 세로가 기준
            // Math.min stops the crop from growing past the source. Example: src 500x100 with
            // target 400x200 gives min(100, 500*0.5=250)=100, so the full height is kept and the
            // scaling step below has to fill the rest.
            int tmpHeight = Math.min(srcBmp.getHeight(), (int) (srcBmp.getWidth() * ((float)dstHeight/dstWidth)));
            dstBmp = Bitmap.createBitmap(srcBmp, 0, (srcBmp.getHeight() - tmpHeight) / 2, srcBmp.getWidth(),  tmpHeight);
        }

        float bmWidth = dstBmp.getWidth(), bmHeight = dstBmp.getHeight();
        float dw = dstWidth, dh = dstHeight;

        float widthScale = dw / bmWidth;
        float heightScale = dh / bmHeight;
        // Taking the larger scale makes the image cover the whole target. For the 250x500 strip
        // with target 300x600, both scales are 1.2, giving 300x600 at left=top=0. When the scales
        // differ, left or top goes negative and the overflow falls outside the canvas.
        float scale = Math.max(widthScale, heightScale); // 둘 중에 더 큰 값을 찾는다. -> 잘림

        float scaledWidth = scale * bmWidth;
        float scaledHeight = scale * bmHeight;
        float left = (dw - scaledWidth) / 2;
        float top = (dh - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The destination uses the cropped bitmap's config, and srcBmp is not recycled here.
        Bitmap dest = Bitmap.createBitmap(dstWidth, dstHeight, dstBmp.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(dstBmp, null, targetRect, null);

        return dest;
    }

    public static Bitmap blurBitmapLegacy(Bitmap bitmap) {
        // ScriptIntrinsicBlur accepts radii only up to 25, so this value stays inside that range.
        final float BLUR_RADIUS = 16.0f;

        // The source is redrawn into a fresh ARGB_8888 bitmap because the U8_4 blur element works
        // on 4-byte pixels. The blur result is written back into this copy, and the caller's
        // bitmap is left untouched.
        Bitmap inputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(inputBitmap);
        Paint paint = new Paint();
        paint.setAlpha(0xFF);
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // A new RenderScript context is created on each call and destroyed before returning, so
        // nothing is shared between calls.
        final RenderScript rs = RenderScript.create(TCApp.getInstance());
        final Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
        final Type t = input.getType();
        // The output allocation takes the input's Type, so its size and element match, and copyTo
        // can fill inputBitmap directly.
        final Allocation output = Allocation.createTyped(rs, t);

        final ScriptIntrinsicBlur rsScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        rsScript.setRadius(BLUR_RADIUS);
        rsScript.setInput(input);
        rsScript.forEach(output);
        output.copyTo(inputBitmap);

        // Each destroy sits in its own try block so that a failure in one release still lets the
        // later ones run; the exceptions are ignored.
        try {
            input.destroy();
        } catch (Exception e) {}

        try {
            output.destroy();
        } catch (Exception e) {}

        try {
            rsScript.destroy();
        } catch (Exception e) {}

        try {
            t.destroy();
        } catch (Exception e) {}

        try {
            rs.destroy();
        } catch (Exception e) {}

        return inputBitmap;
    }

    public static Bitmap blurBitmap(Bitmap bitmap) {
        log.print("blurBitmap()");
        // Each call waits on its own request's result. A failed load, an interrupt, or a call
        // from the main thread is logged and gives null.
        try {
            // Skipping both the memory and disk caches makes every call run BlurTransformation,
            // with its default settings, on the given bitmap instead of returning an earlier
            // cached result.
            return Glide.with(TCApp.getInstance()).asBitmap().load(bitmap)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .submit()
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int[] getBitmapSize(int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads just the header and allocates no pixels. If the resource
        // cannot be decoded, BitmapFactory leaves outWidth/outHeight at -1, and that is what gets
        // returned.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        InputStream inStr = TCApp.getInstance().getResources().openRawResource(res);
        try {
            BitmapFactory.decodeStream(inStr, null, options);
        } finally {
            try {
                // The stream is closed in finally so it is released even when decoding throws; a
                // failed close is only printed.
                inStr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 4096 bytes; copy uses it as its chunk size and getDecodeFromUrl uses it as the buffer of its
     * output stream.
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        // Copies until read returns -1, in chunks of at most IO_BUFFER_SIZE. Neither stream is
        // flushed or closed here, which is left to the caller.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    public static Bitmap getDecodeFromUrl(String urlString) {
        AndroidHttpClient client = null;
        HttpGet getRequest = null;

        try {
            // A new client is made on each call and closed in the outer finally on every path.
            client = AndroidHttpClient.newInstance("Android");
            getRequest = new HttpGet(urlString);
            HttpResponse response = client.execute(getRequest);

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is logged with the URL and gives null before the body is
            // read.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + urlString);
                return null;
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                OutputStream out = null;
                try {
                    inputStream = entity.getContent();
                    // The whole body is buffered in memory because BitmapFactory has to read the
                    // data twice, once for bounds and once for pixels, and a network stream can be
                    // read only once.
                    final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                    copy(inputStream, out);
                    // flush pushes bytes still held by the BufferedOutputStream into dataStream;
                    // without it, toByteArray could miss the tail of the image.
                    out.flush();

                    final byte[] data = dataStream.toByteArray();

                    // BitmapFactory 이미지 관련 속성 정리(해상도, bit등등)
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds =true; //<- Realy Point>>>
                    opts.inSampleSize = 1;
                    BitmapFactory.decodeByteArray(data,0,data.length,opts);

                    // Images wider than 8000 or taller than 4800 are rejected outright. The ladder
                    // below takes the first band that either side exceeds.
                    if(opts.outWidth > 8000 || opts.outHeight > 4800)
                    {
                        return null;
                    }

                    // Example: 3000x2000 fails every band down to 3200/1920, where 2000>1920, so
                    // inSampleSize=8. BitmapFactory rounds sample sizes down to a power of two, so
                    // 18, 14, 12 and 10 act as 16 or 8, and 6 acts as 4.
                    if(opts.outWidth > 7200 || opts.outHeight > 4320){
                        opts.inSampleSize = 18;
                    }else if(opts.outWidth > 6400 || opts.outHeight > 3840){
                        opts.inSampleSize = 16;
                    }else if(opts.outWidth > 5600 || opts.outHeight > 3360){
                        opts.inSampleSize = 14;
                    }else if(opts.outWidth > 4800 || opts.outHeight > 2880){
                        opts.inSampleSize = 12;
                    } else if(opts.outWidth > 4000 || opts.outHeight > 2400){
                        opts.inSampleSize = 10;
                    } else if(opts.outWidth > 3200 || opts.outHeight > 1920){
                        opts.inSampleSize = 8;
                    }  else if(opts.outWidth > 2400 || opts.outHeight > 1440){
                        opts.inSampleSize = 6;
                    } else if(opts.outWidth > 1600 || opts.outHeight > 960){
                        opts.inSampleSize = 4;
                    } else if(opts.outWidth > 800 || opts.outHeight > 480){
                        opts.inSampleSize = 2;
                    } else {
                        opts.inSampleSize = 1;
                    }

                    opts.inPreferQualityOverSpeed = true;
                    // Bounds mode is switched off so that the second decode allocates pixels using
                    // the chosen sample size.
                    opts.inJustDecodeBounds =false;
                    return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (out != null) {
                        out.close();
                    }

                    // consumeContent releases the response body after the streams are closed,
                    // whether decoding succeeded or failed.
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // For any caught exception the request is aborted so the connection is dropped; the
            // method then returns null after the client is closed.
            if (getRequest != null) {
                getRequest.abort();
            }
        } catch (IllegalStateException e) {
            if (getRequest != null) {
                getRequest.abort();
            }
        } catch (Exception e) {
            if (getRequest != null) {
                getRequest.abort();
            }
        } finally {
            if (client != null) {
                client.close();
            }
        }


        // Reached when the entity is null, when decoding ran out of memory, or when any exception
        // was caught.
        return null;
    }

    /**
     * Decodes a local file through a read-only descriptor, using a coarser ladder than
     * getDecodeFromFile and no maximum size.
     */
    public static Bitmap getDecodeFromFileOrg(String path) {
        if(path == null) return null;
        File file = new File(path);
        if (!file.exists())
        {
            return null;
        }

        ParcelFileDescriptor fileDescriptor = null;
        Bitmap bitmap = null;
        try {

            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // BitmapFactory 이미지 관련 속성 정리(해상도, bit등등)

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds =true; //<- Realy Point>>>
            opts.inSampleSize = 1;

            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);

            // Thresholds apply to either side. Example: 5000x3000 passes 6144 but exceeds 4096, so
            // inSampleSize=4 and the result is about 1250x750.
            if(opts.outWidth > 6144 || opts.outHeight > 6144){
                opts.inSampleSize = 6;
            }else if(opts.outWidth > 4096 || opts.outHeight > 4096){
                opts.inSampleSize = 4;
            }else if(opts.outWidth > 2048 || opts.outHeight > 2048){
                opts.inSampleSize = 2;
            }else {
                opts.inSampleSize = 1;
            }

            opts.inPreferQualityOverSpeed = true;
            opts.inJustDecodeBounds =false;

            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        finally {
            // The descriptor is closed on every path, including the FileNotFoundException and
            // OutOfMemoryError cases that return null.
            if(fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;

    }

    public static Bitmap getDecodeFromFile(String path) {
        // A null path or a file that does not exist gives null without opening anything.
        if(path == null) return null;
        File file = new File(path);
        if (!file.exists())
        {
            return null;
        }

        ParcelFileDescriptor fileDescriptor = null;
        Bitmap bitmap = null;
        try {

            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // BitmapFactory 이미지 관련 속성 정리(해상도, bit등등)

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds =true; //<- Realy Point>>>
            opts.inSampleSize = 1;

            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);

            // The early return is inside try, so the finally block below still closes the
            // descriptor.
            if(opts.outWidth > 8000 || opts.outHeight > 4800){
                return null;
            }

            // Same bands as the URL and buffer decoders. Example: 1000x500 exceeds only 800/480,
            // so inSampleSize=2 and the result is 500x250.
            if(opts.outWidth > 7200 || opts.outHeight > 4320){
                opts.inSampleSize = 18;
            }else if(opts.outWidth > 6400 || opts.outHeight > 3840){
                opts.inSampleSize = 16;
            }else if(opts.outWidth > 5600 || opts.outHeight > 3360){
                opts.inSampleSize = 14;
            }else if(opts.outWidth > 4800 || opts.outHeight > 2880){
                opts.inSampleSize = 12;
            } else if(opts.outWidth > 4000 || opts.outHeight > 2400){
                opts.inSampleSize = 10;
            } else if(opts.outWidth > 3200 || opts.outHeight > 1920){
                opts.inSampleSize = 8;
            }  else if(opts.outWidth > 2400 || opts.outHeight > 1440){
                opts.inSampleSize = 6;
            } else if(opts.outWidth > 1600 || opts.outHeight > 960){
                opts.inSampleSize = 4;
            } else if(opts.outWidth > 800 || opts.outHeight > 480){
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = 1;
            }

            opts.inPreferQualityOverSpeed = true;
            opts.inJustDecodeBounds =false;

            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        finally {
            if(fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;

    }

    public static Bitmap getDecodeFromFile(String path, int scale) {
        if(path == null) {
            log.print("getDecodeFromFile() path == null");
            return null;
        }
        File file = new File(path);
        if (!file.exists())
        {
            log.print("getDecodeFromFile() !file.exists()");
            return null;
        }

        ParcelFileDescriptor fileDescriptor = null;
        Bitmap bitmap = null;
        try {

            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // BitmapFactory 이미지 관련 속성 정리(해상도, bit등등)

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds =true; //<- Realy Point>>>
            opts.inSampleSize = 1;

            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);

            // Every limit is the base value times 2 divided by scale with integer division, so
            // scale=2 matches the one-argument version and scale=1 doubles the limits. Scale 0
            // throws ArithmeticException, which the generic catch turns into null.
            if(opts.outWidth > (8000 * 2)/scale || opts.outHeight > (4800 * 2)/scale){
                // Oversize images are reported by throwing; the catch below logs the sizes and the
                // method returns null.
                throw new Exception("outWidth : " + opts.outWidth+" | outHeight : "+opts.outHeight);
            }

            // Example with scale=4: a 3000x2000 image is under 3600/2160 but 2000 exceeds
            // (3840*2)/4=1920, so inSampleSize=16.
            if(opts.outWidth > (7200 * 2)/scale || opts.outHeight > (4320 * 2)/scale){
                opts.inSampleSize = 18;
            }else if(opts.outWidth > (6400 * 2)/scale || opts.outHeight > (3840 * 2)/scale){
                opts.inSampleSize = 16;
            }else if(opts.outWidth > (5600 * 2)/scale || opts.outHeight > (3360 * 2)/scale){
                opts.inSampleSize = 14;
            }else if(opts.outWidth > (4800 * 2)/scale || opts.outHeight > (2880 * 2)/scale){
                opts.inSampleSize = 12;
            } else if(opts.outWidth > (4000 * 2)/scale || opts.outHeight > (2400 * 2)/scale){
                opts.inSampleSize = 10;
            } else if(opts.outWidth > (3200 * 2)/scale || opts.outHeight > (1920 * 2)/scale){
                opts.inSampleSize = 8;
            }  else if(opts.outWidth > (2400 * 2)/scale || opts.outHeight > (1440 * 2)/scale){
                opts.inSampleSize = 6;
            } else if(opts.outWidth > (1600 * 2)/scale || opts.outHeight > (960 * 2)/scale){
                opts.inSampleSize = 4;
            } else if(opts.outWidth > (800 * 2)/scale || opts.outHeight > (480 * 2)/scale){
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = 1;
            }

            opts.inPreferQualityOverSpeed = true;
            opts.inJustDecodeBounds =false;

            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            log.print("getDecodeFromFile() FileNotFoundException : " + e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            log.print("getDecodeFromFile() OutOfMemoryError : " + e);
        }  catch (Exception e) {
            e.printStackTrace();
            log.print("getDecodeFromFile() Exception : " + e);
        }
        finally {
            if(fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    log.print("getDecodeFromFile() IOException : " + e);
                }
            }
        }

        return bitmap;

    }

    public static Bitmap getDecodeFromBuffer(byte[] data) {
        if(data == null) return null;
        Bitmap bitmap = null ;
        try{
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            // In bounds-only mode decodeByteArray returns null, so bitmap stays null until the
            // second decode.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

            // Same rejection limit as getDecodeFromUrl: more than 8000 wide or more than 4800 tall
            // gives null.
            if(opts.outWidth > 8000 || opts.outHeight > 4800)
            {
                return null;
            }

            if(opts.outWidth > 7200 || opts.outHeight > 4320){
                opts.inSampleSize = 18;
            }else if(opts.outWidth > 6400 || opts.outHeight > 3840){
                opts.inSampleSize = 16;
            }else if(opts.outWidth > 5600 || opts.outHeight > 3360){
                opts.inSampleSize = 14;
            }else if(opts.outWidth > 4800 || opts.outHeight > 2880){
                opts.inSampleSize = 12;
            } else if(opts.outWidth > 4000 || opts.outHeight > 2400){
                opts.inSampleSize = 10;
            } else if(opts.outWidth > 3200 || opts.outHeight > 1920){
                opts.inSampleSize = 8;
            }  else if(opts.outWidth > 2400 || opts.outHeight > 1440){
                opts.inSampleSize = 6;
            } else if(opts.outWidth > 1600 || opts.outHeight > 960){
                opts.inSampleSize = 4;
            } else if(opts.outWidth > 800 || opts.outHeight > 480){
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = 1;
            }

            opts.inPreferQualityOverSpeed = true;
            opts.inJustDecodeBounds =false;

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    public static Bitmap getDecodeFromRes(int res)
    {
        Bitmap bitmap = null ;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at full size in ARGB_8888 with no sampling, so large resources are not reduced.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;


        // decodeStream returns null if the resource is not a decodable image, and the stream is
        // closed in finally either way.
        InputStream inStr = (InputStream)TCApp.getInstance().getResources().openRawResource(res);
        try {
            bitmap =  BitmapFactory.decodeStream(inStr, null, opts);
        } finally {
            try {
                inStr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static Bitmap copyDrawableToBitmap(Drawable drawable){
        Bitmap bitmap = null;
        try {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    // The copy has the same config and is immutable, so later changes to the
                    // drawable's bitmap do not show in it.
                    return (bitmapDrawable.getBitmap().copy(bitmapDrawable.getBitmap().getConfig(), false));
                }
            }

            // Drawables with no intrinsic size report zero or less and get a 1x1 bitmap, since
            // createBitmap needs positive dimensions.
            bitmap = drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                    ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    : Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds are changed to the full bitmap so that it fills the canvas;
            // the caller's drawable keeps these new bounds.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }catch (Exception e){
            // On an exception, whatever bitmap was created so far is returned: null, or a bitmap
            // that may not be fully drawn.
            e.printStackTrace();
        }

        return bitmap;
    }
}
