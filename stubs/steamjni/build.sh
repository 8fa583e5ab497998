#!/bin/sh
# Builds the SteamJNI stand-in (Steam is an outside host) into the working directory as
# libSteamJNI.so, where SteamGameAPI's System.loadLibrary("SteamJNI") looks for it.
set -e
JDK="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")"
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" \
	-o libSteamJNI.so "$(dirname "$0")/SteamJNI.c"
