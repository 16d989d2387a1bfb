/*
 * Stand-in for the printer maker's native library and the printer behind it, for tests and tries
 * on a machine without either; built as libXpm_Jni.so and libXpm_Jni_x64.so from this one file.
 * Each printer is a folder under the folder that XPM_PRINTERS names: it answers a status request
 * with the bytes of its file "status", an info request with those of "info", and appends all
 * else it is sent, and the images it prints, to its file "printed".
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define SLOTS 64

typedef struct { int used; char **names; int count; int next; } Enumeration;
typedef struct { char *name; unsigned char *queue; int queued; } Printer;

static Enumeration enums[SLOTS];
static Printer printers[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The printer's folder, or its file when file is not NULL; the caller frees it. */
static char *printer_path(const char *name, const char *file)
{
	const char *root = getenv("XPM_PRINTERS");
	char *path;
	if (root == NULL || name == NULL || name[0] == 0 || name[0] == '.' || strchr(name, '/') != NULL) return NULL;
	path = malloc(strlen(root) + strlen(name) + (file ? strlen(file) : 0) + 3);
	sprintf(path, "%s/%s%s%s", root, name, file ? "/" : "", file ? file : "");
	return path;
}

static int is_printer(const char *name)
{
	struct stat st;
	char *path = printer_path(name, NULL);
	int result = path != NULL && stat(path, &st) == 0 && S_ISDIR(st.st_mode);
	free(path);
	return result;
}

static unsigned char *read_file(const char *path, long *size)
{
	FILE *f = fopen(path, "rb");
	unsigned char *data = NULL;
	if (f == NULL) return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
		data = malloc(*size + 1);
		if (fread(data, 1, *size, f) != (size_t)*size) { free(data); data = NULL; }
	}
	fclose(f);
	return data;
}

static void append_printed(Printer *p, const unsigned char *data, long size)
{
	char *path = printer_path(p->name, "printed");
	FILE *f;
	if (path != NULL && (f = fopen(path, "ab")) != NULL) { fwrite(data, 1, size, f); fclose(f); }
	free(path);
}

static void queue_bytes(Printer *p, const unsigned char *data, long size)
{
	p->queue = realloc(p->queue, p->queued + size);
	memcpy(p->queue + p->queued, data, size);
	p->queued += size;
}

/* Queues the answer 1B FF <packet id> <length> <payload> to a request, from one of its files. */
static void queue_answer(Printer *p, unsigned char packetId, const char *file)
{
	char *path = printer_path(p->name, file);
	long size = 0;
	unsigned char *payload, header[4] = { 0x1b, 0xff, packetId, 0 };
	if (path != NULL && (payload = read_file(path, &size)) != NULL) {
		header[3] = (unsigned char)size;
		queue_bytes(p, header, 4);
		queue_bytes(p, payload, size);
		free(payload);
	}
	free(path);
}

static int compare_names(const void *a, const void *b)
{
	return strcmp(*(char *const *)a, *(char *const *)b);
}

/* Handles are a slot's index plus one, so 0 stays free for "none"; these run under the lock. */
static Printer *printer_of(jlong handle)
{
	return (handle > 0 && handle <= SLOTS && printers[handle - 1].name != NULL) ? &printers[handle - 1] : NULL;
}

static Enumeration *enum_of(jlong handle)
{
	return (handle > 0 && handle <= SLOTS && enums[handle - 1].used) ? &enums[handle - 1] : NULL;
}

static jlong enum_start(void)
{
	const char *root = getenv("XPM_PRINTERS");
	DIR *dir = root ? opendir(root) : NULL;
	struct dirent *entry;
	jlong handle = 0;
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < SLOTS && handle == 0; i++) {
		if (!enums[i].used) {
			Enumeration *e = &enums[i];
			e->used = 1; e->names = NULL; e->count = 0; e->next = 0;
			while (dir != NULL && (entry = readdir(dir)) != NULL) {
				if (is_printer(entry->d_name)) {
					e->names = realloc(e->names, (e->count + 1) * sizeof(char *));
					e->names[e->count++] = strdup(entry->d_name);
				}
			}
			if (e->count > 0) qsort(e->names, e->count, sizeof(char *), compare_names);
			handle = i + 1;
		}
	}
	pthread_mutex_unlock(&lock);
	if (dir != NULL) closedir(dir);
	return handle;
}

