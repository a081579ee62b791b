/* Stand-in for the native library ffmpeg_jni (libffmpeg_jni.so, an FFmpeg wrapper) that
 * com.bratevo.tcandroid.module.ipcam.data.RtspThread loads; a plain RTSP client with no codecs.
 *
 * avformatOpenInput: rtsp://[user[:pass]@]host[:port]/path (port 554 by default), TCP, connect timeout
 *   2 s; DESCRIBE (Basic authorization when the URL has a user), SETUP with
 *   "Transport: RTP/AVP/TCP;unicast;interleaved=0-1", PLAY; each must answer "RTSP/1.0 200".
 *   The picture size comes from the SDP line "a=x-dimensions:W,H" (160x120 when absent).
 * avReadFrame: one RTP packet interleaved on the RTSP connection ('$', channel, 16-bit length, data);
 *   stream index = channel / 2; read timeout 3 s. Other RTSP replies on the connection are skipped.
 * Decoding: no codec. The RTP payload is taken as one whole 8-bit grey picture of W x H (rows past the
 *   payload stay as they were); each packet is a key frame; its PTS is the 90 kHz time since the open.
 * swsScale scales it (nearest neighbour) to the target size as ARGB; renderFrame hands the pixels to
 *   Bitmap.setPixels. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define CODEC_ID_RAWVIDEO 13
#define PIX_FMT_GRAY8 8
#define CONNECT_TIMEOUT_MS 2000
#define READ_TIMEOUT_MS 3000

typedef struct FmtCtx {
	struct FmtCtx *next;		/* live contexts, for interruptBlocking */
	int sock;
	int cseq;
	int width, height;
	int64_t openMs;
	char url[1024];
	char session[128];
	int codecOpen;
} FmtCtx;

typedef struct {
	int streamIndex;
	int size;
	int cap;
	uint8_t *data;
} Packet;

typedef struct {
	int width, height;
	int64_t pts;
	uint8_t *grey;
} Frame;

typedef struct {
	int width, height;
	uint32_t *argb;
} Picture;

typedef struct {
	int srcW, srcH, dstW, dstH;
} Sws;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static FmtCtx *g_live = NULL;
static const int g_decoder = CODEC_ID_RAWVIDEO;

#define PTR(p) ((void *) (intptr_t) (p))
#define HANDLE(p) ((jlong) (intptr_t) (p))
#define FN(name) Java_com_bratevo_tcandroid_module_ipcam_data_RtspThread_##name

