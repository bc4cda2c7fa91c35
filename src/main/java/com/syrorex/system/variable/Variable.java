package com.syrorex.system.variable;

/**
 * Values that the app hands on at start (push app id, temporary password)
 */
public class Variable {

    /**
     * Stays null until it is assigned from outside this class.
     */
    public static String APP_ID = null;

    public static String TMP_PW = null;
}
