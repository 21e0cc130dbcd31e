/*
 * Stand-in for libMacSdkJni, the native video SDK that com.dallalix.maclt.sdk.ntv.MacSdk loads,
 * written for this project (the device side can't be had). It answers the calls the player makes:
 * starting a stream (live or recorded) returns a handle and raises the "started" callback (18210)
 * through MacSdk.myCallbackFunc, or, when the stream address is one it cannot use (see usable), the
 * "connection failed" callback (18209) and no frames; frames are plain generated RGB565 frames of
 * FRAME_W x FRAME_H; audio is silence; PTZ answers success; a snapshot writes the current frame as
 * an image file (BMP) at the path given; stop ends the stream. Built by stubs/native/build.sh during
 * the Maven build.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FRAME_W 352
#define FRAME_H 288
#define MAX_WIN 256
#define MSG_STARTED 100
#define ERR_STARTED 18210 /* the screens' "playing" */
#define ERR_FAILED 18209  /* the screens' "connection failed" */

static int active[MAX_WIN];      /* live streams by window */
static int flv_active[MAX_WIN];  /* recorded streams by window */
static int frame_no[MAX_WIN];
static int next_handle = 1;

/* The callback message MacSdk.myCallbackFunc reads back through JSetMsg. */
static int msg_type;
static int msg_body[7];