static int64_t nowMs(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ---------- RTSP ---------- */

static int sendAll(int sock, const char *buf, size_t len)
{
	while (len > 0) {
		ssize_t n = send(sock, buf, len, MSG_NOSIGNAL);
		if (n < 0) {
			if (errno == EINTR)
				continue;
			return -errno;
		}
		buf += n;
		len -= (size_t) n;
	}
	return 0;
}

static int recvAll(int sock, uint8_t *buf, size_t len)
{
	while (len > 0) {
		ssize_t n = recv(sock, buf, len, 0);
		if (n == 0)
			return -ECONNRESET;
		if (n < 0) {
			if (errno == EINTR)
				continue;
			return -errno;
		}
		buf += n;
		len -= (size_t) n;
	}
	return 0;
}

/* Reads a reply's header block (the first byte may already be read) and its body. Returns the status
 * code or a negative errno. */
static int readReply(FmtCtx *ctx, int firstByte, char *head, size_t headCap, char *body, size_t bodyCap)
{
	size_t n = 0;
	int status = 0, contentLength = 0, ret;
	char *line;

	if (firstByte >= 0)
		head[n++] = (char) firstByte;
	while (n < headCap - 1) {
		uint8_t c;
		if ((ret = recvAll(ctx->sock, &c, 1)) < 0)
			return ret;
		head[n++] = (char) c;
		if (n >= 4 && memcmp(head + n - 4, "\r\n\r\n", 4) == 0)
			break;
	}
	head[n] = 0;
	if (sscanf(head, "RTSP/%*s %d", &status) != 1)
		return -EPROTO;
	for (line = head; line != NULL && *line; line = strstr(line, "\r\n") ? strstr(line, "\r\n") + 2 : NULL) {
		if (strncasecmp(line, "Content-Length:", 15) == 0)
			contentLength = atoi(line + 15);
	}
	if (contentLength > 0) {
		size_t keep = bodyCap == 0 ? 0 : ((size_t) contentLength < bodyCap - 1 ? (size_t) contentLength : bodyCap - 1);
		if ((ret = recvAll(ctx->sock, (uint8_t *) body, keep)) < 0)
			return ret;
		if (bodyCap > 0)
			body[keep] = 0;
		for (size_t left = (size_t) contentLength - keep; left > 0; left--) {
			uint8_t c;
			if ((ret = recvAll(ctx->sock, &c, 1)) < 0)
				return ret;
		}
	} else if (bodyCap > 0) {
		body[0] = 0;
	}
	return status;
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static void base64(const char *in, char *out, size_t outCap)
{
	size_t len = strlen(in), i, o = 0;
	for (i = 0; i < len && o + 5 < outCap; i += 3) {
		uint32_t v = (uint8_t) in[i] << 16;
		if (i + 1 < len) v |= (uint8_t) in[i + 1] << 8;
		if (i + 2 < len) v |= (uint8_t) in[i + 2];
		out[o++] = B64[(v >> 18) & 63];
		out[o++] = B64[(v >> 12) & 63];
		out[o++] = i + 1 < len ? B64[(v >> 6) & 63] : '=';
		out[o++] = i + 2 < len ? B64[v & 63] : '=';
	}
	out[o] = 0;
}

static int request(FmtCtx *ctx, const char *method, const char *extra, const char *auth, char *head, size_t headCap,
		char *body, size_t bodyCap)
{
	char req[2048], session[160] = "";
	int ret;

	if (ctx->session[0])
		snprintf(session, sizeof(session), "Session: %s\r\n", ctx->session);
	snprintf(req, sizeof(req), "%s %s RTSP/1.0\r\nCSeq: %d\r\nUser-Agent: ffmpeg_jni stand-in\r\n%s%s%s\r\n",
			method, ctx->url, ++ctx->cseq, auth, extra, session);
	if ((ret = sendAll(ctx->sock, req, strlen(req))) < 0)
		return ret;
	return readReply(ctx, -1, head, headCap, body, bodyCap);
}

static int statusToError(int status)
{
	if (status < 0)
		return status;
	if (status == 401 || status == 403)
		return -EACCES;
	if (status == 404)
		return -ENOENT;
	return -EIO;
}

static int connectTo(FmtCtx *ctx, const char *host, const char *port)
{
	struct addrinfo hints, *res = NULL, *ai;
	int ret = -EHOSTUNREACH;

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0)
		return -EHOSTUNREACH;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		int s = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		int flags, err = 0;
		socklen_t errLen = sizeof(err);
		struct pollfd pfd;
		struct timeval tv;

		if (s < 0)
			continue;
		pthread_mutex_lock(&g_lock);
		ctx->sock = s;
		pthread_mutex_unlock(&g_lock);
		flags = fcntl(s, F_GETFL, 0);
		fcntl(s, F_SETFL, flags | O_NONBLOCK);
		if (connect(s, ai->ai_addr, ai->ai_addrlen) < 0 && errno != EINPROGRESS) {
			ret = -errno;
		} else {
			pfd.fd = s;
			pfd.events = POLLOUT;
			if (poll(&pfd, 1, CONNECT_TIMEOUT_MS) <= 0) {
				ret = -ETIMEDOUT;
			} else if (getsockopt(s, SOL_SOCKET, SO_ERROR, &err, &errLen) < 0 || err != 0) {
				ret = err ? -err : -ECONNREFUSED;
			} else {
				fcntl(s, F_SETFL, flags);
				tv.tv_sec = READ_TIMEOUT_MS / 1000;
				tv.tv_usec = (READ_TIMEOUT_MS % 1000) * 1000;
				setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
				setsockopt(s, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
				ret = 0;
				break;
			}
		}
		pthread_mutex_lock(&g_lock);
		ctx->sock = -1;
		pthread_mutex_unlock(&g_lock);
		close(s);
	}
	freeaddrinfo(res);
	return ret;
}

static int openRtsp(FmtCtx *ctx, const char *url)
{
	char host[256], port[16] = "554", userinfo[256] = "", auth[600] = "", head[4096], body[4096];
	const char *p, *hostStart, *pathStart, *at;
	size_t hostLen;
	int status, ret;

	if (strncasecmp(url, "rtsp://", 7) != 0)
		return -EPROTONOSUPPORT;
	p = url + 7;
	pathStart = strchr(p, '/');
	if (pathStart == NULL)
		pathStart = p + strlen(p);
	hostStart = p;
	for (at = p; at < pathStart; at++)
		if (*at == '@')
			hostStart = at + 1;
	if (hostStart != p) {
		size_t l = (size_t) (hostStart - 1 - p);
		if (l >= sizeof(userinfo))
			return -EINVAL;
		memcpy(userinfo, p, l);
		userinfo[l] = 0;
	}
	hostLen = (size_t) (pathStart - hostStart);
	if (hostLen == 0 || hostLen >= sizeof(host))
		return -EINVAL;
	memcpy(host, hostStart, hostLen);
	host[hostLen] = 0;
	if (host[0] == '[') {
		char *close = strchr(host, ']');
		if (close == NULL)
			return -EINVAL;
		if (close[1] == ':')
			snprintf(port, sizeof(port), "%s", close + 2);
		*close = 0;
		memmove(host, host + 1, strlen(host));
	} else {
		char *colon = strrchr(host, ':');
		if (colon != NULL) {
			snprintf(port, sizeof(port), "%s", colon + 1);
			*colon = 0;
		}
	}
	/* requests name the URL without its user part, which goes into the Authorization header */
	snprintf(ctx->url, sizeof(ctx->url), "rtsp://%s", hostStart);
	if (userinfo[0]) {
		char enc[512];
		base64(userinfo, enc, sizeof(enc));
		snprintf(auth, sizeof(auth), "Authorization: Basic %s\r\n", enc);
	}

	if ((ret = connectTo(ctx, host, port)) < 0)
		return ret;

	status = request(ctx, "DESCRIBE", "Accept: application/sdp\r\n", auth, head, sizeof(head), body, sizeof(body));
	if (status != 200)
		return statusToError(status);
	{
		const char *dim = strstr(body, "a=x-dimensions:");
		int w = 0, h = 0;
		if (dim != NULL && sscanf(dim + 15, "%d,%d", &w, &h) == 2 && w > 0 && h > 0 && w <= 4096 && h <= 4096) {
			ctx->width = w;
			ctx->height = h;
		}
	}

	status = request(ctx, "SETUP", "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n", auth, head, sizeof(head), NULL, 0);
	if (status != 200)
		return statusToError(status);
	{
		char *line;
		for (line = head; line != NULL && *line; line = strstr(line, "\r\n") ? strstr(line, "\r\n") + 2 : NULL) {
			if (strncasecmp(line, "Session:", 8) == 0) {
				const char *v = line + 8;
				size_t l = 0;
				while (*v == ' ')
					v++;
				while (v[l] && v[l] != ';' && v[l] != '\r' && l < sizeof(ctx->session) - 1)
					l++;
				memcpy(ctx->session, v, l);
				ctx->session[l] = 0;
			}
		}
	}

	status = request(ctx, "PLAY", "Range: npt=0.000-\r\n", auth, head, sizeof(head), NULL, 0);
	if (status != 200)
		return statusToError(status);
	ctx->openMs = nowMs();
	return 0;
}

/* ---------- JNI: set-up ---------- */

JNIEXPORT void JNICALL FN(avRegisterAll)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; }
JNIEXPORT void JNICALL FN(avcodecRegisterAll)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; }
JNIEXPORT void JNICALL FN(avformatNetworkInit)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; }
JNIEXPORT void JNICALL FN(avformatNetworkDeinit)(JNIEnv *env, jclass clazz) { (void) env; (void) clazz; }

