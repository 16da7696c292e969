#!/bin/bash
# Run by Maven in generate-sources (exec-maven-plugin), and by build/compile-check.sh.
#   bash build/prepare.sh OUT
# Reads the AAR lists that dependency:build-classpath wrote ($AARS/aars-main.txt, aars-test.txt;
# AARS defaults to OUT), unpacks each AAR once into $AARS/aar/ (its res/ rewritten for aapt v1),
# then, unless NO_COPY=1, copies their classes into OUT/classes (test-only AARs into
# OUT/test-classes). Then aapt packages src/main/res + the AAR res into OUT/resources.ap_, writes
# R for both app packages and each library into OUT/generated-sources/r, and the Robolectric
# config OUT/test-classes/com/android/tools/test_config.properties.
# With KEEP_GOING=1 a res file that aapt rejects is dropped (from a copy) and aapt retried.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=$(mkdir -p "$1" && cd "$1" && pwd)
AARS=${AARS:-$OUT}
FW=/usr/share/android-framework-res/framework-res.apk
list() { tr ':' '\n' < "$AARS/$1" | grep . || true; }
unpack() {
    local d="$AARS/aar/$(basename "$1" .aar)"
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
        case "$1" in */com/android/support/*) rm -rf "$d/res" "$d/R.txt";; esac
        [ -d "$d/res" ] && python3 "$ROOT/build/res.py" fix "$d/res"
        touch "$d/.done"
    fi
    echo "$d"
}
MAIN=(); for a in $(list aars-main.txt); do MAIN+=("$(unpack "$a")"); done
TEST=(); for a in $(list aars-test.txt); do d=$(unpack "$a"); [[ " ${MAIN[*]} " == *" $d "* ]] || TEST+=("$d"); done

if [ "$NO_COPY" != 1 ] && ! cat "$AARS"/aars-*.txt | cmp -s - "$OUT/classes/.aars"; then
    copy() { for d in "${@:2}"; do for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$OUT/$1"; fi; done; done; }
    mkdir -p "$OUT/classes" "$OUT/test-classes"
    copy classes "${MAIN[@]}"; copy test-classes "${TEST[@]}"
    cat "$AARS"/aars-*.txt > "$OUT/classes/.aars"
fi

GEN="$OUT/generated-sources/r"; SYM="$OUT/r-symbols"
rm -rf "$GEN" "$SYM"; mkdir -p "$GEN" "$SYM"
MANIFEST="$ROOT/src/main/AndroidManifest.xml"
RES="$ROOT/src/main/res"
if [ "$KEEP_GOING" = 1 ]; then rm -rf "$OUT/res-copy"; mkdir -p "$OUT/res-copy"; [ -d "$RES" ] && cp -r "$RES/." "$OUT/res-copy/"; RES="$OUT/res-copy"; fi
ARGS=(-S "$RES"); for d in "${MAIN[@]}"; do [ -d "$d/res" ] && ARGS+=(-S "$d/res"); done
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
for try in $(seq 30); do
    if aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${ARGS[@]}" "${ASSETS[@]}" -I "$FW" -J "$GEN" \
        -F "$OUT/resources.ap_" --extra-packages com.jalrinix.video.editor --output-text-symbols "$SYM" 2> "$OUT/aapt.log"; then
        break
    fi
    cat "$OUT/aapt.log" >&2
    [ "$KEEP_GOING" = 1 ] || exit 1
    BAD=$(grep -o "^$RES/[^:]*" "$OUT/aapt.log" | sort -u)
    [ -n "$BAD" ] || { echo "prepare.sh: aapt failed on no file of src/main/res" >&2; exit 1; }
    echo "prepare.sh: dropping for this check: $BAD" >&2; rm -f $BAD
done
python3 "$ROOT/build/res.py" lib-r "$SYM/R.txt" "$GEN" "${MAIN[@]}"

if [ "$NO_COPY" != 1 ]; then
    mkdir -p "$OUT/test-classes/com/android/tools"
    cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.obvovan.vid_add
EOP
fi
