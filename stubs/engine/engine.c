/*
 * Stand-in for the vendor's native scan engine libcyrovik-mobile-engine.so, written from its Java
 * callers (com.cyrovik.engine.SDK, Cloud and com.cyrovik.downloader.DownloadVerifier); it is not
 * the vendor's engine.
 *
 * It matches whole-file hashes against ClamAV-style signature files in the folder given to
 * SDK.initialize, one signature a line:
 *   *.hdb   md5hex:size:Name[:category]
 *   *.hsb   sha256hex:size:Name[:category]
 *   *.fp    either of the above; a match puts the file in the whitelist
 * size is the file size in bytes or "*" for any size; category is a ThreatInfo.ThreatCategory
 * ordinal (0 = MALWARE when left out). Blank lines and lines starting with '#' are skipped.
 *
 * DownloadVerifier.checkFile accepts a file whose last "sign=" line holds the lower-hex SHA-256 of
 * every byte before that line; getKeyNumber reads a "KeyNumber=" line of the key file.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#define ENGINE_VERSION "stand-in-1"

/* ---- MD5 and SHA-256 ---- */

typedef struct {
    uint32_t h[8];
    uint64_t len;
    unsigned char buf[64];
    size_t used;
    int sha256; /* SHA-256 is big-endian with 8 words, MD5 little-endian with 4 */
} hash_ctx;

#define ROL(x, n) (((x) << (n)) | ((x) >> (32 - (n))))
#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static const uint32_t MD5_K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const unsigned char MD5_S[16] = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

static const uint32_t SHA_K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

static void md5_block(uint32_t *h, const unsigned char *p) {
    uint32_t m[16], a = h[0], b = h[1], c = h[2], d = h[3];
    for (int i = 0; i < 16; i++)
        m[i] = p[4 * i] | (p[4 * i + 1] << 8) | (p[4 * i + 2] << 16) | ((uint32_t) p[4 * i + 3] << 24);
    for (int i = 0; i < 64; i++) {
        uint32_t f;
        int g;
        switch (i / 16) {
            case 0: f = (b & c) | (~b & d); g = i; break;
            case 1: f = (d & b) | (~d & c); g = (5 * i + 1) % 16; break;
            case 2: f = b ^ c ^ d; g = (3 * i + 5) % 16; break;
            default: f = c ^ (b | ~d); g = (7 * i) % 16; break;
        }
        uint32_t t = d;
        d = c;
        c = b;
        b = b + ROL(a + f + MD5_K[i] + m[g], MD5_S[(i / 16) * 4 + i % 4]);
        a = t;
    }
    h[0] += a; h[1] += b; h[2] += c; h[3] += d;
}

