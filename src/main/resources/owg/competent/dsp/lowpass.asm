; Low-pass filter. Message: cutoff in Hz, then optionally the resonance (floats).
; On entry to .message, r0 holds the message's word count.
$cutoff dword 440.0
$resonance dword 4.4
.message:
  readf r1
  stor $cutoff r1
  lconsb r2 2
  jb r0 r2 .done
  readf r1
  stor $resonance r1
.done:
  ret
