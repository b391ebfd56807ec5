#!/usr/bin/env bash
# Compiles the app's resources with aapt: R for the app, the framework and the libraries, BuildConfig,
# the resource apk that Robolectric loads, and the test config that points Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")/.."
aar=target/aar
gen=target/generated-sources/aapt
mkdir -p "$gen" target/test-classes/com/android/tools
res=()
for lib in appcompat-v7 recyclerview-v7 material-dialogs materialprogressbar pagerslidingtabstrip viewpagerindicator pulltorefresh; do
  [ -d "$aar/$lib/res" ] && res+=(-S "$aar/$lib/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:com.afollestad.materialdialogs:me.zhanghai.android.materialprogressbar:com.astuetz.pagerslidingtabstrip:com.viewpagerindicator:com.handmark.pulltorefresh.library:com.miritix:com.miritix.ui
# The app keeps its own Manifest class (the C2D_MESSAGE permission), so aapt's copy goes.
rm -f "$gen/com/lanviro/loadshedding/Manifest.java"
mkdir -p "$gen/com/lanviro/loadshedding"
cat > "$gen/com/lanviro/loadshedding/BuildConfig.java" <<JAVA
package com.lanviro.loadshedding;

public final class BuildConfig {
    public static final boolean DEBUG = ${BUILD_DEBUG:-true};
    public static final String APPLICATION_ID = "com.lanviro.loadshedding";
}
JAVA
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.lanviro.loadshedding
PROPS
