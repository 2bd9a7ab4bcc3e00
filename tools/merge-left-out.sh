#!/bin/sh
# git merge driver for left-out.txt (in .git/config: driver = sh tools/merge-left-out.sh %O %A %B):
# a line removed on either side is removed, a line added on either side is added; the list stays sorted.
python3 - "$1" "$2" "$3" <<'PY'
import sys
base, ours, theirs = (set(l for l in open(p).read().split('\n') if l) for p in sys.argv[1:4])
merged = (base - (base - ours) - (base - theirs)) | (ours - base) | (theirs - base)
open(sys.argv[2], 'w').write('\n'.join(sorted(merged)) + '\n')
PY
