#!/usr/bin/env bash
# Starts mAdCall in the MicroEmulator window on fresh RMS, with the ad-service stand-in
# (stubs/adservice) on 127.0.0.1:$PORT and the device stand-ins of stubs/ ahead of MicroEmulator.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8080}"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" adservice.AdServiceStub "$PORT" stubs/adservice &
trap 'kill $!' EXIT
sleep 1
java -Duser.home="$(mktemp -d)" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -cp "$CP" org.microemu.app.Main mAdCall --propertiesjad src/main/jad/mAdCall.jad "$@"
