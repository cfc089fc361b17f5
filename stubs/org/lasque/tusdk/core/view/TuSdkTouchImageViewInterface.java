// Plain stand-in for the TuSDK touch image view contract (a renderer, not rebuilt).
package org.lasque.tusdk.core.view;

public interface TuSdkTouchImageViewInterface {
    enum LsqImageChangeType { TypeImageChangeTurnRight }

    boolean isInAnimation();

    void changeImageAnimation(LsqImageChangeType type);
}