/* Options are not kept: the connection uses TCP and the timeouts above. */
JNIEXPORT void JNICALL FN(avDictSet)(JNIEnv *env, jobject thiz, jlong dict, jstring key, jstring value, jint flags)
{
	(void) env; (void) thiz; (void) dict; (void) key; (void) value; (void) flags;
}

JNIEXPORT void JNICALL FN(avDictFree)(JNIEnv *env, jobject thiz, jlong ptr) { (void) env; (void) thiz; (void) ptr; }

JNIEXPORT jlong JNICALL FN(allocPicture)(JNIEnv *env, jobject thiz)
{
	(void) env; (void) thiz;
	return HANDLE(calloc(1, sizeof(Picture)));
}

JNIEXPORT void JNICALL FN(avpictureAlloc)(JNIEnv *env, jobject thiz, jlong ptr, jint width, jint height)
{
	Picture *pic = (Picture *) PTR(ptr);
	(void) env; (void) thiz;
	if (pic == NULL || width <= 0 || height <= 0)
		return;
	free(pic->argb);
	pic->argb = (uint32_t *) calloc((size_t) width * (size_t) height, sizeof(uint32_t));
	pic->width = pic->argb ? width : 0;
	pic->height = pic->argb ? height : 0;
}

JNIEXPORT void JNICALL FN(avpictureFree)(JNIEnv *env, jobject thiz, jlong ptr)
{
	Picture *pic = (Picture *) PTR(ptr);
	(void) env; (void) thiz;
	if (pic == NULL)
		return;
	free(pic->argb);
	pic->argb = NULL;
	pic->width = pic->height = 0;
}

