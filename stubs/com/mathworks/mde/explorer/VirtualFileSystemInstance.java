// Stands in for the host's file system: the entries of files and folders on this machine.
package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VirtualFileSystemInstance {
    private static final VirtualFileSystemInstance instance = new VirtualFileSystemInstance();

    public static VirtualFileSystemInstance getInstance() {
        return instance;
    }

    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        if (!location.toFile().exists()) {
            throw new FileNotFoundException(location.toFile().getPath());
        }
        return () -> location;
    }
}
