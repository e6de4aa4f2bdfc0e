#!/usr/bin/env bash
# The Android steps Maven has no plugin for (run by maven-antrun-plugin; see pom.xml):
#   resources OUT      unpack the AARs' classes into OUT/classes, make R and OUT/resources.ap_ with aapt
#   kotlin OUT KC      compile src/main/java + stubs (Kotlin and Java sources) with kotlinc (class path KC)
#   kotlin-test OUT KC unpack test AARs into OUT/test-classes and compile the Kotlin tests, if any
set -euo pipefail
mode=$1; out=$2; kc=${3:-}
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
pdfjs=3.11.174

# Kotlin 1.7 cannot read the newer .kotlin_module files some jars carry: give kotlinc copies without them.
stripped() {
  local dst=$out/stripped/$(basename "$1")
  if [ ! -f "$dst" ]; then
    mkdir -p "$out/stripped"; cp "$1" "$dst"
    zip -q -d "$dst" 'META-INF/*.kotlin_module' >/dev/null 2>&1 || true
  fi
  echo "$dst"
}

kotlin_classpath() {
  local cp="" e
  IFS=: read -ra entries < "$1" || true
  for e in "${entries[@]}"; do
    case "$e" in
      *.aar) ;;
      *android-all*|*test-parameter-injector*) cp="$cp:$(stripped "$e")" ;;
      *) cp="$cp:$e" ;;
    esac
  done
  echo "${cp#:}"
}

# Unpacks each AAR of a class path file (once) and copies its classes into $2.
unpack_aars() {
  local e name dir j
  IFS=: read -ra entries < "$1" || true
  for e in "${entries[@]}"; do
    [[ "$e" == *.aar ]] || continue
    [ -n "${3:-}" ] && grep -q "$e" "$3" && continue
    name=$(echo "${e%.aar}" | sed 's#.*/repository/##' | tr / _); dir=$out/aars/$name
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$e" -d "$dir"; }
    mkdir -p "$2"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null
    done
    echo "$dir"
  done
}

# Compiles with the flags both source sets share plus the args file $1 into $2, then adds $2 to $3.
kotlinc() {
  echo "$kc" > "$out/kotlinc-classpath.txt"
  rm -rf "$2"
  java -Xmx1536m -cp "$kc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -Xnullability-annotations=@android.annotation:warn -no-stdlib -no-reflect -nowarn -jvm-target 1.8 -d "$2" "@$1"
  cp -r "$2/." "$3/"
}

case "$mode" in
resources)
  res_args=(-S src/main/res); packages=""
  [ -d stubs/res ] && res_args+=(-S stubs/res)
  for dir in $(unpack_aars "$out/classpath-compile.txt" "$out/classes"); do
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      res_args+=(-S "$dir/res")
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  done
  # aapt takes one -A: src/main/assets plus pdf.js (legacy build of the npm package) for pdfjs/web/viewer.html
  rm -rf "$out/assets"; mkdir -p "$out/assets/pdfjs/build" "$out/npm"
  [ -d src/main/assets ] && cp -r src/main/assets/. "$out/assets/"
  [ -f "$out/npm/pdfjs-dist-$pdfjs.tgz" ] || (cd "$out/npm" && npm pack "pdfjs-dist@$pdfjs" --silent > /dev/null)
  tar xzf "$out/npm/pdfjs-dist-$pdfjs.tgz" -C "$out/assets/pdfjs/build" --strip-components=3 \
    package/legacy/build/pdf.min.js package/legacy/build/pdf.worker.min.js
  assets=(-A "$out/assets")
  rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$out/generated-sources/r" --extra-packages "${packages#:}:com.android.framework" \
    -F "$out/resources.ap_"
  ;;
kotlin)
  sources=(src/main/java "$out/generated-sources/r")
  while IFS= read -r f; do sources+=("$f"); done < <(find stubs \( -name '*.kt' -o -name '*.java' \) -not -path 'stubs/backend/*')
  cat > "$out/kotlinc-main.args" <<ARGS
-Xplugin=$out/kotlin-android-extensions.jar
-P
plugin:org.jetbrains.kotlin.android:package=com.solrotra.hjtsupervise
-P
plugin:org.jetbrains.kotlin.android:variant=main;$root/src/main/res
-P
plugin:org.jetbrains.kotlin.android:defaultCacheImplementation=hashMap
-cp
$(kotlin_classpath "$out/classpath-compile.txt"):$out/classes
${sources[*]}
ARGS
  kotlinc "$out/kotlinc-main.args" "$out/kotlin-classes" "$out/classes"
  ;;
kotlin-test)
  unpack_aars "$out/classpath-test.txt" "$out/test-classes" "$out/classpath-compile.txt" > /dev/null
  [ -n "$(find src/test -name '*.kt' 2>/dev/null)" ] || exit 0
  cat > "$out/kotlinc-test.args" <<ARGS
-Xfriend-paths=$out/classes
-cp
$(kotlin_classpath "$out/classpath-test.txt"):$out/classes:$out/test-classes
src/test/java stubs/backend/java
ARGS
  kotlinc "$out/kotlinc-test.args" "$out/kotlin-test-classes" "$out/test-classes"
  ;;
*) echo "unknown step $mode" >&2; exit 2 ;;
esac
