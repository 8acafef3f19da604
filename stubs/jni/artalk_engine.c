/*
 * Stand-in for the native talk engine (libartalk) behind io.dorradex.artalk.internal.NativeInstance.
 * It is not the engine: it captures and plays no audio and opens no socket. Every call is answered
 * at once on the calling thread and appended as one line, its name and arguments, to the current
 * log file, so that what reached the engine can be read back. The listener gets only the events
 * that the call itself brings; events that only a server or a device raises never come from here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ERR_INVALID (-1)        /* the code of every refused call */
#define STATE_DISCONNECTED 1    /* onConnectionStateChanged states */
#define STATE_CONNECTED 3
#define REASON_LOGIN 1          /* onConnectionStateChanged reasons */
#define REASON_LOGOUT 2

#define FN(name) JNICALL Java_io_dorradex_artalk_internal_NativeInstance_##name
#define S(s) ((s) ? (s) : "null")
#define B(b) ((b) ? "true" : "false")

typedef struct {
    char *logFile;
    jobject listener;
    int loggedIn;
} Client;

typedef struct {
    jobject listener;
    int level;
    int talkId;
} Channel;

static Client *client(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (Client *) (intptr_t) (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "nativeHandle", "J"));
}

/* Copies a Java string into C memory; null gives NULL. */
static char *copy(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return result;
}

static void record(Client *c, const char *format, ...) {
    FILE *f = c->logFile ? fopen(c->logFile, "a") : NULL;
    if (!f) return;
    va_list args;
    va_start(args, format);
    vfprintf(f, format, args);
    va_end(args);
    fputc('\n', f);
    fclose(f);
}

/* Calls a void method of a listener on this thread, as the engine's own threads do. */
static void call(JNIEnv *env, jobject listener, const char *name, const char *signature, ...) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), name, signature);
    va_list args;
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, listener, method, args);
    va_end(args);
}

JNIEXPORT jlong FN(nativeCreate)(JNIEnv *env, jclass cls, jstring appId, jstring logFile, jobject listener) {
    Client *c = calloc(1, sizeof(Client));
    char *id = copy(env, appId);
    c->logFile = copy(env, logFile);
    c->listener = (*env)->NewGlobalRef(env, listener);
    record(c, "nativeCreate %s %s", S(id), S(c->logFile));
    free(id);
    return (jlong) (intptr_t) c;
}

JNIEXPORT void FN(setAssetManager)(JNIEnv *env, jobject self, jobject assetManager) {
    record(client(env, self), "setAssetManager %s", assetManager ? "set" : "null");
}

JNIEXPORT void FN(release)(JNIEnv *env, jobject self) {
    Client *c = client(env, self);
    record(c, "release");
    (*env)->DeleteGlobalRef(env, c->listener);
    free(c->logFile);
    free(c);
}

JNIEXPORT jint FN(login)(JNIEnv *env, jobject self, jstring token, jstring userId) {
    Client *c = client(env, self);
    char *t = copy(env, token), *u = copy(env, userId);
    record(c, "login %s %s", S(t), S(u));
    int ok = u && *u;
    free(t);
    free(u);
    if (!ok) return ERR_INVALID;
    c->loggedIn = 1;
    call(env, c->listener, "onLoginSuccess", "()V");
    call(env, c->listener, "onConnectionStateChanged", "(II)V", STATE_CONNECTED, REASON_LOGIN);
    return 0;
}

JNIEXPORT jint FN(logout)(JNIEnv *env, jobject self) {
    Client *c = client(env, self);
    record(c, "logout");
    if (!c->loggedIn) return ERR_INVALID;
    c->loggedIn = 0;
    call(env, c->listener, "onLogout", "(I)V", 0);
    call(env, c->listener, "onConnectionStateChanged", "(II)V", STATE_DISCONNECTED, REASON_LOGOUT);
    return 0;
}

JNIEXPORT jint FN(reNewToken)(JNIEnv *env, jobject self, jstring token) {
    Client *c = client(env, self);
    char *t = copy(env, token);
    record(c, "reNewToken %s", S(t));
    int ok = t && *t;
    free(t);
    if (!ok) return ERR_INVALID;
    call(env, c->listener, "onRenewTokenResult", "(Ljava/lang/String;I)V", token, 0);
    return 0;
}

JNIEXPORT jint FN(setDefaultPushAudioQuality)(JNIEnv *env, jobject self, jint quality) {
    record(client(env, self), "setDefaultPushAudioQuality %d", quality);
    return 0;
}

JNIEXPORT jint FN(setDefaultPullAudioQuality)(JNIEnv *env, jobject self, jint quality) {
    record(client(env, self), "setDefaultPullAudioQuality %d", quality);
    return 0;
}

JNIEXPORT jint FN(enableLocalMicDataCallback)(JNIEnv *env, jobject self, jboolean enable) {
    record(client(env, self), "enableLocalMicDataCallback %s", B(enable));
    return 0;
}

JNIEXPORT jint FN(enableLocalSpeakerDataCallback)(JNIEnv *env, jobject self, jboolean enable, jstring channelId) {
    char *id = copy(env, channelId);
    record(client(env, self), "enableLocalSpeakerDataCallback %s %s", B(enable), S(id));
    free(id);
    return 0;
}

JNIEXPORT jint FN(enableLocalAudio)(JNIEnv *env, jobject self, jboolean enable) {
    record(client(env, self), "enableLocalAudio %s", B(enable));
    return 0;
}

JNIEXPORT jint FN(enableLocalAudioRecord)(JNIEnv *env, jobject self, jboolean enable, jstring audioDir) {
    char *dir = copy(env, audioDir);
    record(client(env, self), "enableLocalAudioRecord %s %s", B(enable), S(dir));
    free(dir);
    return 0;
}

