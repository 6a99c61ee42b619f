/*
 * Stand-in for the native library syrenia_yhdrs (see README, "Stand-ins"). The real library
 * cannot be had here. This one defines the JNI entry points of YahooHeadersPrivateJNI that
 * NativeYhdrs and NativeYPath reach, and hands each call to the pure Java provider: one
 * JavaYhdrs, made when the library loads, stands for the library's own state, and each
 * yhdr_ypath_t handle is a global reference to a JavaYPath. The *_get constants, which nothing
 * reads, and yhdrs_testing_save_ban, which nothing calls, are left out.
 *
 * Answers follow what NativeYhdrs and NativeYPath read. A Java exception from a header call
 * reaches the caller as it would from the Java provider, except a checked one from
 * generateSNATIP, which becomes a non-zero result; a YPath call that throws returns non-zero
 * with the exception cleared.
 */
#include <jni.h>
#include <stdint.h>

#define JNI(name) JNICALL Java_syrenia_security_yhdrs_swig_YahooHeadersPrivateJNI_##name

#define STR "Ljava/lang/String;"
#define ADDR "Ljava/net/InetAddress;"
#define SOCK "Ljava/net/InetSocketAddress;"
#define PARAM "Lsyrenia/security/yhdrs/YpathParam;"

static const char *JAVA_YHDRS = "syrenia/security/yhdrs/internal/JavaYhdrs";
static const char *JAVA_YPATH = "syrenia/security/yhdrs/internal/JavaYPath";

/* the shared JavaYhdrs */
static jobject yhdrs;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK)
        return JNI_ERR;
    jclass cls = (*env)->FindClass(env, JAVA_YHDRS);
    if (!cls)
        return JNI_ERR;
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (!obj)
        return JNI_ERR;
    yhdrs = (*env)->NewGlobalRef(env, obj);
    return JNI_VERSION_1_8;
}

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID id = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

/* 1 when the last call threw; the exception is cleared */
static int failed(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

/* appends str to the StringBuffer buf */
static void append(JNIEnv *env, jobject buf, jobject str)
{
    jobject same = (*env)->CallObjectMethod(env, buf,
        method(env, buf, "append", "(" STR ")Ljava/lang/StringBuffer;"), str);
    (*env)->DeleteLocalRef(env, same);
}

/* the YpathParam whose number i is hop_param, or null */
static jobject param(JNIEnv *env, jint hop_param)
{
    jclass cls = (*env)->FindClass(env, "syrenia/security/yhdrs/YpathParam");
    jobjectArray all = (*env)->CallStaticObjectMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "values", "()[" PARAM));
    /* YpathParam.i is ordinal() + 1 */
    if (hop_param < 1 || hop_param > (*env)->GetArrayLength(env, all))
        return NULL;
    return (*env)->GetObjectArrayElement(env, all, hop_param - 1);
}

static jobject ypath(jlong path)
{
    return (jobject) (intptr_t) path;
}

JNIEXPORT jint JNI(yhdr_1snatip_1gen)(JNIEnv *env, jclass c, jint mask, jobject addr, jobject buf)
{
    /* the Java provider always signs the whole address, which is what NativeYhdrs asks for */
    jobject value = (*env)->CallObjectMethod(env, yhdrs,
        method(env, yhdrs, "generateSNATIP", "(" ADDR ")" STR), addr);
    jthrowable e = (*env)->ExceptionOccurred(env);
    if (e)
    {
        (*env)->ExceptionClear(env);
        jclass checked = (*env)->FindClass(env, "syrenia/security/yhdrs/YahooHeadersException");
        if (!(*env)->IsInstanceOf(env, e, checked))
            (*env)->Throw(env, e);
        return 1;
    }
    append(env, buf, value);
    return 0;
}

JNIEXPORT jint JNI(yhdr_1snatip_1validate)(JNIEnv *env, jclass c, jstring hdr, jobject peer)
{
    return !(*env)->CallBooleanMethod(env, yhdrs,
        method(env, yhdrs, "validateSNATIP", "(" STR ADDR ")Z"), hdr, peer);
}

