#!/usr/bin/env bash
# Build step run by Maven (generate-sources): the Cordova host's sources, the AARs' classes and
# resources, aapt's R classes and resource package, ButterKnife's R2 and Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework_res=/usr/share/android-framework-res/framework-res.apk
app_package=com.pelbetor.videoconsultamedica
# the project's own R packages; the libraries' are added below
extra_packages=com.pelbetor.cordova.plugin:com.pelbetor.cordova.plugin.video:com.torlarel.lib

# Cordova's Android framework (org.apache.cordova.*) from the npm registry
if [ ! -d "$target/cordova/package/framework/src" ]; then
  mkdir -p "$target/cordova"
  (cd "$target/cordova" && npm pack --silent cordova-android@9.1.0 >/dev/null && tar xzf cordova-android-9.1.0.tgz)
fi

# AARs: classes.jar onto the class path (test-only AARs apart), res/ for aapt
unpack() { # aar-folder classes-folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$target/aars/$name"
    if [ ! -d "$out" ]; then
      mkdir -p "$out"
      unzip -qo "$aar" -d "$out"
      if [ -f "$out/classes.jar" ]; then unzip -qo "$out/classes.jar" -d "$2" -x "META-INF/*" >/dev/null; fi
    fi
  done
}
mkdir -p "$target/classes" "$target/test-aar-classes"
unpack "$target/aar" "$target/classes"
for aar in "$target"/aar-test/*.aar; do
  [ -e "$target/aar/$(basename "$aar")" ] && rm "$aar"
done
unpack "$target/aar-test" "$target/test-aar-classes"

# aapt: R for the app, the project's packages and the libraries, and the resource package
res_args=(-S "$base/src/main/res")
for aar in "$target"/aar/*.aar; do
  res="$target/aars/$(basename "$aar" .aar)/res"
  [ -d "$res" ] && [ -n "$(ls -A "$res")" ] && res_args+=(-S "$res")
  # a library whose code reads its own R at run time
  if [ -s "$(dirname "$res")/R.txt" ]; then
    extra_packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$res")/AndroidManifest.xml" | head -1)"
  fi
done
stamp="$target/aapt.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" -newer "$stamp" -print -quit)" ]; then
  rm -rf "$target/generated-sources/r"
  mkdir -p "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
    -I "$framework_res" --extra-packages "$extra_packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
  # R2 (ButterKnife) holds R's constants under another name
  r="$target/generated-sources/r/com/pelbetor/cordova/plugin"
  sed -e 's/\bR\b/R2/g' "$r/R.java" > "$r/R2.java"
  touch "$stamp"
fi

# Robolectric's binary resource mode reads this from the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
