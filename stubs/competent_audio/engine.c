/* Stand-in for the native Competent Audio engine (libcompetent_audio.so), written for this project.
 * A tree of sinks, mixers and samplers; each opened sink renders its tree in real time into a
 * libsoundio output stream, on the first backend asked for that has an output device (libsoundio's dummy
 * backend where no sound card exists, so nothing is heard).
 * Samplers play their clip queues at clip rate x frequency (linear interpolation when set), with
 * gain, frequency and channel-matrix fades, looping and auto-dequeue. Positions (playAt, loop start)
 * are seconds from the start of the queue. DSP programs and messages are kept but not run: audio
 * passes through and the DSP error is always NO_ERROR. One lock, L, guards everything; the stream callbacks
 * take it too, and a backend may run them inside, or make its caller wait for them in, opening, starting and
 * destroying a stream and flushing events, so these calls run with L free and, in turn, under O. */
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <soundio/soundio.h>
#include "engine.h"

enum { SINK, MIXER, SAMPLER };
#define K_ALL 7
#define K_DEST ((1 << SINK) | (1 << MIXER))
#define K_SAMPLER (1 << SAMPLER)
#define MAXCH 8

typedef struct { double from, to, t, dur; } Fade; /* linear from -> to over dur seconds */

typedef struct Clip {
  void *data, *ref;
  int owned, autoDequeue, channels, format;
  double rate;
  long frames;
} Clip;

typedef struct Machine {
  int kind;
  uint64_t handle;
  struct Machine *parent, *sink, *child, *next; /* next: sibling (or next sink) */
  Fade gain, freq;
  /* destinations */
  float *buf, *obuf; double *fbuf;
  void *program; unsigned programSize, stackSize;
  int32_t *msg; int msgWords;
  /* sinks */
  int speakers, maxChunk, rate, err;
  double start; long long rendered; /* wall-clock start of the stream, frames rendered since */
  struct SoundIoOutStream *os;
  /* samplers */
  Clip **q; int n, cap, cur;
  double pos, loopStart;
  int state, looping, interp, processed, hasMatrix;
  float m0[MAXCH][2], m1[MAXCH][2]; Fade mw; /* matrix fades from m0 to m1 as mw goes 0 -> 1 */
} Machine;

static pthread_mutex_t L = PTHREAD_MUTEX_INITIALIZER, O = PTHREAD_MUTEX_INITIALIZER;
static struct SoundIo *sio;
static Machine **slots, *sinks;
static int nslots;
static uint32_t generation;
static void **released;
static int nreleased, capReleased;

static double fade_val(const Fade *f) { return f->t >= f->dur ? f->to : f->from + (f->to - f->from) * (f->t / f->dur); }
static void fade_set(Fade *f, double v, double dur) { f->from = fade_val(f); f->to = v; f->t = 0; f->dur = dur > 0 ? dur : 0; }
static double fade_step(Fade *f, double dt) { double v = fade_val(f); if (f->t < f->dur) f->t += dt; return v; }
static void fade_skip(Fade *f, double t) { if (f->t < f->dur) f->t += t; }

static int map_err(int e) {
  switch (e) {
    case SoundIoErrorNone: return NO_ERROR;
    case SoundIoErrorNoMem: case SoundIoErrorSystemResources: return ERROR_SYSTEM_RESOURCES;
    case SoundIoErrorInitAudioBackend: return ERROR_INIT_AUDIO_BACKEND;
    case SoundIoErrorOpeningDevice: return ERROR_OPENING_DEVICE;
    case SoundIoErrorNoSuchDevice: return ERROR_NO_SUCH_DEVICE;
    case SoundIoErrorInvalid: return INCONSISTENT_DATA;
    case SoundIoErrorBackendUnavailable: return ERROR_BACKEND_UNAVAILABLE;
    case SoundIoErrorIncompatibleDevice: case SoundIoErrorIncompatibleBackend: return ERROR_INCOMPATIBLE_DEVICE;
    case SoundIoErrorNoSuchClient: return ERROR_NO_SUCH_CLIENT;
    case SoundIoErrorBackendDisconnected: return ERROR_BACKEND_DISCONNECTED;
    default: return ERROR_STREAMING;
  }
}

