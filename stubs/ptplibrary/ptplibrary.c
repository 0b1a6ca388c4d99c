/*
 * Stand-in for the box's native library "ptplibrary" (the maker's library cannot be had).
 *
 * It behaves as one JalveBex box with one camera attached, a tripod head and a StackShot rail,
 * and exports the functions that ptp/PtpLibrary.java binds with JNA. The camera keeps its own
 * properties, pictures and events; captures are JPEG files drawn from the current settings, with
 * EXIF that records them, and raw captures TIFF files with the same tags and that JPEG as preview.
 *
 * Settings, read from the environment when the app initialises the library:
 *   PTPSTUB_MAKER        nikon (default) or canon
 *   PTPSTUB_CAMERA       1 (default) a camera is attached, 0 none, unsupported a camera the box
 *                        cannot drive
 *   PTPSTUB_HW           the box's hardware version (9)
 *   PTPSTUB_SERIAL       the box's serial number (JBX1234567)
 *   PTPSTUB_ADDRESS      the address the box answers on (127.0.0.1)
 *   PTPSTUB_STACKSHOT    1 when a StackShot rail is attached (0)
 *   PTPSTUB_SHARING      ftp or printer when the box forwards pictures on its own (none)
 */
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include <jpeglib.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

#define OK 0x2001
#define GENERAL_ERROR 0x2002
#define SESSION_NOT_OPEN 0x2003
#define INVALID_OBJECT_HANDLE 0x2009
#define ACCESS_DENIED 0x200F
#define DEVICE_PROP_NOT_SUPPORTED 0x200A
#define DEVICE_BUSY 0x2019
#define INVALID_DEVICE_PROP_VALUE 0x201C
#define CAMERA_UNSUPPORTED 0xFF0F
#define NIKON_MF_DRIVE_STEP_END 0xA00C
#define NIKON_NOT_LIVE_VIEW 0xA00B

#define EVENT_OBJECT_ADDED 0x4002
#define EVENT_OBJECT_REMOVED 0x4003
#define EVENT_PROPERTY_CHANGED 0x4006
#define EVENT_END_OF_SESSION 0x4443

#define FORMAT_JPEG 0x3801
#define FORMAT_RAW 0xB103
#define FORMAT_MOVIE 0x300D

#define BOX_PORT 8326
#define BULB 0xFFFFFFFF

/* The structures as the JNA classes in ptp/ lay them out. */
typedef struct {
    int propertyCode;
    const char *name;
    int nameLength;
    int dataType;
    int intValue;
    const char *valueName;
    int valueNameLength;
    char numValidValues;
    int validValuesLength;
    const char *validValues;
    char writeEnabled;
} PropertyDesc;

typedef struct {
    int objectId;
    int objectFormat;
    short protectionStatus;
    int objectCompressedSize;
    short thumbFormat;
    int thumbCompressedSize;
    int thumbPixWidth;
    int thumbPixHeight;
    int imagePixWidth;
    int imagePixHeight;
    int imageBitDepth;
    int parentObject;
    short associationType;
    int associationDesc;
    int sequenceNumber;
    char fileName[256];
    short fileNameLength;
    void *captureDate;
    void *modificationDate;
    char keywords[256];
    char orientation;
} ObjectInfo;

typedef struct {
    short standardVersion;
    int venderExtensionId;
    short venderExtensionVersion;
    char venderExtensionDescription[256];
    short functionalMode;
    int numSupportedOperations;
    short supportedOperations[256];
    int numSupportedEvents;
    short supportedEvents[256];
    int numSupportedProperties;
    short supportedProperties[256];
    int numCaptureFormats;
    short captureFormats[256];
    int numImageFormats;
    short imageFormats[256];
    char manufacturer[256];
    char model[256];
    char deviceVersion[256];
    char serialNumber[256];
} DeviceInfo;

typedef void (*ProgressCallback)(int done);

/* ---------------------------------------------------------------- settings */

static const char *setting(const char *name, const char *fallback) {
    const char *value = getenv(name);
    return value && *value ? value : fallback;
}

static int nikon;

/* ---------------------------------------------------------------- properties */

enum { P_FNUMBER, P_PROGRAM, P_SHOTS_LEFT, P_BATTERY, P_DRIVE, P_BRACKET, P_EXPOSURE_COMP, P_FOCUS,
       P_FORMAT, P_ISO, P_METERING, P_SHUTTER, P_WHITE_BALANCE, P_LIVE_VIEW_FOCUS, P_BURST,
       P_APPLICATION_MODE, P_IMAGE_SIZE, P_LIVE_VIEW_DRIVE, P_MOVIE_SHUTTER, P_MOVIE_APERTURE, P_MOVIE_ISO,
       P_MOVIE_FOCUS, P_COUNT };

#define MAX_VALUES 24

typedef struct {
    int code;
    const char *name;
    int value;
    int writable;
    int count;
    int codes[MAX_VALUES];
    const char *labels[MAX_VALUES];
    char valid[640];
} Property;

static Property props[P_COUNT];

static void define(int id, int nikonCode, int canonCode, const char *name, int writable, int count,
                   const int *codes, const char *const *labels, int value) {
    Property *p = &props[id];
    memset(p, 0, sizeof *p);
    p->code = nikon ? nikonCode : canonCode;
    p->name = name;
    p->writable = writable;
    p->value = value;
    p->count = count;
    for (int i = 0; i < count; i++) {
        p->codes[i] = codes[i];
        p->labels[i] = labels[i];
        size_t used = strlen(p->valid);
        snprintf(p->valid + used, sizeof p->valid - used, "%s%d,%s", i ? ":" : "", codes[i], labels[i]);
    }
}

