/*
 * Single SQLiteOpenHelper for the tuicool.db database. It creates every table with "create table
 * if not exists", both in the constructor and in onCreate/onUpgrade, so existing tables and data
 * are kept and only missing tables are added. DAOs share one instance through getInstance and wrap
 * each use in openDatabase/closeDatabase. Those two methods count nested opens, so the connection
 * is opened by the first open and closed by the last close. Some table-name getters choose the
 * logged-in or logged-out table from DAOFactory.isLogin at each call.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tuicool.db";

	/**
	 * Raising this version only reruns onCreate through onUpgrade. Existing tables are never
	 * altered, so a column added to an existing create statement will not appear in old databases.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Column order _id, name, uptime, image, type matters: OfflineReadDAODBImpl.gets reads these
	 * columns by position.
	 */
	private static final String OFFLINE_READ_CREATE = "create table if not exists offline_reads (_id varchar(32) primary key, name varchar(200) not null,"
			+ "uptime integer default 0, image varchar(100),type integer default 0);";

	private static final String ARTICLE_DETAIL_CREATE = "create table if not exists article_details (id varchar(20) primary key, "
			+ "pub_time integer default 0, content text not null);";
	/**
	 * The autoincrement _id gives insertion order, which ArticleReadInfoDAOImpl uses to sort and
	 * trim old rows.
	 */
	private static final String READ_INFO_CREATE = "create table if not exists readinfo (_id integer primary key autoincrement, "
			+ "articleid varchar(20) not null);";

	private static final String OFFLINE_READ_STAT_CREATE = "create table if not exists offline_read_stats (id varchar(32) primary key, "
			+ "uptime integer default 0,times integer default 0, type integer default 0);";
	/**
	 * Process-wide instance created lazily by getInstance.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * Shared handle, fetched when the open count goes from 0 to 1.
	 */
	private SQLiteDatabase mDatabase;

	// 使用一个线程安全的AtomicInteger，用于记录当前的打开的数据库的连接数量
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Synchronized so that concurrent first calls build only one helper. Only the first caller's
	 * context is used; later contexts are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Runs onCreate directly on the writable database so that tables missing from an existing
		// version-1 file are created too. The if-not-exists clauses make repeated runs harmless.
		onCreate(getWritableDatabase());

	}

	public String getFavArticleTableName() {
		// The table is chosen on every call, so a change in login state switches which table later
		// queries use.
		return DAOFactory.isLogin() ? this.getLoginFavArticleTableName2() : this.getUnloginFavArticleTableName();
	}

	public String getLoginFavArticleTableName2() {
		return "login_fav_articles2";
	}

	public String getUnloginFavArticleTableName() {
		return "unlogin_fav_articles";
	}

	public String getLateArticleTableName() {
		return DAOFactory.isLogin() ? this.getLoginLateArticleTableName() : this.getUnloginLateArticleTableName();
	}

	public String getLoginLateArticleTableName() {
		return "login_late_articles";
	}

	public String getUnloginLateArticleTableName() {
		return "unlogin_late_articles";
	}

	public String getLoginUserTopicTableName() {
		return "login_user_topics";
	}

	public String getUnloginUserTopicTableName() {
		return "unlogin_user_topics";
	}

	public String getLoginUserSiteTableName() {
		return "login_user_sites";
	}

	public String getUnloginUserSiteTableName() {
		return "unlogin_user_sites";
	}

	/**
	 * Shared schema for the four topic and site tables, logged-in and logged-out.
	 */
	private String getCreateSourceTable(String tableName) {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append(tableName);
		builder.append(" (");
		builder.append("id varchar(20) primary key, ");
		builder.append("name varchar(255) default '',");
		builder.append("image varchar(128) default '',");
		builder.append("time integer default 0,type integer default 0");
		builder.append(");");
		return builder.toString();
	}

	private String getCreateArticleTable(String tableName) {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append(tableName);
		builder.append(" (");
		builder.append("id varchar(30) primary key, ");
		builder.append("title varchar(256) default '', ");
		// pub_time is declared as varchar but defaults to the number 0.
		builder.append("pub_time varchar(30) default 0,");
		builder.append("time integer default 0,");
		builder.append("site_title varchar(128),");
		builder.append("image varchar(128),");
		builder.append("type integer default 0");
		builder.append(");");
		return builder.toString();
	}

	/**
	 * Same as getCreateArticleTable plus a cat column; onCreate uses it only for
	 * login_fav_articles2.
	 */
	private String getCreateArticleTable2(String tableName) {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append(tableName);
		builder.append(" (");
		builder.append("id varchar(30) primary key, ");
		builder.append("title varchar(256) default '', ");
		builder.append("pub_time varchar(30) default 0,");
		builder.append("time integer default 0,");
		builder.append("site_title varchar(128),");
		builder.append("image varchar(128),");
		builder.append("cat varchar(50),");
		builder.append("type integer default 0");
		builder.append(");");
		return builder.toString();
	}

	private String getCreateReadingLangTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append("reading_langs");
		builder.append(" (");
		builder.append("id varchar(30) primary key, ");
		builder.append("lang integer");
		builder.append(");");
		return builder.toString();
	}

	private String getCreateArticleLogTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append("article_logs");
		builder.append(" (");
		builder.append("id varchar(30) primary key, ");
		builder.append("time integer");
		builder.append(");");
		return builder.toString();
	}

	private String getCreateSiteUnreadCountTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append("site_unread_counts");
		builder.append(" (");
		builder.append("id varchar(30) primary key, ");
		builder.append("cnt integer default 0, ");
		builder.append("time integer default 0,");
		builder.append("last_time integer default 0");
		builder.append(");");
		return builder.toString();
	}

	private String getCreateTopicUnreadCountTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append("topic_unread_counts");
		builder.append(" (");
		builder.append("id varchar(30) primary key, ");
		builder.append("cnt integer default 0, ");
		builder.append("time integer default 0,");
		builder.append("last_time integer default 0");
		builder.append(");");
		return builder.toString();
	}

	private String getCreateChannelTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append("index_channels");
		builder.append(" (");
		builder.append("id integer primary key, ");
		builder.append("name varchar(30), ");
		builder.append("pos integer default 0,");
		builder.append("type integer default 0");
		builder.append(");");
		return builder.toString();
	}

	private String getCreateZanArticleTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ").append("zan_articles");
		builder.append(" (");
		builder.append("id varchar(30) primary key, ");
		builder.append("type integer default 0, ");
		builder.append("time integer default 0");
		builder.append(");");
		return builder.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase DB) {

		DB.execSQL(READ_INFO_CREATE);
		DB.execSQL(ARTICLE_DETAIL_CREATE);
		DB.execSQL(OFFLINE_READ_CREATE);

		String sourceTable = this.getLoginUserTopicTableName();
		DB.execSQL(getCreateSourceTable(sourceTable));

		sourceTable = this.getUnloginUserTopicTableName();
		DB.execSQL(getCreateSourceTable(sourceTable));

		sourceTable = this.getLoginUserSiteTableName();
		DB.execSQL(getCreateSourceTable(sourceTable));

		sourceTable = this.getUnloginUserSiteTableName();
		DB.execSQL(getCreateSourceTable(sourceTable));

		// The logged-in late table and both logged-out tables use the schema without cat.
		String articleTable = this.getLoginLateArticleTableName();
		DB.execSQL(this.getCreateArticleTable(articleTable));

		articleTable = this.getUnloginFavArticleTableName();
		DB.execSQL(this.getCreateArticleTable(articleTable));

		articleTable = this.getUnloginLateArticleTableName();
		DB.execSQL(this.getCreateArticleTable(articleTable));

		articleTable = this.getLoginFavArticleTableName2();
		DB.execSQL(this.getCreateArticleTable2(articleTable));

		DB.execSQL(this.getCreateReadingLangTable());
		DB.execSQL(this.getCreateArticleLogTable());
		DB.execSQL(OFFLINE_READ_STAT_CREATE);
		DB.execSQL(this.getCreateSiteUnreadCountTable());
		DB.execSQL(this.getCreateTopicUnreadCountTable());
		DB.execSQL(this.getCreateChannelTable());

		DB.execSQL(this.getCreateZanArticleTable());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only adds tables that don't exist yet and changes nothing else.
		onCreate(db);
	}

	// 打开数据库的写和读的连接
	public synchronized SQLiteDatabase openDatabase() {
		// Example: DAO A opens (count 1, handle fetched), B opens (count 2, same handle), A closes
		// (count 1, still open), B closes (count 0, closed). Each open must be matched by exactly
		// one close, or the connection stays open or closes while another caller is still using
		// it.
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = this.getWritableDatabase();
		}
		return mDatabase;
	}

	// 关闭数据库连接，连接数归零时才真正关闭数据库
	public synchronized void closeDatabase() {
		// If close throws, the handle is dropped and the error is logged. The next first open
		// fetches a new handle either way.
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			try {
				mDatabase.close();
			} catch (Exception e) {
				mDatabase = null;
				KiteUtils.error("", e);
			}
		}
	}

}
