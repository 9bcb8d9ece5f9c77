#!/usr/bin/env bash
# Starts the app: the LastPass server stand-in with its ship-along account on localhost, then the
# launcher activity under Robolectric pointed at it; the screen is saved under target/screenshots/.
set -eu
cd "$(dirname "$0")"
port=${PORT:-8089}
java stubs/server/lastpass/LastPassServer.java "$port" stubs/server/account.txt &
trap 'kill $!' EXIT
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dlastpass.url="http://localhost:$port"
