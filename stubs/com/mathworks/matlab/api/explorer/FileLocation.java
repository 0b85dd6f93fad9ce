// Stands in for the host's location of a file.
package com.mathworks.matlab.api.explorer;

import java.io.File;

public class FileLocation {
    private final File file;

    public FileLocation(File file) {
        this.file = file;
    }

    public File toFile() {
        return file;
    }
}
