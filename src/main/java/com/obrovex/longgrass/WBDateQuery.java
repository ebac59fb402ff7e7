/*
 * Declares one method, getDateSQLView, that returns a String.
 */
package com.obrovex.longgrass;

public interface WBDateQuery {
    public String getDateSQLView();
}