JNIEXPORT jint JNI(yhdr_1yrip_1validate_1ds)(JNIEnv *env, jclass c, jobject peer, jstring yrip,
    jstring sig, jstring uyrip)
{
    jobject addr = (*env)->CallObjectMethod(env, peer, method(env, peer, "getAddress", "()" ADDR));
    return (*env)->CallIntMethod(env, yhdrs,
        method(env, yhdrs, "validate", "(" ADDR STR STR STR ")I"), addr, yrip, sig, uyrip);
}

JNIEXPORT jint JNI(yhdr_1header_1security_1check)(JNIEnv *env, jclass c, jlong mask, jobject peer,
    jstring hdr)
{
    jobject action = (*env)->CallObjectMethod(env, yhdrs, method(env, yhdrs, "headerSecurityCheck",
        "(J" SOCK STR ")Lsyrenia/security/yhdrs/YahooHeaders$Action;"), mask, peer, hdr);
    if ((*env)->ExceptionCheck(env))
        return 1;
    /* KEEP is 0 and REMOVE is 1 */
    return (*env)->CallIntMethod(env, action, method(env, action, "ordinal", "()I"));
}

JNIEXPORT jint JNI(yhdr_1yra_1is_1valid)(JNIEnv *env, jclass c, jobject peer, jstring yra,
    jstring yrp, jstring yrs)
{
    return (*env)->CallBooleanMethod(env, yhdrs,
        method(env, yhdrs, "validateYRA", "(" SOCK STR STR STR ")Z"), peer, yra, yrp, yrs);
}

JNIEXPORT jint JNI(yhdr_1ypath_1is_1valid)(JNIEnv *env, jclass c, jobject peer, jstring value)
{
    return (*env)->CallBooleanMethod(env, yhdrs,
        method(env, yhdrs, "validateYpath", "(" SOCK STR ")Z"), peer, value);
}

JNIEXPORT jstring JNI(yhdr_1cookie_1validate)(JNIEnv *env, jclass c, jstring cookie)
{
    return (*env)->CallObjectMethod(env, yhdrs,
        method(env, yhdrs, "validateCookie", "(" STR ")" STR), cookie);
}

JNIEXPORT jint JNI(yhdr_1ypath_1num_1hops)(JNIEnv *env, jclass c, jstring value)
{
    return (*env)->CallIntMethod(env, yhdrs, method(env, yhdrs, "numHops", "(" STR ")I"), value);
}

JNIEXPORT jint JNI(yhdr_1ao_1cookie_1set_1v2)(JNIEnv *env, jclass c, jobject output, jstring dnt,
    jstring ao, jstring ua)
{
    jobject cookie = (*env)->CallObjectMethod(env, yhdrs,
        method(env, yhdrs, "setAOCookie", "(" STR STR STR ")" STR), dnt, ao, ua);
    if ((*env)->ExceptionCheck(env))
        return 1;
    if (!cookie)
        return 2;                       /* YHDR_SUCCESS_AO_USED */
    append(env, output, cookie);
    return 1;                           /* YHDR_SUCCESS_RESET */
}

JNIEXPORT jlong JNI(yhdr_1ao_1cookie_1len)(JNIEnv *env, jclass c)
{
    jclass cls = (*env)->FindClass(env, JAVA_YHDRS);
    jstring cookie = (*env)->GetStaticObjectField(env, cls,
        (*env)->GetStaticFieldID(env, cls, "AO_COOKIE_STRING", STR));
    return (*env)->GetStringUTFLength(env, cookie) + 1;
}

JNIEXPORT void JNI(yhdrs_1testing_1only_1_1set_1_1ao_1disable_1dnt_1check)(JNIEnv *env, jclass c,
    jint val)
{
    (*env)->CallVoidMethod(env, yhdrs, method(env, yhdrs, val ? "disableDNT" : "enableDNT", "()V"));
}

JNIEXPORT void JNI(yhdrs_1testing_1reset_1dnt)(JNIEnv *env, jclass c)
{
    (*env)->CallVoidMethod(env, yhdrs, method(env, yhdrs, "resetDNT", "()V"));
}

