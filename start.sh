#!/usr/bin/env bash
# The start: builds the app, then launches SplashActivity under Robolectric (the host here) with the
# backend stand-in running; writes target/screen.png and prints the texts on screen.
# Usage: bash start.sh [seconds to let the app run, default 4]
set -euo pipefail
cd "$(dirname "$0")"
(cd stubs/server && npm ci --silent --no-audit --no-fund)
mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false -Dfensib.seconds="${1:-4}"
