/*
 * Stand-in for the MindOpt native library libmindoptjni (the maker's product cannot be had).
 * Each native of com.alibaba.damo.mindopt.MindoptJNI is one small function that forwards its
 * arguments to the static Java method of the same name and signature in mindoptstub.Natives,
 * which keeps the environments and models and hands solving to ojAlgo. An exception thrown there
 * stays pending and reaches the Java caller. Only setenv works here itself: it sets the variable
 * of this process.
 */
#include <jni.h>
#include <stdlib.h>

static jclass natives;

static jmethodID find(JNIEnv *env, jmethodID *id, const char *name, const char *sig) {
    if (!*id) {
        if (!natives) {
            jclass local = (*env)->FindClass(env, "mindoptstub/Natives");
            if (!local)
                return NULL;
            natives = (*env)->NewGlobalRef(env, local);
        }
        *id = (*env)->GetStaticMethodID(env, natives, name, sig);
    }
    return *id;
}

#define UNPACK(...) __VA_ARGS__
#define JNI_NAME(name) Java_com_alibaba_damo_mindopt_MindoptJNI_##name
#define NATIVE(R, T, name, sig, params, ...) JNIEXPORT R JNICALL JNI_NAME(name)(JNIEnv *env, jclass cls, UNPACK params) { \
    static jmethodID id; return find(env, &id, #name, sig) ? (*env)->CallStatic##T##Method(env, natives, id, __VA_ARGS__) : 0; }
#define VOID(name, sig, params, ...) JNIEXPORT void JNICALL JNI_NAME(name)(JNIEnv *env, jclass cls, UNPACK params) { \
    static jmethodID id; if (find(env, &id, #name, sig)) (*env)->CallStaticVoidMethod(env, natives, id, __VA_ARGS__); }

JNIEXPORT void JNICALL JNI_NAME(setenv)(JNIEnv *env, jclass cls, jstring name, jstring value) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL), *v = (*env)->GetStringUTFChars(env, value, NULL);
    setenv(n, v, 1);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

NATIVE(jint, Int, addgenconstrIndicator, "(JLjava/lang/String;III[I[DCD)I",
    (jlong a, jstring b, jint c, jint d, jint e, jintArray f, jdoubleArray g, jchar h, jdouble i), a, b, c, d, e, f, g, h, i)
NATIVE(jint, Int, addpsdvar, "(JI[I[DLjava/lang/String;)I",
    (jlong a, jint b, jintArray c, jdoubleArray d, jstring e), a, b, c, d, e)
NATIVE(jint, Int, addqconstr, "(JI[I[DI[I[I[DCDLjava/lang/String;)I",
    (jlong a, jint b, jintArray c, jdoubleArray d, jint e, jintArray f, jintArray g, jdoubleArray h, jchar i, jdouble j, jstring k), a, b, c, d, e, f, g, h, i, j, k)
NATIVE(jint, Int, addqpterms, "(JI[I[I[D)I",
    (jlong a, jint b, jintArray c, jintArray d, jdoubleArray e), a, b, c, d, e)
NATIVE(jint, Int, addrangeconstrs, "(JII[I[I[D[D[D[Ljava/lang/String;)I",
    (jlong a, jint b, jint c, jintArray d, jintArray e, jdoubleArray f, jdoubleArray g, jdoubleArray h, jobjectArray i), a, b, c, d, e, f, g, h, i)
NATIVE(jint, Int, addrangepsdconstr, "(J[I[D[I[I[I[DDDLjava/lang/String;)I",
    (jlong a, jintArray b, jdoubleArray c, jintArray d, jintArray e, jintArray f, jdoubleArray g, jdouble h, jdouble i, jstring j), a, b, c, d, e, f, g, h, i, j)
NATIVE(jint, Int, addsos, "(JII[I[I[I[D)I",
    (jlong a, jint b, jint c, jintArray d, jintArray e, jintArray f, jdoubleArray g), a, b, c, d, e, f, g)
NATIVE(jint, Int, addvars, "(JII[I[I[D[D[D[D[C[Ljava/lang/String;)I",
    (jlong a, jint b, jint c, jintArray d, jintArray e, jdoubleArray f, jdoubleArray g, jdoubleArray h, jdoubleArray i, jcharArray j, jobjectArray k), a, b, c, d, e, f, g, h, i, j, k)
NATIVE(jint, Int, cbbranch, "(JIDI)I",
    (jlong a, jint b, jdouble c, jint d), a, b, c, d)
NATIVE(jint, Int, cbbranchp, "(JIDI)I",
    (jlong a, jint b, jdouble c, jint d), a, b, c, d)
NATIVE(jint, Int, cbcut, "(JI[I[DCD)I",
    (jlong a, jint b, jintArray c, jdoubleArray d, jchar e, jdouble f), a, b, c, d, e, f)
NATIVE(jint, Int, cbcutp, "(JI[I[DCD)I",
    (jlong a, jint b, jintArray c, jdoubleArray d, jchar e, jdouble f), a, b, c, d, e, f)
NATIVE(jint, Int, cbgetboolarr, "(JIIII[Z)I",
    (jlong a, jint b, jint c, jint d, jint e, jbooleanArray f), a, b, c, d, e, f)
NATIVE(jint, Int, cbgetdbl, "(JII[D)I",
    (jlong a, jint b, jint c, jdoubleArray d), a, b, c, d)
NATIVE(jint, Int, cbgetdblarr, "(JIIII[D)I",
    (jlong a, jint b, jint c, jint d, jint e, jdoubleArray f), a, b, c, d, e, f)
NATIVE(jint, Int, cbgetint, "(JII[I)I",
    (jlong a, jint b, jint c, jintArray d), a, b, c, d)
NATIVE(jint, Int, cbgetintarr, "(JIIII[I)I",
    (jlong a, jint b, jint c, jint d, jint e, jintArray f), a, b, c, d, e, f)
NATIVE(jint, Int, cbsolution, "(J[D[D)I",
    (jlong a, jdoubleArray b, jdoubleArray c), a, b, c)
NATIVE(jint, Int, cbsolutionp, "(J[D[D)I",
    (jlong a, jdoubleArray b, jdoubleArray c), a, b, c)
NATIVE(jint, Int, chgcoeffs, "(JI[I[I[D)I",
    (jlong a, jint b, jintArray c, jintArray d, jdoubleArray e), a, b, c, d, e)
NATIVE(jint, Int, computeIIS, "(J)I",
    (jlong a), a)
NATIVE(jlong, Long, copymodel, "(J)J",
    (jlong a), a)
NATIVE(jint, Int, delconstrs, "(JI[I)I",
    (jlong a, jint b, jintArray c), a, b, c)
VOID(deletegf, "(Ljava/lang/Object;)V",
    (jobject a), a)
NATIVE(jint, Int, delgenconstr, "(JI[I)I",
    (jlong a, jint b, jintArray c), a, b, c)
NATIVE(jint, Int, delq, "(J)I",
    (jlong a), a)
NATIVE(jint, Int, delqconstrs, "(JI[I)I",
    (jlong a, jint b, jintArray c), a, b, c)
NATIVE(jint, Int, delsos, "(JI[I)I",
    (jlong a, jint b, jintArray c), a, b, c)
NATIVE(jint, Int, delvars, "(JI[I)I",
    (jlong a, jint b, jintArray c), a, b, c)
VOID(discardmultiobjenvs, "(J)V",
    (jlong a), a)
NATIVE(jint, Int, emptyenv, "([J)I",
    (jlongArray a), a)
NATIVE(jstring, Object, explainerror, "(I)Ljava/lang/String;",
    (jint a), a)
NATIVE(jint, Int, feasrelax, "(JII[D[D[D[D)I",
    (jlong a, jint b, jint c, jdoubleArray d, jdoubleArray e, jdoubleArray f, jdoubleArray g), a, b, c, d, e, f, g)
VOID(freeenv, "(J)V",
    (jlong a), a)
NATIVE(jint, Int, freemodel, "(J)I",
    (jlong a), a)
NATIVE(jint, Int, getcharattrlist, "(JLjava/lang/String;II[I[C)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jcharArray f), a, b, c, d, e, f)
NATIVE(jint, Int, getcoeff, "(JII[D)I",
    (jlong a, jint b, jint c, jdoubleArray d), a, b, c, d)
NATIVE(jint, Int, getconstrbyname, "(JLjava/lang/String;[I)I",
    (jlong a, jstring b, jintArray c), a, b, c)
NATIVE(jint, Int, getconstrs, "(J[I[I[I[DII)I",
    (jlong a, jintArray b, jintArray c, jintArray d, jdoubleArray e, jint f, jint g), a, b, c, d, e, f, g)
NATIVE(jint, Int, getdblattrlist, "(JLjava/lang/String;II[I[D)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jdoubleArray f), a, b, c, d, e, f)
NATIVE(jint, Int, getdblparam, "(JLjava/lang/String;[D)I",
    (jlong a, jstring b, jdoubleArray c), a, b, c)
NATIVE(jint, Int, getdblparaminfo, "(JLjava/lang/String;[D)I",
    (jlong a, jstring b, jdoubleArray c), a, b, c)
NATIVE(jlong, Long, getenv, "(J)J",
    (jlong a), a)
NATIVE(jstring, Object, geterrormsg, "(J)Ljava/lang/String;",
    (jlong a), a)
NATIVE(jint, Int, getgenconstrIndicator, "(JI[I[I[I[I[D[C[D)I",
    (jlong a, jint b, jintArray c, jintArray d, jintArray e, jintArray f, jdoubleArray g, jcharArray h, jdoubleArray i), a, b, c, d, e, f, g, h, i)
NATIVE(jint, Int, getintattrlist, "(JLjava/lang/String;II[I[I)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jintArray f), a, b, c, d, e, f)
NATIVE(jint, Int, getintparam, "(JLjava/lang/String;[I)I",
    (jlong a, jstring b, jintArray c), a, b, c)
NATIVE(jint, Int, getintparaminfo, "(JLjava/lang/String;[I)I",
    (jlong a, jstring b, jintArray c), a, b, c)
NATIVE(jint, Int, getmatattrlist, "(JLjava/lang/String;II[I[I[I[I[[I[[D)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jintArray f, jintArray g, jintArray h, jobjectArray i, jobjectArray j), a, b, c, d, e, f, g, h, i, j)
NATIVE(jlong, Long, getmultiobjenv, "(JI)J",
    (jlong a, jint b), a, b)
NATIVE(jint, Int, getq, "(J[I[I[I[D)I",
    (jlong a, jintArray b, jintArray c, jintArray d, jdoubleArray e), a, b, c, d, e)
NATIVE(jint, Int, getqconstr, "(JI[I[I[D[I[I[I[D)I",
    (jlong a, jint b, jintArray c, jintArray d, jdoubleArray e, jintArray f, jintArray g, jintArray h, jdoubleArray i), a, b, c, d, e, f, g, h, i)
NATIVE(jint, Int, getqconstrbyname, "(JLjava/lang/String;[I)I",
    (jlong a, jstring b, jintArray c), a, b, c)
NATIVE(jint, Int, getsos, "(J[I[I[I[I[DII)I",
    (jlong a, jintArray b, jintArray c, jintArray d, jintArray e, jdoubleArray f, jint g, jint h), a, b, c, d, e, f, g, h)
NATIVE(jint, Int, getstrattrlist, "(JLjava/lang/String;II[I[Ljava/lang/String;)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jobjectArray f), a, b, c, d, e, f)
NATIVE(jint, Int, getstrparam, "(JLjava/lang/String;[Ljava/lang/String;)I",
    (jlong a, jstring b, jobjectArray c), a, b, c)
NATIVE(jint, Int, getstrparaminfo, "(JLjava/lang/String;[Ljava/lang/String;)I",
    (jlong a, jstring b, jobjectArray c), a, b, c)
NATIVE(jint, Int, getvarbyname, "(JLjava/lang/String;[I)I",
    (jlong a, jstring b, jintArray c), a, b, c)
NATIVE(jint, Int, getvars, "(J[I[I[I[DII)I",
    (jlong a, jintArray b, jintArray c, jintArray d, jdoubleArray e, jint f, jint g), a, b, c, d, e, f, g)
NATIVE(jint, Int, loadenv, "([JLjava/lang/String;)I",
    (jlongArray a, jstring b), a, b)
VOID(msg, "(JLjava/lang/String;)V",
    (jlong a, jstring b), a, b)
NATIVE(jint, Int, newmodel, "(J[JLjava/lang/String;I[D[D[D[C[Ljava/lang/String;)I",
    (jlong a, jlongArray b, jstring c, jint d, jdoubleArray e, jdoubleArray f, jdoubleArray g, jcharArray h, jobjectArray i), a, b, c, d, e, f, g, h, i)
NATIVE(jint, Int, optimize, "(J)I",
    (jlong a), a)
NATIVE(jint, Int, read, "(JLjava/lang/String;)I",
    (jlong a, jstring b), a, b)
NATIVE(jint, Int, readmodel, "(JLjava/lang/String;[J)I",
    (jlong a, jstring b, jlongArray c), a, b, c)
NATIVE(jint, Int, readparams, "(JLjava/lang/String;)I",
    (jlong a, jstring b), a, b)
NATIVE(jlong, Long, relaxmodel, "(J[J)J",
    (jlong a, jlongArray b), a, b)
NATIVE(jint, Int, reset, "(JI)I",
    (jlong a, jint b), a, b)
VOID(resetparams, "(J)V",
    (jlong a), a)
NATIVE(jint, Int, setcallbackfunc, "(Ljava/lang/Object;JLjava/lang/Object;)I",
    (jobject a, jlong b, jobject c), a, b, c)
NATIVE(jint, Int, setcharattrlist, "(JLjava/lang/String;II[I[C)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jcharArray f), a, b, c, d, e, f)
NATIVE(jint, Int, setdblattrlist, "(JLjava/lang/String;II[I[D)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jdoubleArray f), a, b, c, d, e, f)
NATIVE(jint, Int, setdblparam, "(JLjava/lang/String;D)I",
    (jlong a, jstring b, jdouble c), a, b, c)
NATIVE(jint, Int, setintattrlist, "(JLjava/lang/String;II[I[I)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jintArray f), a, b, c, d, e, f)
NATIVE(jint, Int, setintparam, "(JLjava/lang/String;I)I",
    (jlong a, jstring b, jint c), a, b, c)
NATIVE(jint, Int, setlogcallback, "(Ljava/lang/Object;JLjava/util/function/Consumer;)I",
    (jobject a, jlong b, jobject c), a, b, c)
NATIVE(jint, Int, setmatattrlist, "(JLjava/lang/String;II[I[I[I[I[[I[[D)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jintArray f, jintArray g, jintArray h, jobjectArray i, jobjectArray j), a, b, c, d, e, f, g, h, i, j)
NATIVE(jint, Int, setobjectiven, "(JIIDDDLjava/lang/String;DI[I[D)I",
    (jlong a, jint b, jint c, jdouble d, jdouble e, jdouble f, jstring g, jdouble h, jint i, jintArray j, jdoubleArray k), a, b, c, d, e, f, g, h, i, j, k)
NATIVE(jint, Int, setstrattrlist, "(JLjava/lang/String;II[I[Ljava/lang/String;)I",
    (jlong a, jstring b, jint c, jint d, jintArray e, jobjectArray f), a, b, c, d, e, f)
NATIVE(jint, Int, setstrparam, "(JLjava/lang/String;Ljava/lang/String;)I",
    (jlong a, jstring b, jstring c), a, b, c)
NATIVE(jint, Int, startenv, "(J)I",
    (jlong a), a)
NATIVE(jint, Int, write, "(JLjava/lang/String;)I",
    (jlong a, jstring b), a, b)
NATIVE(jint, Int, writeparams, "(JLjava/lang/String;)I",
    (jlong a, jstring b), a, b)
