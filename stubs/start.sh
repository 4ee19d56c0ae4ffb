#!/usr/bin/env bash
# Starts the app here: the Mealie and Gemini stand-ins on 127.0.0.1, then the app in its host
# (Robolectric launches MainActivity through the launcher intent; stubs/host/.../AppLauncher.kt).
set -euo pipefail
cd "$(dirname "$0")/.."
MEALIE_PORT=${MEALIE_PORT:-9925}; GEMINI_PORT=${GEMINI_PORT:-9926}
TOKEN=${MEALIE_TOKEN:-local-mealie-token}; KEY=${GEMINI_KEY:-local-gemini-key}
mkdir -p target
python3 stubs/mealie_stub.py --port "$MEALIE_PORT" --token "$TOKEN" --data target/mealie-data &
python3 stubs/gemini_stub.py --port "$GEMINI_PORT" --key "$KEY" &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
# Robolectric's native graphics (for the screen's PNG) exist for x86_64 only in the pinned runtime.
graphics=""; [ "$(uname -m)" = x86_64 ] && graphics="-Drobolectric.graphicsMode=NATIVE -Dvibecooker.shot=$PWD/target/first-screen.png"
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dhost.args="-Dvibecooker.gemini.url=http://127.0.0.1:$GEMINI_PORT/ $graphics"
echo "Mealie stand-in: http://127.0.0.1:$MEALIE_PORT  token: $TOKEN"
echo "Gemini stand-in: http://127.0.0.1:$GEMINI_PORT/  key: $KEY"
