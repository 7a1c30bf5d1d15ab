# Run by the build: installs Capacitor, unpacks the AARs, links res and assets for Robolectric.
set -e
cd "$(dirname "$0")"
npm ci --no-audit --no-fund -s
cap=node_modules/@capacitor/android/capacitor/src/main
t=target
rm -rf $t/x $t/r $t/assets
mkdir -p $t/x $t/classes $t/r $t/assets $t/test-classes/com/android/tools
res="-S src/main/res -S $cap/res"
pkgs=
for a in $t/aar/*.aar; do
  d=$t/x/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
  # aapt 1 knows neither <id name=…/> nor android:lStar (API 31).
  [ -d $d/res ] && res="$res -S $d/res" && find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' -e 's/android:lStar/android_lStar/' {} +
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
cp -r $cap/assets/. src/main/assets/. $t/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A $t/assets -J $t/r \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.getcapacitor.android \
  --extra-packages "${pkgs#:}" -F $t/app.apk
printf "android_resource_apk=$PWD/$t/app.apk\nandroid_merged_manifest=$PWD/src/main/AndroidManifest.xml\n" > $t/test-classes/com/android/tools/test_config.properties
