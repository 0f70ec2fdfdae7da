#!/usr/bin/env bash
# Stops what start.sh started: the parse-server process and the PostgreSQL cluster.
DIR="$(cd "$(dirname "$0")" && pwd)"
BACKEND_DATA="${BACKEND_DATA:-$DIR/.data}"
PID_FILE="$BACKEND_DATA/server.pid"
if [ -f "$PID_FILE" ]; then
    pid=$(cat "$PID_FILE")
    kill "$pid" 2> /dev/null && for _ in $(seq 20); do kill -0 "$pid" 2> /dev/null || break; sleep 0.25; done
    rm -f "$PID_FILE"
fi
for d in "$BACKEND_DATA/pg" ~postgres/evdedor-$(echo "$DIR" | cksum | cut -d' ' -f1); do
    [ -f "$d/PG_VERSION" ] && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$d" -m fast -w stop > /dev/null 2>&1
done
echo "backend stand-in stopped"
