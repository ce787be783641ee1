; Reverb. Message: tag/value pairs; each tag (int) is followed by a float, except MUTE (0).
; On entry to .message, r0 holds the message's word count.
; Tags: MUTE 0, ROOM_SIZE 1, DAMP 2, WET 3, DRY 4, WIDTH 5, FREEZE_MODE 6.
$mute dword 0
$params dword [6] 0.5 0.5 0.33 0.33 1.0 0.0
.message:
  jz r0 .done
  readi r1
  dec r0
  jnz r1 .param
  lconsb r2 1
  stor $mute r2
  jmp .message
.param:
  readf r2
  dec r0
  dec r1
  lconsb r3 4
  mul r1 r1 r3
  lcons r3 $params
  add r1 r1 r3
  stor_p r1 r2
  jmp .message
.done:
  ret
