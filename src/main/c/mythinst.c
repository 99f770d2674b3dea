/*
 * Native part of the installer (libmythinst): the read-only flag of the file system that holds a
 * path, and the target of a symbolic link.
 */
#include <jni.h>
#include <limits.h>
#include <sys/statvfs.h>
#include <unistd.h>

/* An FSInfo for the file system that holds path, or null where statvfs fails. */
JNIEXPORT jobject JNICALL
Java_net_soldavan_myth_install_utils_Statfs_statfs(JNIEnv *env, jclass cls, jstring path)
{
    struct statvfs info;
    const char *cpath;
    jclass infoClass;
    jmethodID init;
    int result;

    cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL)
        return NULL;
    result = statvfs(cpath, &info);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (result != 0)
        return NULL;

    infoClass = (*env)->FindClass(env, "net/soldavan/myth/install/utils/FSInfo");
    if (infoClass == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, infoClass, "<init>", "(Z)V");
    if (init == NULL)
        return NULL;
    return (*env)->NewObject(env, infoClass, init, (info.f_flag & ST_RDONLY) ? JNI_TRUE : JNI_FALSE);
}

/* The target of the symbolic link at path, or null where path is no link. */
JNIEXPORT jstring JNICALL
Java_net_soldavan_myth_install_utils_Readlink_readlink(JNIEnv *env, jclass cls, jstring path)
{
    char target[PATH_MAX + 1];
    const char *cpath;
    ssize_t length;

    cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL)
        return NULL;
    length = readlink(cpath, target, PATH_MAX);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (length < 0)
        return NULL;
    target[length] = '\0';
    return (*env)->NewStringUTF(env, target);
}