JNIEXPORT jint JNI(yhdrs_1testing_1only_1_1set_1_1ao_1ban_1ua)(JNIEnv *env, jclass c, jobjectArray uas)
{
    (*env)->CallVoidMethod(env, yhdrs, method(env, yhdrs, "disableUAs", "([" STR ")V"), uas);
    return 0;
}

JNIEXPORT void JNI(yhdrs_1testing_1reset_1ban)(JNIEnv *env, jclass c)
{
    (*env)->CallVoidMethod(env, yhdrs, method(env, yhdrs, "resetUAs", "()V"));
}

JNIEXPORT jlong JNI(yhdr_1ypath_1new)(JNIEnv *env, jclass c)
{
    jclass cls = (*env)->FindClass(env, JAVA_YPATH);
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    return obj ? (jlong) (intptr_t) (*env)->NewGlobalRef(env, obj) : 0;
}

JNIEXPORT void JNI(yhdr_1ypath_1free)(JNIEnv *env, jclass c, jlong path)
{
    (*env)->DeleteGlobalRef(env, ypath(path));
}

/* len is not used: NativeYPath always passes the length of the whole value */
JNIEXPORT jint JNI(yhdr_1ypath_1parse_1hop_1wrap)(JNIEnv *env, jclass c, jlong path, jstring value,
    jint len, jint index)
{
    (*env)->CallVoidMethod(env, ypath(path), method(env, ypath(path), "parse", "(" STR "I)V"),
        value, index);
    return failed(env);
}

JNIEXPORT jint JNI(yhdr_1ypath_1set_1sockaddr)(JNIEnv *env, jclass c, jlong path, jint hop_param,
    jobject sa)
{
    (*env)->CallVoidMethod(env, ypath(path),
        method(env, ypath(path), "setSocketAddress", "(" PARAM SOCK ")V"), param(env, hop_param), sa);
    return failed(env);
}

JNIEXPORT jint JNI(yhdr_1ypath_1set_1bool)(JNIEnv *env, jclass c, jlong path, jint hop_param, jint b)
{
    (*env)->CallVoidMethod(env, ypath(path),
        method(env, ypath(path), "setBoolean", "(" PARAM "Z)V"), param(env, hop_param), b != 0);
    return failed(env);
}

JNIEXPORT jint JNI(yhdr_1ypath_1get_1bool_1wrap)(JNIEnv *env, jclass c, jlong path, jint hop_param,
    jbyteArray out)
{
    jbyte value = (*env)->CallBooleanMethod(env, ypath(path),
        method(env, ypath(path), "getBoolean", "(" PARAM ")Z"), param(env, hop_param));
    if (failed(env))
        return 1;
    (*env)->SetByteArrayRegion(env, out, 0, 1, &value);
    return failed(env);
}

JNIEXPORT jint JNI(yhdr_1ypath_1get_1sockaddr_1wrap)(JNIEnv *env, jclass c, jlong path,
    jint hop_param, jobjectArray ss)
{
    jobject sa = (*env)->CallObjectMethod(env, ypath(path),
        method(env, ypath(path), "getSocketAddress", "(" PARAM ")" SOCK), param(env, hop_param));
    if (failed(env))
        return 1;
    (*env)->SetObjectArrayElement(env, ss, 0, sa);
    return failed(env);
}

JNIEXPORT jint JNI(yhdr_1ypath_1hop_1generate)(JNIEnv *env, jclass c, jlong path, jobject buf)
{
    jobject hop = (*env)->CallObjectMethod(env, ypath(path),
        method(env, ypath(path), "generate", "()" STR));
    if (failed(env))
        return 1;
    append(env, buf, hop);
    return failed(env);
}

JNIEXPORT jlong JNI(yhdr_1ypath_1hop_1buflen)(JNIEnv *env, jclass c, jlong path)
{
    jclass cls = (*env)->FindClass(env, JAVA_YPATH);
    return (*env)->CallStaticIntMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "yhdr_ypath_hop_buflen", "()I"));
}
