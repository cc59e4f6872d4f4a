#!/usr/bin/env bash
# Starts the app's server stand-in (AppServerStandIn on the loopback address, set as the app's server
# address) and the program with Robolectric as its host: LockTimeApplication from the manifest, then the
# launcher LaunchActivity, past its splash to the consent dialog; prints the texts on the screen and, where
# Robolectric's native graphics run (x86_64 Linux, macOS), saves it as build/app/target/start/launch.png.
set -euo pipefail
cd "$(dirname "$0")/../.."
case "$(uname -s)-$(uname -m)" in
  Linux-x86_64|Darwin-*) mode=NATIVE ;;
  *) mode=LEGACY ;;
esac
mvn -B --no-transfer-progress -pl build/app -am test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.jvm=-Drobolectric.graphicsMode=$mode" | grep -E '^(server|screen|texts|png):|Tests run:|BUILD|ERROR'