/* ---------- handles: (generation << 32) | (slot + 1), never 0 ---------- */

static int enter(uint64_t h, int kinds, Machine **m) {
  pthread_mutex_lock(&L);
  if (!sio) return NOT_INITIALIZED;
  uint32_t i = (uint32_t)h - 1;
  if (i >= (uint32_t)nslots || !slots[i] || slots[i]->handle != h) return INDEX_OUT_OF_BOUNDS;
  *m = slots[i];
  return (kinds >> (*m)->kind) & 1 ? NO_ERROR : INCONSISTENT_DATA;
}
static int leave(int e) { pthread_mutex_unlock(&L); return e; }
static int leave_o(int e) { pthread_mutex_unlock(&O); return e; }

static int reg(Machine *m) {
  int i = 0;
  while (i < nslots && slots[i]) i++;
  if (i == nslots) {
    Machine **s = realloc(slots, sizeof *s * (nslots * 2 + 16));
    if (!s) return ERROR_SYSTEM_RESOURCES;
    memset(s + nslots, 0, sizeof *s * (nslots + 16));
    slots = s; nslots = nslots * 2 + 16;
  }
  if (!++generation) generation = 1;
  m->handle = ((uint64_t)generation << 32) | (uint32_t)(i + 1);
  slots[i] = m;
  return NO_ERROR;
}

static void unreg_tree(Machine *m) {
  uint32_t i = (uint32_t)m->handle - 1;
  if (i < (uint32_t)nslots && slots[i] == m) slots[i] = NULL;
  for (Machine *c = m->child; c; c = c->next) unreg_tree(c);
}

static void free_clip(Clip *c) {
  if (c->owned) free(c->data);
  if (c->ref && nreleased < capReleased) released[nreleased++] = c->ref;
  else if (c->ref) {
    void **r = realloc(released, sizeof *r * (capReleased * 2 + 16));
    if (r) { released = r; capReleased = capReleased * 2 + 16; released[nreleased++] = c->ref; }
  }
  free(c);
}

static void free_tree(Machine *m) {
  for (Machine *c = m->child, *n; c; c = n) { n = c->next; free_tree(c); }
  unreg_tree(m);
  for (int i = 0; i < m->n; i++) free_clip(m->q[i]);
  free(m->q); free(m->buf); free(m->obuf); free(m->fbuf); free(m->program); free(m->msg);
  free(m);
}

static void unlink_machine(Machine *m) {
  Machine **p = m->parent ? &m->parent->child : &sinks;
  while (*p && *p != m) p = &(*p)->next;
  if (*p) *p = m->next;
}

void *ca_pop_released(void) {
  pthread_mutex_lock(&L);
  void *r = nreleased ? released[--nreleased] : NULL;
  pthread_mutex_unlock(&L);
  return r;
}

/* ---------- library state and devices ---------- */

/* AudioBackend ordinal -> libsoundio backend; WAVEOUT has none. */
static enum SoundIoBackend sio_backend(int b) {
  return b == BACKEND_DUMMY ? SoundIoBackendDummy : b > BACKEND_NONE && b < BACKEND_WAVEOUT ? (enum SoundIoBackend)b
       : SoundIoBackendNone;
}

