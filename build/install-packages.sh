#!/usr/bin/env bash
# Installs the Debian packages that the build and the stand-ins use: aapt and the framework
# resources (R classes and the resource APK), espeak-ng and sox (spoken test audio), pocketsphinx
# with its English model (speech recognition in the transcription stand-ins).
set -euo pipefail
need=(aapt android-framework-res espeak-ng sox libsox-fmt-mp3 pocketsphinx pocketsphinx-en-us)
missing=()
for p in "${need[@]}"; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
