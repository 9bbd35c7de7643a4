#!/bin/bash
# Stops what start.sh started: the parse-server process and, if start.sh started it, the PostgreSQL cluster.
cd "$(dirname "$0")"
RUN=/tmp/dwnld-parse
if [ -f $RUN/parse-server.pid ]; then
  pid=$(cat $RUN/parse-server.pid)
  if kill "$pid" 2> /dev/null; then
    for i in $(seq 1 50); do
      kill -0 "$pid" 2> /dev/null || break
      sleep 0.2
    done
  fi
  rm -f $RUN/parse-server.pid
fi
if [ -f $RUN/postgres-started ]; then
  read -r major cluster < $RUN/postgres-started
  pg_ctlcluster "$major" "$cluster" stop || true
  rm -f $RUN/postgres-started
fi
exit 0
