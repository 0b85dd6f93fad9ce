// Stands in for the host's file system entry.
package com.mathworks.matlab.api.explorer;

public interface FileSystemEntry {
    FileLocation getLocation();
}
