#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework resources, the server stand-in's npm
# packages), then builds the app and runs every test. Its arguments go on to Maven:
# `bash tools/test.sh -q -Dtest=StartApp` starts the app.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi
if [ -f stubs/server/package.json ]; then
    (cd stubs/server && npm ci --no-audit --no-fund)
fi
mvn -B test "$@"
