#!/bin/sh
# aapt-all.sh MANIFEST APP_RES UNPACK_DIR GEN_DIR OUT_APK FRAMEWORK_RES ASSETS: one aapt run over the app's res and every AAR's res
set -e
manifest=$1; appres=$2; aars=$3; gen=$4; apk=$5; fw=$6; assets=$7
S=""; P=""
for d in "$aars"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
P=${P#:}
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$fw" -S "$appres" $S ${P:+--extra-packages $P} -A "$assets" -J "$gen" -F "$apk"
