#!/bin/sh
# Merges the data files of a folder into one: process_partition.sh <dir> <1|0>
# With 1 the files start with the same header line, which the merged file keeps once. Files whose
# names start with "_" or "." (_SUCCESS, checksums) are not data; the merged file takes the name
# of the first data file, and the other data files and their checksums are removed.
set -e
dir=$1
header=$2
merged="$dir/.merging.$$"
first=""
for file in "$dir"/*; do
  [ -f "$file" ] || continue
  name=$(basename "$file")
  case "$name" in _*|.*) continue ;; esac
  if [ -z "$first" ]; then
    first=$file
    cat "$file" > "$merged"
  elif [ "$header" = "1" ]; then
    tail -n +2 "$file" >> "$merged"
  else
    cat "$file" >> "$merged"
  fi
  rm -f "$file" "$dir/.$name.crc"
done
if [ -n "$first" ]; then
  mv "$merged" "$first"
fi
exit 0
