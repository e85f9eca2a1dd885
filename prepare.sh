#!/usr/bin/env bash
# Build steps Maven has no plugin for, run at generate-sources (pom.xml):
# the classes of the copied AARs, the resource APK and the R classes of androidx.work,
# androidx.swiperefreshlayout and androidx.core (aapt), and the keystore that stubs/ serves HTTPS with (keytool).
set -euo pipefail
cd "$(dirname "$0")"
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/classes $t/test-classes $t/aar-tmp $t/aar-res

for aar in $t/aars/*.aar; do
  case "$(basename "$aar")" in monitor.aar|espresso-idling-resource.aar) dest=$t/test-classes;; *) dest=$t/classes;; esac
  rm -f $t/aar-tmp/classes.jar
  unzip -o -q "$aar" classes.jar -d $t/aar-tmp 2>/dev/null || continue
  unzip -o -q $t/aar-tmp/classes.jar -d $dest -x 'META-INF/*' 2>/dev/null || true
done

res=()
for lib in work-runtime swiperefreshlayout core; do
  rm -rf $t/aar-res/$lib
  unzip -o -q $t/aars/$lib.aar 'res/*' -d $t/aar-res/$lib
  res+=(-S $t/aar-res/$lib/res)
done
# Of androidx.core only its values (ViewCompat reads R.id), less android:lStar, which the API 29
# framework lacks.
find $t/aar-res/core/res -mindepth 1 -maxdepth 1 ! -name values -exec rm -rf {} +
sed -i '/android:lStar/d' $t/aar-res/core/res/values/values.xml
rm -rf $t/r-all $t/generated-sources/r
mkdir -p $t/r-all $t/generated-sources/r
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$fw" -F $t/resources.ap_ \
  -m -J $t/r-all --extra-packages androidx.work:androidx.swiperefreshlayout:androidx.core
# The app's own R.java is in src/main/java; only the libraries' R classes are compiled.
cp -r $t/r-all/androidx $t/generated-sources/r/

[ -f $t/stub-keystore.p12 ] || keytool -genkeypair -keystore $t/stub-keystore.p12 -storetype PKCS12 \
  -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=acmeapp.example -ext SAN=dns:acmeapp.example,dns:mirror.acmeapp.example 2>/dev/null
