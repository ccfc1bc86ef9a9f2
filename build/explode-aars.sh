#!/usr/bin/env bash
# Explodes target/aar-files/<scope>/<name>.aar into target/aar/<scope>/<name>/ (skips up-to-date ones).
set -euo pipefail
target=$1
shopt -s nullglob
for aar in "$target"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  out=$target/aar/$scope/$name
  if [ -d "$out" ] && [ "$out/.stamp" -nt "$aar" ]; then continue; fi
  rm -rf "$out"; mkdir -p "$out"
  (cd "$out" && jar xf "$aar")
  touch "$out/.stamp"
done
