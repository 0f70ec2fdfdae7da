#!/usr/bin/env bash
# Starts the backend stand-in (see server.js): PostgreSQL with PostGIS on 127.0.0.1:$PGPORT,
# then parse-server with the cloud code, LiveQuery and the geocoding route on 127.0.0.1:$PORT.
# Idempotent: installs what is missing, runs initdb on first use, starts only what is not running.
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
export PORT="${PORT:-1337}" PGPORT="${PGPORT:-5433}" APP_ID="${APP_ID:-evdedor-app}"
export MASTER_KEY="${MASTER_KEY:-evdedor-local-master}"
export BACKEND_DATA="${BACKEND_DATA:-$DIR/.data}"
export PARSE_SERVER_LOGS_FOLDER="$BACKEND_DATA/logs"
PGBIN=/usr/lib/postgresql/15/bin
PGDATA="$BACKEND_DATA/pg"
URL="http://127.0.0.1:$PORT/parse"
export DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/evdedor"

need=()
[ -x "$PGBIN/pg_ctl" ] || need+=(postgresql-15)
[ -f /usr/share/postgresql/15/extension/postgis.control ] || need+=(postgresql-15-postgis-3)
command -v npm > /dev/null || need+=(nodejs npm)
command -v curl > /dev/null || need+=(curl)
if [ ${#need[@]} -gt 0 ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -qq "${need[@]}" > /dev/null || { apt-get update -qq && apt-get install -y -qq "${need[@]}" > /dev/null; }
fi
[ -d "$DIR/node_modules" ] || (cd "$DIR" && npm ci --no-audit --no-fund --loglevel=error)

mkdir -p "$PGDATA"
chown postgres "$BACKEND_DATA" "$PGDATA"
pg() { runuser -u postgres -- "$@"; }
# The postgres user may not reach a checkout under a private folder: keep the cluster in its home then.
pg test -w "$PGDATA" || { PGDATA=~postgres/evdedor-$(echo "$DIR" | cksum | cut -d' ' -f1); mkdir -p "$PGDATA"; chown postgres "$PGDATA"; }
if [ ! -f "$PGDATA/PG_VERSION" ]; then
    pg "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 > "$BACKEND_DATA/initdb.log"
fi
if ! pg "$PGBIN/pg_ctl" -D "$PGDATA" status > /dev/null 2>&1; then
    pg "$PGBIN/pg_ctl" -D "$PGDATA" -w -l "$PGDATA/postgres.log" \
        -o "-p $PGPORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=''" start > /dev/null
fi
psql() { PGOPTIONS='-c client_min_messages=warning' "$PGBIN/psql" -h 127.0.0.1 -p "$PGPORT" -U postgres -qAt "$@"; }
[ "$(psql -d postgres -c "SELECT 1 FROM pg_database WHERE datname='evdedor'")" = 1 ] || psql -d postgres -c 'CREATE DATABASE evdedor'
psql -d evdedor -c 'CREATE EXTENSION IF NOT EXISTS postgis'

if ! curl -sf "$URL/health" > /dev/null; then
    cd "$DIR"
    nohup node server.js >> "$BACKEND_DATA/server.log" 2>&1 &
    echo $! > "$BACKEND_DATA/server.pid"
    for _ in $(seq 120); do
        curl -sf "$URL/health" > /dev/null && break
        kill -0 "$(cat "$BACKEND_DATA/server.pid")" 2> /dev/null || { tail -20 "$BACKEND_DATA/server.log"; exit 1; }
        sleep 0.5
    done
    curl -sf "$URL/health" > /dev/null || { tail -20 "$BACKEND_DATA/server.log"; exit 1; }
fi

# Parse Config read by DBConfig.setConfig and the splash screen.
curl -sf -X PUT "$URL/config" -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" \
    -H 'Content-Type: application/json' -d '{"params": {"version_android": "1.0", "show_maintenance_android": false,
    "maintenance_message": "", "maintenance_url": "", "lock_explorer": false, "query_limit": 5000,
    "map_max_zoom_level": 10, "algo_max_influence": 112, "algo_min_influence": 10}}' > /dev/null
echo "backend stand-in up: $URL (PostgreSQL on 127.0.0.1:$PGPORT)"
