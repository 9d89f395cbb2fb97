/*
 * Declares the app_new_install table for AbsCommonTable. The annotated constant fields give the
 * table name and each column with its SQL type: an integer primary-key id, a text package name and
 * an integer install time.
 */
package com.bridera.launcher.model;

import android.content.Context;

import com.bridera.launcher.provider.AbsCommonTable;
import com.bridera.launcher.provider.annotations.Column;
import com.bridera.launcher.provider.annotations.TableName;

/**
 * Table of newly installed apps (CommonDatabase creates it from the fields below).
 */
public class AppNewInstallDao extends AbsCommonTable {

    @TableName
    private static final String TABLE_NAME = "app_new_install";
    @Column(index = "PRIMARY KEY", type = "INTEGER")
    private static final String ID = "_id";
    @Column(type = "TEXT")
    private static final String PKG_NAME = "package_name";
    @Column(type = "INTEGER")
    private static final String INSTALL_TIME = "install_time";

    public AppNewInstallDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