/* Connects the first backend of the list that has an output device; the dummy backend always has one. */
int ca_initialize(const int *backends, int count) {
  int e = ERROR_BACKEND_UNAVAILABLE, r;
  pthread_mutex_lock(&L);
  if (sio) return leave(ALREADY_INITIALIZED);
  if (!(sio = soundio_create())) return leave(ERROR_SYSTEM_RESOURCES);
  for (int i = 0; i < count && e != NO_ERROR; i++) {
    enum SoundIoBackend b = sio_backend(backends[i]);
    if (b == SoundIoBackendNone || !soundio_have_backend(b)) continue;
    /* libsoundio 2.0's ALSA backend closes fd 0 (the JVM's stdin) as it gives up on a missing /dev/snd. */
    if (b == SoundIoBackendAlsa && access("/dev/snd", F_OK)) continue;
    if ((r = soundio_connect_backend(sio, b))) { e = map_err(r); continue; }
    soundio_flush_events(sio);
    if (soundio_default_output_device_index(sio) >= 0) e = NO_ERROR;
    else { soundio_disconnect(sio); e = ERROR_NO_SUCH_DEVICE; }
  }
  if (e != NO_ERROR) { soundio_destroy(sio); sio = NULL; }
  return leave(e);
}

int ca_uninitialize(void) {
  pthread_mutex_lock(&O);
  pthread_mutex_lock(&L);
  struct SoundIo *s = sio;
  Machine *list = sinks;
  if (!s) return leave_o(leave(NOT_INITIALIZED));
  for (Machine *k = list; k; k = k->next) unreg_tree(k);
  sio = NULL; sinks = NULL;
  pthread_mutex_unlock(&L);
  /* Streams are destroyed unlocked: destroying joins the stream thread, which takes the lock. */
  for (Machine *k = list; k; k = k->next) if (k->os) soundio_outstream_destroy(k->os);
  soundio_destroy(s);
  pthread_mutex_lock(&L);
  for (Machine *k = list, *n; k; k = n) { n = k->next; free_tree(k); }
  return leave_o(leave(NO_ERROR));
}

int ca_backend_error(int b) {
  pthread_mutex_lock(&L);
  int e = !sio ? NOT_INITIALIZED : b < BACKEND_NONE || b > BACKEND_DUMMY ? INDEX_OUT_OF_BOUNDS
        : sio_backend(b) == sio->current_backend ? NO_ERROR
        : sio_backend(b) == SoundIoBackendNone || !soundio_have_backend(sio_backend(b)) ? ERROR_BACKEND_UNAVAILABLE
        : BACKEND_NOT_INITIALIZED;
  return leave(e);
}

int ca_device_count(void) {
  pthread_mutex_lock(&L);
  return leave(sio ? soundio_output_device_count(sio) : NOT_INITIALIZED);
}

int ca_default_device(void) {
  pthread_mutex_lock(&L);
  int d = sio ? soundio_default_output_device_index(sio) : NOT_INITIALIZED;
  return leave(d < 0 && sio ? ERROR_NO_SUCH_DEVICE : d);
}

static int device_index(int index) {
  if (!sio) return NOT_INITIALIZED;
  if (index == -1) index = soundio_default_output_device_index(sio);
  return index < 0 || index >= soundio_output_device_count(sio) ? INDEX_OUT_OF_BOUNDS : index;
}

int ca_device_string(int index, int id, char *out, int size) {
  pthread_mutex_lock(&L);
  int e = device_index(index);
  if (e >= 0) {
    struct SoundIoDevice *d = soundio_get_output_device(sio, e);
    if (!d) e = ERROR_SYSTEM_RESOURCES;
    else { strncpy(out, id ? d->id : d->name, size - 1); out[size - 1] = 0; soundio_device_unref(d); e = 0; }
  }
  return leave(e);
}

int ca_device_backend(int index) {
  pthread_mutex_lock(&L);
  int e = device_index(index);
  if (e >= 0) e = sio->current_backend == SoundIoBackendDummy ? BACKEND_DUMMY : (int)sio->current_backend;
  return leave(e);
}

int ca_refresh_devices(void) {
  pthread_mutex_lock(&O);
  pthread_mutex_lock(&L);
  struct SoundIo *s = sio;
  pthread_mutex_unlock(&L);
  if (s) soundio_flush_events(s);
  return leave_o(s ? NO_ERROR : NOT_INITIALIZED);
}

