#!/bin/bash
# Starts the local Parse back end (run as root): PostgreSQL + PostGIS from Debian's packages (installed if
# missing), the database dwnld_parse owned by user dwnld, and parse-server (npm, see package.json) in the
# background on http://127.0.0.1:1337/parse. Returns once /parse/health answers. Stop it with stop.sh.
# Usage: start.sh [--fresh]   (--fresh: stop a running parse-server and start on an empty database)
set -euo pipefail
cd "$(dirname "$0")"
RUN=/tmp/dwnld-parse
mkdir -p $RUN

health() {
  node -e "fetch('http://127.0.0.1:1337/parse/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}

if [ "${1:-}" = --fresh ]; then
  bash stop.sh
fi
if health; then
  echo "parse-server already answers on http://127.0.0.1:1337/parse"
  exit 0
fi

apt_install() {
  echo "installing $* (log: $RUN/apt.log)"
  export DEBIAN_FRONTEND=noninteractive
  if [ -z "$(ls /var/lib/apt/lists/ | grep -v -e lock -e partial)" ]; then
    apt-get update -qq >> $RUN/apt.log 2>&1
  fi
  apt-get install -y -qq --no-install-recommends "$@" >> $RUN/apt.log 2>&1 \
    || { apt-get update -qq >> $RUN/apt.log 2>&1 && apt-get install -y -qq --no-install-recommends "$@" >> $RUN/apt.log 2>&1; } \
    || { tail -n 30 $RUN/apt.log >&2; exit 1; }
}

if ! command -v pg_lsclusters > /dev/null || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
  apt_install postgresql
fi
PG_MAJOR=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
if [ ! -e /usr/share/postgresql/$PG_MAJOR/extension/postgis.control ]; then
  apt_install postgresql-$PG_MAJOR-postgis-3
fi
if ! pg_lsclusters -h | grep -q "^$PG_MAJOR "; then
  pg_createcluster $PG_MAJOR main
fi
CLUSTER=$(pg_lsclusters -h | awk -v v=$PG_MAJOR '$1 == v { print $2; exit }')
if ! pg_ctlcluster $PG_MAJOR $CLUSTER status > /dev/null 2>&1; then
  pg_ctlcluster $PG_MAJOR $CLUSTER start
  echo "$PG_MAJOR $CLUSTER" > $RUN/postgres-started
fi

psql_su() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(psql_su -c "SELECT 1 FROM pg_roles WHERE rolname = 'dwnld'")" != 1 ]; then
  psql_su -c "CREATE ROLE dwnld LOGIN PASSWORD 'dwnld'"
fi
if [ "${1:-}" = --fresh ]; then
  psql_su -c "DROP DATABASE IF EXISTS dwnld_parse"
fi
if [ "$(psql_su -c "SELECT 1 FROM pg_database WHERE datname = 'dwnld_parse'")" != 1 ]; then
  psql_su -c "CREATE DATABASE dwnld_parse OWNER dwnld"
fi
psql_su -d dwnld_parse -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis"

if [ ! -d node_modules ]; then
  npm ci --no-audit --no-fund --loglevel=error
fi

nohup node server.js < /dev/null > $RUN/parse-server.log 2>&1 &
echo $! > $RUN/parse-server.pid
for i in $(seq 1 120); do
  if health; then
    echo "parse-server answers on http://127.0.0.1:1337/parse (log: $RUN/parse-server.log)"
    exit 0
  fi
  if ! kill -0 "$(cat $RUN/parse-server.pid)" 2> /dev/null; then
    break
  fi
  sleep 0.5
done
echo "parse-server did not start; its log:" >&2
cat $RUN/parse-server.log >&2
exit 1
