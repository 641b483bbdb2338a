#!/usr/bin/env bash
# Run before the app module builds (the parent pom runs it at validate). Makes the AAR dependencies
# of app/pom.xml usable by plain Maven + Debian aapt:
#  1. lists the dependency graph (POMs only: maven-dependency-plugin 3.x tree needs no jars);
#  2. for every node whose POM says <packaging>aar</packaging> and whose .jar is not in the local
#     repository, fetches the .aar and writes its classes.jar next to it as <artifact>-<version>.jar
#     (an empty jar for Kotlin-multiplatform roots, whose .aar holds no classes).
#     Maven then accepts that untracked jar as "locally installed"; .mvn/aar maps type aar -> .jar;
#  3. compiles src/main/res + every AAR's res/ with aapt into app/target/aar/resources.ap_ and
#     compiles the R classes of every library package into app/target/aar/r.jar (the app's own R is
#     hand-written, so aapt's one is dropped).
# Paths: this script runs in app/ (the module, surefire's working directory); sources are in ../src.
set -euo pipefail
cd "$(dirname "$0")"
REPO=${MAVEN_REPO:-$HOME/.m2/repository}
SRC=../src/main
T=target/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# applicationId = BuildConfig.APPLICATION_ID; the manifest's package= is the R/namespace package
APP_ID=$(sed -n 's/.*String APPLICATION_ID = "\([^"]*\)".*/\1/p' $SRC/java/com/example/printer/BuildConfig.java)
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $SRC/AndroidManifest.xml | head -1)
[ -n "$APP_ID" ] && [ -n "$APP_PKG" ] || { echo "aar.sh: no APPLICATION_ID or manifest package" >&2; exit 1; }
EXT=$PWD; while [ ! -d "$EXT/.mvn/aar" ] && [ "$EXT" != / ]; do EXT=$(dirname "$EXT"); done   # .mvn sits in the repo root
MVN="mvn -q -B -Dmaven.repo.local=$REPO -Dmaven.ext.class.path=$EXT/.mvn/aar"
mkdir -p $T
# "merged" manifest as AGP would write it: package=applicationId, class names made absolute
sed -e "s/package=\"$APP_PKG\"/package=\"$APP_ID\"/" -e "s/android:name=\"\./android:name=\"$APP_PKG./g" \
  $SRC/AndroidManifest.xml > $T/AndroidManifest.xml

$MVN org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree -DoutputFile=$T/tree.txt
aars=() missing=()
for gav in $(sed 's/^[| +\\-]*//' $T/tree.txt | tail -n +2 | cut -d: -f1,2,4 | sort -u); do
  IFS=: read -r g a v <<<"$gav"; b=$REPO/${g//.//}/$a/$v/$a-$v
  grep -q '<packaging>aar</packaging>' "$b.pom" 2>/dev/null || continue
  aars+=("$gav")
  [ -f "$b.jar" ] || [ -f "$b.aar" ] || missing+=("$gav")
done

if [ ${#missing[@]} -gt 0 ]; then   # one Maven run fetches all missing .aar files
  mkdir -p $T/fetch
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>0</version><dependencies>'
    for gav in "${missing[@]}"; do IFS=: read -r g a v <<<"$gav"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done; echo '</dependencies></project>'; } > $T/fetch/pom.xml
  $MVN -f $T/fetch/pom.xml -Dmaven.ext.class.path= org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve -DexcludeTransitive=true >/dev/null
fi

rm -rf $T/res && mkdir -p $T/res $T/empty
res_args=() pkgs=()
for gav in "${aars[@]}"; do
  IFS=: read -r g a v <<<"$gav"; b=$REPO/${g//.//}/$a/$v/$a-$v
  if [ ! -f "$b.jar" ]; then
    if unzip -l "$b.aar" classes.jar >/dev/null 2>&1; then unzip -p "$b.aar" classes.jar > "$b.jar.tmp"
    else (cd $T/empty && jar cf "$b.jar.tmp" .); fi
    mv "$b.jar.tmp" "$b.jar"
  fi
  [ -f "$b.aar" ] || continue
  if unzip -l "$b.aar" 'res/*' >/dev/null 2>&1; then
    unzip -q -o "$b.aar" 'res/*' AndroidManifest.xml -d "$T/res/$g:$a:$v"
    # aapt2-era shorthand that Debian's aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
    find "$T/res/$g:$a:$v/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$T/res/$g:$a:$v/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/res/$g:$a:$v/AndroidManifest.xml" | head -1)")
  fi
done

# Debian's framework-res.apk is API 29. Newer framework attributes (ids from android-all's
# android.R.attr) come from a tiny extra "android" package given as a 2nd -I: lStar (API 31) for
# androidx.core, dataExtractionRules (API 31) for our manifest.
EXT_ATTRS='<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/><attr name="dataExtractionRules" format="reference"/><public type="attr" name="dataExtractionRules" id="0x0101063e"/></resources>'
if [ ! -f $T/android-ext.apk ] || [ "$(cat $T/android-ext/res/values/attrs.xml 2>/dev/null)" != "$EXT_ATTRS" ]; then
  mkdir -p $T/android-ext/res/values
  echo '<manifest package="android"/>' > $T/android-ext/AndroidManifest.xml
  echo "$EXT_ATTRS" > $T/android-ext/res/values/attrs.xml
  aapt package -f -x -M $T/android-ext/AndroidManifest.xml -S $T/android-ext/res -F $T/android-ext.apk
fi
rm -rf $T/gen $T/rc && mkdir -p $T/gen $T/rc
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $T/AndroidManifest.xml -S $SRC/res "${res_args[@]}" \
  -I $FRAMEWORK -I $T/android-ext.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/gen -F $T/resources.ap_ 2>&1 | { grep -v -e '^ResourceType W' -e '^warning: Package not found for resource #0101063e$' || true; }
# (both filtered lines are harmless: aapt v1 with two "android" -I packages; the manifest still gets
#  android:dataExtractionRules(0x0101063e), see `aapt dump xmltree target/aar/resources.ap_ AndroidManifest.xml`)
rm -rf "$T/gen/${APP_ID//.//}" "$T/gen/${APP_PKG//.//}"  # app R is hand-written (ids pinned by res/values/public.xml)
javac -nowarn -d $T/rc $(find $T/gen -name '*.java')
(cd $T/rc && jar cf ../r.jar .)
echo "aar.sh: ${#aars[@]} AARs, ${#pkgs[@]} with resources, ${#missing[@]} fetched"
