#!/usr/bin/env bash
# Builds the stand-ins for the native libraries that the code loads (stubs/native/*.c) into
# TARGET/native/lib<name>.so, which the tests find through java.library.path.
# Usage: native.sh PROJECT_ROOT TARGET_DIR
set -euo pipefail
root=$1; out=$2/native
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for c in "$root"/stubs/native/*.c; do
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c"
done
