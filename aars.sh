#!/bin/sh
# Run by Maven (exec-maven-plugin) after it copied the AARs into target/aar: Maven puts no AAR on a
# class path, so each one's classes.jar and libs/*.jar are unpacked into target/classes (Robolectric's
# own androidx.test AARs into target/test-classes), and Debian's aapt compiles the app's res with the
# AARs' res into R sources and target/resources.ap_, the resources that Robolectric loads.
set -e
cd "$(dirname "$0")/target"
res=
pkgs=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $aar in aar/androidx.*) out=test-classes ;; *) out=classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  [ $out = classes ] || continue
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
