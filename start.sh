#!/usr/bin/env bash
# The start: builds the app, then runs MainActivity in Robolectric (the app's host) with the
# stand-ins in stubs/ (WAN broker, IR extender boards, IR code server) on this machine.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/monitor/classes.jar" \
  com.zentaria.irextender.AppHost
