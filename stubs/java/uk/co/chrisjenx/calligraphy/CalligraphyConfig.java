package uk.co.chrisjenx.calligraphy;

/**
 * Stand-in for Calligraphy's CalligraphyConfig (not served by any registry here): keeps the default
 * font path and font attribute set with initDefault.
 */
public class CalligraphyConfig {
    private static CalligraphyConfig instance;

    private final String fontPath;
    private final int attrId;

    CalligraphyConfig(Builder builder) {
        fontPath = builder.fontPath;
        attrId = builder.attrId;
    }

    public static void initDefault(CalligraphyConfig config) {
        instance = config;
    }

    /**
     * The config given to initDefault, or null before it is called.
     */
    public static CalligraphyConfig get() {
        return instance;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getAttrId() {
        return attrId;
    }

    public static class Builder {
        String fontPath;
        int attrId;

        public Builder setDefaultFontPath(String defaultFontAssetPath) {
            fontPath = defaultFontAssetPath;
            return this;
        }

        public Builder setFontAttrId(int fontAssetAttrId) {
            attrId = fontAssetAttrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
