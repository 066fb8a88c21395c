#!/usr/bin/env bash
# Builds the stand-in JNI library (stubs/native/*.c) for this machine's own architecture.
# $1: the JDK's home (its include/ holds jni.h), $2: the output folder.
set -e
here=$(cd "$(dirname "$0")" && pwd)
jdk=$1; out=$2
mkdir -p "$out"
srcs=$(ls "$here"/*.c 2>/dev/null || true)
[ -n "$srcs" ] || exit 0
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" $srcs \
    $(pkg-config --cflags --libs libavformat libavcodec libswresample libavfilter libavutil aubio) -lm \
    -o "$out/liblannedoraudio.so"