static void put_int(jbyte *p, int v) {
	p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

static int get_int(const jbyte *p) {
	return (p[0] & 0xff) | (p[1] & 0xff) << 8 | (p[2] & 0xff) << 16 | (p[3] & 0xff) << 24;
}

static int get_field(JNIEnv *env, jobject o, const char *name) {
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
	return f ? (*env)->GetIntField(env, o, f) : 0;
}

static void set_field(JNIEnv *env, jobject o, const char *name, int v) {
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I");
	if (f) (*env)->SetIntField(env, o, f, v);
}

/* Body: error number first (read as the error code), then type, window, session. */
static void raise_callback(JNIEnv *env, int type, int err, int win, int session) {
	jclass sdk = (*env)->FindClass(env, "com/dallalix/maclt/sdk/ntv/MacSdk");
	jmethodID cb = sdk ? (*env)->GetStaticMethodID(env, sdk, "myCallbackFunc", "(Ljava/lang/String;)V") : NULL;
	msg_type = type;
	memset(msg_body, 0, sizeof msg_body);
	msg_body[0] = err; msg_body[1] = type; msg_body[2] = win; msg_body[3] = session;
	if (cb) (*env)->CallStaticVoidMethod(env, sdk, cb, (*env)->NewStringUTF(env, "started"));
}

/* An address it can use names a host and a port: [scheme://]host:port[/...]. An empty address, or
 * one without a host or with a port that is not a number from 1 to 65535, cannot be connected. */
static int usable(JNIEnv *env, jstring url) {
	const char *s, *host;
	char *end;
	size_t n;
	long port = 0;
	if (url == NULL) return 0;
	s = (*env)->GetStringUTFChars(env, url, NULL);
	host = strstr(s, "://") ? strstr(s, "://") + 3 : s;
	n = strcspn(host, ":/");
	if (n > 0 && host[n] == ':') {
		port = strtol(host + n + 1, &end, 10);
		if (end == host + n + 1 || (*end != 0 && *end != '/')) port = 0;
	}
	(*env)->ReleaseStringUTFChars(env, url, s);
	return port > 0 && port < 65536;
}

static jstring url_field(JNIEnv *env, jobject o, const char *name) {
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
	return f ? (jstring) (*env)->GetObjectField(env, o, f) : NULL;
}

/* A moving colour ramp in RGB565, little-endian as Bitmap.copyPixelsFromBuffer reads it. */
static unsigned short pixel(int x, int y, int n) {
	int r = ((x + n * 4) >> 3) & 0x1f, g = ((y + n * 2) >> 2) & 0x3f, b = ((x + y) >> 4) & 0x1f;
	return (unsigned short) (r << 11 | g << 5 | b);
}

static jboolean fill_frame(JNIEnv *env, int win, jintArray size, jbyteArray buf) {
	jint wh[2] = { FRAME_W, FRAME_H };
	jsize len = (*env)->GetArrayLength(env, buf);
	jbyte *p;
	int x, y, n = frame_no[win]++;
	if (len < FRAME_W * FRAME_H * 2) return JNI_FALSE;
	p = (*env)->GetPrimitiveArrayCritical(env, buf, NULL);
	for (y = 0; y < FRAME_H; y++)
		for (x = 0; x < FRAME_W; x++) {
			unsigned short v = pixel(x, y, n);
			p[(y * FRAME_W + x) * 2] = v & 0xff;
			p[(y * FRAME_W + x) * 2 + 1] = v >> 8;
		}
	(*env)->ReleasePrimitiveArrayCritical(env, buf, p, 0);
	(*env)->SetIntArrayRegion(env, size, 0, 2, wh);
	return JNI_TRUE;
}

static jboolean fill_silence(JNIEnv *env, jbyteArray pcm, jintArray len) {
	jint n = 320; /* 20 ms of 8 kHz mono 16-bit */
	jbyte zero[320];
	memset(zero, 0, sizeof zero);
	if ((*env)->GetArrayLength(env, pcm) < n) return JNI_FALSE;
	(*env)->SetByteArrayRegion(env, pcm, 0, n, zero);
	(*env)->SetIntArrayRegion(env, len, 0, 1, &n);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsBrowseStart(JNIEnv *env, jclass c, jobject req, jstring path) {
	int win = get_field(env, req, "nMprWinId") & 0xff, handle = next_handle++;
	if (!usable(env, url_field(env, req, "achMoUrl"))) {
		raise_callback(env, MSG_STARTED, ERR_FAILED, win, handle);
		return 0;
	}
	active[win] = 1;
	frame_no[win] = 0;
	raise_callback(env, MSG_STARTED, ERR_STARTED, win, handle);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsBrowseStop(JNIEnv *env, jclass c, jobject req, jint deinit) {
	active[get_field(env, req, "nMsrWinId") & 0xff] = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsPtzCtrl(JNIEnv *env, jclass c, jobject req) {
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_JSetMsg(JNIEnv *env, jclass c, jintArray type, jbyteArray buf) {
	jint v[2] = { msg_type, sizeof msg_body };
	jbyte body[sizeof msg_body];
	int i;
	for (i = 0; i < 7; i++) put_int(body + i * 4, msg_body[i]);
	(*env)->SetIntArrayRegion(env, type, 0, 2, v);
	(*env)->SetByteArrayRegion(env, buf, 0, sizeof body, body);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsGetPlyInfo(JNIEnv *env, jclass c, jbyte win, jobject info) {
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsGetVidFrame(JNIEnv *env, jclass c, jbyte win, jintArray size, jbyteArray buf) {
	return active[win & 0xff] ? fill_frame(env, win & 0xff, size, buf) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsGetAudFrame(JNIEnv *env, jclass c, jbyte win, jbyteArray pcm, jintArray len, jintArray type) {
	jint mono = 1;
	if (!active[win & 0xff]) return JNI_FALSE;
	(*env)->SetIntArrayRegion(env, type, 0, 1, &mono);
	return fill_silence(env, pcm, len);
}

JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CByteToMvRsp(JNIEnv *env, jclass c, jbyteArray buf, jint len, jobject rsp) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CByteToAppCb(JNIEnv *env, jclass c, jbyteArray buf, jint len, jobject cb) {
	jbyte body[28];
	if (buf == NULL || len < 16 || (*env)->GetArrayLength(env, buf) < 28) return -1;
	(*env)->GetByteArrayRegion(env, buf, 0, 28, body);
	set_field(env, cb, "nAcErrNo", get_int(body));
	set_field(env, cb, "nAcMsgTp", get_int(body + 4));
	set_field(env, cb, "nAcWinId", get_int(body + 8));
	set_field(env, cb, "nAcSesn", get_int(body + 12));
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsStartAudioCall(JNIEnv *env, jclass c, jint h, jbyteArray d, jobject s, jobject a, jobject f) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsStopAudioCall(JNIEnv *env, jclass c) {
	return JNI_TRUE;
}

/* Writes the current frame as a 24-bit BMP, making its folders; 1 = written. */
JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsSnapShot(JNIEnv *env, jclass c, jstring path, jint flag) {
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	char dir[4096];
	FILE *f;
	unsigned char h[54], row[FRAME_W * 3];
	int x, y, n = frame_no[0], size = FRAME_W * FRAME_H * 3;
	size_t i;
	strncpy(dir, name, sizeof dir - 1);
	dir[sizeof dir - 1] = 0;
	for (i = 1; dir[i]; i++)
		if (dir[i] == '/') { dir[i] = 0; mkdir(dir, 0755); dir[i] = '/'; }
	f = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f) return 0;
	memset(h, 0, sizeof h);
	h[0] = 'B'; h[1] = 'M';
	put_int((jbyte *) h + 2, 54 + size); put_int((jbyte *) h + 10, 54); put_int((jbyte *) h + 14, 40);
	put_int((jbyte *) h + 18, FRAME_W); put_int((jbyte *) h + 22, FRAME_H);
	h[26] = 1; h[28] = 24; put_int((jbyte *) h + 34, size);
	fwrite(h, 1, sizeof h, f);
	for (y = FRAME_H - 1; y >= 0; y--) {
		for (x = 0; x < FRAME_W; x++) {
			unsigned short v = pixel(x, y, n);
			row[x * 3] = (v & 0x1f) << 3; row[x * 3 + 1] = ((v >> 5) & 0x3f) << 2; row[x * 3 + 2] = (v >> 11) << 3;
		}
		fwrite(row, 1, sizeof row, f);
	}
	return fclose(f) == 0 ? 1 : 0;
}

JNIEXPORT jlong JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsPlayFlv(JNIEnv *env, jclass c, jint win, jstring ip, jstring port, jstring token) {
	int handle = next_handle++;
	if (!usable(env, ip)) {
		raise_callback(env, MSG_STARTED, ERR_FAILED, win & 0xff, handle);
		return 0;
	}
	flv_active[win & 0xff] = handle;
	frame_no[win & 0xff] = 0;
	raise_callback(env, MSG_STARTED, ERR_STARTED, win & 0xff, handle);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsStopFlv(JNIEnv *env, jclass c, jlong handle, jint win) {
	flv_active[win & 0xff] = 0;
	return 0;
}

/* The session id in ext goes back unchanged: it already holds the URL the caller compares. */
JNIEXPORT jboolean JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsGetFlvVideo(JNIEnv *env, jclass c, jint win, jintArray size, jbyteArray data, jintArray nsize, jbyteArray ext) {
	return flv_active[win & 0xff] ? fill_frame(env, win & 0xff, size, data) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dallalix_maclt_sdk_ntv_MacSdk_CsGetFlvAudio(JNIEnv *env, jclass c, jint win, jbyteArray data, jintArray size, jbyteArray ext, jintArray len, jintArray ts) {
	jint zero = 0;
	if (!flv_active[win & 0xff]) return JNI_FALSE;
	(*env)->SetIntArrayRegion(env, len, 0, 1, &zero);
	return fill_silence(env, data, size);
}
