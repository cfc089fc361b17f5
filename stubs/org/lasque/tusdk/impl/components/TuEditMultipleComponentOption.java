// Plain stand-in for the TuSDK multiple-edit component's options (a renderer, not rebuilt).
package org.lasque.tusdk.impl.components;

import org.lasque.tusdk.impl.components.edit.TuEditCuterOption;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.impl.components.filter.TuEditFilterOption;

public class TuEditMultipleComponentOption {
    private final TuEditMultipleOption editMultipleOption = new TuEditMultipleOption();
    private final TuEditCuterOption editCuterOption = new TuEditCuterOption();
    private final TuEditFilterOption editFilterOption = new TuEditFilterOption();

    public TuEditMultipleOption editMultipleOption() { return editMultipleOption; }

    public TuEditCuterOption editCuterOption() { return editCuterOption; }

    public TuEditFilterOption editFilterOption() { return editFilterOption; }
}
