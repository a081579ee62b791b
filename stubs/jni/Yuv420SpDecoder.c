/* Stand-in for the native library Yuv420SpDecoder (libYuv420SpDecoder.so) that
 * com.bratevo.tcandroid.camera.YuvDecoder loads: converts a YUV420SP (NV21) camera frame to ARGB pixels. */
#include <jni.h>
#include <stdint.h>

static int clamp255(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* NV21: width*height luma bytes, then one interleaved V,U pair for each 2x2 block.
 * Writes one 0xAARRGGBB int a pixel (native order) into out, as Bitmap.setPixels takes them. */
static void convert(JNIEnv *env, jobject outBuf, jobject yuvBuf, jint width, jint height)
{
	uint32_t *out = (uint32_t *) (*env)->GetDirectBufferAddress(env, outBuf);
	const uint8_t *yuv = (const uint8_t *) (*env)->GetDirectBufferAddress(env, yuvBuf);
	jlong outCap = (*env)->GetDirectBufferCapacity(env, outBuf);
	jlong yuvCap = (*env)->GetDirectBufferCapacity(env, yuvBuf);
	int frameSize = width * height;
	int x, y;

	if (out == NULL || yuv == NULL || width <= 0 || height <= 0)
		return;
	if (outCap < (jlong) frameSize * 4 || yuvCap < (jlong) frameSize + (jlong) ((height + 1) / 2) * (width + (width & 1)))
		return;

	for (y = 0; y < height; y++) {
		const uint8_t *vu = yuv + frameSize + (y >> 1) * (width + (width & 1));
		for (x = 0; x < width; x++) {
			int Y = yuv[y * width + x] - 16;
			int V = vu[(x & ~1)] - 128;
			int U = vu[(x & ~1) + 1] - 128;
			int c, r, g, b;
			if (Y < 0)
				Y = 0;
			/* ITU-R BT.601, fixed point (x1024) */
			c = 1192 * Y;
			r = clamp255((c + 1634 * V) >> 10);
			g = clamp255((c - 833 * V - 400 * U) >> 10);
			b = clamp255((c + 2066 * U) >> 10);
			out[y * width + x] = 0xFF000000u | ((uint32_t) r << 16) | ((uint32_t) g << 8) | (uint32_t) b;
		}
	}
}

JNIEXPORT void JNICALL Java_com_bratevo_tcandroid_camera_YuvDecoder_nYuv420spToRgb2(JNIEnv *env, jobject thiz,
		jobject byteBuffer, jobject yuv, jint width, jint height)
{
	(void) thiz;
	convert(env, byteBuffer, yuv, width, height);
}

JNIEXPORT void JNICALL Java_com_bratevo_tcandroid_camera_YuvDecoder_nYuv420spToRgb(JNIEnv *env, jobject thiz,
		jobject byteBuffer, jobject yuv, jint width, jint height)
{
	(void) thiz;
	convert(env, byteBuffer, yuv, width, height);
}
