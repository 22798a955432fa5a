/*
 * Loads nine purchase settings from the MIDlet's attributes into a static array that all instances
 * share, and serves them through static getters that fall back to a fixed default for each one.
 * The constructor must run first: until it does, every getter returns only defaults. Rows are read
 * per call straight from the attributes and cut at their first separator.
 */
package unnamed;

import game.GameMIDlet;

/**
 * Reads the purchase (SMS) settings from the suite's attributes; loadDefaults fills in any that are
 * not set. Rows are "body:number".
 */
public final class Camera {
    private static final String[] KEYS = {"Sms-Title", "Sms-Subtitle", "Sms-Footer", "Sms-Label", "Sms-Hint", "Sms-Labels-1", "Sms-Labels-2", "Sms-Mode", "Sms-Count"};
    private static final String[] DEFAULTS = {"T0", "S0", "F0", "L0", "H0", "A0:0000", "B0:0000", "0", "5"};
    /**
     * Slots are in KEYS order and stay null where the attribute is missing, so get(i) picks the
     * default.
     */
    private static final String[] values = new String[KEYS.length];
    private final GameMIDlet midlet;

    public Camera(GameMIDlet midlet) {
        this.midlet = midlet;
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = midlet.getAppProperty(KEYS[i]);
        }
    }

    public static String getTitle() {
        return get(0);
    }

    public static String getSubtitle() {
        return get(1);
    }

    public static String getFooter() {
        return get(2);
    }

    public static String getLabel() {
        return get(3);
    }

    public static String getHint() {
        return get(4);
    }

    /**
     * Set 1 reads slot 5 and set 2 reads slot 6; "A0:0000" gives {"A0", "0000"}.
     */
    public static String[] getLabels(int set) {
        return split(get(4 + set), ':');
    }

    public static int getMode() {
        // Integer.parseInt throws NumberFormatException if the attribute is not a whole number.
        return Integer.parseInt(get(7));
    }

    /**
     * Afterwards no slot is null, so later reads no longer consult DEFAULTS.
     */
    public static void loadDefaults() {
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = get(i);
        }
    }

    public static int getCount() {
        return Integer.parseInt(get(8));
    }

    public String[] getRow(int index, int separator) {
        String row = this.midlet.getAppProperty("Sms-Row-" + index);
        // Without an Sms-Row-3 attribute, index 3 splits "R3:0000" into {"R3", "0000"}.
        return split(row == null ? "R" + index + ":0000" : row, (char) separator);
    }

    private static String get(int i) {
        return values[i] != null ? values[i] : DEFAULTS[i];
    }

    private static String[] split(String text, char separator) {
        int at = text.indexOf(separator);
        // Only the first separator cuts: "a:b:c" gives {"a", "b:c"}, and text without one gives
        // {text, ""}.
        return at < 0 ? new String[]{text, ""} : new String[]{text.substring(0, at), text.substring(at + 1)};
    }
}
