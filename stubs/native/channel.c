/*
 * Stand-in for the service SDK's native channel library: carries the app's
 * requests to the long-connection server (a TCP address and port given by the
 * app) and the server's replies and pushes back to Channel's callbacks.
 *
 * Frames, both directions: 4-byte big-endian length N, then 1 byte type, then
 * N-1 bytes of payload.
 *   app -> server: 1 = request, 2 = default args
 *   server -> app: 3 = response (BE int id, BE int result, extra bytes)
 *                  4 = notify   (BE long type, value bytes)
 *                  5 = status   (BE int status)
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <errno.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define MAX_FRAME (64u * 1024 * 1024)
#define MAX_ARGS 8

static JavaVM *g_vm;
static jobject g_obj;
static jmethodID g_onStatus, g_onResponse, g_onNotify, g_onLog;

/* g_lock guards the thread state; g_wlock serializes writes and guards g_wfd and the args. */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static char g_host[256];
static int g_port, g_running, g_stop, g_kick, g_sock = -1;

static pthread_mutex_t g_wlock = PTHREAD_MUTEX_INITIALIZER;
static int g_wfd = -1;
static unsigned char *g_args[MAX_ARGS];
static size_t g_argslen[MAX_ARGS];
static int g_nargs;

static int write_all(int fd, const void *buf, size_t n) {
    const unsigned char *p = buf;
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) return -1;
        p += w; n -= (size_t)w;
    }
    return 0;
}

static int read_all(int fd, void *buf, size_t n) {
    unsigned char *p = buf;
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        p += r; n -= (size_t)r;
    }
    return 0;
}

static uint32_t be32(const unsigned char *p) {
    return ((uint32_t)p[0] << 24) | ((uint32_t)p[1] << 16) | ((uint32_t)p[2] << 8) | p[3];
}

/* Caller holds g_wlock. */
static int send_frame(int fd, int type, const void *data, size_t len) {
    unsigned char hdr[5];
    uint32_t n = (uint32_t)len + 1;
    hdr[0] = n >> 24; hdr[1] = n >> 16; hdr[2] = n >> 8; hdr[3] = n; hdr[4] = (unsigned char)type;
    if (fd < 0 || write_all(fd, hdr, 5) < 0 || write_all(fd, data, len) < 0) return -1;
    return 0;
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jbyteArray bytes(JNIEnv *env, const void *data, size_t len) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
    if (a && len) (*env)->SetByteArrayRegion(env, a, 0, (jsize)len, (const jbyte *)data);
    check(env);
    return a;
}

static void up_status(JNIEnv *env, jobject obj, int status) {
    (*env)->CallVoidMethod(env, obj, g_onStatus, (jint)status);
    check(env);
}

static void up_log(JNIEnv *env, jobject obj, const char *msg) {
    jbyteArray a = bytes(env, msg, strlen(msg));
    (*env)->CallVoidMethod(env, obj, g_onLog, a);
    check(env);
    if (a) (*env)->DeleteLocalRef(env, a);
}

static void dispatch(JNIEnv *env, jobject obj, int type, const unsigned char *p, size_t len) {
    jbyteArray a;
    if (type == 3 && len >= 8) {
        a = bytes(env, p + 8, len - 8);
        (*env)->CallVoidMethod(env, obj, g_onResponse, (jint)be32(p), (jint)be32(p + 4), a);
    } else if (type == 4 && len >= 8) {
        a = bytes(env, p + 8, len - 8);
        (*env)->CallVoidMethod(env, obj, g_onNotify, (jlong)(((uint64_t)be32(p) << 32) | be32(p + 4)), a);
    } else if (type == 5 && len >= 4) {
        up_status(env, obj, (int)be32(p));
        return;
    } else {
        return; /* unknown or malformed: skip */
    }
    check(env);
    if (a) (*env)->DeleteLocalRef(env, a);
}