static void define_properties(void) {
    static const int fn[] = {28, 40, 56, 80, 110, 160, 220};
    static const char *const fnL[] = {"f/2.8", "f/4", "f/5.6", "f/8", "f/11", "f/16", "f/22"};
    static const int pr[] = {1, 2, 3, 4};
    static const char *const prL[] = {"Manual", "Program", "Aperture Priority", "Shutter Priority"};
    static const int dr[] = {1, 2, 3};
    static const char *const drL[] = {"Single", "Continuous", "Timer"};
    static const int br[] = {0, 1, 2, 3, 6};
    static const char *const brL[] = {"Off", "1/3 EV", "2/3 EV", "1 EV", "2 EV"};
    static const int ec[] = {-3000, -2667, -2333, -2000, -1667, -1333, -1000, -667, -333, 0,
                             333, 667, 1000, 1333, 1667, 2000, 2333, 2667, 3000};
    static const char *const ecL[] = {"-3", "-2 2/3", "-2 1/3", "-2", "-1 2/3", "-1 1/3", "-1", "-2/3",
                                      "-1/3", "0", "+1/3", "+2/3", "+1", "+1 1/3", "+1 2/3", "+2",
                                      "+2 1/3", "+2 2/3", "+3"};
    static const int fo[] = {1, 2, 3};
    static const char *const foL[] = {"MF", "AF-S", "AF-C"};
    static const int im[] = {1, 2, 3, 4};
    static const char *const imL[] = {"Large Fine JPEG", "Large Normal JPEG", "RAW", "RAW plus Large Fine JPEG"};
    static const int is[] = {100, 200, 400, 800, 1600, 3200, 6400};
    static const char *const isL[] = {"100", "200", "400", "800", "1600", "3200", "6400"};
    static const int me[] = {2, 3, 4};
    static const char *const meL[] = {"Center Weighted", "Multi Pattern", "Spot"};
    /* shutter speeds as numerator << 16 | denominator, bulb as all ones */
    static const int sh[] = {0x10FA0, 0x103E8, 0x100FA, 0x1007D, 0x1003C, 0x1001E, 0x1000F,
                             0x10004, 0x10001, 0x40001, 0x1E0001, (int) BULB};
    static const char *const shL[] = {"1/4000", "1/1000", "1/250", "1/125", "1/60", "1/30", "1/15",
                                      "1/4", "1\"", "4\"", "30\"", "Bulb"};
    static const int wb[] = {2, 4, 5, 6, 7, 0x8010, 0x8011};
    static const char *const wbL[] = {"Auto", "Daylight", "Fluorescent", "Tungsten", "Flash", "Cloudy", "Shade"};
    static const int lf[] = {0, 1, 2};
    static const char *const lfL[] = {"AF-S", "AF-F", "MF"};
    static const int sz[] = {1, 2, 3};
    static const char *const szL[] = {"Large", "Medium", "Small"};

    define(P_FNUMBER, 0x5007, 0xD101, "Aperture", 1, 7, fn, fnL, 56);
    define(P_PROGRAM, 0x500E, 0xD105, "Exposure Mode", 1, 4, pr, prL, 1);
    define(P_SHOTS_LEFT, 0xD1F1, 0xD11B, "Shots Remaining", 0, 0, NULL, NULL, 999);
    define(P_BATTERY, 0x5001, 0xD111, "Battery Level", 0, 0, NULL, NULL, 80);
    define(P_DRIVE, 0x5013, 0xD106, "Drive Mode", 1, 3, dr, drL, 1);
    define(P_BRACKET, 0xD0C1, 0xD1D9, "Bracketing", 1, 5, br, brL, 0);
    define(P_EXPOSURE_COMP, 0x5010, 0xD104, "Exposure Compensation", 1, 19, ec, ecL, 0);
    define(P_FOCUS, 0x500A, 0xD108, "Focus Mode", 1, 3, fo, foL, 2);
    define(P_FORMAT, 0x5004, 0xD120, "Image Format", 1, 4, im, imL, 1);
    define(P_ISO, 0x500F, 0xD103, "ISO", 1, 7, is, isL, 100);
    define(P_METERING, 0x500B, 0xD107, "Metering Mode", 1, 3, me, meL, 3);
    define(P_SHUTTER, 0xD100, 0xD102, "Shutter Speed", 1, 12, sh, shL, 0x1007D);
    define(P_WHITE_BALANCE, 0x5005, 0xD109, "White Balance", 1, 7, wb, wbL, 2);
    define(P_LIVE_VIEW_FOCUS, 0xD061, 0, "Live View Focus Mode", 1, 3, lf, lfL, 0);
    define(P_BURST, 0x5018, 0x5018, "Burst Number", 1, 0, NULL, NULL, 1);
    define(P_APPLICATION_MODE, 0xD1F0, 0, "Application Mode", 1, 0, NULL, NULL, 0);
    define(P_IMAGE_SIZE, 0x5003, 0, "Image Size", 1, 3, sz, szL, 1);
    /* the settings that live view and movie mode use in place of the still ones */
    define(P_LIVE_VIEW_DRIVE, 0xD1A1, 0, "Live View Drive Mode", 1, 2, dr, drL, 1);
    define(P_MOVIE_SHUTTER, 0xD1A8, 0, "Movie Shutter Speed", 1, 6, sh + 2, shL + 2, 0x1003C);
    define(P_MOVIE_APERTURE, 0xD1A9, 0, "Movie Aperture", 1, 7, fn, fnL, 80);
    define(P_MOVIE_ISO, 0xD1AA, 0, "Movie ISO", 1, 7, is, isL, 400);
    define(P_MOVIE_FOCUS, 0, 0xD179, "Movie Focus Mode", 1, 3, lf, lfL, 1);
}

static Property *find_property(int code) {
    code &= 0xFFFF;
    for (int i = 0; i < P_COUNT; i++)
        if (props[i].code && props[i].code == code)
            return &props[i];
    return NULL;
}

static const char *label_of(Property *p, int value) {
    for (int i = 0; i < p->count; i++)
        if (p->codes[i] == value)
            return p->labels[i];
    return NULL;
}

static int index_of(Property *p, int value) {
    for (int i = 0; i < p->count; i++)
        if (p->codes[i] == value)
            return i;
    return -1;
}

/* Exposure compensation does nothing in manual exposure, so the camera refuses it there. */
static int writable(Property *p) {
    return p->writable && !(p == &props[P_EXPOSURE_COMP] && props[P_PROGRAM].value == 1);
}

static void describe(Property *p, PropertyDesc *pd) {
    static const char *none = "";
    memset(pd, 0, sizeof *pd);
    if (!p)
        return;
    const char *label = label_of(p, p->value);
    pd->propertyCode = p->code;
    pd->name = p->name;
    pd->nameLength = (int) strlen(p->name);
    pd->dataType = 6;
    pd->intValue = p->value;
    pd->valueName = label ? label : none;
    pd->valueNameLength = (int) strlen(pd->valueName);
    pd->numValidValues = (char) p->count;
    pd->validValues = p->valid;
    pd->validValuesLength = (int) strlen(p->valid);
    pd->writeEnabled = (char) writable(p);
}

/* ---------------------------------------------------------------- device state */

typedef struct {
    ObjectInfo info;
    unsigned char *data;
    unsigned char *thumb;
    int deleted;
} Object;

typedef struct {
    int code;
    int property;
    ObjectInfo info;
} Event;

#define MAX_OBJECTS 512
#define MAX_EVENTS 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;

static char serial[33], address[64];
static int hardware, camera_attached, camera_unsupported, stackshot_attached, ftp_sharing, printer;
static int connected, session_open, events_stopped;
static Object objects[MAX_OBJECTS];
static int object_count, next_handle, shot_number;
static Event events[MAX_EVENTS];
static int event_head, event_count;
static unsigned char *oob[64];
static int oob_length[64], oob_head, oob_count;

static int live_view, movie_mode, recording, magnification, focus_position, focusing;
static double live_view_x = 0.5, live_view_y = 0.5;
static long long last_frame_ms;
static int bulb_open;
static long long bulb_started_ms;
static int sequence_running, sequence_cancelled, focus_stack_cancelled, rail_cancelled;
static int host_mode, sharing, live_view_sharing;

static int tripod_authenticated, tripod_speed = 512, tripod_direction;
static unsigned char tripod_key[16], tripod_challenge[16];
static int rail_speed_percent, rail_cable_trigger;
static float rail_position, rail_start, rail_end;
static int rail_direction;
static long long rail_moved_ms;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void sleep_ms(long ms) {
    if (ms > 0)
        usleep((useconds_t) ms * 1000);
}

/* Called with the lock held. */
static void queue_event(int code, int property, const ObjectInfo *info) {
    if (event_count == MAX_EVENTS)
        return;
    Event *e = &events[(event_head + event_count++) % MAX_EVENTS];
    e->code = code;
    e->property = property;
    if (info)
        e->info = *info;
    pthread_cond_broadcast(&changed);
}

/* Called with the lock held. */
static void set_value(Property *p, int value) {
    if (p->value != value) {
        p->value = value;
        queue_event(EVENT_PROPERTY_CHANGED, p->code, NULL);
        if (p == &props[P_PROGRAM])
            queue_event(EVENT_PROPERTY_CHANGED, props[P_EXPOSURE_COMP].code, NULL);
    }
}

static void queue_oob(const unsigned char *bytes, int length) {
    pthread_mutex_lock(&lock);
    if (oob_count < 64) {
        int slot = (oob_head + oob_count++) % 64;
        oob[slot] = malloc(length);
        memcpy(oob[slot], bytes, length);
        oob_length[slot] = length;
        pthread_cond_broadcast(&changed);
    }
    pthread_mutex_unlock(&lock);
}

static void put_int(unsigned char *at, int value) {
    at[0] = value & 0xFF;
    at[1] = (value >> 8) & 0xFF;
    at[2] = (value >> 16) & 0xFF;
    at[3] = (value >> 24) & 0xFF;
}

/* Progress of a box sequence: message type 7 with the shots taken, the total and the interval. */
static void oob_progress(int type, int taken, int total, int interval) {
    unsigned char m[22] = {0};
    put_int(m, sizeof m);
    m[4] = 7 ^ 0xF0;
    put_int(m + 5, 17);
    m[9] = (unsigned char) type;
    put_int(m + 10, taken);
    put_int(m + 14, total);
    put_int(m + 18, interval);
    queue_oob(m, sizeof m);
}

