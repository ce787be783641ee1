; Flanger settings. Message: index/value pairs, an int index 0..5 then a float.
; On entry to .message, r0 holds the message's word count.
$params dword [6] 0.0 0.0 5.0 0.0 0.0 0.0
.message:
  jz r0 .done
  readi r1
  readf r2
  dec r0
  dec r0
  lconsb r3 4
  mul r1 r1 r3
  lcons r3 $params
  add r1 r1 r3
  stor_p r1 r2
  jmp .message
.done:
  ret
