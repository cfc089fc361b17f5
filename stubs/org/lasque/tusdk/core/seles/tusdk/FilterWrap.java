// Plain stand-in for a TuSDK filter (a renderer, not rebuilt).
package org.lasque.tusdk.core.seles.tusdk;

public class FilterWrap {
    public static class Option {
        public String code;
    }

    private final Option option = new Option();

    public Option getOption() { return option; }
}
