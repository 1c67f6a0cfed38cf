#!/bin/bash
# Regenerates the throwaway TLS material used by the download tests (run from this directory).
# Test-only: the CA is trusted only by the surefire JVM (javax.net.ssl.trustStore in pom.xml).
#   test-ca.p12    trust store (PKCS12, password "changeit") holding only the test CA certificate
#   test-ca.pem    the CA certificate (sent as the chain's second element by the test server)
#   localhost.pem  server certificate (SAN IP:127.0.0.1, DNS:localhost) + its PKCS#8 private key
set -eu
days=36500
w=$(mktemp -d); trap 'rm -rf "$w"' EXIT
openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:prime256v1 -nodes -days $days \
  -subj "/CN=Ysanalysis test CA" -keyout "$w/ca.key" -out test-ca.pem \
  -addext basicConstraints=critical,CA:TRUE,pathlen:0 -addext keyUsage=critical,keyCertSign,cRLSign
openssl req -new -newkey ec -pkeyopt ec_paramgen_curve:prime256v1 -nodes \
  -subj "/CN=127.0.0.1" -keyout "$w/localhost.key" -out "$w/localhost.csr"
printf 'subjectAltName=IP:127.0.0.1,DNS:localhost\nbasicConstraints=CA:FALSE\nkeyUsage=critical,digitalSignature\nextendedKeyUsage=serverAuth\n' > "$w/ext"
openssl x509 -req -in "$w/localhost.csr" -CA test-ca.pem -CAkey "$w/ca.key" -CAserial "$w/ca.srl" -CAcreateserial \
  -days $days -extfile "$w/ext" -out "$w/localhost.crt"
cat "$w/localhost.crt" "$w/localhost.key" > localhost.pem
# keytool, not "openssl pkcs12 -nokeys": Java ignores PKCS12 certificate entries that lack
# Oracle's trusted-key-usage attribute, which only keytool/KeyStore.setCertificateEntry write.
rm -f test-ca.p12
keytool -importcert -noprompt -alias ysanalysis-test-ca -file test-ca.pem \
  -keystore test-ca.p12 -storetype PKCS12 -storepass changeit