static void sha256_block(uint32_t *h, const unsigned char *p) {
    uint32_t w[64], v[8];
    for (int i = 0; i < 16; i++)
        w[i] = ((uint32_t) p[4 * i] << 24) | (p[4 * i + 1] << 16) | (p[4 * i + 2] << 8) | p[4 * i + 3];
    for (int i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    memcpy(v, h, sizeof v);
    for (int i = 0; i < 64; i++) {
        uint32_t t1 = v[7] + (ROR(v[4], 6) ^ ROR(v[4], 11) ^ ROR(v[4], 25)) + ((v[4] & v[5]) ^ (~v[4] & v[6])) + SHA_K[i] + w[i];
        uint32_t t2 = (ROR(v[0], 2) ^ ROR(v[0], 13) ^ ROR(v[0], 22)) + ((v[0] & v[1]) ^ (v[0] & v[2]) ^ (v[1] & v[2]));
        memmove(v + 1, v, 7 * sizeof(uint32_t));
        v[4] += t1;
        v[0] = t1 + t2;
    }
    for (int i = 0; i < 8; i++) h[i] += v[i];
}

static void hash_init(hash_ctx *c, int sha256) {
    static const uint32_t md5_iv[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    static const uint32_t sha_iv[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                                       0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memset(c, 0, sizeof *c);
    c->sha256 = sha256;
    memcpy(c->h, sha256 ? sha_iv : md5_iv, sha256 ? sizeof sha_iv : sizeof md5_iv);
}

static void hash_update(hash_ctx *c, const unsigned char *p, size_t n) {
    c->len += n;
    while (n > 0) {
        size_t k = 64 - c->used < n ? 64 - c->used : n;
        memcpy(c->buf + c->used, p, k);
        c->used += k;
        p += k;
        n -= k;
        if (c->used == 64) {
            (c->sha256 ? sha256_block : md5_block)(c->h, c->buf);
            c->used = 0;
        }
    }
}

/* Writes the digest (16 or 32 bytes) into out and returns its length. */
static int hash_final(hash_ctx *c, unsigned char *out) {
    uint64_t bits = c->len * 8;
    unsigned char pad[72] = {0x80};
    size_t padlen = (c->used < 56 ? 56 : 120) - c->used;
    for (int i = 0; i < 8; i++)
        pad[padlen + i] = (unsigned char) (bits >> (c->sha256 ? 56 - 8 * i : 8 * i));
    hash_update(c, pad, padlen + 8);
    int words = c->sha256 ? 8 : 4;
    for (int i = 0; i < words; i++)
        for (int j = 0; j < 4; j++)
            out[4 * i + j] = (unsigned char) (c->h[i] >> (c->sha256 ? 24 - 8 * j : 8 * j));
    return words * 4;
}

static void to_hex(const unsigned char *p, int n, char *out) {
    for (int i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", p[i]);
}

static int nibble(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static int from_hex(const char *s, size_t n, unsigned char *out) {
    for (size_t i = 0; i < n; i += 2) {
        int hi = nibble(s[i]), lo = hi < 0 ? -1 : nibble(s[i + 1]);
        if (lo < 0) return 0;
        out[i / 2] = (unsigned char) (hi << 4 | lo);
    }
    return 1;
}

/* ---- signature tables ---- */

typedef struct {
    unsigned char hash[32];
    int hash_len; /* 16 = MD5, 32 = SHA-256 */
    long long size; /* -1 = any size */
    int category;
    int whitelist;
    char *name;
} record;

typedef struct {
    char *path;
    char md5[33];
    int count;
    long long timestamp; /* last-modified time in milliseconds */
} base_file;

typedef struct {
    record *records;
    size_t count;
    base_file *files;
    size_t file_count;
} database;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static database db;
static char *app_dir;
static volatile int abort_flag;
static int scan_archives;
static char *unpacked_dir;
static jobject threat_callback, scan_callback, done_callback, error_callback;

static void free_database(database *d) {
    for (size_t i = 0; i < d->count; i++) free(d->records[i].name);
    for (size_t i = 0; i < d->file_count; i++) free(d->files[i].path);
    free(d->records);
    free(d->files);
    memset(d, 0, sizeof *d);
}

static int compare_records(const void *a, const void *b) {
    const record *x = a, *y = b;
    if (x->hash_len != y->hash_len) return x->hash_len - y->hash_len;
    return memcmp(x->hash, y->hash, x->hash_len);
}

static int has_suffix(const char *s, const char *suffix) {
    size_t n = strlen(s), k = strlen(suffix);
    return n >= k && strcasecmp(s + n - k, suffix) == 0;
}

/* Reads a whole file into a NUL-terminated buffer; returns NULL when it can't be read. */
static char *read_file(const char *path, size_t *size) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    size_t cap = 65536, n = 0, got;
    char *buf = malloc(cap + 1);
    while (buf && (got = fread(buf + n, 1, cap - n, f)) > 0) {
        n += got;
        if (n == cap) {
            char *bigger = realloc(buf, 2 * cap + 1);
            if (!bigger) { free(buf); buf = NULL; break; }
            buf = bigger;
            cap *= 2;
        }
    }
    if (buf && ferror(f)) { free(buf); buf = NULL; }
    fclose(f);
    if (buf) { buf[n] = 0; *size = n; }
    return buf;
}

/* Parses one "hash:size:Name[:category]" line into r; returns 0 for a line that is no signature. */
static int parse_line(char *line, record *r, int whitelist) {
    char *fields[4] = {0};
    int n = 0;
    char *save = NULL;
    for (char *t = strtok_r(line, ":", &save); t && n < 4; t = strtok_r(NULL, ":", &save)) fields[n++] = t;
    if (n < 3) return 0;
    size_t hex_len = strlen(fields[0]);
    if ((hex_len != 32 && hex_len != 64) || !from_hex(fields[0], hex_len, r->hash)) return 0;
    r->hash_len = (int) hex_len / 2;
    if (strcmp(fields[1], "*") == 0) {
        r->size = -1;
    } else {
        char *end;
        r->size = strtoll(fields[1], &end, 10);
        if (*end || end == fields[1] || r->size < 0) return 0;
    }
    r->category = 0;
    if (n == 4) {
        int c = atoi(fields[3]);
        if (c >= 0 && c <= 8) r->category = c;
    }
    r->whitelist = whitelist;
    /* Names go to Java as modified UTF-8: keep them to ASCII. */
    for (char *p = fields[2]; *p; p++)
        if ((unsigned char) *p >= 0x80) *p = '?';
    r->name = strdup(fields[2]);
    return r->name != NULL;
}

/* Adds every signature of one file to d; returns how many it added. */
static int load_file(database *d, size_t *cap, const char *path) {
    size_t size;
    char *text = read_file(path, &size);
    if (!text) return 0;
    int whitelist = has_suffix(path, ".fp"), added = 0;
    char *save = NULL;
    for (char *line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
        if (*line == '#') continue;
        if (d->count == *cap) {
            size_t bigger = *cap ? *cap * 2 : 256;
            record *grown = realloc(d->records, bigger * sizeof(record));
            if (!grown) break;
            d->records = grown;
            *cap = bigger;
        }
        if (parse_line(line, &d->records[d->count], whitelist)) {
            d->count++;
            added++;
        }
    }
    free(text);
    return added;
}

static void file_md5(const char *path, char *hex) {
    size_t size;
    unsigned char digest[16];
    hash_ctx c;
    char *text = read_file(path, &size);
    hex[0] = 0;
    if (!text) return;
    hash_init(&c, 0);
    hash_update(&c, (unsigned char *) text, size);
    to_hex(digest, hash_final(&c, digest), hex);
    free(text);
}

static int is_base_file(const struct dirent *e) {
    return has_suffix(e->d_name, ".hdb") || has_suffix(e->d_name, ".hsb") || has_suffix(e->d_name, ".fp");
}

/* Reads every signature file of dir into d. */
static void read_database(const char *dir, database *d) {
    struct dirent **names = NULL;
    size_t cap = 0;
    int n = dir ? scandir(dir, &names, is_base_file, alphasort) : -1;
    if (n <= 0) { free(names); return; }
    d->files = calloc((size_t) n, sizeof(base_file));
    for (int i = 0; i < n; i++) {
        char *path = NULL;
        struct stat st;
        if (d->files && asprintf(&path, "%s/%s", dir, names[i]->d_name) >= 0) {
            if (stat(path, &st) == 0 && S_ISREG(st.st_mode)) {
                base_file *f = &d->files[d->file_count++];
                f->path = path;
                f->count = load_file(d, &cap, path);
                f->timestamp = (long long) st.st_mtime * 1000;
                file_md5(path, f->md5);
                path = NULL;
            }
            free(path);
        }
        free(names[i]);
    }
    free(names);
    if (d->count) qsort(d->records, d->count, sizeof(record), compare_records);
}

/* ---- JNI class cache ---- */

static jclass scan_result_class, scan_status_class, threat_info_class, threat_category_class;
static jclass database_info_class, scan_options_class, callback_class, callback2_class, boolean_class;
static jmethodID scan_result_init, threat_info_init, database_info_init, scan_options_init;
static jmethodID callback_call, callback2_call, boolean_value_of, enum_ordinal;
static jfieldID options_archives, options_temp_dir, fd_descriptor;

static const char *CATEGORIES[9] = {"MALWARE", "MODIFICATION", "UNKNOWN", "ADWARE", "DIALER",
                                    "JOKE", "PROGRAM", "TOOL", "UNSAFE"};

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    if (!local) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass global = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig, int is_static) {
    if (!c) return NULL;
    jmethodID m = is_static ? (*env)->GetStaticMethodID(env, c, name, sig) : (*env)->GetMethodID(env, c, name, sig);
    if (!m) (*env)->ExceptionClear(env);
    return m;
}

static jfieldID field(JNIEnv *env, jclass c, const char *name, const char *sig) {
    jfieldID f = c ? (*env)->GetFieldID(env, c, name, sig) : NULL;
    if (!f) (*env)->ExceptionClear(env);
    return f;
}

/* Caches the classes here: FindClass can't see the app's classes on threads the JVM didn't start
 * from Java. A class that is missing leaves its members NULL, and the natives that need it return
 * null. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    scan_result_class = global_class(env, "com/cyrovik/engine/ScanResult");
    scan_status_class = global_class(env, "com/cyrovik/engine/ScanResult$ScanStatus");
    threat_info_class = global_class(env, "com/cyrovik/engine/ThreatInfo");
    threat_category_class = global_class(env, "com/cyrovik/engine/ThreatInfo$ThreatCategory");
    database_info_class = global_class(env, "com/cyrovik/engine/DatabaseInfo");
    scan_options_class = global_class(env, "com/cyrovik/engine/ScanOptions");
    callback_class = global_class(env, "com/cyrovik/engine/Callback");
    callback2_class = global_class(env, "com/cyrovik/engine/Callback2");
    boolean_class = global_class(env, "java/lang/Boolean");
    jclass enum_class = (*env)->FindClass(env, "java/lang/Enum");
    jclass fd_class = (*env)->FindClass(env, "java/io/FileDescriptor");

    scan_result_init = method(env, scan_result_class, "<init>",
                              "(Lcom/cyrovik/engine/ScanResult$ScanStatus;[Lcom/cyrovik/engine/ThreatInfo;ZZZ)V", 0);
    threat_info_init = method(env, threat_info_class, "<init>",
                              "(Lcom/cyrovik/engine/ThreatInfo$ThreatCategory;Ljava/lang/String;Ljava/lang/String;)V", 0);
    database_info_init = method(env, database_info_class, "<init>", "(Ljava/lang/String;Ljava/lang/String;IJ)V", 0);
    scan_options_init = method(env, scan_options_class, "<init>", "()V", 0);
    callback_call = method(env, callback_class, "call", "(Ljava/lang/Object;)V", 0);
    callback2_call = method(env, callback2_class, "call", "(Ljava/lang/Object;Ljava/lang/Object;)V", 0);
    boolean_value_of = method(env, boolean_class, "valueOf", "(Z)Ljava/lang/Boolean;", 1);
    enum_ordinal = method(env, enum_class, "ordinal", "()I", 0);
    options_archives = field(env, scan_options_class, "shouldScanArchives", "Z");
    options_temp_dir = field(env, scan_options_class, "unpackedFilesTempDir", "Ljava/lang/String;");
    /* Android names the int "descriptor", the JDK (under Robolectric) "fd". */
    fd_descriptor = field(env, fd_class, "descriptor", "I");
    if (!fd_descriptor) fd_descriptor = field(env, fd_class, "fd", "I");
    (*env)->ExceptionClear(env);
    return JNI_VERSION_1_6;
}

static jobject enum_constant(JNIEnv *env, jclass c, const char *name, const char *sig) {
    jfieldID f = c ? (*env)->GetStaticFieldID(env, c, name, sig) : NULL;
    if (!f) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->GetStaticObjectField(env, c, f);
}

static void set_callback(JNIEnv *env, jobject *slot, jobject callback) {
    pthread_mutex_lock(&lock);
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    pthread_mutex_unlock(&lock);
}

/* Calls a callback if one is set; an exception it throws is dropped, so no native throws. */
static void fire(JNIEnv *env, jobject *slot, jobject a, jobject b, int two) {
    pthread_mutex_lock(&lock);
    jobject cb = *slot ? (*env)->NewLocalRef(env, *slot) : NULL;
    pthread_mutex_unlock(&lock);
    jmethodID m = two ? callback2_call : callback_call;
    if (!cb || !m) return;
    if (two) (*env)->CallVoidMethod(env, cb, m, a, b);
    else (*env)->CallVoidMethod(env, cb, m, a);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cb);
}

static void report_error(JNIEnv *env, const char *what, const char *path) {
    char message[512];
    snprintf(message, sizeof message, "%s: %s", what, path ? path : "(descriptor)");
    jstring s = (*env)->NewStringUTF(env, message);
    fire(env, &error_callback, s, NULL, 0);
    (*env)->DeleteLocalRef(env, s);
}

/* ---- SDK natives ---- */

JNIEXPORT jint JNICALL Java_com_cyrovik_engine_SDK_initialize(JNIEnv *env, jclass c, jobject context, jstring dir) {
    (void) c;
    (void) context;
    if (!dir) return -1;
    const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
    if (!s) return -1;
    pthread_mutex_lock(&lock);
    free(app_dir);
    app_dir = strdup(s);
    int ok = app_dir != NULL;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, dir, s);
    return ok ? 0 : -1;
}

