/*
 * Stand-in for the native game library "ndksetup", whose engine is not part of this project.
 * It implements the native methods that MainView calls, keeps what it is told, and writes a
 * line per call into a log that NativeStandIn reads; calls that come every frame are logged only
 * when their values change. NativeStandIn also queues what the game asks of the Java side:
 * getFrameOptions hands that over once.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SOUND_COUNT 11
#define FRAME_LOADTHEME 9
#define QUEUE_SIZE 64

static char *logText = NULL;
static size_t logLength = 0, logCapacity = 0;

static int theme = 0, themeColor = 0;
static int storeOpen = 0;
static int queueSlots[QUEUE_SIZE], queueValues[QUEUE_SIZE], queued = 0;

static char filePath[1024];
static float viewWidth, viewHeight, viewScale;
static int sheets = 0, fonts = 0;
static float touchX, touchY;
static int textures[5] = { -2, -2, -2, -2, -2 };
static float textureScale = -1;
static float tilt[3] = { 0, 0, 0 };

static void logLine(const char *format, ...) {
	char line[512];
	va_list args;
	va_start(args, format);
	int n = vsnprintf(line, sizeof(line) - 1, format, args);
	va_end(args);
	if (n < 0) return;
	if (n > (int) sizeof(line) - 2) n = sizeof(line) - 2;
	line[n++] = '\n';
	if (logLength + n + 1 > logCapacity) {
		logCapacity = (logLength + n + 1) * 2;
		logText = realloc(logText, logCapacity);
	}
	memcpy(logText + logLength, line, n);
	logLength += n;
	logText[logLength] = 0;
}

static int count(const char *text, const char *what, int lineStart) {
	int found = 0;
	for (const char *p = strstr(text, what); p != NULL; p = strstr(p + 1, what)) {
		if (!lineStart || p == text || p[-1] == '\n') found++;
	}
	return found;
}

static void enqueue(int slot, int value) {
	if (queued < QUEUE_SIZE) {
		queueSlots[queued] = slot;
		queueValues[queued] = value;
		queued++;
	}
}

#define MAINVIEW(name) Java_com_calreza_HappyPooJump_android_MainView_##name
#define STANDIN(name) Java_com_calreza_HappyPooJump_android_NativeStandIn_##name
#define PLAIN_CALL(name) JNIEXPORT void JNICALL MAINVIEW(name)(JNIEnv *env, jobject self) { logLine(#name); }

PLAIN_CALL(firstLoad)
PLAIN_CALL(saveData)
PLAIN_CALL(resetTheme)
PLAIN_CALL(basicLoadData)
PLAIN_CALL(setupView)
PLAIN_CALL(screenshotRender)
PLAIN_CALL(touchAborted)
PLAIN_CALL(nativeReturnFromBackground)

/* A new game instance: the store is closed, the theme is the first, nothing is queued. */
JNIEXPORT void JNICALL MAINVIEW(configureInstance)(JNIEnv *env, jobject self) {
	theme = themeColor = storeOpen = queued = sheets = fonts = 0;
	textureScale = -1;
	for (int i = 0; i < 5; i++) textures[i] = -2;
	tilt[0] = tilt[1] = tilt[2] = 0;
	logLine("configureInstance");
}

JNIEXPORT void JNICALL MAINVIEW(nativeUpdateProduct)(JNIEnv *env, jobject self, jboolean purchased,
		jboolean available, jboolean adColonyZone, jboolean adColonyVideoStarted, jboolean leftApp,
		jboolean adShowing, jboolean shouldShowAd, jint cash, jint score) {
	logLine("updateProduct purchased=%d available=%d", purchased, available);
}

