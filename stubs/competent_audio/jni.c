/* Stand-in for the native Competent Audio engine: the JNI glue (libjcompetent_audio.so) binding every
 * native of owg.competent.CANatives to the engine in libcompetent_audio.so (engine.c). Handles go out
 * in the LongBuffer's own byte order (big-endian for CompetentAudio's buffers). The debug stream is
 * not used; getDSPError always answers NO_ERROR, so its buffers are never written. */
#include <jni.h>
#include "engine.h"

#define J(type, name) JNIEXPORT type JNICALL Java_owg_competent_CANatives_##name
#define H(p) ((uint64_t)(p))

static const int all_backends[7] = {BACKEND_JACK, BACKEND_PULSEAUDIO, BACKEND_ALSA, BACKEND_CORE_AUDIO,
                                    BACKEND_WASAPI, BACKEND_WAVEOUT, BACKEND_DUMMY};

/* Deletes the global references of uncopied clips the engine has dropped. */
static void drop_released(JNIEnv *env) {
  void *r;
  while ((r = ca_pop_released())) (*env)->DeleteGlobalRef(env, r);
}

static int big_endian(JNIEnv *env, jobject buf) {
  jclass bo = (*env)->FindClass(env, "java/nio/ByteOrder");
  jobject big = (*env)->GetStaticObjectField(env, bo, (*env)->GetStaticFieldID(env, bo, "BIG_ENDIAN", "Ljava/nio/ByteOrder;"));
  jmethodID order = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, buf), "order", "()Ljava/nio/ByteOrder;");
  return (*env)->IsSameObject(env, (*env)->CallObjectMethod(env, buf, order), big);
}

typedef int (*NewFn)(uint64_t *out, uint64_t arg, int arg2);
static int new_sink(uint64_t *out, uint64_t model, int chunk) { return ca_new_sink(out, (int)model, chunk); }
static int new_mixer(uint64_t *out, uint64_t dest, int unused) { (void)unused; return ca_new_mixer(out, dest); }
static int new_sampler(uint64_t *out, uint64_t dest, int unused) { (void)unused; return ca_new_sampler(out, dest); }

static jint new_machine(JNIEnv *env, jobject buf, NewFn fn, uint64_t arg, int arg2) {
  uint8_t *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
  if (!p) return INCONSISTENT_DATA;
  int big = big_endian(env, buf);
  uint64_t h;
  int e = fn(&h, arg, arg2);
  if (e < 0) return e;
  for (int i = 0; i < 8; i++) p[i] = (uint8_t)(h >> (big ? 56 - 8 * i : 8 * i));
  return NO_ERROR;
}

static void *address(JNIEnv *env, jobject buf) { return buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL; }

static jstring device_string(JNIEnv *env, jint index, int id) {
  char s[512];
  return ca_device_string(index, id, s, sizeof s) < 0 ? NULL : (*env)->NewStringUTF(env, s);
}

J(jint, getVersion)(JNIEnv *env, jclass c) { (void)env; (void)c; return 4; }
J(jint, getDSPVersion)(JNIEnv *env, jclass c) { (void)env; (void)c; return 1; }

J(jint, initialize)(JNIEnv *env, jclass c, jboolean threadSafe, jobject debugStream) {
  (void)env; (void)c; (void)threadSafe; (void)debugStream;
  return ca_initialize(all_backends, 7);
}

J(jint, initializeInOrder)(JNIEnv *env, jclass c, jint b0, jint b1, jint b2, jint b3, jint b4, jint b5, jint b6,
                            jboolean threadSafe, jobject debugStream) {
  (void)env; (void)c; (void)threadSafe; (void)debugStream;
  int b[7] = {b0, b1, b2, b3, b4, b5, b6};
  return ca_initialize(b, 7);
}

J(jint, uninitialize)(JNIEnv *env, jclass c) {
  (void)c;
  int e = ca_uninitialize();
  drop_released(env);
  return e;
}

J(jint, getBackendError)(JNIEnv *env, jclass c, jint b) { (void)env; (void)c; return ca_backend_error(b); }
J(jint, getDeviceCount)(JNIEnv *env, jclass c) { (void)env; (void)c; return ca_device_count(); }
J(jint, getDefaultDevice)(JNIEnv *env, jclass c) { (void)env; (void)c; return ca_default_device(); }
J(jstring, getDeviceName)(JNIEnv *env, jclass c, jint i) { (void)c; return device_string(env, i, 0); }
J(jstring, getDeviceID)(JNIEnv *env, jclass c, jint i) { (void)c; return device_string(env, i, 1); }
J(jint, getDeviceBackend)(JNIEnv *env, jclass c, jint i) { (void)env; (void)c; return ca_device_backend(i); }
J(jint, refreshDeviceList)(JNIEnv *env, jclass c) { (void)env; (void)c; return ca_refresh_devices(); }

J(jint, deleteMachine)(JNIEnv *env, jclass c, jlong p) {
  (void)c;
  int e = ca_delete(H(p));
  drop_released(env);
  return e;
}

