/*
 * A callback whose onFocus is invoked to signal a camera focus event.
 */
package com.elreto.main.listener;

public interface CameraFocusListener {
    void onFocus();
}
