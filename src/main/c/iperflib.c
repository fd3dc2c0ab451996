/*
 * Native part of com.nokia.iperflib.IPerf: runs an iperf3 client test with libiperf and hands
 * each line iperf prints back to IPerf.update(String).
 *
 * libiperf 3.12 writes its report only to a log file, so the log file is the write end of a pipe
 * (named through /proc/self/fd) whose lines a reader thread passes on; --forceflush makes each
 * interval line arrive at once.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <iperf_api.h>

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct iperf_test *running; /* the test startIperfTest runs, for stopIperfTest */

struct session {
    jobject iperf;   /* global reference to the IPerf object */
    char *argv[24];
    int argc;
    char *template;
};

static struct session *pending; /* set by initIperfTest, taken by startIperfTest */

static char *copy(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

static void add(struct session *s, const char *arg) { s->argv[s->argc++] = strdup(arg); }

static void add_number(struct session *s, const char *option, double value, const char *format) {
    char text[32];
    snprintf(text, sizeof text, format, value);
    add(s, option);
    add(s, text);
}

static void free_session(JNIEnv *env, struct session *s) {
    for (int i = 0; i < s->argc; i++) free(s->argv[i]);
    free(s->template);
    (*env)->DeleteGlobalRef(env, s->iperf);
    free(s);
}

/* Sends one line to IPerf.update from the calling thread. */
static void update(JNIEnv *env, jobject iperf, const char *line) {
    jclass cls = (*env)->GetObjectClass(env, iperf);
    jmethodID method = (*env)->GetMethodID(env, cls, "update", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, iperf, method, text);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, cls);
}

struct reader {
    int fd;
    jobject iperf;
};

/* Reads the log pipe until every writer has closed it, a line at a time. */
static void *read_lines(void *arg) {
    struct reader *r = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    FILE *in = fdopen(r->fd, "r");
    char line[1024];
    while (fgets(line, sizeof line, in) != NULL) {
        line[strcspn(line, "\n")] = '\0';
        if (line[0] != '\0') update(env, r->iperf, line);
    }
    fclose(in);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_nokia_iperflib_IPerf_initIperfTest(JNIEnv *env, jobject thiz,
        jstring hostname, jint port, jstring stream, jboolean download, jboolean useUDP,
        jfloat interval, jint duration, jint bitrate, jint packetSize) {
    struct session *s = calloc(1, sizeof *s);
    s->iperf = (*env)->NewGlobalRef(env, thiz);
    s->template = copy(env, stream);
    char *host = copy(env, hostname);
    add(s, "iperf3");
    add(s, "-c");
    add(s, host);
    free(host);
    add_number(s, "-p", port, "%.0f");
    add_number(s, "-t", duration, "%.0f");
    add_number(s, "-i", interval, "%g");
    if (download) add(s, "-R");
    if (useUDP) add(s, "-u");
    if (bitrate > 0) add_number(s, "-b", bitrate, "%.0fK"); /* the test start gives bandwidth_kbps */
    if (packetSize > 0) add_number(s, "-l", packetSize, "%.0f");
    add(s, "--forceflush");
    pthread_mutex_lock(&lock);
    if (pending != NULL) free_session(env, pending);
    pending = s;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_nokia_iperflib_IPerf_startIperfTest(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    struct session *s = pending;
    pending = NULL;
    pthread_mutex_unlock(&lock);
    if (s == NULL) return -1;

    struct iperf_test *test = iperf_new_test();
    int fds[2];
    if (test == NULL || pipe(fds) != 0) {
        if (test != NULL) iperf_free_test(test);
        free_session(env, s);
        return -1;
    }
    iperf_defaults(test);
    int result = iperf_parse_arguments(test, s->argc, s->argv);
    char logfile[64];
    snprintf(logfile, sizeof logfile, "/proc/self/fd/%d", fds[1]);
    iperf_set_test_template(test, s->template);
    iperf_set_test_logfile(test, logfile); /* iperf_run_client opens it */

    struct reader r = { fds[0], s->iperf };
    pthread_t thread;
    pthread_create(&thread, NULL, read_lines, &r);

    if (result == 0) {
        pthread_mutex_lock(&lock);
        running = test;
        pthread_mutex_unlock(&lock);
        result = iperf_run_client(test);
        pthread_mutex_lock(&lock);
        running = NULL;
        pthread_mutex_unlock(&lock);
    }
    iperf_close_logfile(test);
    if (result < 0) dprintf(fds[1], "iperf3: error - %s\n", iperf_strerror(i_errno));
    close(fds[1]); /* with the log file closed too, the reader sees the end */
    iperf_free_test(test);
    pthread_join(thread, NULL);
    free_session(env, s);
    return result < 0 ? result : 0;
}

JNIEXPORT jint JNICALL Java_com_nokia_iperflib_IPerf_stopIperfTest(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    struct iperf_test *test = running;
    if (test != NULL) iperf_set_test_state(test, IPERF_DONE);
    pthread_mutex_unlock(&lock);
    return test != NULL ? 0 : -1;
}
