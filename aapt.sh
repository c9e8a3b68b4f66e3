#!/usr/bin/env bash
# Run by the pom: unpacks each AAR in target/aar, puts its classes into target/classes (Maven puts no AAR on a class
# path), then has Debian's aapt make R.java for the app and every library package, and
# target/formfactorapp.apk with the resources and assets that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S "$cap/res")
packages=com.getcapacitor.android
mkdir -p target/classes target/generated-sources/r
for file in target/aar/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && unzip -q "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then unzip -qqo "$aar/classes.jar" -d target/classes -x 'META-INF/*'; fi
  if [ -d "$aar/res" ]; then
    # aapt 1 knows only <item type="id">, and framework-res (API 29) has no android:lStar.
    find "$aar/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -A "$cap/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J target/generated-sources/r -F target/formfactorapp.apk
