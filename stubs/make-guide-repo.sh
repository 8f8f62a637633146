#!/usr/bin/env bash
# Stand-in for the remote Git host: makes the sample catalog-management guide beside this script
# a local Git repository, with branch 5.0 and tag v5.0.1, at the given path
# (default /tmp/catalog-management-guide, where application.properties points).
set -e
dest=${1:-/tmp/catalog-management-guide}
export GIT_AUTHOR_NAME=docs GIT_AUTHOR_EMAIL=docs@localhost GIT_COMMITTER_NAME=docs GIT_COMMITTER_EMAIL=docs@localhost
rm -rf "$dest"
mkdir -p "$dest"
cp -r "$(dirname "$0")/catalog-management-guide/." "$dest"
cd "$dest"
git init -q -b 5.0
git add -A
git commit -q -m "Sample catalog-management guide"
git tag -a v5.0.1 -m "Version 5.0.1"
echo "Guide repository ready at $dest"
