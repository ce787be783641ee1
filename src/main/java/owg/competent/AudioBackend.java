package owg.competent;

/** Constants representing the supported audio backends. Note that some backends may not be supported
on the current system.*/
public enum AudioBackend {
	/** Indicates no audio backend.*/
	NONE,
	/** JACK Audio Connection Kit backend.*/
	JACK,
	/** PulseAudio backend.*/
	PULSEAUDIO,
	/** ALSA backend.*/
	ALSA,
	/** CoreAudio backend.*/
	CORE_AUDIO,
	/** Windows Audio Session API (WASAPI) backend.*/
	WASAPI,
	/** waveOut API backend.*/
	WAVEOUT,
	/** Dummy backend. Does not produce any sound.*/
	DUMMY }
