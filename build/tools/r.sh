#!/usr/bin/env bash
# Makes R (build/app/target/generated-sources/r) and the resources apk outside Maven, as the
# app module's build does, for build/tools/triage.py and check.py. Run after changing src/main/res.
set -euo pipefail
top=$(cd "$(dirname "$0")/../.." && pwd)
T=$top/build/app/target
fw=$T/android/framework
mkdir -p "$T/android" "$fw"
[ -f "$T/android/aars.txt" ] || cp "$top/build/android-libs/target/android/aars.txt" "$T/android/aars.txt"
if [ ! -f "$fw/resources.arsc" ]; then
  (cd "$fw" && unzip -qo ~/.m2/repository/org/robolectric/android-all/14-robolectric-10818077/android-all-14-robolectric-10818077.jar AndroidManifest.xml resources.arsc)
fi
own=$(sed -n 's:.*<android.own.packages>\(.*\)</android.own.packages>.*:\1:p' "$top/build/app/pom.xml")
bash "$top/build/tools/android-res.sh" "$top" "$T" com.lp.diary.time.lock "$fw" "$own" 2>&1 | grep -v 'nothing matches overlay'
