#!/bin/sh
# Packs the demo issue (src/main/issues/demo) into the archive the app ships:
# src/main/assets/demo/demo_1024_768_160.mib (name_width_height_dpi, see ScreenResolutionComparator).
cd "$(dirname "$0")/demo" || exit 1
mkdir -p ../../assets/demo
rm -f ../../assets/demo/demo_1024_768_160.mib
zip -q -X -r ../../assets/demo/demo_1024_768_160.mib issue.xml verticals
# the single-issue edition's sample issue (src/main/assets/singleissue) is the same archive
mkdir -p ../../assets/singleissue
cp ../../assets/demo/demo_1024_768_160.mib ../../assets/singleissue/issue_1024_768_160.mib
