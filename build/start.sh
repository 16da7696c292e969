#!/bin/bash
# Starts the app as a user would: bash build/start.sh [Activity] [seconds]
# Builds (mvn test-compile), starts the backend stand-in on a free local port, launches the activity
# (default SplashScreen; any activity of either package, by simple or full name) under Robolectric,
# follows the activities it starts for [seconds] (default 6) and prints the screens shown; PNGs go to
# target/screens/.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile
CP="target/test-classes:target/classes:$(cat target/jars.txt)"
mkdir -p target/start
javac -nowarn -d target/start -cp "$CP" build/Start.java
exec java -cp "target/start:$CP" -Drobolectric.usePreinstrumentedJars=false \
    -Dstart.activity="${1:-SplashScreen}" -Dstart.seconds="${2:-6}" org.junit.runner.JUnitCore Start
