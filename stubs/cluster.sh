#!/bin/bash
# Stand-in cluster: Spark's own standalone master on 127.0.0.1:7077 and one worker, from the built
# classpath, with /spark-distro as the workers' Spark home. ./stubs/cluster.sh starts both and saves
# their process ids; ./stubs/cluster.sh stop stops them.
d=$(cd "$(dirname "$0")/.." && pwd)
pids=$d/target/cluster.pids
[ "$1" = stop ] && kill $(cat "$pids") && exec rm "$pids"
export SPARK_LOCAL_IP=127.0.0.1 SPARK_HOME=/spark-distro SPARK_SCALA_VERSION=2.12
mkdir -p /spark-distro/jars && touch /spark-distro/RELEASE
tr : '\n' <"$d/target/classpath" | xargs ln -sf -t /spark-distro/jars
run() {
  log=$d/target/$2.log class=org.apache.spark.deploy.$1
  shift 2
  java @"$d/jvm.options" -cp "$(cat "$d/target/classpath")" $class "$@" >"$log" 2>&1 &
  echo $! >>"$pids"
}
run master.Master master --host 127.0.0.1 --port 7077
run worker.Worker worker --host 127.0.0.1 spark://127.0.0.1:7077
cat "$pids"
