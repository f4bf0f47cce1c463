#!/usr/bin/env bash
# Makes the stand-ins' certificate (target/standin.jks) for every host that build/hosts points at this
# machine; the tests and the start trust it through javax.net.ssl.trustStore.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
store="$base/target/standin.jks"
[ -f "$store" ] && [ "$store" -nt "$base/build/hosts" ] && exit 0
rm -f "$store"
san=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' "$base/build/hosts")ip:127.0.0.1
keytool -genkeypair -keystore "$store" -storepass changeit -keypass changeit -alias standin -keyalg RSA \
  -dname CN=standin -validity 3650 -ext "SAN=$san" -noprompt
