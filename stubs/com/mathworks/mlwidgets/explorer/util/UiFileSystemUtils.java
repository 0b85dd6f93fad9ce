// Stands in for the host's explorer decorations: an image file's own image, else the look and feel's icon.
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;

import java.awt.MediaTracker;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class UiFileSystemUtils {
    public static Object getDecorationSynchronously(FileSystemEntry entry, CoreFileDecoration decoration,
            ExplorerExtensionRegistry registry) {
        File file = entry.getLocation().toFile();
        ImageIcon image = new ImageIcon(file.getPath());
        if (image.getImageLoadStatus() == MediaTracker.COMPLETE) {
            return image;
        }
        return FileSystemView.getFileSystemView().getSystemIcon(file);
    }
}