/* ---------- machine tree ---------- */

static Machine *new_machine(int kind, Machine *parent, int speakers, int maxChunk) {
  Machine *m = calloc(1, sizeof *m);
  if (!m) return NULL;
  m->kind = kind;
  m->gain = m->freq = (Fade){1, 1, 0, 0};
  m->parent = parent;
  m->sink = parent ? parent->sink : m;
  if (!parent) { m->speakers = speakers; m->maxChunk = maxChunk; }
  if (kind != SAMPLER) {
    int n = m->sink->maxChunk, s = m->sink->speakers;
    m->buf = malloc(sizeof(float) * n * s);
    m->fbuf = malloc(sizeof(double) * n);
    if (kind == SINK) m->obuf = malloc(sizeof(float) * n * s);
    if (!m->buf || !m->fbuf || (kind == SINK && !m->obuf)) { free_tree(m); return NULL; }
  }
  if (reg(m)) { free_tree(m); return NULL; }
  Machine **list = parent ? &parent->child : &sinks;
  m->next = *list;
  *list = m;
  return m;
}

static int write_handle(uint64_t *out, Machine *m) {
  if (!m) return ERROR_SYSTEM_RESOURCES;
  *out = m->handle;
  return NO_ERROR;
}

int ca_new_sink(uint64_t *out, int model, int maxChunk) {
  pthread_mutex_lock(&L);
  int e = !sio ? NOT_INITIALIZED : (model != MONO && model != STEREO) || maxChunk < 1 ? INCONSISTENT_DATA
        : write_handle(out, new_machine(SINK, NULL, model, maxChunk));
  return leave(e);
}

int ca_new_mixer(uint64_t *out, uint64_t dest) {
  Machine *d; int e = enter(dest, K_DEST, &d);
  return leave(e ? e : write_handle(out, new_machine(MIXER, d, 0, 0)));
}

int ca_new_sampler(uint64_t *out, uint64_t dest) {
  Machine *d; int e = enter(dest, K_DEST, &d);
  return leave(e ? e : write_handle(out, new_machine(SAMPLER, d, 0, 0)));
}

int ca_delete(uint64_t h) {
  pthread_mutex_lock(&O);
  Machine *m; int e = enter(h, K_ALL, &m);
  struct SoundIoOutStream *os = NULL;
  if (e) return leave_o(leave(e));
  unlink_machine(m);
  if (m->kind != SINK) { free_tree(m); return leave_o(leave(NO_ERROR)); }
  unreg_tree(m);
  os = m->os;
  pthread_mutex_unlock(&L);
  if (os) soundio_outstream_destroy(os);
  pthread_mutex_lock(&L);
  free_tree(m);
  return leave_o(leave(NO_ERROR));
}

/* ---------- rendering ---------- */

static void default_matrix(float m[MAXCH][2], int channels, int speakers) {
  memset(m, 0, sizeof(float) * MAXCH * 2);
  for (int c = 0; c < channels && c < MAXCH; c++)
    for (int s = 0; s < speakers; s++)
      m[c][s] = channels == 1 ? 1 : speakers == 1 ? 1.0f / channels : c == s;
}

static void matrix_now(Machine *m, float out[MAXCH][2], int channels, double w) {
  if (!m->hasMatrix) { default_matrix(out, channels, m->sink->speakers); return; }
  for (int c = 0; c < MAXCH; c++)
    for (int s = 0; s < 2; s++) out[c][s] = m->m0[c][s] + (m->m1[c][s] - m->m0[c][s]) * (float)w;
}

static float sample(const Clip *c, long frame, int ch) {
  long i = frame * c->channels + ch;
  return c->format == S16 ? ((const int16_t *)c->data)[i] / 32768.0f : ((const float *)c->data)[i];
}

