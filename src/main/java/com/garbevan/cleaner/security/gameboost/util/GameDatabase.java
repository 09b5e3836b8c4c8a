/*
 * Holds one lazily opened SQLite database file, game.db in the app's files directory, with a
 * GAME_SHOW table that is created if missing. getInstance sets the static path and the create
 * statement before it constructs, and the private constructor depends on both. Uninit closes the
 * connection and clears the instance, so the next getInstance reopens the file.
 */
package com.garbevan.cleaner.security.gameboost.util;

import android.database.sqlite.SQLiteDatabase;

import com.garbevan.cleaner.security.aisecurity.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class GameDatabase {
	private  static volatile GameDatabase	instance	=	null;
	private static String dbPath;
	private static String createSql;
	private SQLiteDatabase database	=	null;

	public static final String GAME_SHOW = "GAME_SHOW";
	public static final String GAME_CLICK = "GAME_CLICK";

	/**
	 * Maps each column name to its SQL type and constraints, with packageName as the primary key.
	 * HashMap iteration order decides the column order in the table.
	 */
	private static final Map<String, String> columns = new HashMap<String, String>() {{
		put("packageName", "text primary key not null default ''");
		put("imageBytes", "blob");
		put("label", "text not null default ''");
		put("weeklyInstall", "text not null default ''");
		put("gameTag", "text not null default ''");
		put("showTime", "text not null default ''");
	}};

	private static String[] columnNames = columns.keySet().toArray(new String[columns.size()]);

	private GameDatabase() {
		database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		database.execSQL(createSql);
	}

	public static void Uninit() {
		if (instance != null) {
			instance.database.close();
		}
		instance = null;
	}

	/**
	 * Appends each entry as "name definition," and then overwrites the final comma with ')':
	 * {a=text} gives "create table if not exists T(a text)". An empty map would replace the '('
	 * instead.
	 */
	private static String buildCreateTable(String tableName, Map<String, String> defined) {
		StringBuilder sb = new StringBuilder("create table if not exists " + tableName + "(");
		for (Map.Entry<String, String> e : defined.entrySet()) {
			sb.append(String.format("%s %s,",
					e.getKey(),
					e.getValue()));
		}
		sb.setCharAt(sb.length() - 1, ')');

		return sb.toString();
	}

	public static GameDatabase getInstance() {
		if (instance == null) {
			dbPath = MyApplication.sFilesDir + "/game.db";
			createSql = buildCreateTable(GAME_SHOW, columns);

			instance = new GameDatabase();
		}
		return instance;
	}
}
