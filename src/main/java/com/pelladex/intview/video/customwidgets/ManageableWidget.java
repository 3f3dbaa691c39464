package com.pelladex.intview.video.customwidgets;

/**
 * Marks the custom widgets that a field's custom manager may name (see CustomLoader).
 */
public interface ManageableWidget {
}
