#!/bin/sh
# unpack-aars.sh AAR_FILES_DIR UNPACK_DIR CLASSES_DIR: unzips each AAR and puts its classes.jar and libs/*.jar on the class path
set -e
src=$1; out=$2; classes=$3
mkdir -p "$out" "$classes"
xjar() { unzip -qo "$1" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }  # 11 = only META-INF inside
for f in "$src"/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar)
  rm -rf "$out/$n"; mkdir -p "$out/$n"
  unzip -qo "$f" -d "$out/$n"
  if [ -f "$out/$n/classes.jar" ]; then xjar "$out/$n/classes.jar"; fi
  for j in "$out/$n"/libs/*.jar; do if [ -e "$j" ]; then xjar "$j"; fi; done
done
