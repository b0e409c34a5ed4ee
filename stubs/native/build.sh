#!/bin/bash
# Builds each stand-in native library stubs/native/<Name>.c into target/lib<Name>.so (JNI).
set -e
jdk=${1:-$JAVA_HOME}
for c in stubs/native/*.c; do
  n=$(basename $c .c)
  gcc -shared -fPIC -O2 -I$jdk/include -I$jdk/include/linux $c -o target/lib$n.so
done
