/*
 * Declares only the callback a shake detector notifies; no detection logic is here.
 */
package com.elreto.main.detector;

public class ShakeDetector {
    public interface Listener {
        void hearShake();
    }
}
