/*
 * Immutable holder for one row of the items table: its id and its package name, copied out of the
 * cursor by SQLite.getAllitems.
 */
package com.dordanex.softwareupdate.db;

/**
 * One row of the table of packages waiting for an update.
 */
public class SQLiteData {
    private int id;
    private String pkName;

    public SQLiteData(int id, String pkName) {
        this.id = id;
        this.pkName = pkName;
    }

    public int getId() {
        return id;
    }

    public String getPkName() {
        return pkName;
    }
}
