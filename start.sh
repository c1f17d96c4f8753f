#!/usr/bin/env bash
# Starts the app under Robolectric through its launcher intent, as a user would, and shows what is
# on screen: prints the visible texts and writes target/start/screen.png.
# bash start.sh          first run: the setup wizard over the main screen
# bash start.sh locked   a PIN set and usage access and overlay granted: the lock screen
set -e
cd "$(dirname "$0")"
mvn -B -q -ntp test -Dtest=StartAppTest -Dsurefire.failIfNoSpecifiedTests=false -Dstart.state="${1:-first}"
cat target/start/screen.txt
echo "Screenshot: $PWD/target/start/screen.png"
