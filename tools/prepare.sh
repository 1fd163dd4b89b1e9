#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes, builds res/ and the AARs' res/ with Debian's aapt into
# R.java and a resource APK, writes Robolectric's test_config.properties, and builds the native
# engine stand-in (stubs/engine/*.c) with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"

# 1. AARs: unpack, fix their res for aapt v1, and copy their classes once per target/classes
packages=()
resdirs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-x/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -d "$d/res" ] && python3 tools/fixres.py "$d/res"
    touch "$d/.done"
  fi
  if [ ! -f "$T/classes/.libs-$name" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
    done
    touch "$T/classes/.libs-$name"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the old support library's resources clash with androidx core's and are not needed
  case "$name" in support-compat-*) continue;; esac
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then packages+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
done

# 2. Resources: one call builds the app's res/ with every AAR's res/
gen="$T/r-tmp"; rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' com.renneza.quatavo.android com.renneza.module.myps "${packages[@]}" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar, an attribute of API 31 that this aapt drops:
# give that field the index of the library's own lStar attribute, which is never set either
find "$gen" -name R.java -exec sed -i 's/^\(\s*public static final int ColorStateListItem\)_lStar = \([0-9]*\);/&\n\1_android_lStar = \2;/' {} +
# rewrite R.java only where it changed, so the compiler sees no new sources
(cd "$gen" && find . -name R.java) | while read -r f; do
  mkdir -p "$(dirname "$T/generated-sources/r/$f")"
  cmp -s "$gen/$f" "$T/generated-sources/r/$f" || cp "$gen/$f" "$T/generated-sources/r/$f"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.renneza.quatavo
PROPS

# 3. The native engine stand-in
if ls stubs/engine/*.c >/dev/null 2>&1; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/engine/*.c -o "$T/native/libcyrovik-mobile-engine.so"
fi
