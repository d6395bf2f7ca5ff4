#!/usr/bin/env bash
# Sets up the host of the printout: CUPS with the virtual PDF printer (cups-pdf) as the queue
# "PDF", lpr for Java's print system, Xvfb for the dialogs and pdftotext to read the pages.
# Safe to run again: it only installs, starts or adds what is missing.
set -eu
paquetes="cups cups-bsd printer-driver-cups-pdf xvfb xauth poppler-utils"
faltan=""
for p in $paquetes; do
    dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q "ok installed" || faltan="$faltan $p"
done
if [ -n "$faltan" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q $faltan
fi
if ! lpstat -r 2>/dev/null | grep -q "is running"; then
    cupsd
    for i in $(seq 1 30); do
        lpstat -r 2>/dev/null | grep -q "is running" && break
        sleep 1
    done
fi
if ! lpstat -p PDF >/dev/null 2>&1; then
    lpadmin -p PDF -v cups-pdf:/ -E -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
fi
lpstat -p PDF