JNIEXPORT void JNICALL MAINVIEW(setFilePath)(JNIEnv *env, jobject self, jstring path) {
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(filePath, sizeof(filePath), "%s", chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	logLine("setFilePath %s", filePath);
}

JNIEXPORT void JNICALL MAINVIEW(setViewSize)(JNIEnv *env, jobject self, jfloat w, jfloat h, jfloat s,
		jfloat x, jfloat y) {
	viewWidth = w;
	viewHeight = h;
	viewScale = s;
	logLine("setViewSize %g %g %g", viewWidth, viewHeight, viewScale);
}

JNIEXPORT void JNICALL MAINVIEW(addSpritesXML)(JNIEnv *env, jobject self, jstring xml) {
	const char *chars = (*env)->GetStringUTFChars(env, xml, NULL);
	int sprites = count(chars, "<sprite ", 0);
	(*env)->ReleaseStringUTFChars(env, xml, chars);
	sheets++;
	logLine("addSpritesXML %d sprites", sprites);
}

JNIEXPORT void JNICALL MAINVIEW(buildSpriteLookup)(JNIEnv *env, jobject self, jint index) {
	logLine("buildSpriteLookup %d", index);
}

JNIEXPORT void JNICALL MAINVIEW(bitmapFontFromString)(JNIEnv *env, jobject self, jstring font, jint index) {
	const char *chars = (*env)->GetStringUTFChars(env, font, NULL);
	int characters = count(chars, "char ", 1);
	(*env)->ReleaseStringUTFChars(env, font, chars);
	fonts++;
	logLine("bitmapFontFromString %d %d chars", index, characters);
}

JNIEXPORT void JNICALL MAINVIEW(makeGameFont)(JNIEnv *env, jobject self, jfloatArray config) {
	if (config == NULL) {
		logLine("makeGameFont none");
		return;
	}
	jfloat *values = (*env)->GetFloatArrayElements(env, config, NULL);
	jsize length = (*env)->GetArrayLength(env, config);
	int set = 0;
	for (jsize i = 0; i < length; i++) {
		if (values[i] != 0) set++;
	}
	(*env)->ReleaseFloatArrayElements(env, config, values, JNI_ABORT);
	logLine("makeGameFont %d values, %d set", length, set);
}

JNIEXPORT void JNICALL MAINVIEW(frameUpdate)(JNIEnv *env, jobject self, jfloat delta) {
}

JNIEXPORT void JNICALL MAINVIEW(frameRender)(JNIEnv *env, jobject self) {
}

/* Sound slots hold only for the frame that asked; the queue is handed over once. */
JNIEXPORT void JNICALL MAINVIEW(getFrameOptions)(JNIEnv *env, jobject self, jintArray options) {
	jint *slots = (*env)->GetIntArrayElements(env, options, NULL);
	jsize length = (*env)->GetArrayLength(env, options);
	for (int i = 0; i < SOUND_COUNT && i < length; i++) slots[i] = 0;
	for (int i = 0; i < queued; i++) {
		if (queueSlots[i] >= 0 && queueSlots[i] < length) {
			slots[queueSlots[i]] = queueValues[i];
			logLine("getFrameOptions %d=%d", queueSlots[i], queueValues[i]);
		}
	}
	queued = 0;
	(*env)->ReleaseIntArrayElements(env, options, slots, 0);
}

JNIEXPORT void JNICALL MAINVIEW(setTextures)(JNIEnv *env, jobject self, jint main, jint objectives,
		jint store, jfloat scale, jint tile, jint extra) {
	int now[5] = { main, objectives, store, tile, extra };
	if (memcmp(now, textures, sizeof(now)) != 0 || scale != textureScale) {
		memcpy(textures, now, sizeof(now));
		textureScale = scale;
		logLine("setTextures main=%d objectives=%d store=%d scale=%g tile=%d extra=%d", main,
				objectives, store, scale, tile, extra);
	}
}

JNIEXPORT void JNICALL MAINVIEW(accelerometer)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) {
	if (x != tilt[0] || y != tilt[1] || z != tilt[2]) {
		tilt[0] = x;
		tilt[1] = y;
		tilt[2] = z;
		logLine("accelerometer %.3f %.3f %.3f", x, y, z);
	}
}

JNIEXPORT void JNICALL MAINVIEW(touchedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y) {
	touchX = x;
	touchY = y;
	logLine("touchedAt %g %g", x, y);
}

JNIEXPORT void JNICALL MAINVIEW(touchMovedTo)(JNIEnv *env, jobject self, jfloat x, jfloat y) {
	touchX = x;
	touchY = y;
	logLine("touchMovedTo %g %g", x, y);
}

JNIEXPORT void JNICALL MAINVIEW(touchEndedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y) {
	touchX = x;
	touchY = y;
	logLine("touchEndedAt %g %g", x, y);
}

JNIEXPORT void JNICALL MAINVIEW(storeViewAvailable)(JNIEnv *env, jobject self) {
	storeOpen = 1;
	logLine("storeViewAvailable");
}

JNIEXPORT jboolean JNICALL MAINVIEW(needStoreTexture)(JNIEnv *env, jobject self) {
	return storeOpen ? JNI_TRUE : JNI_FALSE;
}

/* Back closes the store when it is open; otherwise the game has no screen to go back to. */
JNIEXPORT jboolean JNICALL MAINVIEW(backPressed)(JNIEnv *env, jobject self) {
	int handled = storeOpen;
	storeOpen = 0;
	logLine("backPressed %s", handled ? "true" : "false");
	return handled ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL MAINVIEW(getTheme)(JNIEnv *env, jobject self) {
	return theme;
}

JNIEXPORT jint JNICALL MAINVIEW(getThemeColor)(JNIEnv *env, jobject self) {
	return themeColor;
}

JNIEXPORT void JNICALL STANDIN(request)(JNIEnv *env, jclass type, jint slot, jint value) {
	enqueue(slot, value);
}

JNIEXPORT void JNICALL STANDIN(theme)(JNIEnv *env, jclass type, jint newTheme, jint newColor) {
	theme = newTheme;
	themeColor = newColor;
	enqueue(SOUND_COUNT + FRAME_LOADTHEME, 1);
}

JNIEXPORT jstring JNICALL STANDIN(takeLog)(JNIEnv *env, jclass type) {
	jstring text = (*env)->NewStringUTF(env, logText != NULL ? logText : "");
	logLength = 0;
	if (logText != NULL) logText[0] = 0;
	return text;
}