/* Publish the socket close() should shut down; refuses (returns 0) once close() was called. */
static int set_sock(int fd) {
    pthread_mutex_lock(&g_lock);
    g_sock = (fd >= 0 && g_stop) ? -1 : fd;
    int ok = g_sock == fd;
    pthread_mutex_unlock(&g_lock);
    return ok;
}

static int open_socket(const char *host, int port) {
    struct addrinfo hints, *res, *ai;
    char svc[16];
    int fd = -1, one = 1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(svc, sizeof svc, "%d", port);
    if (getaddrinfo(host, svc, &hints, &res) != 0) { errno = EHOSTUNREACH; return -1; }
    for (ai = res; ai; ai = ai->ai_next) {
        if ((fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol)) < 0) continue;
        if (set_sock(fd) && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        int err = errno;
        set_sock(-1);
        close(fd);
        fd = -1;
        errno = err;
    }
    freeaddrinfo(res);
    if (fd >= 0) setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    return fd;
}

static void *reader(void *unused) {
    JNIEnv *env;
    jobject obj = NULL, old;
    char host[256], msg[512];
    int port;
    (void)unused;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&g_lock);
        if (g_stop) break; /* leaves g_lock held */
        /* A newer Channel took over in connect(): its callbacks get everything from now on. */
        old = obj != g_obj ? obj : NULL;
        obj = g_obj;
        g_kick = 0;
        memcpy(host, g_host, sizeof host);
        port = g_port;
        pthread_mutex_unlock(&g_lock);
        if (old) (*env)->DeleteGlobalRef(env, old);

        up_status(env, obj, 1);
        int fd = open_socket(host, port);
        if (fd < 0) {
            snprintf(msg, sizeof msg, "channel: connect to %s:%d failed: %s", host, port, strerror(errno));
            up_log(env, obj, msg);
        } else {
            /* Re-send the remembered default args before any request can go out. */
            pthread_mutex_lock(&g_wlock);
            g_wfd = fd;
            for (int i = 0; i < g_nargs; i++) send_frame(fd, 2, g_args[i], g_argslen[i]);
            pthread_mutex_unlock(&g_wlock);
            up_status(env, obj, 2);

            unsigned char hdr[5];
            while (read_all(fd, hdr, 5) == 0) {
                uint32_t n = be32(hdr);
                if (n < 1 || n > MAX_FRAME) break;
                unsigned char *buf = malloc(n > 1 ? n - 1 : 1);
                if (!buf || read_all(fd, buf, n - 1) < 0) { free(buf); break; }
                dispatch(env, obj, hdr[4], buf, n - 1);
                free(buf);
            }
            pthread_mutex_lock(&g_wlock);
            g_wfd = -1;
            pthread_mutex_unlock(&g_wlock);
            set_sock(-1);
            close(fd);
            snprintf(msg, sizeof msg, "channel: connection to %s:%d lost", host, port);
            up_log(env, obj, msg);
        }
        up_status(env, obj, 0);

        /* Wait 2 seconds before reconnecting, unless close() is called. */
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        ts.tv_sec += 2;
        pthread_mutex_lock(&g_lock);
        while (!g_stop && !g_kick && pthread_cond_timedwait(&g_cond, &g_lock, &ts) != ETIMEDOUT) {}
        pthread_mutex_unlock(&g_lock);
    }
    /* Stopped (g_lock held): hand back the state so a later connect() starts afresh. */
    old = g_obj;
    g_obj = NULL;
    g_running = 0;
    pthread_mutex_unlock(&g_lock);
    if (old != obj) (*env)->DeleteGlobalRef(env, old);
    (*env)->DeleteGlobalRef(env, obj);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

#define FN(name) JNICALL Java_com_yy_platform_baseservice_Channel_##name

JNIEXPORT jint FN(getNetOptimize)(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
    return 0;
}

