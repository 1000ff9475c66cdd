#!/usr/bin/env bash
# The Android steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources:
# unpacks the AARs that copy-dependencies left in target/aar onto the class outputs, links the
# resources with aapt into R sources and resources.ap_, writes Robolectric's resource config and
# builds the native stand-in libsnack (stubs/snack). Argument: the JDK home, for the JNI headers.
set -euo pipefail
cd "$(dirname "$0")"
jdk=$1
t=target
app=com.solvefen.picturequotes.imaginationquotes
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native
res=(-S src/main/res -S stubs/res)
packages=com.jarvanmo.exoplayerview

unpack() { # an AAR, the class output it belongs to
    local dir=$t/aar/unpacked/$(basename "$1" .aar)
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
}
for aar in $t/aar/main/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aar/test/*.aar; do
    if [ ! -f "$t/aar/main/$(basename "$aar")" ]; then unpack "$aar" $t/test-classes; fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$app
EOF

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" stubs/snack/snack.c -o $t/native/libsnack.so

# copy-dependencies never deletes old copies: start each build without them.
rm -rf $t/aar
