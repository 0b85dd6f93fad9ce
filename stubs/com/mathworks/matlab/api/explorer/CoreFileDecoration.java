// Stands in for the host's file decorations.
package com.mathworks.matlab.api.explorer;

public enum CoreFileDecoration { ICON }