/* Moves to the clip at seconds from the start of the queue (past the end: the queue's end). */
static void seek(Machine *m, double t) {
  m->cur = 0; m->pos = 0;
  if (t < 0) t = 0;
  for (double len; m->cur < m->n && t >= (len = m->q[m->cur]->frames / m->q[m->cur]->rate); m->cur++) t -= len;
  if (m->cur < m->n) m->pos = t * m->q[m->cur]->rate;
}

static void stop_sampler(Machine *m) { m->state = STOPPED; m->cur = 0; m->pos = 0; }

/* Finds the clip to play at the current position, finishing clips and looping; NULL when silent. */
static Clip *current_clip(Machine *m) {
  int wrapped = 0;
  for (;;) {
    if (m->cur >= m->n) {
      if (!m->looping || !m->n) { stop_sampler(m); return NULL; }
      if (wrapped++) return NULL; /* nothing playable between loop start and the end */
      seek(m, m->loopStart);
      if (m->cur >= m->n) { m->cur = 0; m->pos = 0; }
      continue;
    }
    Clip *c = m->q[m->cur];
    if (m->pos < c->frames) return c;
    m->pos -= c->frames;
    m->processed++;
    if (c->autoDequeue) { memmove(m->q + m->cur, m->q + m->cur + 1, sizeof *m->q * (--m->n - m->cur)); free_clip(c); }
    else m->cur++;
  }
}

static void render_sampler(Machine *m, float *out, int n, const double *fm, double dt) {
  int spk = m->sink->speakers, f = 0;
  float M[MAXCH][2], in[MAXCH];
  for (; f < n && m->state == PLAYING; f++) {
    double g = fade_step(&m->gain, dt), step = fade_step(&m->freq, dt) * fm[f], w = fade_step(&m->mw, dt);
    Clip *c = current_clip(m);
    if (!c) break;
    int chs = c->channels < MAXCH ? c->channels : MAXCH;
    long i = (long)m->pos;
    float fr = (float)(m->pos - i);
    for (int k = 0; k < chs; k++) {
      in[k] = sample(c, i, k);
      if (m->interp && i + 1 < c->frames) in[k] += (sample(c, i + 1, k) - in[k]) * fr;
    }
    matrix_now(m, M, c->channels, w);
    for (int s = 0; s < spk; s++) {
      float acc = 0;
      for (int k = 0; k < chs; k++) acc += in[k] * M[k][s];
      out[f * spk + s] += acc * (float)g;
    }
    m->pos += c->rate / m->sink->rate * step;
  }
  fade_skip(&m->gain, (n - f) * dt); fade_skip(&m->freq, (n - f) * dt); fade_skip(&m->mw, (n - f) * dt);
}

static void render(Machine *m, float *out, int n, const double *fm, double dt) {
  if (m->kind == SAMPLER) { render_sampler(m, out, n, fm, dt); return; }
  int spk = m->sink->speakers;
  for (int f = 0; f < n; f++) m->fbuf[f] = fade_step(&m->freq, dt) * (fm ? fm[f] : 1);
  memset(m->buf, 0, sizeof(float) * n * spk);
  for (Machine *c = m->child; c; c = c->next) render(c, m->buf, n, m->fbuf, dt);
  for (int f = 0; f < n; f++) {
    float g = (float)fade_step(&m->gain, dt);
    for (int s = 0; s < spk; s++) out[f * spk + s] += m->buf[f * spk + s] * g;
  }
}

static double now(void) {
  struct timespec t;
  clock_gettime(CLOCK_MONOTONIC, &t);
  return t.tv_sec + t.tv_nsec * 1e-9;
}

/* A device takes what it asks for; on the dummy backend, whose own pacing drifts, renders as many
 * frames as wall-clock time asks for since the stream started, within what the stream accepts. */
