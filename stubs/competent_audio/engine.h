/* Stand-in for the native Competent Audio engine: the C interface of libcompetent_audio.so (engine.c),
 * called by the JNI glue libjcompetent_audio.so (jni.c). Results >= 0 are values, < 0 CAErrorCodes. */
#ifndef CA_ENGINE_H
#define CA_ENGINE_H
#include <stdint.h>
#include "ca_enums.h"

int ca_initialize(const int *backends, int count);
int ca_uninitialize(void);
int ca_backend_error(int backend);
int ca_device_count(void);
int ca_default_device(void);
int ca_device_string(int index, int id, char *out, int size);
int ca_device_backend(int index);
int ca_refresh_devices(void);

int ca_delete(uint64_t h);
int ca_new_sink(uint64_t *out, int soundModel, int maxChunkFrames);
int ca_open_sink(uint64_t h, int device, int rate);
int ca_sink_error(uint64_t h);
int ca_sample_rate(uint64_t h);
int ca_speaker_count(uint64_t h);
int ca_new_mixer(uint64_t *out, uint64_t dest);
int ca_new_sampler(uint64_t *out, uint64_t dest);
int ca_set_gain(uint64_t h, double fade, double gain);
int ca_set_frequency(uint64_t h, double fade, double freq);

int ca_set_interpolation(uint64_t h, int on);
int ca_get_interpolation(uint64_t h);
int ca_play(uint64_t h, double seconds);
int ca_stop(uint64_t h);
int ca_pause(uint64_t h);
int ca_resume(uint64_t h);
int ca_ensure_playing(uint64_t h);
int ca_get_state(uint64_t h);
int ca_set_looping(uint64_t h, int on);
int ca_get_looping(uint64_t h);
int ca_set_loop_start(uint64_t h, double seconds);
double ca_get_loop_start(uint64_t h);
/* With copy == 0 the data is byte-swapped in place to native order and referenced; ref is handed
 * back by ca_pop_released once the clip is dropped. */
int ca_enqueue(uint64_t h, int autoDequeue, int copy, int channels, double rate, int format,
               int littleEndian, int frames, void *data, void *ref);
void *ca_pop_released(void);
int ca_clear_queue(uint64_t h);
int ca_queue_size(uint64_t h);
int ca_processed(uint64_t h);
int ca_reset_processed(uint64_t h);
int ca_clear_matrix(uint64_t h);
int ca_set_matrix(uint64_t h, double fade, int rows, int cols, const float *matrix);

int ca_reset_func(uint64_t h);
int ca_set_dsp(uint64_t h, unsigned size, const void *program, unsigned stack, int words, const void *msg);
int ca_send_dsp_message(uint64_t h, int words, const void *msg);
int ca_dsp_error(uint64_t h);
#endif
