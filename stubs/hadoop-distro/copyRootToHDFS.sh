#!/bin/bash
# Stand-in for the cluster's copy to HDFS: copies each ROOT file path read into $HDFS_DIR
# (default /tmp/dorvilor-hdfs), the folder that stands in for HDFS, and says what it copied.
dir=${HDFS_DIR:-/tmp/dorvilor-hdfs}
mkdir -p "$dir"
while read -r f; do
  cp "$f" "$dir/" && echo "copied $f to $dir"
done
