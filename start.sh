#!/bin/bash
# Starts DorviLorRDD: ./start.sh <master> <input folder>, after the README's build.
d=$(cd "$(dirname "$0")" && pwd)
ln -sfn "$d/stubs/hadoop-distro" /hadoop-distro
cp "$d/target/dorvilor-1.0.jar" /hadoop-distro/hadoop_spark.jar
export SPARK_LOCAL_IP=${SPARK_LOCAL_IP:-127.0.0.1}
exec java @"$d/jvm.options" -cp "$d/target/classes:$(cat "$d/target/classpath")" dorvilor.DorviLorRDD "$@"