JNIEXPORT jlong FN(createChannel)(JNIEnv *env, jobject self, jstring channelId, jobject listener) {
    char *id = copy(env, channelId);
    record(client(env, self), "createChannel %s", S(id));
    int ok = id && *id;
    free(id);
    if (!ok) return 0;
    Channel *ch = calloc(1, sizeof(Channel));
    ch->listener = (*env)->NewGlobalRef(env, listener);
    return (jlong) (intptr_t) ch;
}

JNIEXPORT void FN(channelRelease)(JNIEnv *env, jobject self, jlong channel) {
    Channel *ch = (Channel *) (intptr_t) channel;
    record(client(env, self), "channelRelease %lld", (long long) channel);
    if (!ch) return;
    (*env)->DeleteGlobalRef(env, ch->listener);
    free(ch);
}

JNIEXPORT jint FN(channelJoin)(JNIEnv *env, jobject self, jlong channel) {
    Channel *ch = (Channel *) (intptr_t) channel;
    record(client(env, self), "channelJoin %lld", (long long) channel);
    if (!ch) return ERR_INVALID;
    call(env, ch->listener, "onJoinSuccess", "()V");
    return 0;
}

JNIEXPORT jint FN(channelLeave)(JNIEnv *env, jobject self, jlong channel) {
    Channel *ch = (Channel *) (intptr_t) channel;
    record(client(env, self), "channelLeave %lld", (long long) channel);
    if (!ch) return ERR_INVALID;
    call(env, ch->listener, "onLeave", "(I)V", 0);
    return 0;
}

JNIEXPORT jint FN(channelSetLevel)(JNIEnv *env, jobject self, jlong channel, jint level) {
    Channel *ch = (Channel *) (intptr_t) channel;
    record(client(env, self), "channelSetLevel %lld %d", (long long) channel, level);
    if (!ch) return ERR_INVALID;
    ch->level = level;
    return 0;
}

JNIEXPORT jint FN(channelGetLevel)(JNIEnv *env, jobject self, jlong channel) {
    Channel *ch = (Channel *) (intptr_t) channel;
    record(client(env, self), "channelGetLevel %lld", (long long) channel);
    return ch ? ch->level : ERR_INVALID;
}

JNIEXPORT jint FN(channelSetPushAudioQuality)(JNIEnv *env, jobject self, jlong channel, jint quality) {
    record(client(env, self), "channelSetPushAudioQuality %lld %d", (long long) channel, quality);
    return channel ? 0 : ERR_INVALID;
}

JNIEXPORT jint FN(channelSetPullAudioQuality)(JNIEnv *env, jobject self, jlong channel, jint quality) {
    record(client(env, self), "channelSetPullAudioQuality %lld %d", (long long) channel, quality);
    return channel ? 0 : ERR_INVALID;
}

JNIEXPORT jint FN(channelPushToTalk)(JNIEnv *env, jobject self, jlong channel, jint talkOnTime) {
    Channel *ch = (Channel *) (intptr_t) channel;
    record(client(env, self), "channelPushToTalk %lld %d", (long long) channel, talkOnTime);
    if (!ch) return ERR_INVALID;
    ch->talkId++;
    call(env, ch->listener, "onPushToTalkResult", "(I)V", 0);
    return 0;
}

JNIEXPORT jint FN(channelStopPushToTalk)(JNIEnv *env, jobject self, jlong channel) {
    Channel *ch = (Channel *) (intptr_t) channel;
    record(client(env, self), "channelStopPushToTalk %lld", (long long) channel);
    if (!ch) return ERR_INVALID;
    call(env, ch->listener, "onPushToTalkEnded", "(I)V", ch->talkId);
    return 0;
}

JNIEXPORT jint FN(channelMuteAllRemoteAudio)(JNIEnv *env, jobject self, jlong channel, jboolean mute) {
    record(client(env, self), "channelMuteAllRemoteAudio %lld %s", (long long) channel, B(mute));
    return channel ? 0 : ERR_INVALID;
}

JNIEXPORT jint FN(channelBreakTalk)(JNIEnv *env, jobject self, jlong channel) {
    record(client(env, self), "channelBreakTalk %lld", (long long) channel);
    return channel ? 0 : ERR_INVALID;
}

JNIEXPORT jint FN(channelEnableAudioStream)(JNIEnv *env, jobject self, jlong channel, jboolean enable) {
    record(client(env, self), "channelEnableAudioStream %lld %s", (long long) channel, B(enable));
    return channel ? 0 : ERR_INVALID;
}

JNIEXPORT jint FN(nativeSetLogFile)(JNIEnv *env, jobject self, jstring logFile) {
    Client *c = client(env, self);
    free(c->logFile);
    c->logFile = copy(env, logFile);
    record(c, "nativeSetLogFile %s", S(c->logFile));
    return 0;
}

JNIEXPORT jint FN(nativeSetLogFilter)(JNIEnv *env, jobject self, jint filter) {
    record(client(env, self), "nativeSetLogFilter %d", filter);
    return 0;
}

JNIEXPORT jint FN(nativeSetLogFileSize)(JNIEnv *env, jobject self, jint fileSize) {
    record(client(env, self), "nativeSetLogFileSize %d", fileSize);
    return 0;
}

JNIEXPORT jint FN(nativeSetParameters)(JNIEnv *env, jobject self, jstring parameters) {
    char *p = copy(env, parameters);
    record(client(env, self), "nativeSetParameters %s", S(p));
    free(p);
    return 0;
}
