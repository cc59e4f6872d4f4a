/* Stand-in for the native library "notebook_layout_jni" (the notebook layout engine and its image
   helpers, not in the tree), loaded by NativeLayout, PNGRegionDecoder, CoverRenderer and
   YearImprint. The layout engine in its plainest form: it reads the layout input (JSON, through
   the JVM's own org.json) and sets each entry's rows and media top-down on A5 pages (148 x 210 mm,
   in micrometres, 16 mm margins, text up to the page-number column at 136 mm), each entry on a new
   page when separateEntries is set, the line height 1.5 times a row's font size; a page is handed
   to the sink when it is full or the stream finishes. The validate operations find no error.
   PNGRegionDecoder decodes nothing; CoverRenderer's pressed and YearImprint's fields calls hand
   back the pixels they got. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define PAGE_H 210000
#define MARGIN 16000
#define TEXT_RIGHT 136000
#define BOTTOM (PAGE_H - MARGIN)
#define UM_PER_PT (25400.0 / 72.0)

typedef struct {
    jint pageCount;   /* pages handed to the sink so far: the next page's index */
    jobject page;     /* the open page (a JSONObject, global reference) or NULL */
    jobject elements; /* its "elements" array */
    jint y;           /* top of the free space on the open page */
} Stream;

typedef struct {
    jint bodyAscent;
    jdouble scale;
    jboolean separate, metadata;
} Input;

static jobject json_new(JNIEnv *env, const char *cls, const char *text) {
    jclass c = (*env)->FindClass(env, cls);
    if (text == NULL) return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    jstring s = (*env)->NewStringUTF(env, text);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V"), s);
}

static jobject parse(JNIEnv *env, jbyteArray data) {
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jstring s = (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V"), data, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass c = (*env)->FindClass(env, "org/json/JSONObject");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V"), s);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    return o;
}

static jbyteArray bytes(JNIEnv *env, jobject json) {
    jstring s = (*env)->CallObjectMethod(env, json, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, json), "toString", "()Ljava/lang/String;"));
    return (*env)->CallObjectMethod(env, s, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
}

static jbyteArray fail(JNIEnv *env, const char *message) {
    jobject o = json_new(env, "org/json/JSONObject", NULL);
    jclass c = (*env)->GetObjectClass(env, o);
    (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, c, "put", "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;"), (*env)->NewStringUTF(env, "error"), (*env)->NewStringUTF(env, message));
    return bytes(env, o);
}

/* org.json accessors */
static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
}
static jobject opt_object(JNIEnv *env, jobject o, const char *key, const char *name, const char *sig) {
    if (o == NULL) return NULL;
    return (*env)->CallObjectMethod(env, o, method(env, o, name, sig), (*env)->NewStringUTF(env, key));
}
#define OBJ(o, k) opt_object(env, o, k, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;")
#define ARR(o, k) opt_object(env, o, k, "optJSONArray", "(Ljava/lang/String;)Lorg/json/JSONArray;")
static jint opt_int(JNIEnv *env, jobject o, const char *key, jint fallback) {
    return (*env)->CallIntMethod(env, o, method(env, o, "optInt", "(Ljava/lang/String;I)I"), (*env)->NewStringUTF(env, key), fallback);
}
static jdouble opt_double(JNIEnv *env, jobject o, const char *key, jdouble fallback) {
    return (*env)->CallDoubleMethod(env, o, method(env, o, "optDouble", "(Ljava/lang/String;D)D"), (*env)->NewStringUTF(env, key), fallback);
}
static jboolean opt_bool(JNIEnv *env, jobject o, const char *key, jboolean fallback) {
    if (o == NULL) return fallback;
    return (*env)->CallBooleanMethod(env, o, method(env, o, "optBoolean", "(Ljava/lang/String;Z)Z"), (*env)->NewStringUTF(env, key), fallback);
}
static jobject opt(JNIEnv *env, jobject o, const char *key) {
    return (*env)->CallObjectMethod(env, o, method(env, o, "opt", "(Ljava/lang/String;)Ljava/lang/Object;"), (*env)->NewStringUTF(env, key));
}
static jint length(JNIEnv *env, jobject a) {
    return a == NULL ? 0 : (*env)->CallIntMethod(env, a, method(env, a, "length", "()I"));
}
static jobject item(JNIEnv *env, jobject a, jint i) {
    return (*env)->CallObjectMethod(env, a, method(env, a, "optJSONObject", "(I)Lorg/json/JSONObject;"), i);
}
static void put(JNIEnv *env, jobject o, const char *key, jobject value) {
    (*env)->CallObjectMethod(env, o, method(env, o, "put", "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;"), (*env)->NewStringUTF(env, key), value);
}
static void put_int(JNIEnv *env, jobject o, const char *key, jint value) {
    (*env)->CallObjectMethod(env, o, method(env, o, "put", "(Ljava/lang/String;I)Lorg/json/JSONObject;"), (*env)->NewStringUTF(env, key), value);
}
static void add(JNIEnv *env, jobject a, jobject value) {
    (*env)->CallObjectMethod(env, a, method(env, a, "put", "(Ljava/lang/Object;)Lorg/json/JSONArray;"), value);
}
static void add_int(JNIEnv *env, jobject a, jint value) {
    (*env)->CallObjectMethod(env, a, method(env, a, "put", "(I)Lorg/json/JSONArray;"), value);
}