/* Reads the tables outside the lock and swaps them in under it, so scans go on meanwhile. */
JNIEXPORT jint JNICALL Java_com_cyrovik_engine_SDK_loadDatabase(JNIEnv *env, jclass c) {
    database fresh = {0}, old;
    (void) env;
    (void) c;
    pthread_mutex_lock(&lock);
    char *dir = app_dir ? strdup(app_dir) : NULL;
    pthread_mutex_unlock(&lock);
    read_database(dir, &fresh);
    free(dir);
    pthread_mutex_lock(&lock);
    old = db;
    db = fresh;
    pthread_mutex_unlock(&lock);
    free_database(&old);
    return (jint) fresh.count;
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_unloadDatabase(JNIEnv *env, jclass c) {
    database old;
    (void) env;
    (void) c;
    pthread_mutex_lock(&lock);
    old = db;
    memset(&db, 0, sizeof db);
    pthread_mutex_unlock(&lock);
    free_database(&old);
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_prepareScan(JNIEnv *env, jclass c) {
    (void) env;
    (void) c;
    abort_flag = 0;
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_interruptScan(JNIEnv *env, jclass c) {
    (void) env;
    (void) c;
    abort_flag = 1;
}

/* The options are kept and handed back; this stand-in does not unpack archives. */
JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_setScanOptions(JNIEnv *env, jclass c, jobject options) {
    (void) c;
    if (!options || !options_archives || !options_temp_dir) return;
    jstring dir = (*env)->GetObjectField(env, options, options_temp_dir);
    const char *s = dir ? (*env)->GetStringUTFChars(env, dir, NULL) : NULL;
    pthread_mutex_lock(&lock);
    scan_archives = (*env)->GetBooleanField(env, options, options_archives);
    free(unpacked_dir);
    unpacked_dir = s ? strdup(s) : NULL;
    pthread_mutex_unlock(&lock);
    if (s) (*env)->ReleaseStringUTFChars(env, dir, s);
}

JNIEXPORT jobject JNICALL Java_com_cyrovik_engine_SDK_getScanOptions(JNIEnv *env, jclass c) {
    (void) c;
    if (!scan_options_init || !options_archives || !options_temp_dir) return NULL;
    jobject options = (*env)->NewObject(env, scan_options_class, scan_options_init);
    if (!options) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    pthread_mutex_lock(&lock);
    char *dir = unpacked_dir ? strdup(unpacked_dir) : NULL;
    int archives = scan_archives;
    pthread_mutex_unlock(&lock);
    (*env)->SetBooleanField(env, options, options_archives, (jboolean) archives);
    (*env)->SetObjectField(env, options, options_temp_dir, dir ? (*env)->NewStringUTF(env, dir) : NULL);
    free(dir);
    return options;
}

typedef struct {
    char *name;
    int category;
} hit;

/* Collects the signatures matching one digest into hits (names not yet there); returns 1 when a
 * whitelist signature matched. */
static int lookup(const unsigned char *digest, int len, long long size, hit *hits, int *n, int max) {
    record key;
    int whitelisted = 0;
    key.hash_len = len;
    memcpy(key.hash, digest, (size_t) len);
    size_t lo = 0, hi = db.count;
    while (lo < hi) {
        size_t mid = (lo + hi) / 2;
        if (compare_records(&db.records[mid], &key) < 0) lo = mid + 1;
        else hi = mid;
    }
    for (size_t i = lo; i < db.count && compare_records(&db.records[i], &key) == 0; i++) {
        record *r = &db.records[i];
        if (r->size >= 0 && r->size != size) continue;
        if (r->whitelist) {
            whitelisted = 1;
            continue;
        }
        int seen = 0;
        for (int j = 0; j < *n; j++) seen |= strcmp(hits[j].name, r->name) == 0;
        if (!seen && *n < max && (hits[*n].name = strdup(r->name)) != NULL) hits[(*n)++].category = r->category;
    }
    return whitelisted;
}

static jobject make_result(JNIEnv *env, int threat, jobjectArray threats, int whitelisted) {
    jobject status = enum_constant(env, scan_status_class, threat ? "THREAT" : "CLEAN",
                                   "Lcom/cyrovik/engine/ScanResult$ScanStatus;");
    if (!status || !scan_result_init || !threats) return NULL;
    jobject result = (*env)->NewObject(env, scan_result_class, scan_result_init, status, threats,
                                       JNI_FALSE, JNI_FALSE, (jboolean) whitelisted);
    (*env)->ExceptionClear(env);
    return result;
}

/* Hashes the file behind fd and looks it up; any failure gives CLEAN with no threats. */
static jobject scan_fd(JNIEnv *env, int fd, jstring jpath, const char *path) {
    enum { MAX_HITS = 32 };
    hash_ctx md5, sha;
    unsigned char buf[65536], md5_digest[16], sha_digest[32];
    long long size = 0;
    ssize_t got;
    int failed = fd < 0, whitelisted = 0, n = 0;
    hit hits[MAX_HITS];

    if (!threat_info_class || !threat_info_init) return NULL;
    hash_init(&md5, 0);
    hash_init(&sha, 1);
    while (!failed && (got = pread(fd, buf, sizeof buf, (off_t) size)) != 0) {
        if (got < 0) {
            if (errno == EINTR) continue;
            failed = 1;
            report_error(env, strerror(errno), path);
        } else if (abort_flag) {
            failed = 1;
            report_error(env, "scan interrupted", path);
        } else {
            hash_update(&md5, buf, (size_t) got);
            hash_update(&sha, buf, (size_t) got);
            size += got;
        }
    }
    if (!failed) {
        hash_final(&md5, md5_digest);
        hash_final(&sha, sha_digest);
        pthread_mutex_lock(&lock);
        whitelisted = lookup(md5_digest, 16, size, hits, &n, MAX_HITS);
        whitelisted |= lookup(sha_digest, 32, size, hits, &n, MAX_HITS);
        pthread_mutex_unlock(&lock);
        if (whitelisted) {
            for (int i = 0; i < n; i++) free(hits[i].name);
            n = 0;
        }
    }

    jobjectArray threats = (*env)->NewObjectArray(env, n, threat_info_class, NULL);
    for (int i = 0; i < n; i++) {
        jobject category = enum_constant(env, threat_category_class, CATEGORIES[hits[i].category],
                                         "Lcom/cyrovik/engine/ThreatInfo$ThreatCategory;");
        jstring name = (*env)->NewStringUTF(env, hits[i].name);
        jobject threat = threats ? (*env)->NewObject(env, threat_info_class, threat_info_init, category, name, jpath) : NULL;
        (*env)->ExceptionClear(env);
        if (threat) {
            (*env)->SetObjectArrayElement(env, threats, i, threat);
            fire(env, &threat_callback, threat, NULL, 0);
        }
        (*env)->DeleteLocalRef(env, threat);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, category);
        free(hits[i].name);
    }
    jobject result = make_result(env, n > 0, threats, whitelisted);
    if (!failed && boolean_value_of) {
        jobject infected = (*env)->CallStaticObjectMethod(env, boolean_class, boolean_value_of, (jboolean) (n > 0));
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        fire(env, &scan_callback, jpath, infected, 1);
        (*env)->DeleteLocalRef(env, infected);
    }
    fire(env, &done_callback, jpath, NULL, 0);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_cyrovik_engine_SDK_scanFile(JNIEnv *env, jclass c, jstring path) {
    (void) c;
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    int fd = s ? open(s, O_RDONLY | O_CLOEXEC) : (errno = EINVAL, -1);
    struct stat st;
    if (fd >= 0 && (fstat(fd, &st) != 0 || !S_ISREG(st.st_mode))) {
        close(fd);
        fd = -1;
        errno = EISDIR;
    }
    if (fd < 0) report_error(env, strerror(errno), s);
    jobject result = scan_fd(env, fd, path, s);
    if (fd >= 0) close(fd);
    if (s) (*env)->ReleaseStringUTFChars(env, path, s);
    return result;
}

/* Reads from offset 0 with pread, so the descriptor's own position is left as it was. */
JNIEXPORT jobject JNICALL Java_com_cyrovik_engine_SDK_scanFileDescriptor(JNIEnv *env, jclass c, jstring path, jobject descriptor) {
    (void) c;
    int fd = descriptor && fd_descriptor ? (*env)->GetIntField(env, descriptor, fd_descriptor) : -1;
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    if (fd < 0) report_error(env, "invalid descriptor", s);
    jobject result = scan_fd(env, fd, path, s);
    if (s) (*env)->ReleaseStringUTFChars(env, path, s);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_cyrovik_engine_SDK_getVersion(JNIEnv *env, jclass c) {
    (void) c;
    return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

JNIEXPORT jobjectArray JNICALL Java_com_cyrovik_engine_SDK_getDatabaseInfo(JNIEnv *env, jclass c) {
    (void) c;
    if (!database_info_init) return NULL;
    pthread_mutex_lock(&lock);
    jobjectArray infos = (*env)->NewObjectArray(env, (jsize) db.file_count, database_info_class, NULL);
    for (size_t i = 0; infos && i < db.file_count; i++) {
        base_file *f = &db.files[i];
        jstring path = (*env)->NewStringUTF(env, f->path);
        jstring md5 = (*env)->NewStringUTF(env, f->md5);
        jobject info = (*env)->NewObject(env, database_info_class, database_info_init, path, md5,
                                         (jint) f->count, (jlong) f->timestamp);
        (*env)->SetObjectArrayElement(env, infos, (jsize) i, info);
        (*env)->DeleteLocalRef(env, info);
        (*env)->DeleteLocalRef(env, md5);
        (*env)->DeleteLocalRef(env, path);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ExceptionClear(env);
    return infos;
}

JNIEXPORT jstring JNICALL Java_com_cyrovik_engine_SDK_getDatabaseInfoString(JNIEnv *env, jclass c) {
    char *text = NULL, *line = NULL;
    (void) c;
    pthread_mutex_lock(&lock);
    if (asprintf(&text, "Engine %s: %zu records in %zu files", ENGINE_VERSION, db.count, db.file_count) < 0) text = NULL;
    for (size_t i = 0; text && i < db.file_count; i++) {
        if (asprintf(&line, "%s\n%s: %d records, md5 %s", text, db.files[i].path, db.files[i].count, db.files[i].md5) < 0) line = NULL;
        free(text);
        text = line;
    }
    pthread_mutex_unlock(&lock);
    jstring s = (*env)->NewStringUTF(env, text ? text : "");
    free(text);
    return s;
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_setThreatCallback(JNIEnv *env, jclass c, jobject cb) {
    (void) c;
    set_callback(env, &threat_callback, cb);
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_setScanCallback(JNIEnv *env, jclass c, jobject cb) {
    (void) c;
    set_callback(env, &scan_callback, cb);
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_setScanDoneCallback(JNIEnv *env, jclass c, jobject cb) {
    (void) c;
    set_callback(env, &done_callback, cb);
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_SDK_setErrorCallback(JNIEnv *env, jclass c, jobject cb) {
    (void) c;
    set_callback(env, &error_callback, cb);
}

/* ---- Cloud natives: this stand-in has no URL list and no cloud, so no URL is listed (0). ---- */

JNIEXPORT void JNICALL Java_com_cyrovik_engine_Cloud_initialize(JNIEnv *env, jclass c, jobject context, jstring vendor) {
    (void) env; (void) c; (void) context; (void) vendor;
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_Cloud_onNetworkEnabled(JNIEnv *env, jclass c) {
    (void) env; (void) c;
}

JNIEXPORT jint JNICALL Java_com_cyrovik_engine_Cloud_checkUrl(JNIEnv *env, jclass c, jstring url) {
    (void) env; (void) c; (void) url;
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyrovik_engine_Cloud_setCredentials(JNIEnv *env, jclass c, jstring user, jstring password, jstring secret) {
    (void) env; (void) c; (void) user; (void) password; (void) secret;
}

/* ---- DownloadVerifier natives ---- */

static char *read_java_path(JNIEnv *env, jstring path, size_t *size) {
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    char *text = s ? read_file(s, size) : NULL;
    if (s) (*env)->ReleaseStringUTFChars(env, path, s);
    return text;
}

/* Every profile but SIGN_HASH_PROFILE_TYPE_INVALID (ordinal 11) is checked the same way: the last
 * line starting with "sign=" must hold the SHA-256 of all the bytes before that line. */
JNIEXPORT jboolean JNICALL Java_com_cyrovik_downloader_DownloadVerifier_checkFile(JNIEnv *env, jclass c, jstring path, jobject profile) {
    (void) c;
    jint ordinal = profile && enum_ordinal ? (*env)->CallIntMethod(env, profile, enum_ordinal) : 11;
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (ordinal == 11) return JNI_FALSE;
    size_t size;
    char *text = read_java_path(env, path, &size);
    if (!text) return JNI_FALSE;
    char *sign = NULL;
    for (size_t i = 0; i + 5 <= size; i++)
        if ((i == 0 || text[i - 1] == '\n') && strncmp(text + i, "sign=", 5) == 0) sign = text + i;
    jboolean ok = JNI_FALSE;
    if (sign) {
        unsigned char digest[32];
        char hex[65];
        hash_ctx sha;
        hash_init(&sha, 1);
        hash_update(&sha, (unsigned char *) text, (size_t) (sign - text));
        to_hex(digest, hash_final(&sha, digest), hex);
        char *value = sign + 5;
        size_t len = strcspn(value, "\r\n");
        while (len > 0 && (value[len - 1] == ' ' || value[len - 1] == '\t')) len--;
        ok = len == 64 && strncasecmp(value, hex, 64) == 0;
    }
    free(text);
    return ok;
}

/* The number on the key file's "KeyNumber=" line, or 0. */
JNIEXPORT jlong JNICALL Java_com_cyrovik_downloader_DownloadVerifier_getKeyNumber(JNIEnv *env, jclass c, jstring path) {
    (void) c;
    size_t size;
    char *text = read_java_path(env, path, &size);
    jlong number = 0;
    for (size_t i = 0; text && i + 10 <= size; i++)
        if ((i == 0 || text[i - 1] == '\n') && strncmp(text + i, "KeyNumber=", 10) == 0) {
            number = strtoll(text + i + 10, NULL, 10);
            break;
        }
    free(text);
    return number;
}
