// Plain stand-in for the TuSDK component options (not rebuilt): which fragment class and layout a component shows.
package org.lasque.tusdk.impl.activity;

public class TuComponentOption<F extends TuFragment> {
    private Class<? extends F> componentClazz;
    private int rootViewLayoutId;

    protected TuComponentOption(Class<? extends F> defaultClazz) { componentClazz = defaultClazz; }

    public void setComponentClazz(Class<? extends F> clazz) { componentClazz = clazz; }

    public void setRootViewLayoutId(int layoutId) { rootViewLayoutId = layoutId; }

    /** The stand-in keeps pictures where they are. */
    public void setSaveToAlbum(boolean save) {}

    public F fragment() {
        try {
            F fragment = componentClazz.getDeclaredConstructor().newInstance();
            fragment.setRootViewLayoutId(rootViewLayoutId);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