JNIEXPORT void JNICALL FN(deallocPicture)(JNIEnv *env, jobject thiz, jlong ptr)
{
	Picture *pic = (Picture *) PTR(ptr);
	(void) env; (void) thiz;
	if (pic == NULL)
		return;
	free(pic->argb);
	free(pic);
}

JNIEXPORT jlong JNICALL FN(allocPacket)(JNIEnv *env, jobject thiz)
{
	(void) env; (void) thiz;
	return HANDLE(calloc(1, sizeof(Packet)));
}

JNIEXPORT void JNICALL FN(avFreePacket)(JNIEnv *env, jobject thiz, jlong ptr)
{
	Packet *pkt = (Packet *) PTR(ptr);
	(void) env; (void) thiz;
	if (pkt != NULL)
		pkt->size = 0;
}

JNIEXPORT void JNICALL FN(deallocPacket)(JNIEnv *env, jobject thiz, jlong ptr)
{
	Packet *pkt = (Packet *) PTR(ptr);
	(void) env; (void) thiz;
	if (pkt == NULL)
		return;
	free(pkt->data);
	free(pkt);
}

/* ---------- JNI: input ---------- */

JNIEXPORT jlong JNICALL FN(avformatAllocContext)(JNIEnv *env, jobject thiz)
{
	FmtCtx *ctx = (FmtCtx *) calloc(1, sizeof(FmtCtx));
	(void) env; (void) thiz;
	if (ctx == NULL)
		return 0;
	ctx->sock = -1;
	ctx->width = 160;
	ctx->height = 120;
	pthread_mutex_lock(&g_lock);
	ctx->next = g_live;
	g_live = ctx;
	pthread_mutex_unlock(&g_lock);
	return HANDLE(ctx);
}