static void write_cb(struct SoundIoOutStream *os, int frameCountMin, int frameCountMax) {
  Machine *s = os->userdata;
  long long due = os->device->soundio->current_backend != SoundIoBackendDummy ? frameCountMax
                : (long long)((now() - s->start) * s->rate) - s->rendered;
  int left = due < frameCountMin ? frameCountMin : due > frameCountMax ? frameCountMax : (int)due;
  s->rendered += left;
  while (left > 0) {
    struct SoundIoChannelArea *areas;
    int frames = left;
    if (soundio_outstream_begin_write(os, &areas, &frames) || frames <= 0) return;
    for (int done = 0; done < frames;) {
      int k = frames - done < s->maxChunk ? frames - done : s->maxChunk;
      pthread_mutex_lock(&L);
      memset(s->obuf, 0, sizeof(float) * k * s->speakers);
      render(s, s->obuf, k, NULL, 1.0 / s->rate);
      pthread_mutex_unlock(&L);
      for (int f = 0; f < k; f++)
        for (int c = 0; c < os->layout.channel_count; c++)
          *(float *)(areas[c].ptr + areas[c].step * (done + f)) = s->obuf[f * s->speakers + c];
      done += k;
    }
    if (soundio_outstream_end_write(os)) return;
    left -= frames;
  }
}

/* Keeps a code getSinkError may answer; others become the given one. */
static int sink_err(int e, int other) {
  return e == ERROR_STREAMING || e == ERROR_SAMPLE_FORMAT || e == ERROR_INCOMPATIBLE_DEVICE || e == ERROR_NO_SUCH_DEVICE
      || e == ERROR_BACKEND_DISCONNECTED || e == ERROR_NO_SUCH_CLIENT || e == ERROR_OPENING_DEVICE ? e : other;
}

static void error_cb(struct SoundIoOutStream *os, int err) {
  Machine *s = os->userdata;
  pthread_mutex_lock(&L);
  s->err = sink_err(map_err(err), ERROR_STREAMING);
  pthread_mutex_unlock(&L);
}

static void underflow_cb(struct SoundIoOutStream *os) { (void)os; }

static int open_sink(uint64_t h, int device, int rate) {
  Machine *s; int e = enter(h, 1 << SINK, &s), r;
  if (e) return leave(e);
  if (s->os) return leave(ALREADY_INITIALIZED);
  if ((e = device_index(device)) < 0) return leave(e == INDEX_OUT_OF_BOUNDS ? ERROR_NO_SUCH_DEVICE : e);
  struct SoundIoDevice *d = soundio_get_output_device(sio, e);
  if (!d) return leave(ERROR_SYSTEM_RESOURCES);
  const struct SoundIoChannelLayout *layout =
    soundio_channel_layout_get_builtin(s->speakers == 1 ? SoundIoChannelLayoutIdMono : SoundIoChannelLayoutIdStereo);
  struct SoundIoOutStream *os = NULL;
  if (d->probe_error) e = map_err(d->probe_error);
  else if (!soundio_device_supports_format(d, SoundIoFormatFloat32NE)) e = ERROR_SAMPLE_FORMAT;
  else if (!soundio_device_supports_layout(d, layout)) e = ERROR_INCOMPATIBLE_DEVICE;
  else if (!(os = soundio_outstream_create(d))) e = ERROR_SYSTEM_RESOURCES;
  else {
    os->format = SoundIoFormatFloat32NE;
    os->layout = *layout;
    os->sample_rate = soundio_device_nearest_sample_rate(d, rate > 0 ? rate : d->sample_rate_current);
    os->software_latency = 0.05; /* the dummy's period is half of it */
    os->write_callback = write_cb;
    os->error_callback = error_cb;
    os->underflow_callback = underflow_cb;
    os->userdata = s;
    s->rate = os->sample_rate;
    s->start = now();
    pthread_mutex_unlock(&L);
    if ((r = soundio_outstream_open(os)) || (r = soundio_outstream_start(os))) {
      e = map_err(r);
      soundio_outstream_destroy(os);
      os = NULL;
    }
    pthread_mutex_lock(&L);
    s->os = os;
  }
  soundio_device_unref(d);
  if (e < 0) { s->err = sink_err(e, ERROR_OPENING_DEVICE); s->rate = 0; }
  return leave(e < 0 ? e : NO_ERROR);
}

