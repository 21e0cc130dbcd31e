#!/bin/sh
# Builds the native video SDK stand-in: build.sh JAVA_HOME OUT_DIR (run by Maven in process-classes).
set -e
mkdir -p "$2"
exec gcc -shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux" \
	-o "$2/libMacSdkJni.so" "$(dirname "$0")/MacSdkJni.c"