JNIEXPORT jint JNICALL FN(avformatOpenInput)(JNIEnv *env, jobject thiz, jlong formatCtx, jstring path, jlong fmt,
		jlong options)
{
	FmtCtx *ctx = (FmtCtx *) PTR(formatCtx);
	const char *url;
	int ret;

	(void) thiz; (void) fmt; (void) options;
	if (ctx == NULL || path == NULL)
		return -EINVAL;
	url = (*env)->GetStringUTFChars(env, path, NULL);
	if (url == NULL)
		return -ENOMEM;
	ret = openRtsp(ctx, url);
	(*env)->ReleaseStringUTFChars(env, path, url);
	if (ret < 0) {
		pthread_mutex_lock(&g_lock);
		if (ctx->sock >= 0) {
			close(ctx->sock);
			ctx->sock = -1;
		}
		pthread_mutex_unlock(&g_lock);
	}
	return ret;
}

JNIEXPORT jint JNICALL FN(avformatFindStreamInfo)(JNIEnv *env, jobject thiz, jlong ptr, jlong options)
{
	FmtCtx *ctx = (FmtCtx *) PTR(ptr);
	(void) env; (void) thiz; (void) options;
	return (ctx != NULL && ctx->sock >= 0) ? 0 : -EINVAL;
}

/* The picture arrives on channel 0, so it is stream 0. */
JNIEXPORT jint JNICALL FN(avFindBestStream)(JNIEnv *env, jobject thiz, jlong formatCtx, jlong codec)
{
	FmtCtx *ctx = (FmtCtx *) PTR(formatCtx);
	(void) env; (void) thiz; (void) codec;
	return (ctx != NULL && ctx->sock >= 0) ? 0 : -ENOENT;
}

JNIEXPORT void JNICALL FN(setMaxPictureBufferKB)(JNIEnv *env, jobject thiz, jlong ptr, jint maxKB)
{
	(void) env; (void) thiz; (void) ptr; (void) maxKB;
}

JNIEXPORT jint JNICALL FN(avReadFrame)(JNIEnv *env, jobject thiz, jlong ptr, jlong packet)
{
	FmtCtx *ctx = (FmtCtx *) PTR(ptr);
	Packet *pkt = (Packet *) PTR(packet);
	(void) env; (void) thiz;

	if (ctx == NULL || pkt == NULL || ctx->sock < 0)
		return -EINVAL;
	for (;;) {
		uint8_t c, hdr[3];
		int ret, len;

		if ((ret = recvAll(ctx->sock, &c, 1)) < 0)
			return ret;
		if (c == 'R') {
			/* an RTSP reply (to nothing we sent, or late): skip it */
			char head[4096];
			if ((ret = readReply(ctx, c, head, sizeof(head), NULL, 0)) < 0)
				return ret;
			continue;
		}
		if (c != '$')
			continue;
		if ((ret = recvAll(ctx->sock, hdr, 3)) < 0)
			return ret;
		len = (hdr[1] << 8) | hdr[2];
		if (len > pkt->cap) {
			uint8_t *d = (uint8_t *) realloc(pkt->data, (size_t) len);
			if (d == NULL)
				return -ENOMEM;
			pkt->data = d;
			pkt->cap = len;
		}
		if ((ret = recvAll(ctx->sock, pkt->data, (size_t) len)) < 0)
			return ret;
		pkt->size = len;
		pkt->streamIndex = hdr[0] / 2;
		return 0;
	}
}

JNIEXPORT jint JNICALL FN(getAVPacketStreamIndex)(JNIEnv *env, jobject thiz, jlong packet)
{
	Packet *pkt = (Packet *) PTR(packet);
	(void) env; (void) thiz;
	return pkt != NULL ? pkt->streamIndex : -1;
}

/* Every packet holds a whole picture, so every one is a key frame (1). */
JNIEXPORT jint JNICALL FN(getFrameInfo)(JNIEnv *env, jobject thiz, jlong packet)
{
	(void) env; (void) thiz; (void) packet;
	return 1;
}

