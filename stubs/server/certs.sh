#!/usr/bin/env bash
# Stands in for the public certificates and DNS of the hosts the app calls: makes a self-signed
# key store $1/stubs/stubs.jks (JKS, password changeit) whose certificate names every https host,
# and $1/stubs/hosts mapping every host (and localhost) to 127.0.0.1 for -Djdk.net.hosts.file.
# Kept as they are when made for the same names before, so a running stand-in stays trusted.
# $1: the build directory; $2: java.home (its bin/keytool is used, else keytool on the PATH).
set -e
OUT="$1/stubs"
KEYTOOL="$2/bin/keytool"
[ -x "$KEYTOOL" ] || KEYTOOL=keytool
CORPUS="$(dirname "$0")/data/corpus"
HTTPS="www.google.com ajax.googleapis.com encrypted-tbn0.example conf-server.example config-server.example api.example app.example login.example"
for d in "$CORPUS"/https/*/; do [ -d "$d" ] && HTTPS="$HTTPS $(basename "$d")"; done
HTTP="localhost"
for d in "$CORPUS"/http/*/; do [ -d "$d" ] && HTTP="$HTTP $(basename "$d")"; done
mkdir -p "$OUT"
if [ -f "$OUT/stubs.jks" ] && [ -f "$OUT/hosts" ] && [ "$(cat "$OUT/names" 2>/dev/null)" = "$HTTPS $HTTP" ]; then
  exit 0
fi
rm -f "$OUT/stubs.jks" "$OUT/names"
SAN="ip:127.0.0.1,dns:localhost"
for n in $HTTPS; do SAN="$SAN,dns:$n"; done
"$KEYTOOL" -genkeypair -noprompt -keystore "$OUT/stubs.jks" -storetype JKS -storepass changeit \
  -keypass changeit -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in servers" -ext "SAN=$SAN"
for n in $HTTPS $HTTP; do echo "127.0.0.1 $n"; done > "$OUT/hosts"
echo "$HTTPS $HTTP" > "$OUT/names"
