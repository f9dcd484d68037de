#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that
# maven-dependency-plugin copied to target/aars on the class path (test-only ones into
# target/test-classes) and runs Debian's aapt, which writes R for the app and every library and
# the resource apk that Robolectric reads (see src/test/resources/com/android/tools).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() packages=()
# The leftmost -S wins, so material and appcompat come first.
for aar in $(ls "$t"/aars/material-*.aar "$t"/aars/appcompat-*.aar; ls "$t"/aars/*.aar | grep -v -e /material- -e /appcompat-); do
    dir="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    dest="$t/classes"
    case "$(basename "$aar")" in monitor-*|espresso-*) dest="$t/test-classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$dest" = "$t/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is the app's own src/main/java/androidx/cardview/R.java.
    [ "$package" = androidx.cardview ] || packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