int ca_open_sink(uint64_t h, int device, int rate) {
  pthread_mutex_lock(&O);
  return leave_o(open_sink(h, device, rate));
}

int ca_sink_error(uint64_t h) { Machine *m; int e = enter(h, 1 << SINK, &m); return leave(e ? e : m->err); }
int ca_sample_rate(uint64_t h) { Machine *m; int e = enter(h, K_ALL, &m); return leave(e ? e : m->sink->rate); }
int ca_speaker_count(uint64_t h) { Machine *m; int e = enter(h, K_ALL, &m); return leave(e ? e : m->sink->speakers); }

int ca_set_gain(uint64_t h, double fade, double gain) {
  Machine *m; int e = enter(h, K_ALL, &m);
  if (!e) fade_set(&m->gain, gain, fade);
  return leave(e);
}

int ca_set_frequency(uint64_t h, double fade, double freq) {
  Machine *m; int e = enter(h, K_ALL, &m);
  if (!e) fade_set(&m->freq, freq, fade);
  return leave(e);
}

/* ---------- samplers ---------- */

int ca_set_interpolation(uint64_t h, int on) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) m->interp = on;
  return leave(e);
}
int ca_get_interpolation(uint64_t h) { Machine *m; int e = enter(h, K_SAMPLER, &m); return leave(e ? e : m->interp); }

int ca_play(uint64_t h, double seconds) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) { seek(m, seconds); m->state = PLAYING; }
  return leave(e);
}

int ca_stop(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) stop_sampler(m);
  return leave(e);
}

int ca_pause(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e && m->state == PLAYING) m->state = PAUSED;
  return leave(e);
}

int ca_resume(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e && m->state == PAUSED) m->state = PLAYING;
  return leave(e);
}

int ca_ensure_playing(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e && m->state == STOPPED) seek(m, 0);
  if (!e) m->state = PLAYING;
  return leave(e);
}

int ca_get_state(uint64_t h) { Machine *m; int e = enter(h, K_SAMPLER, &m); return leave(e ? e : m->state); }

int ca_set_looping(uint64_t h, int on) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) m->looping = on;
  return leave(e);
}
int ca_get_looping(uint64_t h) { Machine *m; int e = enter(h, K_SAMPLER, &m); return leave(e ? e : m->looping); }

int ca_set_loop_start(uint64_t h, double seconds) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) m->loopStart = seconds;
  return leave(e);
}

double ca_get_loop_start(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  double r = e ? e : m->loopStart;
  leave(e);
  return r;
}

int ca_enqueue(uint64_t h, int autoDequeue, int copy, int channels, double rate, int format,
               int littleEndian, int frames, void *data, void *ref) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (e) return leave(e);
  if (channels < 1 || !(rate > 0) || frames < 0 || !data) return leave(INCONSISTENT_DATA);
  if (format != FLOAT32 && format != S16) return leave(ERROR_SAMPLE_FORMAT);
  size_t size = format == S16 ? 2 : 4, count = (size_t)frames * channels;
  Clip *c = calloc(1, sizeof *c);
  if (!c) return leave(ERROR_SYSTEM_RESOURCES);
  *c = (Clip){copy ? malloc(size * count) : data, copy ? NULL : ref, copy, autoDequeue, channels, format, rate, frames};
  if (m->n == m->cap) {
    Clip **q = realloc(m->q, sizeof *q * (m->cap * 2 + 4));
    if (q) { m->q = q; m->cap = m->cap * 2 + 4; }
  }
  if (!c->data || m->n == m->cap) { c->ref = NULL; free_clip(c); return leave(ERROR_SYSTEM_RESOURCES); }
  if (copy) memcpy(c->data, data, size * count);
  const uint16_t one = 1;
  if (littleEndian != *(const uint8_t *)&one) {
    if (size == 2) for (uint16_t *p = c->data; count--; p++) *p = __builtin_bswap16(*p);
    else for (uint32_t *p = c->data; count--; p++) *p = __builtin_bswap32(*p);
  }
  m->q[m->n++] = c;
  return leave(NO_ERROR);
}

