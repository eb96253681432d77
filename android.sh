#!/bin/sh
# Does the Android build's part that Maven has no plugin for, run by the pom before compiling:
# the classes of the AARs that the pom copied to target/aar (the support library's into
# target/classes, Robolectric's test ones into target/test-classes), R and the resource apk from
# Debian's aapt, and the test config through which Robolectric finds the manifest and that apk.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for aar in $T/aar/*.aar; do
    case $(basename "$aar") in
        appcompat-* | multidex-* | support-* | animated-vector-drawable-*) out=$T/classes ;;
        *) out=$T/test-classes ;;
    esac
    unzip -qo -p "$aar" classes.jar > $T/aar/classes.jar
    unzip -qo $T/aar/classes.jar -d $out
done
rm -rf $T/aar/appcompat-res
unzip -qo $T/aar/appcompat-v7-*.aar 'res/*' -d $T/aar/appcompat-res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S $T/aar/appcompat-res/res --extra-packages android.support.v7.appcompat \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.lordenor.max.myclock
EOF
