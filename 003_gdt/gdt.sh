#!/bin/bash
# Starts the Eclipse IDE with the Dravedor plug-in: builds <home>/eclipse from Debian's Eclipse
# and opens the workbench on the workspace.
set -e
if [ -z "$1" ]; then echo "usage: $0 <home> [workspace]" >&2; exit 2; fi
GDT=$(cd "$(dirname "$0")" && pwd)
DHOME=$(realpath -m "$1")
WS=$(realpath -m "${2:-$DHOME/workspace}")
ECL=$DHOME/eclipse
P=$ECL/plugins
J=/usr/share/java

JAR=$(ls "$GDT"/target/dravedor-gdt-*.jar 2>/dev/null | head -1)
if [ -z "$JAR" ]; then
  (cd "$GDT/.." && mvn -B -q -pl 003_gdt -am package -DskipTests)
  JAR=$(ls "$GDT"/target/dravedor-gdt-*.jar | head -1)
fi

rm -rf "$ECL"
mkdir -p "$P" "$ECL/configuration" "$WS"
for f in /usr/lib/eclipse/plugins/*.jar; do
  case ${f##*/} in
    org.eclipse.osgi.services_*|*compatibility.state*|*simpleconfigurator*|*equinox.console*) ;;
    org.eclipse.equinox.launcher_*) cp "$f" "$P/" ;;
    *) ln -s "$f" "$P/" ;;
  esac
done
for j in org.apache.felix.scr atinject-jsr330-api geronimo-annotation-1.3-spec icu4j xml-apis-ext \
    jna jna-platform xz commons-jxpath servlet-api; do
  ln -s "$J/$j.jar" "$P/"
done
cp "$JAR" "$P/dravedor.gdt_1.0.0.jar"
cp "$GDT/target/classes/lib/dravedor-erp.jar" "$DHOME/Project/Server/lib/"

wrap() { python3 "$GDT/mkwrap.py" "$P" "$@" >/dev/null; }
wrap org.eclipse.swt 3.122.0 $J/org.eclipse.swt-4.x.jar ALL@ \
  'DynamicImport-Package: org.eclipse.swt.accessibility2, org.mozilla.xpcom' 'Eclipse-ExtensibleAPI: true'
wrap org.osgi.service.event 1.4.0 $J/osgi.cmpn.jar 'org.osgi.service.event;version="1.4.0"' \
  'Import-Package: org.osgi.framework'
wrap org.osgi.service.prefs 1.1.1 $J/osgi.cmpn.jar 'org.osgi.service.prefs;version="1.1.1"'
wrap org.osgi.util.promise 1.1.1 $J/osgi.cmpn.jar \
  'org.osgi.util.promise;version="1.1.1",org.osgi.util.function;version="1.1.0"'
wrap org.apache.batik.css 1.16.0 \
  $J/batik-css.jar,$J/batik-util.jar,$J/batik-i18n.jar,$J/batik-constants.jar,$J/xmlgraphics-commons.jar \
  ALL@1.16.0 'Require-Bundle: org.w3c.css.sac'
wrap org.bouncycastle.debian 1.72.0 $J/bcprov.jar,$J/bcpg.jar ALL@1.72.0

BUNDLES=
for f in "$P"/*; do
  n=${f##*/}
  case $n in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
    org.eclipse.equinox.common_*|org.apache.felix.scr.jar|org.eclipse.equinox.event_*) s=@2:start ;;
    org.eclipse.core.runtime_*) s=@start ;;
    *) s= ;;
  esac
  BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$f$s"
done
echo 'org.eclipse.ui/defaultPerspectiveId=org.eclipse.jdt.ui.JavaPerspective' > "$ECL/plugin_customization.ini"
cat > "$ECL/configuration/config.ini" <<INI
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
osgi.framework.extensions=
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.noRegistryCache=true
eclipse.pluginCustomization=$ECL/plugin_customization.ini
INI

cd "$ECL"
CMD=(java -Xmx1g -jar "$(ls plugins/org.eclipse.equinox.launcher_*.jar)" -data "$WS" -consoleLog)
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a -s '-screen 0 1280x1024x24' "${CMD[@]}"
fi
exec "${CMD[@]}"