/* End of a box sequence: message type 12 with the type, bit 2 set when it was cancelled. */
static void oob_finished(int type, int cancelled) {
    unsigned char m[11] = {0};
    put_int(m, sizeof m);
    m[4] = 12 ^ 0xF0;
    put_int(m + 5, 6);
    m[10] = (unsigned char) (type | (cancelled ? 4 : 0));
    queue_oob(m, sizeof m);
}

/* ---------------------------------------------------------------- pictures */

typedef struct {
    int exposure_num, exposure_den;
    int fnumber10;
    int iso;
    int bias_thirds;
    int metering;
} Exposure;

/* Called with the lock held: the exposure the camera is set to, or a bulb exposure of bulb_ms. */
static Exposure current_exposure(long bulb_ms) {
    Exposure e;
    unsigned shutter = (unsigned) props[P_SHUTTER].value;
    if (shutter == BULB) {
        e.exposure_num = (int) (bulb_ms > 0 ? bulb_ms : 1000);
        e.exposure_den = 1000;
    } else {
        e.exposure_num = (int) (shutter >> 16);
        e.exposure_den = (int) (shutter & 0xFFFF);
    }
    e.fnumber10 = props[P_FNUMBER].value;
    e.iso = props[P_ISO].value;
    e.bias_thirds = (int) lround(props[P_EXPOSURE_COMP].value / 333.0);
    int m = props[P_METERING].value;
    e.metering = m == 2 ? 2 : m == 4 ? 3 : 5;
    return e;
}

/* Exposure against a reference of 1/125 s, f/5.6, ISO 100, in stops. */
static double stops_over(const Exposure *e) {
    double t = (double) e->exposure_num / e->exposure_den, n = e->fnumber10 / 10.0;
    return log2(t * 125.0) - 2 * log2(n / 5.6) + log2(e->iso / 100.0) + e->bias_thirds / 3.0;
}

/* Draws the scene: sky over ground, a target in the middle that is sharp when in focus, the
 * brightness following the exposure, the tint following the white balance. */
static void render(unsigned char *rgb, int w, int h, const Exposure *e, int frame) {
    double gain = pow(2.0, stops_over(e) / 2.0);
    int wb = props[P_WHITE_BALANCE].value;
    double red = wb == 6 ? 0.8 : wb == 0x8010 || wb == 0x8011 ? 1.15 : 1.0;
    double blue = wb == 6 ? 1.25 : wb == 0x8010 || wb == 0x8011 ? 0.85 : 1.0;
    double blur = abs(focus_position - 50) / 50.0;
    int focus_x = (int) (live_view_x * w), focus_y = (int) (live_view_y * h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            double r, g, b;
            if (y < h / 2) {
                r = 110; g = 160; b = 230;
            } else {
                r = 90; g = 140; b = 70;
            }
            int dx = x - w / 2, dy = y - h / 2;
            if (dx * dx + dy * dy < (h / 4) * (h / 4)) {
                double check = ((x / 8 + y / 8) & 1) ? 220 : 40;
                r = g = b = check + (130 - check) * blur;
            }
            if (frame >= 0 && x / 4 == (frame * 3) % (w / 4))
                r = g = b = 250;
            if (frame >= 0 && (abs(x - focus_x) >= 10 || abs(y - focus_y) >= 10)
                && abs(x - focus_x) <= 12 && abs(y - focus_y) <= 12)
                r = 250, g = 220, b = 0;
            /* a picture has the sensor's grain; live view frames are smoothed */
            double grain = frame < 0 ? (double) ((x * 7919 + y * 104729 + (x ^ y) * 31) % 17) - 8 : 0;
            unsigned char *px = rgb + 3 * (y * w + x);
            px[0] = (unsigned char) fmax(0, fmin(255, r * gain * red + grain));
            px[1] = (unsigned char) fmax(0, fmin(255, g * gain + grain));
            px[2] = (unsigned char) fmax(0, fmin(255, b * gain * blue + grain));
        }
    }
}

static void put_short(unsigned char *at, int value) {
    at[0] = value & 0xFF;
    at[1] = (value >> 8) & 0xFF;
}

static int get_short(const unsigned char *at) {
    return at[0] | at[1] << 8;
}

static int get_int(const unsigned char *at) {
    return (int) ((unsigned) at[0] | (unsigned) at[1] << 8 | (unsigned) at[2] << 16 | (unsigned) at[3] << 24);
}

static unsigned char *entry(unsigned char *at, int tag, int type, int count, int value) {
    put_short(at, tag);
    put_short(at + 2, type);
    put_int(at + 4, count);
    put_int(at + 8, value);
    return at + 12;
}

/* The EXIF APP1 segment: orientation, exposure time, F-number, ISO, exposure bias, metering mode
 * and size, in a little-endian TIFF block. With ifd1 set, IFD0 links to an IFD1 right after it. */
static int build_exif(unsigned char *out, const Exposure *e, int w, int h, int ifd1) {
    memcpy(out, "Exif\0\0", 6);
    unsigned char *tiff = out + 6;
    memcpy(tiff, "II\x2a\0", 4);
    put_int(tiff + 4, 8);
    unsigned char *p = tiff + 8;
    put_short(p, 2);
    p = entry(p + 2, 0x0112, 3, 1, 1);
    p = entry(p, 0x8769, 4, 1, 38);
    put_int(p, ifd1 ? 152 : 0);
    p = tiff + 38;
    put_short(p, 7);
    p = entry(p + 2, 0x829A, 5, 1, 128);
    p = entry(p, 0x829D, 5, 1, 136);
    p = entry(p, 0x8827, 3, 1, e->iso);
    p = entry(p, 0x9204, 10, 1, 144);
    p = entry(p, 0x9207, 3, 1, e->metering);
    p = entry(p, 0xA002, 4, 1, w);
    p = entry(p, 0xA003, 4, 1, h);
    put_int(p, 0);
    put_int(tiff + 128, e->exposure_num);
    put_int(tiff + 132, e->exposure_den);
    put_int(tiff + 136, e->fnumber10);
    put_int(tiff + 140, 10);
    int whole = e->bias_thirds % 3 == 0;
    put_int(tiff + 144, whole ? e->bias_thirds / 3 : e->bias_thirds);
    put_int(tiff + 148, whole ? 1 : 3);
    return 6 + 152;
}

static unsigned char *encode_jpeg(const unsigned char *rgb, int w, int h, const Exposure *exif, unsigned long *size) {
    struct jpeg_compress_struct c;
    struct jpeg_error_mgr err;
    unsigned char *out = NULL;
    c.err = jpeg_std_error(&err);
    jpeg_create_compress(&c);
    jpeg_mem_dest(&c, &out, size);
    c.image_width = (JDIMENSION) w;
    c.image_height = (JDIMENSION) h;
    c.input_components = 3;
    c.in_color_space = JCS_RGB;
    jpeg_set_defaults(&c);
    jpeg_set_quality(&c, 85, TRUE);
    if (exif)
        c.write_JFIF_header = FALSE;
    jpeg_start_compress(&c, TRUE);
    if (exif) {
        unsigned char app1[160];
        jpeg_write_marker(&c, JPEG_APP0 + 1, app1, (unsigned) build_exif(app1, exif, w, h, 0));
    }
    while (c.next_scanline < c.image_height) {
        JSAMPROW row = (JSAMPROW) (rgb + 3 * w * c.next_scanline);
        jpeg_write_scanlines(&c, &row, 1);
    }
    jpeg_finish_compress(&c);
    jpeg_destroy_compress(&c);
    return out;
}

