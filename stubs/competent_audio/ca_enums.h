/* Stand-in for the native Competent Audio engine: the numbering shared with the Java enums of
 * owg.competent (CAErrorCode codes, SamplerState/SampleFormat/AudioBackend ordinals, SoundModel ids). */
#ifndef CA_ENUMS_H
#define CA_ENUMS_H

enum CAErrorCode {
  NO_ERROR = 0, ALREADY_INITIALIZED = -1, NOT_INITIALIZED = -2, INDEX_OUT_OF_BOUNDS = -3,
  INCONSISTENT_DATA = -4, BACKEND_NOT_INITIALIZED = -5, ERROR_BACKEND_UNAVAILABLE = -6,
  ERROR_MISSING_SHARED_OBJECT = -7, ERROR_MISSING_SYMBOLS = -8, ERROR_INIT_AUDIO_BACKEND = -9,
  ERROR_SYSTEM_RESOURCES = -10, ERROR_BACKEND_DISCONNECTED = -11, ERROR_NO_SUCH_CLIENT = -12,
  ERROR_STREAMING = -13, ERROR_SAMPLE_FORMAT = -14, ERROR_INCOMPATIBLE_DEVICE = -15,
  ERROR_NO_SUCH_DEVICE = -16, ERROR_OPENING_DEVICE = -17, ERROR_SPEAKER_LAYOUT = -18
};
enum SamplerState { STOPPED = 0, PLAYING = 1, PAUSED = 2 };
enum SampleFormat { FLOAT32 = 0, S16 = 1 };
enum SoundModel { MONO = 1, STEREO = 2 }; /* id == speaker count == channel vector size */
enum AudioBackend { BACKEND_NONE, BACKEND_JACK, BACKEND_PULSEAUDIO, BACKEND_ALSA, BACKEND_CORE_AUDIO,
  BACKEND_WASAPI, BACKEND_WAVEOUT, BACKEND_DUMMY };
enum { DSP_NO_ERROR = 0 }; /* DSPErrorCode ordinal */

#endif
