#!/usr/bin/env bash
# Compiles the Kotlin sources with kotlinc 1.7.22 in a forked JVM (kotlin-maven-plugin can't load the
# synthetic-views plugin here), then the R classes with javac.
#   build/kotlinc.sh main   stubs/sdk, then src/main/java (less build/left-out.txt) + R -> target/classes
#   build/kotlinc.sh test   src/test/java + stubs/backend                          -> target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=${TARGET:-$PWD/target}
K=$T/kotlinc
KCP=$(ls $K/*.jar | grep -v -e kotlin-android-extensions -e parcelize-compiler | tr '\n' ':')
LIBS=$(tr ':' '\n' < $T/cp-main.txt | grep -v android-all | tr '\n' ':')
CP=$T/android-all.jar:$LIBS$T/aar-classes
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
ARGS=$T/kotlinc-$1.args
if [ "$1" = main ]; then
  OUT=$T/classes
  find src/main/java -name '*.kt' | sort | grep -v -x -F -f <(grep -v '^#' build/left-out.txt | sed '/^$/d'; echo /dev/null) > $T/sources-main.txt || true
  find $T/generated-sources/r -name '*.java' >> $T/sources-main.txt
  MODULE=main; EXTRA=""
else
  OUT=$T/test-classes
  find src/test/java stubs/backend -name '*.kt' 2>/dev/null | sort > $T/sources-test.txt || true
  TLIBS=$(tr ':' '\n' < $T/cp-test.txt | grep -v android-all | tr '\n' ':')
  CP=$T/classes:$CP:$TLIBS$T/aar-test-classes
  MODULE=test; EXTRA="-Xfriend-paths=$T/classes"
fi
mkdir -p $OUT
KOTLINC="java -Xmx2g -Xss4m -cp $KCP org.jetbrains.kotlin.cli.jvm.K2JVMCompiler"
if [ "$1" = main ]; then
  # The SDK stand-ins first, so that compiled libraries (android-maps-utils) see their classes on the class path.
  $KOTLINC -no-stdlib -no-reflect -jvm-target 1.8 -Xnullability-annotations=@android.annotation:warn -nowarn -classpath $CP -d $OUT -module-name sdk $(find stubs/sdk -name '*.kt')
  CP=$OUT:$CP
fi
{
  echo "-no-stdlib -no-reflect -jvm-target 1.8 -Xnullability-annotations=@android.annotation:warn -nowarn"
  echo "-classpath $CP -d $OUT -module-name $MODULE $EXTRA"
  echo "-Xplugin=$K/kotlin-android-extensions-1.7.22.jar -Xplugin=$K/kotlin-parcelize-compiler-1.7.22.jar"
  echo "-P plugin:org.jetbrains.kotlin.android:package=$PKG"
  echo "-P \"plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res\""
  cat $T/sources-$1.txt
} > $ARGS
$KOTLINC @$ARGS
if [ "$1" = main ]; then
  javac -Xlint:-options -nowarn -source 8 -target 8 -d $OUT -cp $OUT:$CP $(grep "\.java$" $T/sources-main.txt)
fi
