#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Unpacks the AARs that Maven copied to target/aar (main)
# and target/test-aar (tests), puts their classes on the class path, and links the app's
# resources with theirs through Debian's aapt: R.java for the app and each library, and
# target/resources.ap_, the resources Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res
fi

# $1: a folder of AARs, $2: the class folder that gets their classes.
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../$(basename "$aar")")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$OLDPWD/$jar"); fi
        done
    done
}
unpack target/aar "$PWD/target/classes"
unpack target/test-aar "$PWD/target/test-classes"

resources=() packages=()
for dir in target/aar/*/; do
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I "$FRAMEWORK" -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F target/resources.ap_
