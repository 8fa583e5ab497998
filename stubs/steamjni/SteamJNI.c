/*
 * Stand-in for the Steam client library behind SSS.API.SteamAPI (native library "SteamJNI").
 * Steam is an outside host these machines lack; this library implements exactly the native methods
 * SteamAPI declares, on local files:
 *   - init always succeeds; the user id comes from STEAMJNI_USER_ID (default 76561197960265728 + uid),
 *     the persona name from STEAMJNI_PERSONA_NAME (default $USER, else "Player");
 *   - achievements live in memory once loaded and are stored in <dir>/stats.txt (one achieved id a
 *     line) by UpdateFrame and Shutdown, as Steam stores stats;
 *   - cloud files live in <dir>/cloud/, the quota is STEAMJNI_QUOTA bytes (default 100 MiB) less
 *     what that folder holds.
 * <dir> is the Java system property "steamjni.dir", else "steamjni" in the working directory.
 * Build: stubs/steamjni/build.sh (writes libSteamJNI.so into the working directory).
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define PATH_SIZE 2048

static int s_bInit = 0;
static int s_bDirty = 0;
static char s_dir[1024];
static char **s_achievements = NULL;
static int s_achievementCount = 0;

static void _path(char *out, size_t size, const char *sub, const char *name)
{
	snprintf(out, size, "%s/%s%s", s_dir, sub, name ? name : "");
}

static int _findAchievement(const char *id)
{
	for (int i = 0; i < s_achievementCount; i++)
		if (strcmp(s_achievements[i], id) == 0)
			return i;
	return -1;
}

static void _addAchievement(const char *id)
{
	s_achievements = realloc(s_achievements, sizeof(char *) * (s_achievementCount + 1));
	s_achievements[s_achievementCount++] = strdup(id);
}

static void _clearAchievements(void)
{
	for (int i = 0; i < s_achievementCount; i++)
		free(s_achievements[i]);
	free(s_achievements);
	s_achievements = NULL;
	s_achievementCount = 0;
}

static void _loadStats(void)
{
	char path[PATH_SIZE], line[512];
	_clearAchievements();
	_path(path, sizeof(path), "stats.txt", NULL);
	FILE *f = fopen(path, "r");
	if (!f)
		return;
	while (fgets(line, sizeof(line), f))
	{
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] && _findAchievement(line) < 0)
			_addAchievement(line);
	}
	fclose(f);
}

static int _storeStats(void)
{
	char path[PATH_SIZE];
	_path(path, sizeof(path), "stats.txt", NULL);
	FILE *f = fopen(path, "w");
	if (!f)
		return 0;
	for (int i = 0; i < s_achievementCount; i++)
		fprintf(f, "%s\n", s_achievements[i]);
	fclose(f);
	s_bDirty = 0;
	return 1;
}

/* <dir>/cloud/<name> for a Java string; 0 when the API is not initialised. */
static int _cloudPath(JNIEnv *env, jstring name, char *out, size_t size)
{
	if (!s_bInit || name == NULL)
		return 0;
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	_path(out, size, "cloud/", n);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return 1;
}

static long long _cloudUsed(void)
{
	char path[PATH_SIZE];
	long long used = 0;
	struct stat st;
	_path(path, sizeof(path), "cloud", NULL);
	DIR *d = opendir(path);
	if (!d)
		return 0;
	struct dirent *e;
	while ((e = readdir(d)) != NULL)
	{
		_path(path, sizeof(path), "cloud/", e->d_name);
		if (stat(path, &st) == 0 && S_ISREG(st.st_mode))
			used += st.st_size;
	}
	closedir(d);
	return used;
}

static long long _quotaTotal(void)
{
	const char *q = getenv("STEAMJNI_QUOTA");
	return (q && *q) ? atoll(q) : 100LL * 1024 * 1024;
}

