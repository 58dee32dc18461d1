#!/usr/bin/env bash
# The start: the stub server, then the app in Robolectric (prints each screen, writes target/home.png).
set -e
cd "$(dirname "$0")"
java stubs/server/StubServer.java 8321 &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
