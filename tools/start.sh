#!/usr/bin/env bash
# The start: builds what is needed, starts the API server stand-in, points the app's setting at
# it and starts the app from SplashActivity under Robolectric (stubs/host/apphost/StartApp.java),
# following the user steps in the given file. Usage: bash tools/start.sh [STEPS_FILE]
set -euo pipefail
cd "$(dirname "$0")/.."
steps="${1:-}"
[ -z "$steps" ] || steps="$(cd "$(dirname "$steps")" && pwd)/$(basename "$steps")"
mvn -B -q test-compile
mvn -B surefire:test -Dtest=StartApp -Dsteps="$steps" -Dsurefire.failIfNoSpecifiedTests=false \
  | sed -n '/^> start$/,/^Tests run/p' | grep -v '^Tests run'
