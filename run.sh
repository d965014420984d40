#!/usr/bin/env bash
# Starts the program as its users run it: the stand-in game server from stubs/ on localhost, then the
# MIDlet in MicroEmulator's window (under Xvfb when there is no display). Build first: mvn -B -q package -DskipTests
# Usage: ./run.sh [SCENARIO_FILE [PAGES_DIR]]   (defaults: stubs/data/scenario.txt, stubs/data)
set -eu
cd "$(dirname "$0")"
M2=${M2_REPO:-$HOME/.m2/repository}/org/microemu
EMU=$M2/microemulator/2.0.4/microemulator-2.0.4.jar:$M2/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar
PORT=$(sed -n 's/^Server-URL: socket:\/\/localhost:\([0-9]*\).*/\1/p' src/main/resources/unnamed.jad)
java -cp target/classes:$EMU stub.GameServer "$PORT" "${1:-stubs/data/scenario.txt}" "${2:-stubs/data}" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
if [ -z "${DISPLAY:-}" ]; then
	Xvfb :99 -screen 0 800x700x24 >/dev/null 2>&1 &
	trap 'kill $SERVER $! 2>/dev/null' EXIT
	export DISPLAY=:99
	sleep 1
fi
# The stand-ins (camera Manager, SMS) come first on the class path, ahead of the emulator's jar.
java -Dsupports.video.capture=true -Dvideo.snapshot.encodings=encoding=png -cp target/classes:$EMU \
	org.microemu.app.Main --appclasspath target/classes --propertiesjad src/main/resources/unnamed.jad \
	--impl org.microemu.cldc.file.FileSystem unnamed.GameMIDlet
