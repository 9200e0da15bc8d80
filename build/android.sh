#!/usr/bin/env bash
# Android build steps that Maven has no plugin for.
#   unpack <target>: unzips each AAR in <target>/aar-files to <target>/aars/<name>, and its classes.jar and
#     libs/*.jar into target/classes (androidx.test's into target/test-classes; material-dialogs and its progress bar are left to
#     the relocation step of pom.xml).
#   aapt <target> <framework-res.apk>: links the app's resources with the AARs' by Debian's aapt, writing R
#     for the app, `unnamed` and every library package, and the resource APK that Robolectric loads.
set -e
step=$1; target=$2; aars=$target/aars
if [ "$step" = unpack ]; then
  mkdir -p "$aars" "$target/classes" "$target/test-classes"
  for f in "$target"/aar-files/*.aar; do
    d=$aars/$(basename "$f" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    case "$d" in *core-0.9.6.0*|*library-1.4.2*) continue;; esac
    out=$target/classes
    case "$d" in *monitor*|*espresso*) out=$target/test-classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  done
  exit 0
fi
res=(); pkgs=unnamed
for d in "$aars"/*/; do
  case "$d" in *monitor*|*espresso*) continue;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
mkdir -p "$target/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$pkgs" -I "$3" -F "$target/resources.ap_"
