/*
 * Builds and migrates the common.db schema from annotations on the classes in _TABLE_LIST. A class
 * gives its table name in a static @TableName field and its columns in static @Column fields, and
 * createTable joins them into one CREATE TABLE IF NOT EXISTS statement. An upgrade is applied one
 * version step at a time. Within a step, a class whose @Table version falls in the step skips
 * column scanning and is created whole when its op is ADD. Otherwise, @Column fields of that step
 * are added with ALTER TABLE.
 */
package com.bridera.launcher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridera.launcher.Frozen.FrozenAppDB;
import com.bridera.launcher.biz.process.ProcessKillLogDB;
import com.bridera.launcher.main.LauncherSettings;
import com.bridera.launcher.model.AppNewInstallDao;
import com.bridera.launcher.provider.annotations.Column;
import com.bridera.launcher.provider.annotations.Table;
import com.bridera.launcher.provider.annotations.TableName;
import com.bridera.support.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommonDatabase extends SQLiteOpenHelper {

	private static final String TAG = "CommonDatabase";
	private static final String DB_NAME = "common.db";
	private static final int DB_VERSION = 1;

	/**
	 * Annotated fields are read with get(null), so they must be static String fields on these
	 * classes.
	 */
	private static final List<Class<? extends AbsCommonTable>> _TABLE_LIST = new ArrayList<Class<? extends AbsCommonTable>>() {
		{
			add(ProcessKillLogDB.class);
			add(AppNewInstallDao.class);
			add(FrozenAppDB.class);
			add(LauncherSettings.Items.class);
		}
	};

	public CommonDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(Class table : _TABLE_LIST) {
			createTable(db, table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: oldVersion 1 and newVersion 3 run doUpdate(1,2) and then doUpdate(2,3), so each
		// annotation matches exactly one step.
		for(int version = oldVersion + 1; version <= newVersion; version ++) {
			doUpdate(db, version - 1, version);
		}
	}

	public void createTable(SQLiteDatabase db, Class table) {
		try {
			Field[] fields = table.getDeclaredFields();
			if(null != fields) {
				StringBuilder builder = new StringBuilder();
				for(final Field field : fields) {
					TableName tableName = field.getAnnotation(TableName.class);
					if(null != tableName) {
						field.setAccessible(true);
						String tableNameString = (String) field.get(null);
						// Inserted at position 0 so the header precedes the columns, whatever
						// order the fields are declared in.
						builder.insert(0, "CREATE TABLE IF NOT EXISTS " + tableNameString + "(");
					} else {
						Column column = field.getAnnotation(Column.class);
						if(null != column) {
							field.setAccessible(true);
							String columnName = (String) field.get(null);
							String columnType = column.type();
							String columnIndex = column.index();
							// Each column contributes "name type index,"; for example, name title,
							// type TEXT and an empty index give "title TEXT ,".
							builder.append(columnName).append(" ").append(columnType).append(" ").append(columnIndex).append(",");
						}
					}
				}
				// Removes the trailing comma after the last column and closes the list. With no
				// annotated fields the statement stays empty.
				if(builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
					builder.append(")");
				}
				Logger.log(TAG, "create Sql:" + builder.toString());
				db.execSQL(builder.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, "exception:" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public void doUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			for(Class table : _TABLE_LIST) {
				boolean addByTableOp = false;
				Table t = (Table) table.getAnnotation(Table.class);
				if(null != t) {
					int tableVersion = t.version();
					Table.OP tableOp = t.op();
					// The window is (oldVersion, newVersion], so step 1→2 matches version 2 only.
					if(tableVersion > oldVersion && tableVersion <= newVersion) {
						addByTableOp = true;
						if(tableOp == Table.OP.ADD) {
							createTable(db, table);
						}
					}
				}
				if(addByTableOp) {//已经经过table方式添加，不需要扫描Column来添加了
					continue;
				}
				Field[] fields = table.getDeclaredFields();
				if(null != fields) {
					// A separate first pass finds the table name, because every ALTER TABLE
					// statement below needs it whichever field comes first.
					String tableNmaeString = null;
					for(final Field field : fields) {
						TableName tableName = field.getAnnotation(TableName.class);
						if(null != tableName) {
							field.setAccessible(true);
							tableNmaeString = (String) field.get(null);
							break;
						}
					}
					for(final Field field : fields) {
						Column column = field.getAnnotation(Column.class);
						if(null != column) {
							field.setAccessible(true);
							String columnName = (String) field.get(null);
							String columnType = column.type();
							String columnIndex = column.index();
							Column.OP columnOp = column.op();
							int columnVerion = column.version();
							// Only ADD columns are altered in. The default version 1 never
							// matches, since oldVersion is at least 1.
							if(columnVerion > oldVersion && columnVerion <= newVersion && columnOp == Column.OP.ADD) {
								StringBuilder builder = new StringBuilder("ALTER TABLE ");
								builder.append(tableNmaeString).append(" ADD COLUMN ").append(columnName).append(" ").append(columnType).append(" ").append(columnIndex);
								Logger.log(TAG, "update Sql:" + builder.toString());
								db.execSQL(builder.toString());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opening the writable database runs onCreate or onUpgrade the first time it is needed.
	 */
	public SQLiteDatabase getDB() {
		return this.getWritableDatabase();
	}

}
