#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the Android libraries that are served only as AARs onto the
# class path, then makes R and the resources apk with aapt (a second apk adds the assets that only tests use).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/generated-sources/aapt $t/classes $t/aars/x $t/test-assets
res=()
pkgs=com.tordaro
for aar in $t/aars/*.aar; do
    d=$t/aars/x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
        done
        # aapt1 refuses a format on a framework attribute inside a declare-styleable.
        if [ -f "$d/res/values/values.xml" ]; then
            sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' "$d/res/values/values.xml"
        fi
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for aar in $t/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > "${aar%.aar}.jar"
done

aapt_package() {
    aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I $fw --extra-packages "$pkgs" "$@"
}
aapt_package -m -J $t/generated-sources/aapt -A src/main/assets -F $t/resources.ap_
rm -rf $t/test-assets && cp -r src/main/assets $t/test-assets
if [ -d src/test/assets ]; then cp -r src/test/assets/. $t/test-assets/; fi
aapt_package -A $t/test-assets -F $t/test-resources.ap_