JNIEXPORT jint FN(connect)(JNIEnv *env, jobject thiz, jshort networkType, jbyteArray address, jint port) {
    (void)networkType;
    jsize len = address ? (*env)->GetArrayLength(env, address) : 0;
    if (len > 255) len = 255;
    pthread_mutex_lock(&g_lock);
    memset(g_host, 0, sizeof g_host);
    if (len) (*env)->GetByteArrayRegion(env, address, 0, len, (jbyte *)g_host);
    g_port = port;
    g_stop = 0;
    if (!g_running) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        g_onStatus = (*env)->GetMethodID(env, cls, "OnChannelStatus", "(I)V");
        g_onResponse = (*env)->GetMethodID(env, cls, "OnResponse", "(II[B)V");
        g_onNotify = (*env)->GetMethodID(env, cls, "OnNotify", "(J[B)V");
        g_onLog = (*env)->GetMethodID(env, cls, "OnLog", "([B)V");
        (*env)->DeleteLocalRef(env, cls);
        if ((*env)->ExceptionCheck(env) || (*env)->GetJavaVM(env, &g_vm) != 0) {
            pthread_mutex_unlock(&g_lock);
            return -1;
        }
        g_obj = (*env)->NewGlobalRef(env, thiz);
        pthread_t t;
        if (pthread_create(&t, NULL, reader, NULL) == 0) {
            pthread_detach(t);
            g_running = 1;
        } else {
            (*env)->DeleteGlobalRef(env, g_obj);
            g_obj = NULL;
        }
    } else {
        /* A new Channel (a new app): drop the old one's connection and remembered args, reconnect. */
        g_obj = (*env)->NewGlobalRef(env, thiz);
        g_kick = 1;
        if (g_sock >= 0) shutdown(g_sock, SHUT_RDWR);
        pthread_cond_signal(&g_cond);
        pthread_mutex_lock(&g_wlock);
        while (g_nargs > 0) free(g_args[--g_nargs]);
        pthread_mutex_unlock(&g_wlock);
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint FN(networkChange)(JNIEnv *env, jobject thiz, jint status) {
    (void)env; (void)thiz; (void)status;
    return 0;
}

JNIEXPORT jint FN(request)(JNIEnv *env, jobject thiz, jbyteArray data) {
    (void)thiz;
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *p = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    pthread_mutex_lock(&g_wlock);
    int rc = send_frame(g_wfd, 1, p, (size_t)len);
    pthread_mutex_unlock(&g_wlock);
    if (p) (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return rc;
}

JNIEXPORT jint FN(setDefaultArgs)(JNIEnv *env, jobject thiz, jbyteArray args) {
    (void)thiz;
    size_t len = args ? (size_t)(*env)->GetArrayLength(env, args) : 0;
    unsigned char *copy = malloc(len ? len : 1);
    if (!copy) return 0;
    if (len) (*env)->GetByteArrayRegion(env, args, 0, (jsize)len, (jbyte *)copy);
    pthread_mutex_lock(&g_wlock);
    if (g_nargs == MAX_ARGS) {
        free(g_args[0]);
        memmove(g_args, g_args + 1, (MAX_ARGS - 1) * sizeof g_args[0]);
        memmove(g_argslen, g_argslen + 1, (MAX_ARGS - 1) * sizeof g_argslen[0]);
        g_nargs--;
    }
    g_args[g_nargs] = copy;
    g_argslen[g_nargs++] = len;
    if (g_wfd >= 0) send_frame(g_wfd, 2, copy, len);
    pthread_mutex_unlock(&g_wlock);
    return 0;
}

/* Stop for good: the reader wakes up, closes the socket, and ends without reconnecting. */
JNIEXPORT jint FN(close)(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    g_stop = 1;
    if (g_sock >= 0) shutdown(g_sock, SHUT_RDWR);
    pthread_cond_signal(&g_cond);
    pthread_mutex_unlock(&g_lock);
    return 0;
}
