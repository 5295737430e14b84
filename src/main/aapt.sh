#!/bin/bash
# Unpacks the AARs and jars that Maven copied to target/lib into target/classes, then makes R
# (target/r) and the resource apk for Robolectric (target/app.ap_) with Debian's aapt.
set -e
t=target; mkdir -p $t/aar $t/classes $t/r; res=(); pk=()
for f in $t/lib/*; do
  n=$(basename ${f%.*}); d=$t/aar/$n
  if [[ $f == *.jar ]]; then unzip -qo $f -d $t/classes; continue; fi
  rm -rf $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  rm -rf $d/res/*-v3[0-9]* $d/res/*-v[4-9][0-9]*
  m=$d/res/values/values.xml; grep -qs '<macro' $m && perl -i -pe 'BEGIN{open F,"<",shift; local $/; %m=<F>=~/<macro name="([^"]+)">([^<]*)</g} s/\@macro\/(\w+)/$m{$1}/g; $_="" if /<macro /' $m $(grep -rl '@macro/\|<macro' $d/res)
  find $d/res -name '*.xml' -exec perl -i -pe 's/<id name=/<item type="id" name=/g; s/"\@id\//"\@+id\//g; s/ android:lStar="[^"]*"//g;
    s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g;
    s/(<attr name="android:[^"]*") format="[^"]*"/$1/g; s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g' {} +
  res+=(-S $d/res); pk+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
done
rm -f $t/classes/module-info.class
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pk[*]}") -J $t/r -F $t/app.ap_
