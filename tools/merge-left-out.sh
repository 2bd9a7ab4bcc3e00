#!/bin/sh
# git merge driver for left-out.txt: a file stays out only while both sides still list it
# (usage in .git/config: driver = tools/merge-left-out.sh %O %A %B)
grep -Fxf "$3" "$2" > "$2.merged"; mv "$2.merged" "$2"
