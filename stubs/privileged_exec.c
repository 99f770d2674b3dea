/*
 * Stand-in for the system's administrator authorization, which PrivilegedExec uses on the platform
 * the installer was written for; that service is not rebuilt here. Linked into libmythinst.
 * authenticateImpl grants at once. execImpl starts the command as a child process with the
 * installer's own rights, its stdin and stdout on pipes and its stderr left as the installer's own.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

extern char **environ;

JNIEXPORT jboolean JNICALL
Java_net_soldavan_myth_install_utils_PrivilegedExec_authenticateImpl(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

/*
 * fds[0] gets the descriptor that reads the child's stdout, fds[1] the one that writes its stdin.
 * False where the child cannot be started.
 */
JNIEXPORT jboolean JNICALL
Java_net_soldavan_myth_install_utils_PrivilegedExec_execImpl(JNIEnv *env, jclass cls, jobjectArray cmd, jintArray fds)
{
    jsize count = (*env)->GetArrayLength(env, cmd);
    char **argv = calloc(count + 1, sizeof(char *));
    posix_spawn_file_actions_t actions;
    int toChild[2], fromChild[2];
    jint ends[2];
    pid_t pid;
    int error, i;

    for (i = 0; i < count; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, cmd, i);
        const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, arg, chars);
        (*env)->DeleteLocalRef(env, arg);
    }

    error = pipe2(toChild, O_CLOEXEC);
    if (error == 0) {
        error = pipe2(fromChild, O_CLOEXEC);
        if (error == 0) {
            posix_spawn_file_actions_init(&actions);
            posix_spawn_file_actions_adddup2(&actions, toChild[0], 0);
            posix_spawn_file_actions_adddup2(&actions, fromChild[1], 1);
            error = posix_spawn(&pid, argv[0], &actions, NULL, argv, environ);
            posix_spawn_file_actions_destroy(&actions);
            close(fromChild[1]);
            if (error != 0)
                close(fromChild[0]);
        }
        close(toChild[0]);
        if (error != 0)
            close(toChild[1]);
    }

    for (i = 0; i < count; i++)
        free(argv[i]);
    free(argv);

    if (error != 0)
        return JNI_FALSE;
    ends[0] = fromChild[0];
    ends[1] = toChild[1];
    (*env)->SetIntArrayRegion(env, fds, 0, 2, ends);
    return JNI_TRUE;
}