JNIEXPORT jint JNICALL FN(getPacketData)(JNIEnv *env, jobject thiz, jlong packet, jbyteArray buffer, jint len)
{
	Packet *pkt = (Packet *) PTR(packet);
	jint n;
	(void) thiz;
	if (pkt == NULL || buffer == NULL)
		return 0;
	n = pkt->size < len ? pkt->size : len;
	if (n > (*env)->GetArrayLength(env, buffer))
		n = (*env)->GetArrayLength(env, buffer);
	if (n > 0)
		(*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *) pkt->data);
	return n;
}

JNIEXPORT jstring JNICALL FN(getAVFormatContextFileName)(JNIEnv *env, jobject thiz, jlong ptr)
{
	FmtCtx *ctx = (FmtCtx *) PTR(ptr);
	(void) thiz;
	return (*env)->NewStringUTF(env, ctx != NULL ? ctx->url : "");
}

/* Shuts the socket of this thread's pFormatCtx, so a blocked open or read returns. */
JNIEXPORT void JNICALL FN(interruptBlocking)(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID fid = (*env)->GetFieldID(env, cls, "pFormatCtx", "J");
	FmtCtx *ctx, *it;

	if (fid == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	ctx = (FmtCtx *) PTR((*env)->GetLongField(env, thiz, fid));
	pthread_mutex_lock(&g_lock);
	for (it = g_live; it != NULL; it = it->next) {
		if (it == ctx && it->sock >= 0)
			shutdown(it->sock, SHUT_RDWR);
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(avformatCloseInput)(JNIEnv *env, jobject thiz, jlong formatCtx)
{
	FmtCtx *ctx = (FmtCtx *) PTR(formatCtx), *it;
	(void) env; (void) thiz;
	pthread_mutex_lock(&g_lock);
	for (it = g_live; it != NULL; it = it->next) {
		if (it == ctx && it->sock >= 0) {
			close(it->sock);
			it->sock = -1;
		}
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(avformatFreeContext)(JNIEnv *env, jobject thiz, jlong formatCtx)
{
	FmtCtx *ctx = (FmtCtx *) PTR(formatCtx), **pp;
	int found = 0;
	(void) env; (void) thiz;
	pthread_mutex_lock(&g_lock);
	for (pp = &g_live; *pp != NULL; pp = &(*pp)->next) {
		if (*pp == ctx) {
			*pp = ctx->next;
			found = 1;
			break;
		}
	}
	if (found && ctx->sock >= 0)
		close(ctx->sock);
	pthread_mutex_unlock(&g_lock);
	if (found)
		free(ctx);
}

JNIEXPORT void JNICALL FN(avStrerror)(JNIEnv *env, jobject thiz, jint err, jbyteArray buffer, jint len)
{
	char msg[256];
	jsize n;
	(void) thiz;
	if (buffer == NULL)
		return;
	if (err == -EPROTO)
		snprintf(msg, sizeof(msg), "Invalid data found when processing input");
	else
		snprintf(msg, sizeof(msg), "%s", strerror(err < 0 ? -err : err));
	n = (jsize) strlen(msg);
	if (n > len - 1)
		n = len - 1;
	if (n > (*env)->GetArrayLength(env, buffer) - 1)
		n = (*env)->GetArrayLength(env, buffer) - 1;
	if (n > 0)
		(*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *) msg);
}

/* ---------- JNI: decoder (the codec context lives in the format context) ---------- */

JNIEXPORT jlong JNICALL FN(getCodecContext)(JNIEnv *env, jobject thiz, jlong formatCtx, jint videoStream)
{
	(void) env; (void) thiz; (void) videoStream;
	return formatCtx;
}

JNIEXPORT jint JNICALL FN(getCodecId)(JNIEnv *env, jobject thiz, jlong ptr)
{
	(void) env; (void) thiz;
	return ptr != 0 ? CODEC_ID_RAWVIDEO : 0;
}

JNIEXPORT jlong JNICALL FN(avcodecFindDecoder)(JNIEnv *env, jobject thiz, jint codecId)
{
	(void) env; (void) thiz;
	return codecId == CODEC_ID_RAWVIDEO ? HANDLE(&g_decoder) : 0;
}

JNIEXPORT jint JNICALL FN(avcodecOpen2)(JNIEnv *env, jobject thiz, jlong ptr, jlong codec, jlong formatOpts)
{
	FmtCtx *ctx = (FmtCtx *) PTR(ptr);
	(void) env; (void) thiz; (void) formatOpts;
	if (ctx == NULL || codec != HANDLE(&g_decoder))
		return -EINVAL;
	ctx->codecOpen = 1;
	return 0;
}

JNIEXPORT void JNICALL FN(avcodecClose)(JNIEnv *env, jobject thiz, jlong ptr)
{
	FmtCtx *ctx = (FmtCtx *) PTR(ptr);
	(void) env; (void) thiz;
	if (ctx != NULL)
		ctx->codecOpen = 0;
}

JNIEXPORT void JNICALL FN(setAVCodecContextInit)(JNIEnv *env, jobject thiz, jlong ptr, jint threadCount)
{
	(void) env; (void) thiz; (void) ptr; (void) threadCount;
}

JNIEXPORT jint JNICALL FN(getAVCodecContextWidth)(JNIEnv *env, jobject thiz, jlong ptr)
{
	FmtCtx *ctx = (FmtCtx *) PTR(ptr);
	(void) env; (void) thiz;
	return ctx != NULL ? ctx->width : 0;
}

JNIEXPORT jint JNICALL FN(getAVCodecContextHeight)(JNIEnv *env, jobject thiz, jlong ptr)
{
	FmtCtx *ctx = (FmtCtx *) PTR(ptr);
	(void) env; (void) thiz;
	return ctx != NULL ? ctx->height : 0;
}

JNIEXPORT jint JNICALL FN(getAVCodecContextPixelFormat)(JNIEnv *env, jobject thiz, jlong ptr)
{
	(void) env; (void) thiz; (void) ptr;
	return PIX_FMT_GRAY8;
}

JNIEXPORT jlong JNICALL FN(avcodecAllocFrame)(JNIEnv *env, jobject thiz)
{
	(void) env; (void) thiz;
	return HANDLE(calloc(1, sizeof(Frame)));
}

JNIEXPORT void JNICALL FN(avFree)(JNIEnv *env, jobject thiz, jlong ptr)
{
	Frame *frame = (Frame *) PTR(ptr);
	(void) env; (void) thiz;
	if (frame == NULL)
		return;
	free(frame->grey);
	free(frame);
}

/* Skips the RTP header (12 bytes, CSRCs, extension) and copies the payload into the grey picture.
 * Returns 1 (a key frame decoded) or 0 (nothing to show). */
JNIEXPORT jint JNICALL FN(avcodecDecodeVideo2)(JNIEnv *env, jobject thiz, jlong codecCtx, jlong frame, jlong packet)
{
	FmtCtx *ctx = (FmtCtx *) PTR(codecCtx);
	Frame *f = (Frame *) PTR(frame);
	Packet *pkt = (Packet *) PTR(packet);
	int off, n, pixels;
	(void) env; (void) thiz;

	if (ctx == NULL || f == NULL || pkt == NULL || pkt->size < 12 || !ctx->codecOpen)
		return 0;
	off = 12 + 4 * (pkt->data[0] & 0x0F);
	if ((pkt->data[0] & 0x10) && pkt->size >= off + 4)
		off += 4 + 4 * ((pkt->data[off + 2] << 8) | pkt->data[off + 3]);
	if (off >= pkt->size)
		return 0;
	pixels = ctx->width * ctx->height;
	if (f->grey == NULL || f->width != ctx->width || f->height != ctx->height) {
		free(f->grey);
		f->grey = (uint8_t *) calloc((size_t) pixels, 1);
		if (f->grey == NULL)
			return 0;
		f->width = ctx->width;
		f->height = ctx->height;
	}
	n = pkt->size - off < pixels ? pkt->size - off : pixels;
	memcpy(f->grey, pkt->data + off, (size_t) n);
	f->pts = (nowMs() - ctx->openMs) * 90;
	return 1;
}

JNIEXPORT jlong JNICALL FN(getFramePTS)(JNIEnv *env, jobject thiz, jlong frame)
{
	Frame *f = (Frame *) PTR(frame);
	(void) env; (void) thiz;
	return f != NULL ? f->pts : -1;
}

/* ---------- JNI: scaling and drawing ---------- */

JNIEXPORT jlong JNICALL FN(swsGetContext)(JNIEnv *env, jobject thiz, jint srcW, jint srcH, jint fmt, jint dstW, jint dstH)
{
	Sws *sws;
	(void) env; (void) thiz;
	if (fmt != PIX_FMT_GRAY8 || srcW <= 0 || srcH <= 0 || dstW <= 0 || dstH <= 0)
		return 0;
	sws = (Sws *) malloc(sizeof(Sws));
	if (sws == NULL)
		return 0;
	sws->srcW = srcW;
	sws->srcH = srcH;
	sws->dstW = dstW;
	sws->dstH = dstH;
	return HANDLE(sws);
}

JNIEXPORT void JNICALL FN(swsFreeContext)(JNIEnv *env, jobject thiz, jlong ptr)
{
	(void) env; (void) thiz;
	free(PTR(ptr));
}

JNIEXPORT void JNICALL FN(swsScale)(JNIEnv *env, jobject thiz, jlong swsCtx, jlong frame, jlong codecCtx, jlong pict)
{
	Sws *sws = (Sws *) PTR(swsCtx);
	Frame *f = (Frame *) PTR(frame);
	Picture *pic = (Picture *) PTR(pict);
	int x, y, w, h;
	(void) env; (void) thiz; (void) codecCtx;

	if (sws == NULL || f == NULL || f->grey == NULL || pic == NULL || pic->argb == NULL)
		return;
	w = sws->dstW < pic->width ? sws->dstW : pic->width;
	h = sws->dstH < pic->height ? sws->dstH : pic->height;
	for (y = 0; y < h; y++) {
		int sy = (int) ((int64_t) y * f->height / sws->dstH);
		for (x = 0; x < w; x++) {
			int sx = (int) ((int64_t) x * f->width / sws->dstW);
			uint32_t g = f->grey[sy * f->width + sx];
			pic->argb[y * pic->width + x] = 0xFF000000u | (g << 16) | (g << 8) | g;
		}
	}
}

static void drawPicture(JNIEnv *env, jobject target, Picture *pic, int w, int h)
{
	jclass cls;
	jmethodID setPixels;
	jintArray pixels;
	int y;

	if (target == NULL || pic == NULL || pic->argb == NULL)
		return;
	if (w > pic->width)
		w = pic->width;
	if (h > pic->height)
		h = pic->height;
	if (w <= 0 || h <= 0)
		return;
	cls = (*env)->GetObjectClass(env, target);
	setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	if (setPixels == NULL)
		return;
	pixels = (*env)->NewIntArray(env, w * h);
	if (pixels == NULL)
		return;
	for (y = 0; y < h; y++)
		(*env)->SetIntArrayRegion(env, pixels, y * w, w, (const jint *) (pic->argb + (size_t) y * pic->width));
	(*env)->CallVoidMethod(env, target, setPixels, pixels, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, pixels);
}

JNIEXPORT void JNICALL FN(renderFrame)(JNIEnv *env, jobject thiz, jlong codecCtx, jobject target, jlong pict, jint w, jint h)
{
	(void) thiz; (void) codecCtx;
	drawPicture(env, target, (Picture *) PTR(pict), w, h);
}

JNIEXPORT void JNICALL FN(renderYUV420P)(JNIEnv *env, jobject thiz, jlong codecCtx, jobject target, jlong pict)
{
	Picture *pic = (Picture *) PTR(pict);
	(void) thiz; (void) codecCtx;
	if (pic != NULL)
		drawPicture(env, target, pic, pic->width, pic->height);
}