static jobject result(JNIEnv *env, Stream *s) {
    jobject o = json_new(env, "org/json/JSONObject", NULL);
    put_int(env, o, "pageCount", s->pageCount);
    put(env, o, "pendingResources", json_new(env, "org/json/JSONArray", NULL));
    return o;
}

/* Hands the open page to the sink (a NativePageSink, or a JSONArray collecting pages). */
static void emit(JNIEnv *env, Stream *s, jobject sink) {
    if (s->page == NULL) return;
    if (length(env, s->elements) > 0) {
        jclass pages = (*env)->FindClass(env, "org/json/JSONArray");
        if ((*env)->IsInstanceOf(env, sink, pages)) add(env, sink, s->page);
        else (*env)->CallBooleanMethod(env, sink, method(env, sink, "onPage", "([B)Z"), bytes(env, s->page));
        s->pageCount++;
    }
    (*env)->DeleteGlobalRef(env, s->page);
    (*env)->DeleteGlobalRef(env, s->elements);
    s->page = s->elements = NULL;
}

/* Makes room for an element of [height] from [entry]/[block]/[offset]: a new page when none is open
   or the element doesn't fit below what the open page holds. */
static void room(JNIEnv *env, Stream *s, jobject sink, jint height, jstring entry, jint block, jint offset) {
    if (s->page != NULL && s->y + height > BOTTOM && length(env, s->elements) > 0) emit(env, s, sink);
    if (s->page != NULL || (*env)->ExceptionCheck(env)) return;
    jobject page = json_new(env, "org/json/JSONObject", NULL), elements = json_new(env, "org/json/JSONArray", NULL);
    jobject anchor = json_new(env, "org/json/JSONObject", NULL);
    put(env, anchor, "entryID", entry);
    put_int(env, anchor, "blockIndex", block < 0 ? 0 : block);
    put_int(env, anchor, "utf16Offset", offset);
    put_int(env, page, "index", s->pageCount);
    put(env, page, "anchor", anchor);
    put(env, page, "elements", elements);
    s->page = (*env)->NewGlobalRef(env, page);
    s->elements = (*env)->NewGlobalRef(env, elements);
    s->y = MARGIN;
}

static jobject element(JNIEnv *env, const char *kind, jstring entry, jint block, jint x, jint y, jint w, jint h) {
    jobject e = json_new(env, "org/json/JSONObject", NULL), rect = json_new(env, "org/json/JSONArray", NULL);
    put(env, e, "kind", (*env)->NewStringUTF(env, kind));
    put(env, e, "entryID", entry);
    put_int(env, e, "blockIndex", block);
    add_int(env, rect, x); add_int(env, rect, y); add_int(env, rect, w); add_int(env, rect, h);
    put(env, e, "rect", rect);
    return e;
}

static jobject text(JNIEnv *env, jobject line, jstring entry, jint block, jint x, jint y, jint height, jint baseline) {
    jobject e = element(env, "text", entry, block, x, y, opt_int(env, line, "width", 0), height);
    put(env, e, "role", opt(env, line, "fontID"));
    put(env, e, "text", opt(env, line, "text"));
    put(env, e, "fontSizePt", opt(env, line, "fontSizePt"));
    put(env, e, "rtl", opt(env, line, "rtl"));
    put_int(env, e, "offset", opt_int(env, line, "offset", 0));
    put_int(env, e, "length", opt_int(env, line, "length", 0));
    put_int(env, e, "baseline", baseline);
    return e;
}

