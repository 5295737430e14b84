#!/bin/bash
# Fetches the AARs and jars below without their clashing transitive ranges, unpacks them into
# target/classes, then makes R (target/r) and Robolectric's resource apk (target/app.ap_) with aapt.
set -e
t=target; mkdir -p $t/aar $t/classes $t/r; res=(); pk=()
if [ ! -d $t/lib ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>app</groupId><artifactId>aars</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
<outputDirectory>lib</outputDirectory><stripVersion>true</stripVersion><artifactItems>'
    for a in androidx.{activity:activity:1.13.0,fragment:fragment:1.9.1,viewpager:viewpager:1.1.0,test:monitor:1.8.0} \
        androidx.appcompat:appcompat{,-resources}:1.8.0 com.google.android.material:material:1.14.0 \
        androidx.core:core:1.19.1 androidx.core:core-viewtree:1.0.0 androidx.savedstate:savedstate-android:1.4.0 \
        androidx.lifecycle:lifecycle-{runtime-android,viewmodel-android,viewmodel-savedstate-android,livedata-core}:2.11.1 \
        androidx.lifecycle:lifecycle-common-jvm:2.11.1:jar androidx.navigationevent:navigationevent-android:1.0.0 \
        androidx.tracing:tracing-android:2.0.0 androidx.arch.core:core-runtime:2.2.0 androidx.arch.core:core-common:2.2.0:jar \
        androidx.collection:collection-jvm:1.5.0:jar androidx.annotation:annotation-{jvm:1.9.1:jar,experimental:1.4.1} \
        androidx.{dynamicanimation:dynamicanimation:1.0.0,recyclerview:recyclerview:1.3.2,transition:transition:1.5.0} \
        androidx.{viewpager2:viewpager2:1.1.0,customview:customview:1.1.0,drawerlayout:drawerlayout:1.1.1,cardview:cardview:1.0.0} \
        androidx.{coordinatorlayout:coordinatorlayout:1.1.0,constraintlayout:constraintlayout:2.0.1,interpolator:interpolator:1.0.0} \
        androidx.graphics:graphics-shapes-android:1.0.1 androidx.emoji2:emoji2{,-views-helper}:1.3.0 \
        androidx.vectordrawable:vectordrawable{,-animated}:1.1.0 androidx.versionedparcelable:versionedparcelable:1.1.1; do
      IFS=: read g i v y <<< "$a"
      echo "<artifactItem><groupId>$g</groupId><artifactId>$i</artifactId><version>$v</version><type>${y:-aar}</type></artifactItem>"
    done; echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > $t/aars.xml
  mvn -B -q -f $t/aars.xml dependency:copy
fi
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
