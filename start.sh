#!/usr/bin/env bash
# Builds gjmain and starts it in MicroEmulator's window, with the stand-in servers of stubs/
# (StandIn: the game server and the subscription portal) on this machine as its HTTP proxy.
set -e
cd "$(dirname "$0")"
port=${STANDIN_PORT:-18080}
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
classpath="target/classes:$(cat target/classpath.txt)"
java -Djava.awt.headless=true -cp "target/test-classes:$classpath" StandIn "$port" &
standin=$!
trap 'kill $standin' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$classpath" \
    org.microemu.app.Main --appclassloader system gjmain
