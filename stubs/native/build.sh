#!/bin/sh
# Builds the stand-in native library: stubs/native/build.sh OUTDIR -> OUTDIR/libnative-lib.so
# (for the machine's own JVM, x86_64 or aarch64). JNI headers come from $JAVA_HOME/include, or from
# the JDK that `javac` on the PATH belongs to.
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=$JAVA_HOME
if [ ! -f "$JDK/include/jni.h" ]; then
    JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
if [ ! -f "$JDK/include/jni.h" ]; then
    echo "jni.h not found under $JDK/include (set JAVA_HOME to a JDK)" >&2
    exit 1
fi
mkdir -p "$OUT"
${CC:-gcc} -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/libnative-lib.so" "$HERE/native-lib.c"
