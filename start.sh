#!/usr/bin/env bash
# Starts the app the way a phone does: the chat broker and the server replacement from stubs/, then the
# app under Robolectric from the launcher activity of its manifest, printing what each screen shows.
set -e
cd "$(dirname "$0")"
pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883
grep -q '[[:space:]]emq\.example' /etc/hosts || echo '127.0.0.1 emq.example' >> /etc/hosts || true
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$cp" stubserver.ApiServer 8024 &
server=$!
trap 'kill $server' EXIT
sleep 2
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED -cp "$cp" org.junit.runner.JUnitCore stubhost.Launch | grep -oE '\[screen\].*|^OK.*|^FAIL.*|^Tests run.*'
