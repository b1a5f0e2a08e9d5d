#!/usr/bin/env bash
# Runs the README's example against the display's stand-in on two named pipes in a temporary
# folder; build first with mvn -B verify.
set -euo pipefail
cd "$(dirname "$0")/.."
pipes=$(mktemp -d)
trap 'rm -rf "$pipes"' EXIT
mkfifo "$pipes/cmd" "$pipes/reply"
java stubs/DisplayStandIn.java "$pipes/cmd" "$pipes/reply" &
standin=$!
java -cp example/target/classes:001_screen/target/classes:002_thread/target/classes \
    uk.cytevo.rpiembeddedlibrary.example.DisplayExample "$pipes/cmd" "$pipes/reply"
wait $standin