int ca_clear_queue(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) { while (m->n) free_clip(m->q[--m->n]); stop_sampler(m); }
  return leave(e);
}

int ca_queue_size(uint64_t h) { Machine *m; int e = enter(h, K_SAMPLER, &m); return leave(e ? e : m->n); }
int ca_processed(uint64_t h) { Machine *m; int e = enter(h, K_SAMPLER, &m); return leave(e ? e : m->processed); }

int ca_reset_processed(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) m->processed = 0;
  return leave(e);
}

int ca_clear_matrix(uint64_t h) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e) m->hasMatrix = 0;
  return leave(e);
}

int ca_set_matrix(uint64_t h, double fade, int rows, int cols, const float *matrix) {
  Machine *m; int e = enter(h, K_SAMPLER, &m);
  if (!e && (rows < 0 || cols < 1 || !matrix)) e = INCONSISTENT_DATA;
  if (e) return leave(e);
  matrix_now(m, m->m0, m->n ? m->q[m->cur < m->n ? m->cur : 0]->channels : 1, fade_val(&m->mw));
  memset(m->m1, 0, sizeof m->m1);
  for (int r = 0; r < rows && r < MAXCH; r++)
    for (int c = 0; c < cols && c < 2; c++) m->m1[r][c] = matrix[r * cols + c];
  m->hasMatrix = 1;
  m->mw = (Fade){0, 1, 0, fade > 0 ? fade : 0};
  return leave(NO_ERROR);
}

/* ---------- DSP programs: kept, not run ---------- */

int ca_reset_func(uint64_t h) {
  Machine *m; int e = enter(h, K_DEST, &m);
  if (!e) { free(m->program); free(m->msg); m->program = NULL; m->msg = NULL; m->programSize = 0; m->msgWords = 0; }
  return leave(e);
}

static int keep_message(Machine *m, int words, const void *msg) {
  int32_t *copy = words > 0 ? malloc(4 * (size_t)words) : NULL;
  if (words > 0 && (!copy || !msg)) { free(copy); return msg ? ERROR_SYSTEM_RESOURCES : INCONSISTENT_DATA; }
  if (copy) memcpy(copy, msg, 4 * (size_t)words);
  free(m->msg);
  m->msg = copy;
  m->msgWords = words > 0 ? words : 0;
  return NO_ERROR;
}

int ca_set_dsp(uint64_t h, unsigned size, const void *program, unsigned stack, int words, const void *msg) {
  Machine *m; int e = enter(h, K_DEST, &m);
  if (!e && size && !program) e = INCONSISTENT_DATA;
  void *copy = e || !size ? NULL : malloc(size);
  if (!e && size && !copy) e = ERROR_SYSTEM_RESOURCES;
  if (!e && (e = keep_message(m, words, msg))) free(copy);
  if (e) return leave(e);
  if (copy) memcpy(copy, program, size);
  free(m->program);
  m->program = copy; m->programSize = size; m->stackSize = stack;
  return leave(NO_ERROR);
}

int ca_send_dsp_message(uint64_t h, int words, const void *msg) {
  Machine *m; int e = enter(h, K_DEST, &m);
  return leave(e ? e : keep_message(m, words, msg));
}

int ca_dsp_error(uint64_t h) { Machine *m; int e = enter(h, K_ALL, &m); return leave(e ? e : DSP_NO_ERROR); }