/* The game calls Init twice (FlxFactory's constructor and Initialize): a second call keeps the state. */
JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamAPI_1Init(JNIEnv *env, jobject self)
{
	if (s_bInit)
		return JNI_TRUE;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring dir = (jstring)(*env)->CallStaticObjectMethod(env, sys, getProperty,
		(*env)->NewStringUTF(env, "steamjni.dir"), (*env)->NewStringUTF(env, "steamjni"));
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(s_dir, sizeof(s_dir), "%s", d);
	(*env)->ReleaseStringUTFChars(env, dir, d);

	char path[PATH_SIZE];
	mkdir(s_dir, 0755);
	_path(path, sizeof(path), "cloud", NULL);
	mkdir(path, 0755);
	_loadStats();
	s_bInit = 1;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_SSS_API_SteamAPI_SteamAPI_1Shutdown(JNIEnv *env, jobject self)
{
	if (s_bInit && s_bDirty)
		_storeStats();
	_clearAchievements();
	s_bInit = 0;
}

/* No overlay here, and the cloud stays on: nothing to set. */
JNIEXPORT void JNICALL Java_SSS_API_SteamAPI_SteamUtil_1SetOverlayNotificationPosition(JNIEnv *env, jobject self, jint value)
{
}

JNIEXPORT jlong JNICALL Java_SSS_API_SteamAPI_SteamUser_1GetSteamID(JNIEnv *env, jobject self)
{
	const char *id = getenv("STEAMJNI_USER_ID");
	if (id && *id)
		return (jlong)strtoull(id, NULL, 10);
	return (jlong)(76561197960265728ULL + getuid());
}

JNIEXPORT jstring JNICALL Java_SSS_API_SteamAPI_SteamFriends_1GetPersonaName(JNIEnv *env, jobject self)
{
	const char *name = getenv("STEAMJNI_PERSONA_NAME");
	if (!name || !*name)
		name = getenv("USER");
	return (*env)->NewStringUTF(env, (name && *name) ? name : "Player");
}

JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamUserStats_1RequestCurrentStats(JNIEnv *env, jobject self)
{
	if (!s_bInit)
		return JNI_FALSE;
	_loadStats();
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamUserStats_1SetAchievement(JNIEnv *env, jobject self, jstring id)
{
	if (!s_bInit || id == NULL)
		return JNI_FALSE;
	const char *s = (*env)->GetStringUTFChars(env, id, NULL);
	if (_findAchievement(s) < 0)
	{
		_addAchievement(s);
		s_bDirty = 1;
	}
	(*env)->ReleaseStringUTFChars(env, id, s);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamUserStats_1GetAchievement(JNIEnv *env, jobject self, jstring id)
{
	if (!s_bInit || id == NULL)
		return JNI_FALSE;
	const char *s = (*env)->GetStringUTFChars(env, id, NULL);
	int found = _findAchievement(s) >= 0;
	(*env)->ReleaseStringUTFChars(env, id, s);
	return found ? JNI_TRUE : JNI_FALSE;
}

/* Achievements are the only stats kept, so without the erase flag nothing changes. */
JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamUserStats_1ResetAllStats(JNIEnv *env, jobject self, jboolean eraseAchievementsToo)
{
	if (!s_bInit)
		return JNI_FALSE;
	if (eraseAchievementsToo)
	{
		_clearAchievements();
		return _storeStats() ? JNI_TRUE : JNI_FALSE;
	}
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_SSS_API_SteamAPI_UpdateFrame(JNIEnv *env, jobject self)
{
	if (s_bInit && s_bDirty)
		_storeStats();
}

JNIEXPORT void JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1SetCloudEnabledForApp(JNIEnv *env, jobject self, jboolean value)
{
}

JNIEXPORT jint JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1GetQuota_1AvailableSpace(JNIEnv *env, jobject self)
{
	if (!s_bInit)
		return 0;
	long long available = _quotaTotal() - _cloudUsed();
	return (jint)(available > 0 ? available : 0);
}

JNIEXPORT jint JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1GetQuota_1TotalSpace(JNIEnv *env, jobject self)
{
	return s_bInit ? (jint)_quotaTotal() : 0;
}

JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1FileExists(JNIEnv *env, jobject self, jstring name)
{
	char path[PATH_SIZE];
	struct stat st;
	return (_cloudPath(env, name, path, sizeof(path)) && stat(path, &st) == 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1FileDelete(JNIEnv *env, jobject self, jstring name)
{
	char path[PATH_SIZE];
	return (_cloudPath(env, name, path, sizeof(path)) && unlink(path) == 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1GetFileTimestamp(JNIEnv *env, jobject self, jstring name)
{
	char path[PATH_SIZE];
	struct stat st;
	return (_cloudPath(env, name, path, sizeof(path)) && stat(path, &st) == 0) ? (jlong)st.st_mtime : 0;
}

JNIEXPORT jint JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1GetFileSize(JNIEnv *env, jobject self, jstring name)
{
	char path[PATH_SIZE];
	struct stat st;
	return (_cloudPath(env, name, path, sizeof(path)) && stat(path, &st) == 0) ? (jint)st.st_size : 0;
}

/* Like Steam, a write that would pass the quota fails and leaves the old file. */
JNIEXPORT jboolean JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1FileWrite(JNIEnv *env, jobject self, jstring name, jbyteArray data)
{
	char path[PATH_SIZE];
	struct stat st;
	if (data == NULL || !_cloudPath(env, name, path, sizeof(path)))
		return JNI_FALSE;
	jsize len = (*env)->GetArrayLength(env, data);
	long long old = stat(path, &st) == 0 ? st.st_size : 0;
	if (_cloudUsed() - old + len > _quotaTotal())
		return JNI_FALSE;
	FILE *f = fopen(path, "wb");
	if (!f)
		return JNI_FALSE;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	size_t written = fwrite(bytes, 1, (size_t)len, f);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return (fclose(f) == 0 && written == (size_t)len) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_SSS_API_SteamAPI_SteamRemoteStorage_1FileRead(JNIEnv *env, jobject self, jstring name)
{
	char path[PATH_SIZE];
	struct stat st;
	if (!_cloudPath(env, name, path, sizeof(path)) || stat(path, &st) != 0)
		return NULL;
	FILE *f = fopen(path, "rb");
	if (!f)
		return NULL;
	char *buf = malloc(st.st_size > 0 ? st.st_size : 1);
	size_t n = fread(buf, 1, (size_t)st.st_size, f);
	fclose(f);
	jbyteArray result = (*env)->NewByteArray(env, (jsize)n);
	(*env)->SetByteArrayRegion(env, result, 0, (jsize)n, (const jbyte *)buf);
	free(buf);
	return result;
}
