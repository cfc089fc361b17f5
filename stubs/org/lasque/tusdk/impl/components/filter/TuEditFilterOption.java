// Plain stand-in for the TuSDK filter options (a renderer, not rebuilt): the stand-in renderer has no filters.
package org.lasque.tusdk.impl.components.filter;

import java.util.List;

public class TuEditFilterOption {
    public void setEnableFilterConfig(boolean enable) {}

    public void setSaveToAlbum(boolean save) {}

    public void setGroupFilterCellWidthDP(int dp) {}

    public void setFilterBarHeightDP(int dp) {}

    public void setFilterTableCellLayoutId(int layoutId) {}

    public void setFilterGroup(List<String> codes) {}
}
