#!/usr/bin/env bash
# Prepares build/tools/triage.py and check.py outside Maven: the class path (classpath.txt), the
# Kotlin compiler's own class path with its plugins (kotlinc-classpath.txt), and R
# (generated-sources/r) with the resources apk, as the app module's build makes them.
# Run after changing src/main/res or a dependency.
set -euo pipefail
top=$(cd "$(dirname "$0")/../.." && pwd)
T=$top/build/app/target
fw=$T/android/framework
mkdir -p "$T/android" "$fw"
[ -d "$top/build/android-libs/target/classes/androidx" ] || mvn -q -f "$top/pom.xml" -pl build/android-libs,build/android-test-libs compile
mvn -q -f "$top/build/android-libs/pom.xml" dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile="$T/libs-cp.txt"
aa=~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
echo "$(tr ':' '\n' < "$T/libs-cp.txt" | grep -v '\.aar$' | paste -sd:):$top/build/android-libs/target/classes:$aa" > "$T/classpath.txt"
kv=$(sed -n 's:.*<kotlin.version>\(.*\)</kotlin.version>.*:\1:p' "$top/pom.xml")
mkdir -p "$T/kotlinc"
cat > "$T/kotlinc/pom.xml" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>local</groupId><artifactId>kotlinc</artifactId><version>1</version><dependencies>
<dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId><version>$kv</version></dependency>
<dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compose-compiler-plugin-embeddable</artifactId><version>$kv</version></dependency>
<dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-parcelize-compiler</artifactId><version>$kv</version></dependency>
</dependencies></project>
POM
mvn -q -f "$T/kotlinc/pom.xml" dependency:build-classpath -Dmdep.outputFile="$T/kotlinc-classpath.txt"
[ -f "$T/android/aars.txt" ] || cp "$top/build/android-libs/target/android/aars.txt" "$T/android/aars.txt"
if [ ! -f "$fw/resources.arsc" ]; then
  (cd "$fw" && unzip -qo ~/.m2/repository/org/robolectric/android-all/14-robolectric-10818077/android-all-14-robolectric-10818077.jar AndroidManifest.xml resources.arsc)
fi
own=$(sed -n 's:.*<android.own.packages>\(.*\)</android.own.packages>.*:\1:p' "$top/build/app/pom.xml")
bash "$top/build/tools/android-res.sh" "$top" "$T" com.lp.diary.time.lock "$fw" "$own" 2>&1 | grep -v 'nothing matches overlay'