static jstring enum_next(JNIEnv *env, jlong handle, jboolean first)
{
	Enumeration *e;
	const char *name = NULL;
	pthread_mutex_lock(&lock);
	if ((e = enum_of(handle)) != NULL) {
		if (first) e->next = 0;
		if (e->next < e->count) name = e->names[e->next++];
	}
	pthread_mutex_unlock(&lock);
	return name ? (*env)->NewStringUTF(env, name) : NULL;
}

static jboolean enum_end(jlong handle)
{
	Enumeration *e;
	int i;
	pthread_mutex_lock(&lock);
	if ((e = enum_of(handle)) != NULL) {
		for (i = 0; i < e->count; i++) free(e->names[i]);
		free(e->names);
		e->used = 0;
	}
	pthread_mutex_unlock(&lock);
	return e != NULL;
}

static jboolean validate(JNIEnv *env, jstring name)
{
	const char *chars;
	jboolean result;
	if (name == NULL) return JNI_FALSE;
	chars = (*env)->GetStringUTFChars(env, name, NULL);
	result = is_printer(chars);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	return result;
}

static jlong open_printer(JNIEnv *env, jstring name)
{
	const char *chars;
	jlong handle = 0;
	int i;
	if (!validate(env, name)) return 0;
	chars = (*env)->GetStringUTFChars(env, name, NULL);
	pthread_mutex_lock(&lock);
	for (i = 0; i < SLOTS && handle == 0; i++) {
		if (printers[i].name == NULL) {
			printers[i].name = strdup(chars);
			printers[i].queue = NULL;
			printers[i].queued = 0;
			handle = i + 1;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	return handle;
}

static jboolean close_printer(jlong handle)
{
	Printer *p;
	pthread_mutex_lock(&lock);
	if ((p = printer_of(handle)) != NULL) {
		free(p->name);
		free(p->queue);
		p->name = NULL;
	}
	pthread_mutex_unlock(&lock);
	return p != NULL;
}

/* Takes a request 1D 61 HH LL as the printer would, and prints every other byte. */
static jint write_printer(JNIEnv *env, jlong handle, jbyteArray buffer, jint count)
{
	Printer *p;
	jint length = buffer ? (*env)->GetArrayLength(env, buffer) : 0, taken = 0, i, printed = 0;
	unsigned char *data;
	if (count < length) length = count < 0 ? 0 : count;
	data = malloc(length + 1);
	if (length > 0) (*env)->GetByteArrayRegion(env, buffer, 0, length, (jbyte *)data);
	pthread_mutex_lock(&lock);
	if ((p = printer_of(handle)) != NULL) {
		for (i = 0; i < length; i++) {
			if (i + 3 < length && data[i] == 0x1d && data[i + 1] == 0x61) {
				int mask = (data[i + 2] << 8) | data[i + 3];
				if (mask & 0x0001) queue_answer(p, 0x02, "status");
				if (mask & 0x0002) queue_answer(p, 0x03, "info");
				i += 3;
			} else {
				data[printed++] = data[i];
			}
		}
		if (printed > 0) append_printed(p, data, printed);
		taken = length;
	}
	pthread_mutex_unlock(&lock);
	free(data);
	return taken;
}

static jint read_printer(JNIEnv *env, jlong handle, jbyteArray buffer, jint count)
{
	Printer *p;
	jint n = 0;
	pthread_mutex_lock(&lock);
	if ((p = printer_of(handle)) != NULL && buffer != NULL) {
		n = p->queued < count ? p->queued : count;
		if (n > (*env)->GetArrayLength(env, buffer)) n = (*env)->GetArrayLength(env, buffer);
		if (n > 0) {
			(*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *)p->queue);
			memmove(p->queue, p->queue + n, p->queued - n);
			p->queued -= n;
		} else {
			n = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	return n;
}

static jboolean clear_printer(jlong handle)
{
	Printer *p;
	pthread_mutex_lock(&lock);
	if ((p = printer_of(handle)) != NULL) p->queued = 0;
	pthread_mutex_unlock(&lock);
	return p != NULL;
}

static jboolean print_image(JNIEnv *env, jlong handle, jstring fileName)
{
	Printer *p;
	const char *chars;
	unsigned char *image;
	long size = 0;
	jboolean printed = JNI_FALSE;
	if (fileName == NULL) return JNI_FALSE;
	chars = (*env)->GetStringUTFChars(env, fileName, NULL);
	image = read_file(chars, &size);
	(*env)->ReleaseStringUTFChars(env, fileName, chars);
	pthread_mutex_lock(&lock);
	if ((p = printer_of(handle)) != NULL && image != NULL) {
		append_printed(p, image, size);
		printed = JNI_TRUE;
	}
	pthread_mutex_unlock(&lock);
	free(image);
	return printed;
}

/* The natives of org.elnovio.printers.xpm.XpmJni: the int-handle set, then the X64 set. */
#define FN(type, name) JNIEXPORT type JNICALL Java_org_elnovio_printers_xpm_XpmJni_##name
#define EX_ARGS jint storage, jshort rotation, jint x, jint y, jint width, jshort resolution, \
	jint topMargin, jint bottomMargin, jint surface, jint cutTime

FN(jint, PrinterEnumStart)(JNIEnv *env, jobject self) { return (jint)enum_start(); }
FN(jboolean, PrinterEnumEnd)(JNIEnv *env, jobject self, jint h) { return enum_end(h); }
FN(jstring, PrinterEnum)(JNIEnv *env, jobject self, jint h, jboolean first) { return enum_next(env, h, first); }
FN(jboolean, ValidatePrinterName)(JNIEnv *env, jobject self, jstring name) { return validate(env, name); }
FN(jint, PrinterOpen)(JNIEnv *env, jobject self, jstring name, jint mode, jint timeout) { return (jint)open_printer(env, name); }
FN(jboolean, PrinterClose)(JNIEnv *env, jobject self, jint h) { return close_printer(h); }
FN(jint, PrinterWrite)(JNIEnv *env, jobject self, jint h, jbyteArray b, jint count, jint timeout) { return write_printer(env, h, b, count); }
FN(jint, PrinterRead)(JNIEnv *env, jobject self, jint h, jbyteArray b, jint count, jint timeout) { return read_printer(env, h, b, count); }
FN(jboolean, PrinterReadClear)(JNIEnv *env, jobject self, jint h) { return clear_printer(h); }
FN(jboolean, PrinterPrintImage)(JNIEnv *env, jobject self, jint h, jstring file, jint storage) { return print_image(env, h, file); }
FN(jboolean, PrinterPrintImageEx)(JNIEnv *env, jobject self, jlong h, jstring file, EX_ARGS) { return print_image(env, h, file); }

FN(jlong, PrinterEnumStartX64)(JNIEnv *env, jobject self) { return enum_start(); }
FN(jboolean, PrinterEnumEndX64)(JNIEnv *env, jobject self, jlong h) { return enum_end(h); }
FN(jstring, PrinterEnumX64)(JNIEnv *env, jobject self, jlong h, jboolean first) { return enum_next(env, h, first); }
FN(jboolean, ValidatePrinterNameX64)(JNIEnv *env, jobject self, jstring name) { return validate(env, name); }
FN(jlong, PrinterOpenX64)(JNIEnv *env, jobject self, jstring name, jint mode, jint timeout) { return open_printer(env, name); }
FN(jboolean, PrinterCloseX64)(JNIEnv *env, jobject self, jlong h) { return close_printer(h); }
FN(jint, PrinterWriteX64)(JNIEnv *env, jobject self, jlong h, jbyteArray b, jint count, jint timeout) { return write_printer(env, h, b, count); }
FN(jint, PrinterReadX64)(JNIEnv *env, jobject self, jlong h, jbyteArray b, jint count, jint timeout) { return read_printer(env, h, b, count); }
FN(jboolean, PrinterReadClearX64)(JNIEnv *env, jobject self, jlong h) { return clear_printer(h); }
FN(jboolean, PrinterPrintImageX64)(JNIEnv *env, jobject self, jlong h, jstring file, jint storage) { return print_image(env, h, file); }
FN(jboolean, PrinterPrintImageExX64)(JNIEnv *env, jobject self, jlong h, jstring file, EX_ARGS) { return print_image(env, h, file); }
