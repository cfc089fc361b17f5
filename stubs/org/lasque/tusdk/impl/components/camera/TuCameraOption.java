// Plain stand-in for the TuSDK camera options (a device, not rebuilt): the stand-in camera has no filters.
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.impl.activity.TuComponentOption;

import java.util.List;

public class TuCameraOption extends TuComponentOption<TuCameraFragment> {
    public TuCameraOption() { super(TuCameraFragment.class); }

    public void setEnableFilters(boolean enable) {}

    public void setShowFilterDefault(boolean show) {}

    public void setFilterGroup(List<String> codes) {}

    public void setAutoSelectGroupDefaultFilter(boolean select) {}
}
