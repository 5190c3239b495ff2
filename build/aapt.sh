#!/usr/bin/env bash
# Unpacks the aars that maven-dependency-plugin copied into $1/files: each one's classes go into $1/classes
# (added to the class paths by the pom), its res/, assets/ and manifest into $1/<name>/. Then makes R (for com.calravel,
# the packages that import R under their own name, and every aar's package) and the resource apk that
# Robolectric reads, with Debian's aapt.
set -euo pipefail
aar=$1 target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$base/src/main/res")
if [ -d "$base/src/main/assets" ]; then res+=(-A "$base/src/main/assets"); fi
packages=com.calravel.commons:com.calravel.player:com.solvevia
mkdir -p "$aar/classes"
for file in "$aar"/files/*.aar; do
  dir="$aar/$(basename "$file" .aar)"
  if [ ! -f "$dir/.unpacked" ] || [ "$file" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$file" classes.jar AndroidManifest.xml 'res/*' 'assets/*' 'libs/*.jar' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$aar/classes"; fi
    done
    # Debian's aapt wants <item type="id" name="x"/> where newer aars write <id name="x"/>
    if [ -d "$dir/res" ]; then
      { grep -rlE '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then res+=(-A "$dir/assets"); fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