J(jint, newSink)(JNIEnv *env, jclass c, jobject out, jint model, jint chunk) {
  (void)c;
  return new_machine(env, out, new_sink, (uint64_t)model, chunk);
}
J(jint, newMixer)(JNIEnv *env, jclass c, jobject out, jlong dest) { (void)c; return new_machine(env, out, new_mixer, H(dest), 0); }
J(jint, newSampler)(JNIEnv *env, jclass c, jobject out, jlong dest) { (void)c; return new_machine(env, out, new_sampler, H(dest), 0); }

J(jint, openSink)(JNIEnv *env, jclass c, jlong p, jint dev, jint rate) { (void)env; (void)c; return ca_open_sink(H(p), dev, rate); }
J(jint, getSinkError)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_sink_error(H(p)); }
J(jint, getSampleRate)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_sample_rate(H(p)); }
J(jint, getSpeakerCount)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_speaker_count(H(p)); }
J(jint, resetDestinationFunc)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_reset_func(H(p)); }
J(jint, setGain)(JNIEnv *env, jclass c, jlong p, jdouble fade, jfloat g) { (void)env; (void)c; return ca_set_gain(H(p), fade, g); }
J(jint, setFrequency)(JNIEnv *env, jclass c, jlong p, jdouble fade, jdouble f) { (void)env; (void)c; return ca_set_frequency(H(p), fade, f); }

J(jint, setInterpolation)(JNIEnv *env, jclass c, jlong p, jboolean on) { (void)env; (void)c; return ca_set_interpolation(H(p), on); }
J(jint, getInterpolation)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_get_interpolation(H(p)); }
J(jint, play)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_play(H(p), 0); }
J(jint, playAt)(JNIEnv *env, jclass c, jlong p, jdouble pos) { (void)env; (void)c; return ca_play(H(p), pos); }
J(jint, stop)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_stop(H(p)); }
J(jint, pause)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_pause(H(p)); }
J(jint, resume)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_resume(H(p)); }
J(jint, ensurePlaying)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_ensure_playing(H(p)); }
J(jint, getState)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_get_state(H(p)); }
J(jint, setLooping)(JNIEnv *env, jclass c, jlong p, jboolean on) { (void)env; (void)c; return ca_set_looping(H(p), on); }
J(jint, getLooping)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_get_looping(H(p)); }
J(jint, setLoopStart)(JNIEnv *env, jclass c, jlong p, jdouble s) { (void)env; (void)c; return ca_set_loop_start(H(p), s); }
J(jdouble, getLoopStart)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_get_loop_start(H(p)); }

J(jint, enqueueClip)(JNIEnv *env, jclass c, jlong p, jboolean autoDequeue, jboolean copy, jint channels, jdouble rate,
                      jint format, jboolean littleEndian, jint frames, jobject data) {
  (void)c;
  void *a = address(env, data);
  if (!a) return INCONSISTENT_DATA;
  /* Uncopied data stays referenced by the engine, so the buffer is kept alive until it is dropped. */
  jobject ref = copy ? NULL : (*env)->NewGlobalRef(env, data);
  int e = ca_enqueue(H(p), autoDequeue, copy, channels, rate, format, littleEndian, frames, a, ref);
  if (e < 0 && ref) (*env)->DeleteGlobalRef(env, ref);
  drop_released(env);
  return e;
}

J(jint, clearClipQueue)(JNIEnv *env, jclass c, jlong p) {
  (void)c;
  int e = ca_clear_queue(H(p));
  drop_released(env);
  return e;
}
J(jint, getClipQueueSize)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_queue_size(H(p)); }
J(jint, getProcessedClips)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_processed(H(p)); }
J(jint, resetProcessedClips)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_reset_processed(H(p)); }
J(jint, clearChannelMatrix)(JNIEnv *env, jclass c, jlong p) { (void)env; (void)c; return ca_clear_matrix(H(p)); }

J(jint, setChannelMatrix)(JNIEnv *env, jclass c, jlong p, jdouble fade, jint rows, jint cols, jobject matrix) {
  (void)c;
  return ca_set_matrix(H(p), fade, rows, cols, address(env, matrix));
}

J(jint, setDSP)(JNIEnv *env, jclass c, jlong p, jshort size, jobject program, jshort stack, jint words, jobject msg) {
  (void)c;
  return ca_set_dsp(H(p), (uint16_t)size, address(env, program), (uint16_t)stack, words, address(env, msg));
}

J(jint, sendDSPMessage)(JNIEnv *env, jclass c, jlong p, jint words, jobject msg) {
  (void)c;
  return ca_send_dsp_message(H(p), words, address(env, msg));
}

J(jint, getDSPError)(JNIEnv *env, jclass c, jlong p, jobject routine, jobject registers, jobject traceSize, jobject trace) {
  (void)env; (void)c; (void)routine; (void)registers; (void)traceSize; (void)trace;
  return ca_dsp_error(H(p));
}
