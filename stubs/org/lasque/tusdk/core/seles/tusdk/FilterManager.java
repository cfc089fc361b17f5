// Plain stand-in for the TuSDK filter manager (a renderer, not rebuilt): no filters to load.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterManager {
    public interface FilterManagerDelegate {
        void onFilterManagerInited(FilterManager manager);
    }
}
