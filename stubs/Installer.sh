#!/bin/sh
# Stand-in for the Avian executable (the installer built as one native program with the Avian VM,
# which is not rebuilt here). The build lays it in Installer.app/Contents/MacOS, beside
# Contents/Resources. It runs InstallerAvian on the JVM with its own path as the first argument and
# passes its arguments on, so "-helper" runs the install helper. The jar and the native library are
# the ones the build left beside Installer.app.
dir=$(cd "$(dirname "$0")" && pwd)
build="$dir/../../.."
exec java -Djava.library.path="$build/native" -cp "$build/myth-installer.jar" \
    net.soldavan.myth.install.InstallerAvian "$dir/$(basename "$0")" "$@"
