#!/bin/sh
# Called by the pom in generate-sources, after dependency:copy-dependencies put the AARs in target/aars/.
# Unpacks them, runs aapt (merged res -> target/resources.ap_ + R.java with final ids), and puts the
# compiled R classes and every AAR's classes.jar (test-scoped ones too) into target/classes.
set -e
cd "$(dirname "$0")"
T=$PWD/target
RES="" PKGS=""
rm -rf $T/r && mkdir -p $T/r $T/classes
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  if [ -d $d/res ]; then
    RES="$RES -S $d/res"
    # aapt v1 rejects what aapt2 accepts: a format on an android: attr, the <id name=".."/> tag,
    # and an @id/x used before its @+id/x
    find $d/res -name '*.xml' -exec sed -i -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' {} +
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"  # an R class for each AAR with res
  fi
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" -J $T/r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
