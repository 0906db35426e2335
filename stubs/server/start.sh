#!/usr/bin/env bash
# Starts the backend stand-in (StubServer.java beside this file) on 127.0.0.1 until killed:
# HTTP on -Dstubserver.port (8080), HTTPS on -Dstubserver.httpsPort (443; binding it needs root).
# Extra arguments go to java, e.g.: bash stubs/server/start.sh -Dstubserver.httpsPort=0
set -euo pipefail
cd "$(dirname "$0")/../.."
cp=$(mktemp)
mvn -B -ntp -q dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile="$cp"
exec java -cp "$(cat "$cp")" "$@" stubs/server/stubserver/StubServer.java