/* Called with the lock held: stores one picture on the card and announces it. */
static void store_picture(int format, const Exposure *e) {
    if (object_count == MAX_OBJECTS)
        return;
    int w = 1200, h = 900, tw = 160, th = 120;
    unsigned char *rgb = malloc(3 * w * h);
    unsigned long size = 0, tsize = 0;
    render(rgb, w, h, e, -1);
    unsigned char *jpeg = encode_jpeg(rgb, w, h, e, &size);
    render(rgb, tw, th, e, -1);
    unsigned char *thumb = encode_jpeg(rgb, tw, th, NULL, &tsize);
    free(rgb);

    Object *o = &objects[object_count++];
    memset(o, 0, sizeof *o);
    ObjectInfo *info = &o->info;
    info->objectId = ++next_handle;
    info->objectFormat = format;
    info->thumbFormat = (short) FORMAT_JPEG;
    info->thumbCompressedSize = (int) tsize;
    info->thumbPixWidth = tw;
    info->thumbPixHeight = th;
    info->imagePixWidth = w;
    info->imagePixHeight = h;
    info->imageBitDepth = 24;
    info->sequenceNumber = shot_number;
    info->orientation = 1;
    snprintf(info->fileName, sizeof info->fileName, "DSC_%04d.%s", shot_number,
             format == FORMAT_RAW ? (nikon ? "NEF" : "CR2") : "JPG");
    info->fileNameLength = (short) (strlen(info->fileName) + 1);
    o->thumb = thumb;
    if (format == FORMAT_RAW) {
        /* A raw file is a TIFF file: IFD0 and the Exif IFD as in the JPEG's EXIF, then IFD1,
         * which gives the place of the preview JPEG that follows it, then the sensor data. */
        unsigned char exif[160];
        int tiff = build_exif(exif, e, w, h, 1) - 6, preview = tiff + 2 + 2 * 12 + 4;
        int raw = preview + (int) size + 4096;
        o->data = calloc(1, raw);
        memcpy(o->data, exif + 6, tiff);
        unsigned char *p = o->data + tiff;
        put_short(p, 2);
        p = entry(p + 2, 0x0201, 4, 1, preview);
        entry(p, 0x0202, 4, 1, (int) size);
        memcpy(o->data + preview, jpeg, size);
        for (int i = preview + (int) size; i < raw; i++)
            o->data[i] = (unsigned char) (i * 7);
        free(jpeg);
        info->objectCompressedSize = raw;
    } else {
        o->data = jpeg;
        info->objectCompressedSize = (int) size;
    }
    queue_event(EVENT_OBJECT_ADDED, 0, info);
}

/* Called with the lock held: one shot in the current image format. */
static int take_picture(long bulb_ms) {
    if (!session_open)
        return SESSION_NOT_OPEN;
    if (props[P_SHOTS_LEFT].value <= 0)
        return 0x200C;
    shot_number++;
    Exposure e = current_exposure(bulb_ms);
    int format = props[P_FORMAT].value;
    if (format != 3)
        store_picture(FORMAT_JPEG, &e);
    if (format >= 3)
        store_picture(FORMAT_RAW, &e);
    set_value(&props[P_SHOTS_LEFT], props[P_SHOTS_LEFT].value - 1);
    return OK;
}

static Object *find_object(int handle) {
    for (int i = 0; i < object_count; i++)
        if (objects[i].info.objectId == handle && !objects[i].deleted)
            return &objects[i];
    return NULL;
}

/* Each thread gets back memory it keeps until its next call of the same kind. */
static void *hand_out(void **slot, size_t size) {
    free(*slot);
    *slot = malloc(size ? size : 1);
    return *slot;
}

/* ---------------------------------------------------------------- box and session */

void PtpJniInterface_SyncronousInitialize(void) {
    pthread_mutex_lock(&lock);
    nikon = strcmp(setting("PTPSTUB_MAKER", "nikon"), "canon") != 0;
    const char *cam = setting("PTPSTUB_CAMERA", "1");
    camera_attached = strcmp(cam, "0") != 0;
    camera_unsupported = strcmp(cam, "unsupported") == 0;
    hardware = atoi(setting("PTPSTUB_HW", "9"));
    snprintf(serial, sizeof serial, "%s", setting("PTPSTUB_SERIAL", "JBX1234567"));
    snprintf(address, sizeof address, "%s", setting("PTPSTUB_ADDRESS", "127.0.0.1"));
    stackshot_attached = strcmp(setting("PTPSTUB_STACKSHOT", "0"), "1") == 0;
    ftp_sharing = strcmp(setting("PTPSTUB_SHARING", ""), "ftp") == 0;
    printer = strcmp(setting("PTPSTUB_SHARING", ""), "printer") == 0;
    define_properties();
    for (int i = 0; i < object_count; i++) {
        free(objects[i].data);
        free(objects[i].thumb);
    }
    object_count = next_handle = shot_number = 0;
    event_head = event_count = 0;
    connected = session_open = live_view = movie_mode = recording = bulb_open = 0;
    magnification = 1;
    focus_position = 50;
    tripod_authenticated = tripod_direction = rail_direction = 0;
    tripod_speed = 512;
    rail_speed_percent = 50;
    rail_position = rail_start = rail_end = 0;
    pthread_mutex_unlock(&lock);
}

int SocketComms_ConnectToServer(const char *to, int port, int timeout) {
    (void) timeout;
    pthread_mutex_lock(&lock);
    connected = to && strcmp(to, address) == 0 && port == BOX_PORT;
    int result = connected ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return result;
}

int GetJalveBexSerialNumber(unsigned char *buffer, int size) {
    pthread_mutex_lock(&lock);
    int length = connected ? (int) strlen(serial) : 0;
    if (length > size)
        length = size;
    memcpy(buffer, serial, length);
    pthread_mutex_unlock(&lock);
    return length;
}

char Comms_HardwareVersion(void) {
    return (char) hardware;
}

char SocketComms_HardwareVersion(void) {
    return (char) hardware;
}

