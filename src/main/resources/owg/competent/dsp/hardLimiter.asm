; Hard limiter. Message: the maximum gain, then optionally the recovery rate (floats).
; On entry to .message, r0 holds the message's word count.
$maxGain dword 1.0
$recoveryRate dword 1.0
.message:
  readf r1
  stor $maxGain r1
  lconsb r2 2
  jb r0 r2 .done
  readf r1
  stor $recoveryRate r1
.done:
  ret
