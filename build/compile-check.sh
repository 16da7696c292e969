#!/bin/bash
# Compile check of the WHOLE tree (src/main/java + stubs/java + generated R) with javac into a
# private temp dir: never touches target/, safe to run concurrently with mvn and with itself.
#   bash build/compile-check.sh            all javac errors (up to 2000)
#   bash build/compile-check.sh PATHPART   only the errors whose file path contains PATHPART
# R comes from whatever src/main/res holds: a res file that aapt rejects is reported and left
# out of this check (not of the real build). The dependency class path and unpacked AARs are
# cached in ${TMPDIR:-/tmp}/vidadd-cc-<hash of pom.xml> (a changed pom.xml gets a new cache).
# Exit status: javac's (0 = the tree compiles).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
CACHE=${TMPDIR:-/tmp}/vidadd-cc-$(md5sum "$ROOT/pom.xml" | cut -c1-8)
mkdir -p "$CACHE"
(
    flock 9
    if [ ! -f "$CACHE/ready" ]; then
        cd "$ROOT"
        mvn -q -B dependency:build-classpath -DincludeScope=test -DexcludeTypes=aar -Dmdep.outputFile="$CACHE/jars.txt"
        mvn -q -B dependency:build-classpath -DincludeScope=runtime -DincludeTypes=aar -Dmdep.outputFile="$CACHE/aars-main.txt"
        : > "$CACHE/aars-test.txt"
        AARS="$CACHE" NO_COPY=1 KEEP_GOING=1 bash build/prepare.sh "$CACHE/warm" > /dev/null 2>&1 || true
        touch "$CACHE/ready"
    fi
) 9> "$CACHE.lock"
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
AARS="$CACHE" NO_COPY=1 KEEP_GOING=1 bash "$ROOT/build/prepare.sh" "$TMP" >&2 || echo "compile-check: R generation failed" >&2
CP=$(cat "$CACHE/jars.txt")
for j in "$CACHE"/aar/*/classes.jar "$CACHE"/aar/*/libs/*.jar; do [ -f "$j" ] && CP="$CP:$j"; done
find "$ROOT/src/main/java" "$ROOT/stubs/java" "$TMP/generated-sources/r" -name '*.java' 2>/dev/null > "$TMP/sources"
set +e
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 2000 -proc:none -d "$TMP/classes" -cp "$CP" @"$TMP/sources" > "$TMP/javac.log" 2>&1
RC=$?
if [ -n "$1" ]; then
    awk -v p="$1" '/^\/.*\.java:[0-9]+: /{show = index($0, p) > 0} show' "$TMP/javac.log"
    grep -E '^[0-9]+ errors?$' "$TMP/javac.log"
else
    cat "$TMP/javac.log"
fi
echo "compile-check: javac exit $RC ($(wc -l < "$TMP/sources") files)"
exit $RC