int PtpGenericInterface_StartSession(char mode) {
    pthread_mutex_lock(&lock);
    int result = OK;
    if (!connected)
        result = SESSION_NOT_OPEN;
    else if (!camera_attached)
        result = GENERAL_ERROR;
    else if (camera_unsupported)
        result = CAMERA_UNSUPPORTED;
    else {
        session_open = 1;
        events_stopped = 0;
        host_mode = mode;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_StopEventCheckLoop(void) {
    pthread_mutex_lock(&lock);
    events_stopped = 1;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
    return OK;
}

/* Hands out the next camera event, waiting while there is none; StopEventCheckLoop ends the wait. */
int PtpJniInterface_BlockForEvent(PropertyDesc *pd, ObjectInfo *oi) {
    pthread_mutex_lock(&lock);
    while (!events_stopped && event_count == 0)
        pthread_cond_wait(&changed, &lock);
    int code = EVENT_END_OF_SESSION;
    if (!events_stopped) {
        Event e = events[event_head];
        event_head = (event_head + 1) % MAX_EVENTS;
        event_count--;
        code = e.code;
        if (code == EVENT_PROPERTY_CHANGED)
            describe(find_property(e.property), pd);
        else
            *oi = e.info;
    }
    pthread_mutex_unlock(&lock);
    return code;
}

static __thread unsigned char *oob_current;

int PtpJniInterface_BlockForOob(void **out) {
    pthread_mutex_lock(&lock);
    while (oob_count == 0)
        pthread_cond_wait(&changed, &lock);
    free(oob_current);
    oob_current = oob[oob_head];
    int length = oob_length[oob_head];
    oob_head = (oob_head + 1) % 64;
    oob_count--;
    pthread_mutex_unlock(&lock);
    *out = oob_current;
    return length;
}

void PtpJniInterface_DoneWithOobBuffer(void) {
    free(oob_current);
    oob_current = NULL;
}

int PtpGenericInterface_SetConnectionHostMode(char mode, char persist) {
    (void) persist;
    host_mode = mode;
    return session_open ? OK : SESSION_NOT_OPEN;
}

char PtpGenericInterface_IsNikon(void) {
    return (char) nikon;
}

int PtpGenericInterface_CameraManufacturer(void) {
    return nikon ? 15 : 13;
}

char PtpNikonInterface_RequiresUsbInterruptForApplicationMode(void) {
    return (char) nikon;
}

char Comms_ToggleUsbInterruptRead(char on) {
    (void) on;
    return (char) connected;
}

char Comms_IsFtpHardwareSharingEnabled(void) {
    return (char) ftp_sharing;
}

char Comms_GetPrinter(void) {
    return (char) printer;
}

char Comms_DisableFtpSharing(void) {
    ftp_sharing = 0;
    return 1;
}

int Comms_SetPrinter(char on) {
    printer = on;
    return 1;
}

/* ---------------------------------------------------------------- properties */

PropertyDesc PtpGenericInterface_GetJniProperty(int code) {
    PropertyDesc pd;
    pthread_mutex_lock(&lock);
    describe(camera_attached ? find_property(code) : NULL, &pd);
    pthread_mutex_unlock(&lock);
    return pd;
}

const char *PtpGenericInterface_StringForPropertyCodeValue(int code, int value) {
    Property *p = find_property(code);
    return p ? label_of(p, value) : NULL;
}

int PtpGenericInterface_IsPropertySupported(int code) {
    return find_property(code) != NULL;
}

int PtpGeneric_RefreshPropertyDescription(int code) {
    return find_property(code) ? OK : DEVICE_PROP_NOT_SUPPORTED;
}

char PtpNikonInterface_UpdateProperty(int code) {
    pthread_mutex_lock(&lock);
    Property *p = find_property(code);
    if (p)
        queue_event(EVENT_PROPERTY_CHANGED, p->code, NULL);
    pthread_mutex_unlock(&lock);
    return (char) (p != NULL);
}

int PtpGenericInterface_SetPropertyValue(int code, int value, char dataType) {
    (void) dataType;
    pthread_mutex_lock(&lock);
    Property *p = find_property(code);
    int result = OK;
    if (!session_open)
        result = SESSION_NOT_OPEN;
    else if (!p)
        result = DEVICE_PROP_NOT_SUPPORTED;
    else if (!writable(p))
        result = ACCESS_DENIED;
    else if (p->count > 0 && index_of(p, value) < 0)
        result = INVALID_DEVICE_PROP_VALUE;
    else
        set_value(p, value);
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_SetBracketing(int value) {
    return PtpGenericInterface_SetPropertyValue(props[P_BRACKET].code, value, 0);
}

int PtpNikonInterface_GetFocusModePropertyCode(void) {
    return props[P_FOCUS].code;
}

short PtpNikonInterface_IsoPropertyCode(void) {
    return (short) props[P_ISO].code;
}

const char *PtpGenericInterface_LensName(void) {
    return nikon ? "AF-S NIKKOR 24-70mm f/2.8G ED" : "EF 24-70mm f/2.8L II USM";
}

int PtpGenericInterface_GetCameraInfo(DeviceInfo *info) {
    memset(info, 0, sizeof *info);
    info->standardVersion = 100;
    info->venderExtensionId = nikon ? 0x0A : 0x0B;
    info->venderExtensionVersion = 100;
    snprintf(info->manufacturer, 256, "%s", nikon ? "Nikon Corporation" : "Canon Inc.");
    snprintf(info->model, 256, "%s", nikon ? "D750" : "Canon EOS 5D Mark III");
    snprintf(info->deviceVersion, 256, "%s", "1.10");
    snprintf(info->serialNumber, 256, "%s", "3012345");
    return camera_attached ? OK : SESSION_NOT_OPEN;
}

char PtpGenericInterface_IsImagePropertyRawOnly(int value) {
    return (char) (value == 3);
}

char PtpGenericInterface_ImageFormatHasJpg(int value) {
    return (char) (value != 3);
}

char PtpGenericInterface_BatteryPercentage(int value) {
    return (char) (value < 0 ? 0 : value > 100 ? 100 : value);
}

char PtpGenericInterface_ShouldPresentBurstPicker(int code, int value) {
    return (char) (code == props[P_DRIVE].code && value == 2);
}

int PtpNikonInterface_GetMaxContinuousShots(void) {
    return 20;
}

char PtpNikonInterface_IsMirrorless(void) {
    return 0;
}

char PtpGenericInterface_IsAutoExposureModeManual(int value) {
    return (char) (value == 1);
}

int PtpGenericInterfaceStepsForStop(int code) {
    (void) code;
    return 3;
}

/* How many shots fit from the start value, stepping through the property's values. */
int PtpGenericInterface_GetMaxNumberOfHdrSteps(int code, int value, int step, char offset) {
    Property *p = find_property(code);
    if (!p || step <= 0)
        return 0;
    int start = index_of(p, value);
    if (start < 0)
        return 0;
    int end = p->count - 1;
    if (p == &props[P_SHUTTER] && (unsigned) p->codes[end] == BULB)
        end--;
    int span = offset == 1 ? start : offset == 2 ? end - start : 2 * (start < end - start ? start : end - start);
    return span / step + 1;
}

/* Exposure compensation is kept in thousandths of a stop, in thirds. */
float PtpGenericInterface_StopForExposureCompensationValue(int value) {
    return (float) (lround(value / 333.0) / 3.0);
}

int PtpGenericInterface_ExposureCompensationValueForStop(float stop) {
    return (int) lround(lround(stop * 3) * 1000 / 3.0);
}

float PtpGenericInterface_MaxExposureCompensationStop(void) {
    return 3.0f;
}

float PtpGenericInterface_MinExposureCompensationStop(void) {
    return -3.0f;
}

int PtpGenericInterface_ExposureCompensationStepSize(void) {
    return 2;
}

char PtpGenericInterface_IsExposureCompensationEnabled(void) {
    return (char) (props[P_PROGRAM].value != 1);
}

/* The bracketing value counts thirds of a stop between the shots; 0 is off. */
float PtpGenericInterface_StopForExposureBracketValue(int value) {
    return value / 3.0f;
}

int PtpGenericInterface_ExposureBracketValueForStop(float stop) {
    return (int) lround(stop * 3);
}

float PtpGenericInterface_MaxExposureBracketStop(void) {
    return 2.0f;
}

char PtpGenericInterface_IsExposureBracketingEnabled(void) {
    return 1;
}

/* The next bracketing step up (direction 1) or down, as a change in stops. */
float PtpGenericInterface_GetNextBracketStep(float current, int direction) {
    Property *p = &props[P_BRACKET];
    int i = index_of(p, PtpGenericInterface_ExposureBracketValueForStop(current));
    int next = i + (direction > 0 ? 1 : -1);
    if (i < 0 || next < 0 || next >= p->count)
        return 0;
    return p->codes[next] / 3.0f - current;
}

/* The three bracketed exposures around the compensation, in stops. */
int PtpGenericInterface_GetExposureBracketingStops(float center, float *stops) {
    float step = props[P_BRACKET].value / 3.0f;
    if (step == 0) {
        stops[0] = center;
        return 1;
    }
    stops[0] = center - step;
    stops[1] = center;
    stops[2] = center + step;
    return 3;
}

/* ---------------------------------------------------------------- capture */

int PtpGenericInterface_InitiateImageCapture(void) {
    pthread_mutex_lock(&lock);
    int result = (unsigned) props[P_SHUTTER].value == BULB ? DEVICE_BUSY : take_picture(0);
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_InitiateShutterRelease(void) {
    return session_open ? OK : SESSION_NOT_OPEN;
}

int PtpGenericInterface_IsBulbMode(void) {
    return (unsigned) props[P_SHUTTER].value == BULB;
}

int PtpGenericInterface_IsBulbAvailable(void) {
    return props[P_PROGRAM].value == 1;
}

int PtpGenericInterface_StartBulb(void) {
    pthread_mutex_lock(&lock);
    int result = OK;
    if (!session_open)
        result = SESSION_NOT_OPEN;
    else if ((unsigned) props[P_SHUTTER].value != BULB || bulb_open)
        result = DEVICE_BUSY;
    else {
        bulb_open = 1;
        bulb_started_ms = now_ms();
    }
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_StopBulb(void) {
    pthread_mutex_lock(&lock);
    int result = bulb_open ? take_picture((long) (now_ms() - bulb_started_ms)) : GENERAL_ERROR;
    bulb_open = 0;
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_CanStartBulb(void) {
    return session_open && PtpGenericInterface_IsBulbMode() && !bulb_open ? 0 : -1;
}

char PtpGenericInterface_IsJpgFormat(int format) {
    return (char) (format == FORMAT_JPEG);
}

char PtpGenericInterface_IsRawFormat(int format) {
    return (char) (format == FORMAT_RAW || format == 0x3000 || format == 0xB108);
}

char PtpGenericInterface_IsMovieFormat(int format) {
    return (char) (format == FORMAT_MOVIE || format == 0xB982);
}

int PtpGenericInterface_GetNumStorageCards(void) {
    return 1;
}

/* ---------------------------------------------------------------- pictures on the card */

static __thread void *handles_out, *histogram_out;

int PtpGenericInterface_GetObjectHandlesWrapper(int **handles, int *count) {
    pthread_mutex_lock(&lock);
    int *list = hand_out(&handles_out, sizeof(int) * object_count), n = 0;
    for (int i = 0; i < object_count; i++)
        if (!objects[i].deleted)
            list[n++] = objects[i].info.objectId;
    pthread_mutex_unlock(&lock);
    *handles = list;
    *count = n;
    return session_open ? OK : SESSION_NOT_OPEN;
}

int PtpGenericInterface_GetObjectInfo(int handle, ObjectInfo *info) {
    pthread_mutex_lock(&lock);
    Object *o = find_object(handle);
    if (o)
        *info = o->info;
    pthread_mutex_unlock(&lock);
    return o ? OK : INVALID_OBJECT_HANDLE;
}

int PtpGenericInterface_GetThumbnail(int handle, void **data, int *size, char *orientation) {
    pthread_mutex_lock(&lock);
    Object *o = find_object(handle);
    if (o) {
        *data = o->thumb;
        *size = o->info.thumbCompressedSize;
        *orientation = o->info.orientation;
    }
    pthread_mutex_unlock(&lock);
    return o ? OK : INVALID_OBJECT_HANDLE;
}

int PtpGenericInterface_GetObject(int handle, void **data, int *size) {
    pthread_mutex_lock(&lock);
    Object *o = find_object(handle);
    if (o) {
        *data = o->data;
        *size = o->info.objectCompressedSize;
    }
    pthread_mutex_unlock(&lock);
    return o ? OK : INVALID_OBJECT_HANDLE;
}

int Comms_GetAndShareThumbnail(ObjectInfo *info, void **data, int *size, char *orientation) {
    return PtpGenericInterface_GetThumbnail(info->objectId, data, size, orientation);
}

int Comms_GetAndShareObject(ObjectInfo *info, void **data, int *size) {
    return PtpGenericInterface_GetObject(info->objectId, data, size);
}

int PtpGenericInterface_DeleteObject(int handle, int format) {
    (void) format;
    pthread_mutex_lock(&lock);
    Object *o = find_object(handle);
    if (o) {
        o->deleted = 1;
        queue_event(EVENT_OBJECT_REMOVED, 0, &o->info);
        set_value(&props[P_SHOTS_LEFT], props[P_SHOTS_LEFT].value + 1);
    }
    pthread_mutex_unlock(&lock);
    return o ? OK : INVALID_OBJECT_HANDLE;
}

/* Finds the preview JPEG inside a raw file: a little-endian TIFF file whose IFD1 gives the
 * preview's offset (JPEGInterchangeFormat) and length (JPEGInterchangeFormatLength). */
int PtpGenericInterface_ExtractQuickRaster(const unsigned char *file, int length, int *offset, int *size) {
    if (length < 8 || memcmp(file, "II\x2a\0", 4) != 0)
        return 0;
    int ifd0 = get_int(file + 4);
    if (ifd0 < 8 || ifd0 > length - 2)
        return 0;
    int link = ifd0 + 2 + 12 * get_short(file + ifd0);
    if (link > length - 4)
        return 0;
    int ifd1 = get_int(file + link), start = 0, bytes = 0;
    if (ifd1 < 8 || ifd1 > length - 2)
        return 0;
    int count = get_short(file + ifd1);
    for (int at = ifd1 + 2; count-- > 0 && at <= length - 12; at += 12) {
        int tag = get_short(file + at);
        if (tag == 0x0201)
            start = get_int(file + at + 8);
        else if (tag == 0x0202)
            bytes = get_int(file + at + 8);
    }
    if (start < 8 || bytes <= 0 || start > length - bytes)
        return 0;
    *offset = start;
    *size = bytes;
    return 1;
}

/* Draws the three channel histograms over each other and returns them as a JPEG. */
int Histogram_GenerateRgb(const unsigned char *r, const unsigned char *g, const unsigned char *b, int n, void **out) {
    int bins[3][256] = {{0}}, top = 1, w = 256, h = 100;
    for (int i = 0; i < n; i++) {
        bins[0][r[i]]++;
        bins[1][g[i]]++;
        bins[2][b[i]]++;
    }
    for (int c = 0; c < 3; c++)
        for (int v = 0; v < 256; v++)
            if (bins[c][v] > top)
                top = bins[c][v];
    unsigned char *rgb = calloc(3 * w * h, 1);
    for (int x = 0; x < w; x++)
        for (int c = 0; c < 3; c++)
            for (int y = h - 1 - bins[c][x] * (h - 1) / top; y < h; y++)
                rgb[3 * (y * w + x) + c] = 230;
    unsigned long size = 0;
    free(histogram_out);
    histogram_out = encode_jpeg(rgb, w, h, NULL, &size);
    free(rgb);
    *out = histogram_out;
    return (int) size;
}

/* ---------------------------------------------------------------- live view and movie */

int PtpGenericInterface_SetStandardLiveViewFocus(void) {
    live_view_x = live_view_y = 0.5;
    return OK;
}

/* Called with the lock held: announces the settings that a mode brings into use. */
static void announce(int first, int last) {
    for (int id = first; id <= last; id++)
        if (props[id].code)
            queue_event(EVENT_PROPERTY_CHANGED, props[id].code, NULL);
}

int PtpGenericInterface_ToggleLiveView(int on) {
    pthread_mutex_lock(&lock);
    int result = session_open ? OK : SESSION_NOT_OPEN;
    if (result == OK && on && !live_view)
        announce(P_LIVE_VIEW_DRIVE, P_LIVE_VIEW_DRIVE);
    if (result == OK)
        live_view = on;
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_StartMovieMode(void) {
    pthread_mutex_lock(&lock);
    int result = session_open ? OK : SESSION_NOT_OPEN;
    if (result == OK && !movie_mode)
        announce(P_MOVIE_SHUTTER, P_MOVIE_FOCUS);
    if (result == OK)
        movie_mode = 1;
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_StopMovieMode(void) {
    pthread_mutex_lock(&lock);
    int result = movie_mode ? OK : GENERAL_ERROR;
    movie_mode = recording = 0;
    pthread_mutex_unlock(&lock);
    return result;
}

int PtpGenericInterface_StartRecordMovie(void) {
    if (!movie_mode)
        return nikon ? NIKON_NOT_LIVE_VIEW : DEVICE_BUSY;
    recording = 1;
    return OK;
}

int PtpGenericInterface_StopRecordMovie(void) {
    int result = recording ? OK : GENERAL_ERROR;
    recording = 0;
    return result;
}

int PtpGenericInterface_SupportsMovieRecording(void) {
    return 1;
}

/* A new frame every 100 ms while live view or movie view is on; DEVICE_BUSY in between. */
int PtpGenericInterface_GetLiveViewImageWithBuffer(unsigned char *buffer, int *length) {
    pthread_mutex_lock(&lock);
    if (!live_view && !movie_mode) {
        pthread_mutex_unlock(&lock);
        return nikon ? NIKON_NOT_LIVE_VIEW : DEVICE_BUSY;
    }
    long long now = now_ms();
    if (now - last_frame_ms < 100) {
        pthread_mutex_unlock(&lock);
        return DEVICE_BUSY;
    }
    last_frame_ms = now;
    int w = 320 * magnification / (magnification > 1 ? 2 : 1), h = w * 3 / 4;
    Exposure e = current_exposure(0);
    unsigned char *rgb = malloc(3 * w * h);
    render(rgb, w, h, &e, (int) (now / 100));
    pthread_mutex_unlock(&lock);
    unsigned long size = 0;
    unsigned char *jpeg = encode_jpeg(rgb, w, h, NULL, &size);
    free(rgb);
    int result = (int) size <= *length ? OK : GENERAL_ERROR;
    if (result == OK) {
        memcpy(buffer, jpeg, size);
        *length = (int) size;
    }
    free(jpeg);
    return result;
}

char PtpGenericInterface_GetMagnificationLevel(void) {
    return (char) magnification;
}

int PtpGenericInterface_SetLiveViewPosition(double x, double y) {
    if (!live_view && !movie_mode)
        return nikon ? NIKON_NOT_LIVE_VIEW : DEVICE_BUSY;
    live_view_x = x < 0 ? 0 : x > 1 ? 1 : x;
    live_view_y = y < 0 ? 0 : y > 1 ? 1 : y;
    return OK;
}

int PtpGenericInterface_ToggleMagnification(void) {
    if (!live_view)
        return nikon ? NIKON_NOT_LIVE_VIEW : DEVICE_BUSY;
    magnification = magnification == 1 ? 5 : 1;
    return OK;
}

/* ---------------------------------------------------------------- focus */

int PtpGenericInterface_SetFocusMode(int manual) {
    return PtpGenericInterface_SetPropertyValue(props[P_FOCUS].code, manual ? 1 : 2, 0);
}

char PtpGenericInterface_IsFocusAuto(void) {
    return (char) (props[P_FOCUS].value != 1);
}

int PtpGenericInterface_FocusMode(void) {
    return props[P_FOCUS].value == 1;
}

char PtpGenericInterface_SupportsFocusChange(void) {
    return 1;
}

/* Autofocus brings the lens to the subject's distance. */
int PtpGenericInterface_Focus(void) {
    if (!live_view && !movie_mode)
        return nikon ? NIKON_NOT_LIVE_VIEW : DEVICE_BUSY;
    focusing = 1;
    focus_position = 50;
    return OK;
}

int PtpGenericInterface_StopFocus(void) {
    int result = focusing ? OK : GENERAL_ERROR;
    focusing = 0;
    return result;
}

/* Moves the focus by steps, negative nearer; the lens stops at both ends of its travel. */
int PtpGenericInterface_DriveLens(int steps) {
    if (!live_view && !movie_mode)
        return nikon ? NIKON_NOT_LIVE_VIEW : DEVICE_BUSY;
    int next = focus_position + steps;
    if (next < 0 || next > 100)
        return nikon ? NIKON_MF_DRIVE_STEP_END : DEVICE_BUSY;
    focus_position = next;
    return OK;
}

/* Only the Nikon bodies let the box drive their lens through a stack. */
char PtpGenericInterface_IsFocusStackSupported(void) {
    return (char) nikon;
}

void PtpGenericInterface_CancelFocusStack(void) {
    focus_stack_cancelled = 1;
}

/* Takes shots from near to far, moving the focus by a small, medium or large step between them;
 * each shot and lens move takes a quarter of a second, then the extra delay. */
int PtpGenericInterface_DoFocusStackWithCallback(int shots, int step_size, int delay_ms, ProgressCallback callback) {
    int step = step_size <= 1 ? 1 : step_size == 2 ? 3 : 6;
    focus_stack_cancelled = 0;
    for (int shot = 1; shot <= shots && !focus_stack_cancelled; shot++) {
        pthread_mutex_lock(&lock);
        int result = take_picture(0);
        if (result == OK && shot < shots && focus_position + step <= 100)
            focus_position += step;
        pthread_mutex_unlock(&lock);
        if (result != OK)
            return result;
        if (callback)
            callback(shot);
        sleep_ms(250 + delay_ms);
    }
    return OK;
}

int PtpGenericInterface_DoFocusStack(int shots, int step_size) {
    return PtpGenericInterface_DoFocusStackWithCallback(shots, step_size, 0, NULL);
}

/* ---------------------------------------------------------------- sequences the box runs */

typedef struct {
    int type;
    int shots;
    int initial_delay_ms;
    int shot_delay_ms;
    int bulb_ms;
    int property;
    int start_index;
    int step;
    int move_direction;   /* the tripod head's move between shots, and its length */
    int move_ms;
    int ev_change;        /* bulb ramping: stops the exposure changes by over the run */
} Sequence;

/* Waits, unless the sequence is cancelled first. */
static int wait_cancelled(long ms) {
    for (long waited = 0; waited < ms; waited += 50) {
        if (sequence_cancelled)
            return 1;
        sleep_ms(ms - waited < 50 ? ms - waited : 50);
    }
    return sequence_cancelled;
}

static void *run_sequence(void *arg) {
    Sequence s = *(Sequence *) arg;
    free(arg);
    int cancelled = wait_cancelled(s.initial_delay_ms), failed = 0;
    for (int shot = 0; shot < s.shots && !cancelled && !failed; shot++) {
        long bulb_ms = s.bulb_ms;
        if (s.ev_change && s.shots > 1)
            bulb_ms = lround(s.bulb_ms * pow(2.0, (double) s.ev_change * shot / (s.shots - 1)));
        /* a bulb shot is stored when its exposure ends */
        wait_cancelled(bulb_ms);
        pthread_mutex_lock(&lock);
        Property *p = s.property ? find_property(s.property) : NULL;
        if (p) {
            int i = s.start_index + shot * s.step;
            if (i >= 0 && i < p->count)
                set_value(p, p->codes[i]);
        }
        failed = take_picture(bulb_ms) != OK;
        pthread_mutex_unlock(&lock);
        if (s.type != 0x30)
            oob_progress(s.type, shot + 1, s.shots, s.shot_delay_ms / 1000);
        if (shot + 1 < s.shots && s.move_ms > 0) {
            tripod_direction = s.move_direction;
            cancelled = wait_cancelled(s.move_ms);
            tripod_direction = 0;
        }
        if (shot + 1 < s.shots && !cancelled)
            cancelled = wait_cancelled(s.shot_delay_ms);
    }
    pthread_mutex_lock(&lock);
    sequence_running = 0;
    pthread_mutex_unlock(&lock);
    if (failed)
        oob_finished(s.type | 1, 0);
    else
        oob_finished(s.type, cancelled);
    return NULL;
}

static int start_sequence(Sequence s) {
    pthread_mutex_lock(&lock);
    int busy = sequence_running || !session_open;
    if (!busy)
        sequence_running = 1, sequence_cancelled = 0;
    pthread_mutex_unlock(&lock);
    if (busy)
        return 0;
    Sequence *copy = malloc(sizeof s);
    *copy = s;
    pthread_t thread;
    pthread_create(&thread, NULL, run_sequence, copy);
    pthread_detach(thread);
    return 1;
}

/* Time lapse: the shot count, the initial delay and the delay between shots in seconds, and a
 * bulb exposure in milliseconds when the camera is in bulb mode. */
char PtpGenericInterface_SendPackRepeatImageCapture(int shots, int initial_delay, int shot_delay, int bulb_ms,
                                                    char a, int b, int c, int d, int e, char f, char wait) {
    (void) a; (void) b; (void) c; (void) d; (void) e; (void) f; (void) wait;
    Sequence s = {0x40, shots, initial_delay * 1000, shot_delay * 1000,
                  PtpGenericInterface_IsBulbMode() ? bulb_ms : 0, 0, 0, 0, 0, 0, 0};
    return (char) (shots > 0 && start_sequence(s) ? 0 : -1);
}

/* HDR: shots stepping one property from a start value; the offset puts the start value in the
 * middle (0), at the bright end (1) or at the dark end (2) of the run. */
int PtpGenericInterface_SendPackStepPropertyWithShots(int code, int start, int step, int initial_delay, int extra_delay_ms,
                                                      int shots, char offset, char wait) {
    (void) wait;
    Property *p = find_property(code);
    int index = p ? index_of(p, start) : -1;
    if (index < 0 || step <= 0 || shots <= 0)
        return GENERAL_ERROR;
    int first = offset == 0 ? index - step * (shots / 2) : offset == 1 ? index - step * (shots - 1) : index;
    if (first < 0 || first + step * (shots - 1) >= p->count)
        return INVALID_DEVICE_PROP_VALUE;
    Sequence s = {0x50, shots, initial_delay * 1000, extra_delay_ms, 0, p->code, first, step, 0, 0, 0};
    return start_sequence(s) ? 0x50 : DEVICE_BUSY;
}

/* A timed bulb shot after an initial delay in seconds, exposed for the given milliseconds. */
char PtpGenericInterface_SendPackBulbCapture(int initial_delay, int exposure_ms) {
    if (!PtpGenericInterface_IsBulbMode() || exposure_ms <= 0)
        return 0;
    Sequence s = {0x30, 1, initial_delay * 1000, 0, exposure_ms, 0, 0, 0, 0, 0, 0};
    return (char) (start_sequence(s) ? 0x30 : 0);
}

char Comms_CancelDelayMessage(void) {
    pthread_mutex_lock(&lock);
    int running = sequence_running;
    sequence_cancelled = 1;
    pthread_mutex_unlock(&lock);
    return (char) running;
}

/* ---------------------------------------------------------------- tripod head */

static int aes_ecb(const unsigned char *key, const unsigned char *in, unsigned char *out, int encrypt) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int length = 0, ok = EVP_CipherInit_ex(ctx, EVP_aes_128_ecb(), NULL, key, NULL, encrypt)
                         && EVP_CIPHER_CTX_set_padding(ctx, 0)
                         && EVP_CipherUpdate(ctx, out, &length, in, 16);
    EVP_CIPHER_CTX_free(ctx);
    return ok && length == 16;
}

char Serial_GetAuthentication(unsigned char *challenge, unsigned char *key) {
    if (hardware < 4 || RAND_bytes(tripod_key, 16) != 1 || RAND_bytes(tripod_challenge, 16) != 1)
        return 0;
    memcpy(challenge, tripod_challenge, 16);
    memcpy(key, tripod_key, 16);
    return 1;
}

/* The head accepts the challenge decrypted, reversed and encrypted again. */
char Serial_SendAuthentication(const unsigned char *answer, int length) {
    unsigned char plain[16], reversed[16], expected[16];
    if (length != 16 || !aes_ecb(tripod_key, tripod_challenge, plain, 0))
        return 0;
    for (int i = 0; i < 16; i++)
        reversed[i] = plain[15 - i];
    if (!aes_ecb(tripod_key, reversed, expected, 1))
        return 0;
    tripod_authenticated = memcmp(answer, expected, 16) == 0;
    return (char) tripod_authenticated;
}

int Serial_GetTripodBattery(void) {
    return tripod_authenticated ? 70 : -1;
}

/* The head takes a new speed only while it stands still. */
char Serial_SendTripodSpeed(short speed) {
    if (!tripod_authenticated || tripod_direction || speed < 0 || speed > 1023)
        return 0;
    tripod_speed = speed;
    return 1;
}

/* Directions: up 1, down 2, left 4, right 8; 0 stops. */
char Serial_SendMoveTripod(char direction) {
    tripod_direction = direction & 0x0F;
    return 1;
}

/* Shoot-move-shoot: shots with a move of the head in the given direction between them. */
char Serial_SendRepeatMessage(int shots, char direction, int move_ms, short speed, int delay_ms, int a, char b,
                              int c, int d, int e, int f, char g) {
    (void) speed; (void) a; (void) b; (void) c; (void) d; (void) e; (void) f; (void) g;
    Sequence s = {0x40, shots, 0, delay_ms, 0, 0, 0, 0, direction & 0x0F, move_ms, 0};
    return (char) (shots > 0 && delay_ms > 0 && start_sequence(s) ? 0 : -1);
}

/* Bulb ramping: bulb shots whose exposure starts at the initial duration and changes by the given
 * stops over the run, with the head's move between them. */
char Serial_SendUsbBulbRampMessage(int shots, int direction, int move_ms, int delay_s, int initial_ms, char max,
                                   int ev_change, int hold) {
    (void) max; (void) hold;
    if (!PtpGenericInterface_IsBulbMode())
        return -1;
    Sequence s = {0x40, shots, 0, delay_s * 1000, initial_ms, 0, 0, 0, direction & 0x0F, move_ms, ev_change};
    return (char) (shots > 0 && initial_ms > 0 && start_sequence(s) ? 0 : -1);
}

/* ---------------------------------------------------------------- StackShot rail */

char StackShot_Open(void) {
    return (char) stackshot_attached;
}

char StackShot_IsConnected(void) {
    return (char) stackshot_attached;
}

/* The rail runs at up to 5 mm/s; it moves while a jog lasts, from where it stood. */
static float rail_now(void) {
    return rail_position + rail_direction * 5.0f * rail_speed_percent / 100 * (now_ms() - rail_moved_ms) / 1000;
}

static void rail_drive(int direction) {
    rail_position = rail_now();
    rail_moved_ms = now_ms();
    rail_direction = direction;
}

int StackShot_MoveInDirection(int down) {
    if (!stackshot_attached)
        return 0;
    rail_drive(down ? -1 : 1);
    return 1;
}

int StackShot_Stop(void) {
    if (stackshot_attached)
        rail_drive(0);
    return stackshot_attached;
}

int StackShot_SetSpeed(float speed) {
    if (!stackshot_attached || speed < 0 || speed > 1)
        return 0;
    rail_drive(rail_direction);
    rail_speed_percent = (int) lroundf(speed * 100);
    return 1;
}

char StackShot_SetStartPosition(float *position) {
    rail_start = *position = rail_now();
    return (char) stackshot_attached;
}

char StackShot_SetEndPosition(float *position) {
    rail_end = *position = rail_now();
    return (char) stackshot_attached;
}

void StackShot_SetUseCableTrigger(char cable) {
    rail_cable_trigger = cable;
}

void StackShot_CancelStack(void) {
    rail_cancelled = 1;
}

/* Each shot and the move after it take a quarter of a second. */
static char rail_stack(int shots, float step, ProgressCallback callback) {
    if (!stackshot_attached || shots <= 0)
        return 0;
    rail_cancelled = 0;
    rail_drive(0);
    for (int shot = 1; shot <= shots && !rail_cancelled; shot++) {
        pthread_mutex_lock(&lock);
        int result = take_picture(0);
        pthread_mutex_unlock(&lock);
        if (result != OK)
            return 0;
        rail_position += step;
        if (callback)
            callback(shot);
        sleep_ms(250);
    }
    return 1;
}

char StackShot_TakeStartToEndStack(int shots, ProgressCallback callback) {
    rail_position = rail_start;
    return rail_stack(shots, shots > 1 ? (rail_end - rail_start) / (shots - 1) : 0, callback);
}

char StackShot_TakeIncrementalStack(int shots, float step, ProgressCallback callback) {
    return rail_stack(shots, step, callback);
}

/* ---------------------------------------------------------------- sharing with the box's clients */

char Sharing_ToggleSharing(char on) {
    sharing = on;
    return (char) connected;
}

int Comms_ToggleLiveViewSharing(char on) {
    live_view_sharing = on;
    return sharing;
}

char sendWatermarkDisableToClients(void) {
    return (char) sharing;
}

char Comms_SendWatermarkToClients(const char *text, char length, char flags) {
    (void) flags;
    return (char) (sharing && text && (int) strlen(text) == (unsigned char) length);
}

char Comms_SendImageToClients(ObjectInfo *info) {
    pthread_mutex_lock(&lock);
    int found = sharing && find_object(info->objectId) != NULL;
    pthread_mutex_unlock(&lock);
    return (char) found;
}
