#!/usr/bin/env bash
# Starts the client here, with the IBM i stand-in (not part of the product): the database
# servers and intviewdb, the system's tables, the repository server, the host program on a
# script (default stubs/ibmi/scripts/demo.txt), then IntView with the stand-in ahead of jt400.
# Run as root from anywhere; needs a display. Settings: ~/.intview/intview.xml (written once).
set -eu
cd "$(dirname "$0")/../.."
SCRIPT=${1:-stubs/ibmi/scripts/demo.txt}
LOGON_PORT=${LOGON_PORT:-2200}
REPO_PORT=${REPO_PORT:-2201}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/test-classes:target/classes:$(cat target/cp.txt)
SYS="-Dibmi.system=stubs/ibmi/system"

bash .ci/databases
export PGPASSWORD=intview
psql -h 127.0.0.1 -U intview -d postgres -tAc "select 1 from pg_database where datname='ibmi'" | grep -q 1 ||
  psql -h 127.0.0.1 -U intview -d postgres -qc "create database ibmi"
psql -h 127.0.0.1 -U intview -d ibmi -qf stubs/ibmi/system/ibmi.sql
java -cp "$CP" ibmi.InitDb stubs/ibmi/repository/intviewexts.xml

trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" com.pelladex.intview.network.VideoNetworkServer "$REPO_PORT" stubs/ibmi/repository false &
java $SYS -cp "$CP" ibmi.HostProgram "$LOGON_PORT" "$SCRIPT" stubs/ibmi/repository &

if [ ! -f ~/.intview/intview.xml ]; then
  mkdir -p ~/.intview
  cat > ~/.intview/intview.xml <<XML
<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<properties>
<entry key="system.name">localhost</entry>
<entry key="system.user">MARIO</entry>
<entry key="system.password"></entry>
<entry key="system.save.password">false</entry>
<entry key="system.logon.port">$LOGON_PORT</entry>
<entry key="repository.name">localhost</entry>
<entry key="repository.port">$REPO_PORT</entry>
</properties>
XML
fi
sleep 2
java $SYS ${CLIENT_OPTS:-} -cp "$CP" com.pelladex.intview.manager.Intview
