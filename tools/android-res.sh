#!/usr/bin/env bash
# Android "AAR + resources" step for a plain Maven build (no Android SDK, no Gradle).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs.
#
#   android-res.sh <target dir> <R.java output dir> <resource apk (.ap_) path>
#
# 1. explodes target/aar/*.aar      -> target/aar-x/<name>/, classes.jar + libs/*.jar -> target/classes
#    explodes target/aar-test/*.aar (test-only ones) -> classes into target/test-classes
# 2. aapt (Debian package 'aapt', v1) links src/main/res + every AAR's res against the
#    API-29 framework-res.apk, writes R.java for the app package and every AAR package,
#    and the resource apk that Robolectric loads (via com/android/tools/test_config.properties).
set -euo pipefail

TARGET=${1:?target dir}
GEN=${2:?R.java output dir}
APK=${3:?resource apk path}
BASEDIR=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
# extra packages (besides the app's and every AAR's) that need a full R class, colon separated
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found" >&2; exit 1; }

X="$TARGET/aar-x"
mkdir -p "$X" "$TARGET/classes" "$TARGET/test-classes" "$GEN"

# rewrite AGP-era resource syntax that aapt v1 rejects
fixup_res() {
  local res=$1
  [ -d "$res" ] || return 0
  # <id name="x"/>  ->  <item type="id" name="x"/>   ("Found tag id where item is expected")
  # <attr format="float" name="android:alpha"/> in a styleable -> drop format ("Attribute android:alpha has already been defined")
  find "$res" -path '*/values*/*.xml' -type f -exec \
    sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
}

# explode <aar> <classes dest>; echoes the exploded dir
explode() {
  local aar=$1 dest=$2 dir
  dir="$X/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    fixup_res "$dir/res"
    touch "$dir/.done"
  fi
  # classes (re-extracted on every run: 'mvn clean' or a partial target/ must not lose them)
  local j
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    # keep META-INF/*.kotlin_module (Kotlin needs them for top-level functions) and services;
    # exit code 11 = "an exclude pattern matched nothing", which is fine
    unzip -qq -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
      'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
  done
  echo "$dir"
}

RES_ARGS=()   # -S <dir> pairs, in dependency-plugin order
LIB_RES=()
PKGS=()
shopt -s nullglob
# jetified copies (tools/Jetify.java) when present, else the AARs as copied by maven-dependency-plugin
AAR_DIR="$TARGET/aar-jetified"; [ -d "$AAR_DIR" ] || AAR_DIR="$TARGET/aar"
for aar in "$AAR_DIR"/*.aar; do
  dir=$(explode "$aar" "$TARGET/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); LIB_RES+=("$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg=$dir")
done
# test-only AARs (e.g. androidx.test:monitor from Robolectric): classes only, onto the test class path
for aar in "$TARGET"/aar-test/*.aar; do
  [ -f "$AAR_DIR/$(basename "$aar")" ] && continue
  explode "$aar" "$TARGET/test-classes" >/dev/null
done


MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
RES="$BASEDIR/src/main/res"
ASSETS="$BASEDIR/src/main/assets"
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

# skip aapt when nothing changed since the last link
STAMP="$APK"
if [ -f "$STAMP" ] && [ -n "$(find "$GEN" -name R.java -print -quit)" ] \
   && [ -z "$(find "$MANIFEST" "$RES" ${ASSET_ARGS[@]:+"$ASSETS"} "$AAR_DIR" "$0" "$BASEDIR/tools/lib-r.awk" -newer "$STAMP" -print -quit)" ]; then
  echo "android-res.sh: resources up to date ($(basename "$APK"))"
  exit 0
fi

# aapt v1 can't resolve a forward reference (@id/x used above the @+id/x that defines it, as in
# material's layouts). Pre-declare every @+id of every res dir as an id resource in an extra overlay.
IDS="$TARGET/aapt-ids/res"
rm -rf "$IDS"; mkdir -p "$IDS/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$RES" "${LIB_RES[@]}" | sed 's#@+id/##' | sort -u |
    sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/values/ids.xml"

rm -rf "$GEN"; mkdir -p "$GEN"
rm -f "$APK"
SYMS="$TARGET/aapt-symbols"; rm -rf "$SYMS"; mkdir -p "$SYMS"
EXTRA_ARGS=()
[ -n "$EXTRA_R_PACKAGES" ] && EXTRA_ARGS=(--extra-packages "$EXTRA_R_PACKAGES")
# app res first: with aapt v1 the first -S wins on conflicts, the rest are overlays
"$AAPT" package -f -m --auto-add-overlay \
  -J "$GEN" \
  --output-text-symbols "$SYMS" \
  -M "$MANIFEST" \
  -S "$RES" "${RES_ARGS[@]}" -S "$IDS" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  "${EXTRA_ARGS[@]}" \
  -F "$APK"

# One R class per AAR package with only that library's symbols (its R.txt), values from the app's
# R.txt. ('aapt --extra-packages' would instead write the full ~2 MB R into every package: 90 MB of
# R.java for the app, 16 s of javac.) An AAR without R.txt gets the full R via --extra-packages.
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
FULL=()
n=0
for entry in "${PKGS[@]}"; do
  pkg=${entry%%=*}; dir=${entry#*=}
  [ "$pkg" = "$APP_PKG" ] && continue
  out="$GEN/${pkg//.//}/R.java"
  [ -f "$out" ] && continue            # two AARs with one package: first wins (same symbols anyway)
  if [ -f "$dir/R.txt" ]; then
    mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" -f "$BASEDIR/tools/lib-r.awk" "$SYMS/R.txt" "$dir/R.txt" > "$out"
    n=$((n + 1))
  else
    FULL+=("$pkg")
  fi
done
if [ ${#FULL[@]} -gt 0 ]; then
  "$AAPT" package -m --auto-add-overlay -J "$GEN" -M "$MANIFEST" -S "$RES" "${RES_ARGS[@]}" -S "$IDS" \
    -I "$FRAMEWORK_RES" --extra-packages "$(IFS=:; echo "${FULL[*]}")"
fi
echo "android-res.sh: linked ${#LIB_RES[@]} AAR res dirs -> $APK; R.java for $APP_PKG + $n AAR packages (from R.txt)${FULL[*]:+ + full R for ${FULL[*]}}"