/* One text row (a TextLine's JSON) at [inset] from the left margin, a list marker beside it. */
static void row(JNIEnv *env, Stream *s, const Input *in, jobject sink, jobject line, jstring entry, jint block, jint inset, jobject marker) {
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->PushLocalFrame(env, 32);
    jdouble size = opt_double(env, line, "fontSizePt", 12.0);
    jint em = (jint) (size * UM_PER_PT + 0.5), height = (jint) (size * 1.5 * UM_PER_PT + 0.5);
    jint width = opt_int(env, line, "width", 0);
    /* bodyAscent is the ascent of the body font (12 pt times the scale): other sizes in proportion */
    jint ascent = (jint) (in->bodyAscent * size / (12.0 * in->scale) + 0.5);
    room(env, s, sink, height, entry, block, opt_int(env, line, "offset", 0));
    if (!(*env)->ExceptionCheck(env)) {
        jint x = opt_bool(env, line, "rtl", JNI_FALSE) ? TEXT_RIGHT - width : MARGIN + inset, baseline = s->y + (height - em) / 2 + ascent;
        add(env, s->elements, text(env, line, entry, block, x, s->y, height, baseline));
        if (marker != NULL) add(env, s->elements, text(env, marker, entry, block, MARGIN, s->y, height, baseline));
        s->y += height;
    }
    (*env)->PopLocalFrame(env, NULL);
}

/* A picture or video: the text width, its height in the media's proportions, shrunk to fit a page. */
static void media(JNIEnv *env, Stream *s, jobject sink, jobject b, jstring entry, jint block) {
    (*env)->PushLocalFrame(env, 32);
    jobject m = OBJ(b, "media");
    jint mw = opt_int(env, m, "W", 1), mh = opt_int(env, m, "H", 1);
    if (mw <= 0) mw = 1;
    if (mh <= 0) mh = 1;
    jint width = TEXT_RIGHT - MARGIN, height = (jint) ((jlong) width * mh / mw);
    if (height > BOTTOM - MARGIN) { height = BOTTOM - MARGIN; width = (jint) ((jlong) height * mw / mh); }
    room(env, s, sink, height, entry, block, 0);
    if (!(*env)->ExceptionCheck(env)) {
        jobject e = element(env, "media", entry, block, MARGIN, s->y, width, height);
        put(env, e, "resourceID", opt(env, b, "resourceID"));
        put(env, e, "media", m);
        add(env, s->elements, e);
        s->y += height;
    }
    (*env)->PopLocalFrame(env, NULL);
}

static void layout(JNIEnv *env, Stream *s, jobject input, jobject sink) {
    jobject settings = OBJ(input, "settings");
    Input in = { opt_int(env, input, "bodyAscent", 3881), settings == NULL ? 1.0 : opt_double(env, settings, "readingFontScale", 1.0),
                 opt_bool(env, settings, "separateEntries", JNI_TRUE), opt_bool(env, settings, "showMetadata", JNI_TRUE) };
    jint gap = (jint) (6 * in.scale * UM_PER_PT + 0.5); /* between blocks and entries: half a 12 pt line */
    jobject entries = ARR(input, "entries");
    for (jint i = 0; i < length(env, entries) && !(*env)->ExceptionCheck(env); i++) {
        (*env)->PushLocalFrame(env, 64);
        jobject e = item(env, entries, i);
        jstring id = opt(env, e, "id");
        if (in.separate) emit(env, s, sink);
        else if (s->page != NULL) s->y += 2 * gap;
        jobject rows = ARR(e, "titleRows");
        for (jint r = 0; r < length(env, rows); r++) row(env, s, &in, sink, item(env, rows, r), id, -1, 0, NULL);
        rows = in.metadata ? ARR(e, "metadataRows") : NULL;
        for (jint r = 0; r < length(env, rows); r++) row(env, s, &in, sink, item(env, rows, r), id, -1, 0, NULL);
        if (s->page != NULL) s->y += gap;
        jobject blocks = ARR(e, "blocks");
        for (jint k = 0; k < length(env, blocks) && !(*env)->ExceptionCheck(env); k++) {
            (*env)->PushLocalFrame(env, 32);
            jobject b = item(env, blocks, k);
            jint index = opt_int(env, b, "index", k);
            if (OBJ(b, "media") != NULL) media(env, s, sink, b, id, index);
            rows = ARR(b, "rows");
            jobject marker = OBJ(b, "listMarker");
            jint inset = marker == NULL ? 0 : (jint) (6000 * in.scale + 0.5);
            for (jint r = 0; r < length(env, rows); r++) row(env, s, &in, sink, item(env, rows, r), id, index, inset, r == 0 ? marker : NULL);
            if (s->page != NULL) s->y += gap;
            (*env)->PopLocalFrame(env, NULL);
        }
        (*env)->PopLocalFrame(env, NULL);
    }
}

JNIEXPORT jlong JNICALL Java_dev_obtafen_core_NativeLayout_createStream(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Stream));
}

JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_appendStream(JNIEnv *env, jobject self, jlong engine, jbyteArray chunk, jobject sink) {
    Stream *s = (Stream *) (intptr_t) engine;
    jobject input = parse(env, chunk);
    if (input == NULL) return (*env)->ExceptionCheck(env) ? NULL : fail(env, "invalid-layout-input");
    layout(env, s, input, sink);
    return (*env)->ExceptionCheck(env) ? NULL : bytes(env, result(env, s));
}

JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_finishStream(JNIEnv *env, jobject self, jlong engine, jobject sink) {
    Stream *s = (Stream *) (intptr_t) engine;
    emit(env, s, sink);
    return (*env)->ExceptionCheck(env) ? NULL : bytes(env, result(env, s));
}

/* The checkpoint holds the page count, the open page and where its free space starts. */
JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_checkpointStream(JNIEnv *env, jobject self, jlong engine) {
    Stream *s = (Stream *) (intptr_t) engine;
    jobject o = result(env, s);
    if (s->page != NULL) { put(env, o, "page", s->page); put_int(env, o, "y", s->y); }
    return bytes(env, o);
}

JNIEXPORT jlong JNICALL Java_dev_obtafen_core_NativeLayout_resumeStream(JNIEnv *env, jobject self, jbyteArray data) {
    jobject o = parse(env, data);
    if (o == NULL) return 0;
    Stream *s = calloc(1, sizeof(Stream));
    s->pageCount = opt_int(env, o, "pageCount", 0);
    jobject page = OBJ(o, "page");
    if (page != NULL) {
        s->page = (*env)->NewGlobalRef(env, page);
        s->elements = (*env)->NewGlobalRef(env, ARR(page, "elements"));
        s->y = opt_int(env, o, "y", MARGIN);
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_dev_obtafen_core_NativeLayout_destroyStream(JNIEnv *env, jobject self, jlong engine) {
    Stream *s = (Stream *) (intptr_t) engine;
    if (s == NULL) return;
    if (s->page != NULL) { (*env)->DeleteGlobalRef(env, s->page); (*env)->DeleteGlobalRef(env, s->elements); }
    free(s);
}

/* A layout input gives back its document (the schema, the input's profile, its pages); the
   "validate" and "validate-page" operations find no error. */
JNIEXPORT jbyteArray JNICALL Java_dev_obtafen_core_NativeLayout_execute(JNIEnv *env, jobject self, jbyteArray request) {
    jobject input = parse(env, request);
    if (input == NULL) return (*env)->ExceptionCheck(env) ? NULL : fail(env, "invalid-layout-input");
    if (opt(env, input, "operation") != NULL) return bytes(env, json_new(env, "org/json/JSONObject", NULL));
    Stream s = { 0, NULL, NULL, 0 };
    jobject pages = json_new(env, "org/json/JSONArray", NULL), document = json_new(env, "org/json/JSONObject", NULL);
    layout(env, &s, input, pages);
    emit(env, &s, pages);
    if ((*env)->ExceptionCheck(env)) return NULL;
    put_int(env, document, "schemaVersion", 1);
    put(env, document, "profileID", opt(env, input, "profileID"));
    put(env, document, "textMetricsID", opt(env, input, "textMetricsID"));
    put(env, document, "pages", pages);
    return bytes(env, document);
}

JNIEXPORT jboolean JNICALL Java_dev_obtafen_ui_PNGRegionDecoder_decode(JNIEnv *env, jobject self, jbyteArray data, jint left, jint top, jint right, jint bottom, jobject output, jobject cancel) { return JNI_FALSE; }

static jintArray copy_pixels(JNIEnv *env, jintArray argb) {
    jsize n = (*env)->GetArrayLength(env, argb);
    jintArray out = (*env)->NewIntArray(env, n);
    jint *pixels = (*env)->GetIntArrayElements(env, argb, NULL);
    (*env)->SetIntArrayRegion(env, out, 0, n, pixels);
    (*env)->ReleaseIntArrayElements(env, argb, pixels, JNI_ABORT);
    return out;
}

JNIEXPORT jintArray JNICALL Java_dev_obtafen_ui_CoverRenderer_pressed(JNIEnv *env, jobject self, jintArray texture, jint tw, jint th, jintArray leather, jint lw, jint lh, jdoubleArray p) { return copy_pixels(env, texture); }

JNIEXPORT jintArray JNICALL Java_dev_obtafen_ui_YearImprint_fields(JNIEnv *env, jobject self, jintArray argb, jint width, jint height, jdouble scale) {
    return copy_pixels(env, argb);
}
