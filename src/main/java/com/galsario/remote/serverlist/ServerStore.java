/*
 * Stores per-server settings for a remote client in a local SQLite database through an
 * SQLiteOpenHelper subclass, and every row is scoped to the account string set by open.
 * Wake-on-LAN MAC entries, resolution, touch mode, and OS domain, account and password each live
 * in their own table, keyed by account plus server UUID. Manually added IP/port pairs are keyed by
 * account alone. Each setter finds the first matching row, then updates that row by _ID or inserts
 * a new one. open must run before any other call because it creates the helper and sets the shared
 * static account, and the helper creates or migrates the schema on first database access.
 */
package com.galsario.remote.serverlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galsario.remote.bean.IPPortPairBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.WOLDataBean;
import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.player.SessionEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerStore {
    /**
     * Table of the old single-table schema. Only onUpgrade touches it: it adds columns, copies the
     * rows into the newer tables, then drops it.
     */
    protected static final String LEGACY_TABLE = "servers";
    /**
     * In this class only the upgrade path from versions 1 and 2 uses this name, to drop the table.
     */
    protected static final String TABLE_CONTACTS = "contacts";
    protected static final String TABLE_MAC_ADDR = "macaddr";
    protected static final String TABLE_RESOLUTION = "resolution";
    protected static final String TABLE_TOUCH_MODE = "touchmode";
    protected static final String TABLE_ADDED_IP = "addedip";
    protected static final String TABLE_OS_DOMAIN = "os_domain";
    protected static final String TABLE_OS_ACCT = "os_acct";
    protected static final String TABLE_OS_PWD = "os_pwd";

    /**
     * A stored version lower than this makes SQLiteOpenHelper call onUpgrade. If this became 8
     * with no case 7 in that switch, a stored version 7 would reach the default branch, and
     * onCreate would drop every table.
     */
    private static final int DB_VERSION = 7;

    protected DatabaseHelper helper;

    private static final String DB_NAME = "remote2.db";

    private static final String COLUMN_ST_ACCOUNT = "STAccount";
    private static final String COLUMN_UUID = "UUID";
    private static final String COLUMN_ADDRESS = "Address";
    private static final String COLUMN_PORT = "Port";
    private static final String COLUMN_MAC_ADDRESS = "MACAddress";
    private static final String COLUMN_RESOLUTION = "Resolution";
    private static final String COLUMN_TOUCH_MODE = "TouchMode";
    private static final String COLUMN_OS_DOMAIN = "OsDomain";
    private static final String COLUMN_OS_ACCT = "OsAcct";
    private static final String COLUMN_OS_PWD = "OsPwd";

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Static, so every ServerStore instance and the migration in onUpgrade share the last value
     * passed to open. Every query filters on it and every insert stores it in STAccount.
     */
    private static String account = "";

    /**
     * Always returns true. It only builds the helper; the database file is opened, created or
     * upgraded later, on the first getReadableDatabase or getWritableDatabase call.
     */
    public boolean open(final Context context, final String userid) {
        // Set before the helper exists, so the version 3 upgrade step, which runs on first
        // database access, stamps legacy rows with this account.
        account = userid;

        helper = new DatabaseHelper(context);

        return true;
    }

    /**
     * Any exception from closing is swallowed, so the result is always true.
     */
    public boolean close() {
        try {
            helper.close();
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Renders each byte as two uppercase hex digits for an SQLite blob literal; for example, the
     * bytes 0x0A and (byte) 0xAB give "0AAB". Locale.US keeps the digits ASCII whatever the device
     * locale. If iteration throws, as with a null array, "NULL" is appended instead.
     */
    private String toHex(byte[] strAry) {
        StringBuffer hex = new StringBuffer();

        try {
            for (byte b : strAry) {
                hex.append((String.format(Locale.US, "%02X", b)));
            }
        } catch (Exception e) {
            hex.append("NULL");
        }

        return hex.toString();
    }

    // get entries by index
    public List<WOLDataBean> getWolDataList(String uuid) {
        // Stays null when uuid is null or nothing matches, so callers get null rather than an
        // empty list.
        List<WOLDataBean> arWol = null;

        if (uuid == null) {
            LOG.trace(("Skip null pointer uuid"));
        } else {
            // sqlEscapeString quotes both values and doubles any embedded single quotes before
            // they are joined into the WHERE clause.
            String sql =
                    COLUMN_ST_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account)
                            + " AND " + COLUMN_UUID + "=" + DatabaseUtils.sqlEscapeString(uuid);

            // Rows come back ordered by _ID, which is insertion order. Each row becomes a
            // WOLDataBean through its cursor constructor while the cursor sits on that row.
            Cursor cursor = helper.getReadableDatabase().query(
                    TABLE_MAC_ADDR,
                    null,
                    sql,
                    null,
                    null,
                    null,
                    BaseColumns._ID);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                } else {
                    arWol = new ArrayList<WOLDataBean>();
                    do {
                        arWol.add(new WOLDataBean(cursor));
                    } while (cursor.moveToNext());

                    cursor.close();
                }
            }
        }

        return arWol;
    }

    /**
     * Upsert keyed on account, UUID and MAC bytes together, so one server can hold several MAC
     * rows, and only the address and port of the first matching row are refreshed. Returns false
     * for a null uuid or when the insert or update fails.
     */
    public Boolean saveMacAddress(String uuid, byte[] mac, String address, int port) {
        boolean success;

        if (uuid == null) {
            LOG.trace(("Skip null pointer uuid"));

            success = false;
        } else {
            SQLiteDatabase dbW = helper.getWritableDatabase();

            // The MAC is matched as a hex blob literal built by toHex, such as X'0AAB', because
            // the column is declared BLOB and the insert below stores the raw bytes.
            String sql =
                    COLUMN_ST_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account)
                            + " AND " + COLUMN_UUID + "=" + DatabaseUtils.sqlEscapeString(uuid)
                            + " AND " + COLUMN_MAC_ADDRESS + "=X'" + toHex(mac) + "'";

            Cursor cursor = dbW.query(
                    TABLE_MAC_ADDR,
                    null,
                    sql,
                    null,
                    null, null, BaseColumns._ID);

            if (cursor != null && cursor.moveToFirst()) {
                // Read before the cursor is closed; the update then targets this single row by
                // primary key.
                int index = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                cursor.close();
                ContentValues values = new ContentValues();
                values.put(COLUMN_ADDRESS, address);
                values.put(COLUMN_PORT, port);
                // update returns the number of changed rows, so success means at least one row was
                // rewritten.
                success = (dbW.update(TABLE_MAC_ADDR, values, BaseColumns._ID + "=" + index,
                        null) > 0);
            } else {
                if (cursor != null)
                    cursor.close();

                ContentValues values = new ContentValues();
                values.put(COLUMN_ST_ACCOUNT, account);
                values.put(COLUMN_UUID, uuid);
                values.put(COLUMN_MAC_ADDRESS, mac);
                values.put(COLUMN_ADDRESS, address);
                values.put(COLUMN_PORT, port);

                // insert returns the new row id, or -1 on error, hence the comparison with -1.
                success = (dbW.insert(TABLE_MAC_ADDR, null, values) > -1);
            }
        }

        return success;
    }

    /**
     * Returns a cursor already moved to the first matching row in _ID order, or null when uuid is
     * null, the query returns null or no row matches. The caller owns a non-null cursor and must
     * close it; on a null result nothing is left open.
     */
    private Cursor queryByUuid(SQLiteDatabase database, String table, String uuid) {
        Cursor result = null;

        if (uuid == null) {
            LOG.trace(("Skip null pointer uuid"));
        } else {
            String sql =
                    COLUMN_ST_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account)
                            + " AND " + COLUMN_UUID + "=" + DatabaseUtils.sqlEscapeString(uuid);

            Cursor cursor =
                    database.query(table, null, sql, null, null, null, BaseColumns._ID);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor;
                } else {
                    cursor.close();
                }
            }
        }

        return result;
    }

    // get resolution
    public String getResolution(String uuid) {
        // Null when uuid is null or no row is stored for this account and server.
        String ret = null;
        if (uuid == null) {
            LOG.trace(("Skip null pointer uuid"));
        } else {
            Cursor cursor = queryByUuid(helper.getReadableDatabase(), TABLE_RESOLUTION, uuid);
            if (cursor != null) {
                ret = cursor.getString(cursor.getColumnIndex(COLUMN_RESOLUTION));
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Updates the first stored row for this account and UUID, or inserts one; a null res is stored
     * as given. Returns false on a null uuid or a failed write.
     */
    public Boolean setResolution(String uuid, String res) {
        boolean success;

        if (uuid == null) {
            success = false;
            LOG.trace(("Skip null pointer uuid"));
        } else {
            SQLiteDatabase dbW = helper.getWritableDatabase();
            Cursor cursor = queryByUuid(dbW, TABLE_RESOLUTION, uuid);

            if (cursor == null) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ST_ACCOUNT, account);
                values.put(COLUMN_UUID, uuid);
                values.put(COLUMN_RESOLUTION, res);

                success = (dbW.insert(TABLE_RESOLUTION, null, values) > -1);

            } else {
                int index = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(COLUMN_RESOLUTION, res);
                success = (dbW.update(TABLE_RESOLUTION, values, BaseColumns._ID + "=" + index,
                        null) > 0);
            }
        }

        return success;
    }

    /**
     * The stored int is returned unchanged. With a null uuid or no row, the UNDEFINED_MODE ordinal
     * serves as the default.
     */
    public int getTouchMode(String uuid) {
        int ret;
        if (uuid == null) {
            ret = SessionEventHandler.TouchMode.UNDEFINED_MODE.ordinal();
            LOG.trace(("Skip null pointer uuid"));
        } else {
            Cursor cursor = queryByUuid(helper.getReadableDatabase(), TABLE_TOUCH_MODE, uuid);

            if (cursor == null) {
                ret = SessionEventHandler.TouchMode.UNDEFINED_MODE.ordinal();

            } else {
                ret = cursor.getInt(cursor.getColumnIndex(COLUMN_TOUCH_MODE));
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Same upsert as setResolution, storing the mode int in the touch mode table.
     */
    public Boolean setTouchMode(String uuid, int mode) {
        boolean success;

        if (uuid == null) {
            success = false;
            LOG.trace(("Skip null pointer uuid"));
        } else {
            SQLiteDatabase dbW = helper.getWritableDatabase();
            Cursor cursor = queryByUuid(dbW, TABLE_TOUCH_MODE, uuid);

            if (cursor == null) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ST_ACCOUNT, account);
                values.put(COLUMN_UUID, uuid);
                values.put(COLUMN_TOUCH_MODE, mode);

                success = (dbW.insert(TABLE_TOUCH_MODE, null, values)) > -1;

            } else {
                int index = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                cursor.close();

                ContentValues values = new ContentValues();
                values.put(COLUMN_TOUCH_MODE, mode);
                success = (dbW.update(TABLE_TOUCH_MODE, values, BaseColumns._ID + "=" + index,
                        null) > 0);
            }
        }

        return success;
    }

    public String getOsDomain(String uuid) {
        String ret = null;
        if (uuid == null) {
            LOG.trace(("Skip null pointer uuid"));
        } else {
            Cursor cursor = queryByUuid(helper.getReadableDatabase(), TABLE_OS_DOMAIN, uuid);
            if (cursor != null) {
                ret = cursor.getString(cursor.getColumnIndex(COLUMN_OS_DOMAIN));
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * A null or empty s means clear: an existing row is deleted and true is returned, while with
     * no row nothing is written and false is returned. Otherwise the first row is updated or a new
     * one is inserted.
     */
    public Boolean setOsDomain(String uuid, String s) {
        boolean success;

        if (uuid == null) {
            success = false;
            LOG.trace(("Skip null pointer uuid"));
        } else {
            SQLiteDatabase dbW = helper.getWritableDatabase();
            Cursor cursor = queryByUuid(dbW, TABLE_OS_DOMAIN, uuid);

            if (cursor == null) {
                if (!TextUtils.isEmpty(s)) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ST_ACCOUNT, account);
                    values.put(COLUMN_UUID, uuid);
                    values.put(COLUMN_OS_DOMAIN, s);

                    success = (dbW.insert(TABLE_OS_DOMAIN, null, values) > -1);
                } else {
                    success = false;
                }
            } else {
                int index = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                cursor.close();

                if (!TextUtils.isEmpty(s)) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_OS_DOMAIN, s);
                    success = (dbW.update(TABLE_OS_DOMAIN, values, BaseColumns._ID + "=" + index,
                            null) > 0);
                } else {
                    dbW.delete(TABLE_OS_DOMAIN, BaseColumns._ID + "=" + index, null);
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Same lookup as getOsDomain, against the account table; null when absent.
     */
    public String getOsAcct(String uuid) {
        String ret = null;
        if (uuid == null) {
            LOG.trace(("Skip null pointer uuid"));
        } else {
            Cursor cursor = queryByUuid(helper.getReadableDatabase(), TABLE_OS_ACCT, uuid);
            if (cursor != null) {
                ret = cursor.getString(cursor.getColumnIndex(COLUMN_OS_ACCT));
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Same rules as setOsDomain: a null or empty s removes the stored row; otherwise the row is
     * updated or inserted.
     */
    public Boolean setOsAcct(String uuid, String s) {
        boolean success;

        if (uuid == null) {
            success = false;
            LOG.trace(("Skip null pointer uuid"));
        } else {
            SQLiteDatabase dbW = helper.getWritableDatabase();
            Cursor cursor = queryByUuid(dbW, TABLE_OS_ACCT, uuid);

            if (cursor == null) {
                if (!TextUtils.isEmpty(s)) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ST_ACCOUNT, account);
                    values.put(COLUMN_UUID, uuid);
                    values.put(COLUMN_OS_ACCT, s);

                    success = (dbW.insert(TABLE_OS_ACCT, null, values) > -1);
                } else {
                    success = false;
                }
            } else {
                int index = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                cursor.close();

                if (!TextUtils.isEmpty(s)) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_OS_ACCT, s);
                    success = (dbW.update(TABLE_OS_ACCT, values, BaseColumns._ID + "=" + index,
                            null) > 0);
                } else {
                    dbW.delete(TABLE_OS_ACCT, BaseColumns._ID + "=" + index, null);
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * The stored text goes through SecureStringCipher's decrypt for this context. If decryption
     * throws, the error is logged and null is returned, the same result as a missing row.
     */
    public String getOsPwd(String uuid, Context context) {
        String ret = null;
        if (uuid == null) {
            LOG.trace(("Skip null pointer uuid"));
        } else {
            Cursor cursor = queryByUuid(helper.getReadableDatabase(), TABLE_OS_PWD, uuid);
            if (cursor != null) {
                ret = cursor.getString(cursor.getColumnIndex(COLUMN_OS_PWD));
                cursor.close();
                try {
                    // Decryption runs after the cursor is closed, so a failure here leaves no
                    // cursor open.
                    ret = SecureStringCipher.getInstance(context).decrypt(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.warn("getOsPwd, decrypt failed:" + e.toString());
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Same clear, update or insert rules as setOsDomain, but the value is encrypted first. An
     * encryption exception returns false before anything is written.
     */
    public Boolean setOsPwd(String uuid, String s, Context context) {
        boolean success;

        if (uuid == null) {
            success = false;
            LOG.trace(("Skip null pointer uuid"));
        } else {
            SQLiteDatabase dbW = helper.getWritableDatabase();
            Cursor cursor = queryByUuid(dbW, TABLE_OS_PWD, uuid);

            if (cursor == null) {
                if (!TextUtils.isEmpty(s)) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ST_ACCOUNT, account);
                    values.put(COLUMN_UUID, uuid);

                    try {
                        // If encryption throws, the method returns here, so no row is inserted.
                        values.put(COLUMN_OS_PWD, SecureStringCipher.getInstance(context).encrypt(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.warn("setOsPwd, encrypt failed:" + e.toString());
                        return false;
                    }

                    success = (dbW.insert(TABLE_OS_PWD, null, values) > -1);
                } else {
                    success = false;
                }
            } else {
                // The cursor is closed before encrypting, so the early return on failure below
                // leaves no cursor open.
                int index = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                cursor.close();

                if (!TextUtils.isEmpty(s)) {
                    ContentValues values = new ContentValues();

                    try {
                        {
                            values.put(COLUMN_OS_PWD, SecureStringCipher.getInstance(context).encrypt(s));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.warn("setOsPwd, encrypt failed:" + e.toString());
                        return false;
                    }

                    success = (dbW.update(TABLE_OS_PWD, values, BaseColumns._ID + "=" + index,
                            null) > 0);
                } else {
                    // A null or empty password removes the saved row instead of storing an
                    // encrypted empty string.
                    dbW.delete(TABLE_OS_PWD, BaseColumns._ID + "=" + index, null);
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Lists each added IP/port pair for the current account in insertion order, or returns null
     * when there are none.
     */
    public List<IPPortPairBean> getAddedIpList() {
        List<IPPortPairBean> ret = null;

        SQLiteDatabase dbR = helper.getReadableDatabase();

        String sql = COLUMN_ST_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);

        Cursor cursor = dbR.query(TABLE_ADDED_IP, null, sql, null, null, null, BaseColumns._ID);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                ret = new ArrayList<IPPortPairBean>();
                do {
                    ret.add(new IPPortPairBean(cursor));
                } while (cursor.moveToNext());

                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Returns the _ID of the first row that matches account, address and port, or -1 when none
     * matches; saveAddedIp and removeAddedIp both branch on that -1.
     */
    private int findAddedIp(SQLiteDatabase datebase, String ip, int port) {
        int ret = -1;

        // Port is an int, so it is appended unquoted; ip is escaped like the other text values.
        String sql = COLUMN_ST_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account)
                + " AND " + COLUMN_ADDRESS + "=" + DatabaseUtils.sqlEscapeString(ip)
                + " AND " + COLUMN_PORT + "=" + port;

        Cursor cursor = datebase.query(ServerStore.TABLE_ADDED_IP, null,
                sql, null, null, null, BaseColumns._ID);

        if (cursor != null && cursor.moveToFirst()) {
            ret = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Inserts only when findAddedIp reports -1, so saving the same address and port twice leaves
     * one row and still returns true.
     */
    public Boolean saveAddedIp(String ip, int port) {
        SQLiteDatabase dbW = helper.getWritableDatabase();

        boolean success;

        int index = findAddedIp(dbW, ip, port);
        if (index == -1) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ST_ACCOUNT, account);
            values.put(COLUMN_ADDRESS, ip);
            values.put(COLUMN_PORT, port);

            // insert returns a long row id, which is cast to int here before the -1 check.
            success = (((int) dbW.insert(TABLE_ADDED_IP, null, values)) > -1);
        } else {
            success = true;
        }

        return success;
    }

    /**
     * Always returns true. When the pair is stored, only the first matching row by _ID is deleted.
     */
    public Boolean removeAddedIp(String ip, int port) {
        SQLiteDatabase dbW = helper.getWritableDatabase();
        int index = findAddedIp(dbW, ip, port);
        if (index != -1) {
            dbW.delete(TABLE_ADDED_IP, BaseColumns._ID + "=" + index, null);
        }

        return true;
    }

    /**
     * Owns schema creation and upgrades. The store reaches the database only through this helper's
     * getReadableDatabase and getWritableDatabase.
     */
    protected static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Maps a ServerBean onto column values: port and hardware address go in as their string
         * forms, and the touch mode as its enum ordinal.
         */
        public ContentValues toContentValues(ServerBean server) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_UUID, server.getMacUid());
            values.put(COLUMN_ADDRESS, server.getMacAddr());
            values.put(COLUMN_PORT, server.getMacPortString());
            values.put(COLUMN_MAC_ADDRESS, server.getMacHWAddrString());
            values.put(COLUMN_RESOLUTION, server.getMacResolution());
            values.put(COLUMN_TOUCH_MODE, server.getMacSessionTouchMode().ordinal());
            values.put(COLUMN_OS_DOMAIN, server.getMacOsDomain());
            values.put(COLUMN_OS_ACCT, server.getMacOsAcct());
            values.put(COLUMN_OS_PWD, server.getMacOsPwd());

            return values;
        }

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Copies legacy rows into the split tables. KindType 0 rows feed the MAC, resolution and
         * touch mode tables, and KindType 1 rows feed the added IP table. Rows with an empty
         * address or MAC, an empty or 'server_native' resolution, or a touch mode of 0 or 1 are
         * skipped, so those servers get no row and the getters return their defaults.
         */
        private void migrateFromServers(SQLiteDatabase db) {
            String[] sqls = new String[]{
                    "INSERT INTO " + TABLE_MAC_ADDR
                            + " (" + COLUMN_ST_ACCOUNT + ", " + COLUMN_UUID + ", " + COLUMN_MAC_ADDRESS + ", " + COLUMN_ADDRESS + ", " + COLUMN_PORT + ")"
                            + " SELECT " + COLUMN_ST_ACCOUNT + ", " + COLUMN_UUID + ", " + COLUMN_MAC_ADDRESS + ", " + COLUMN_ADDRESS + ", " + COLUMN_PORT
                            + " FROM " + LEGACY_TABLE + " WHERE KindType = 0 AND " + COLUMN_ADDRESS + " != '' AND " + COLUMN_MAC_ADDRESS + " != '' AND " + COLUMN_MAC_ADDRESS + " != X'000000000000'",

                    "INSERT INTO " + TABLE_RESOLUTION
                            + " (" + COLUMN_ST_ACCOUNT + ", " + COLUMN_UUID + ", " + COLUMN_RESOLUTION + ")"
                            + " SELECT " + COLUMN_ST_ACCOUNT + ", " + COLUMN_UUID + ", " + COLUMN_RESOLUTION
                            + " FROM " + LEGACY_TABLE + " WHERE KindType = 0 AND " + COLUMN_RESOLUTION + " != '' AND " + COLUMN_RESOLUTION + " != 'server_native'",

                    "INSERT INTO " + TABLE_TOUCH_MODE
                            + " (" + COLUMN_ST_ACCOUNT + ", " + COLUMN_UUID + ", " + COLUMN_TOUCH_MODE + ")"
                            + " SELECT " + COLUMN_ST_ACCOUNT + ", " + COLUMN_UUID + ", " + COLUMN_TOUCH_MODE
                            + " FROM " + LEGACY_TABLE + " WHERE KindType = 0 AND " + COLUMN_TOUCH_MODE + " != '0' AND " + COLUMN_TOUCH_MODE + " != '1'",

                    "INSERT INTO " + TABLE_ADDED_IP
                            + " (" + COLUMN_ST_ACCOUNT + ", " + COLUMN_ADDRESS + ", " + COLUMN_PORT + ")"
                            + " SELECT " + COLUMN_ST_ACCOUNT + ", " + COLUMN_ADDRESS + ", " + COLUMN_PORT
                            + " FROM " + LEGACY_TABLE + " WHERE KindType = 1 AND " + COLUMN_ADDRESS + " != '' AND " + COLUMN_PORT + " != ''",
            };
            // Statements run in array order, and each is a separate INSERT ... SELECT, so the
            // target tables must already exist.
            for (int i = 0; i < sqls.length; i++) {
                db.execSQL(sqls[i]);
            }
        }

        /**
         * Drops before creating, so calling this on a database that already holds these four
         * tables discards their rows. Both onCreate and the version 5 upgrade step call it.
         */
        public void createTables(SQLiteDatabase database) {
            String[] sqls = new String[]{
                    "DROP TABLE IF EXISTS " + TABLE_MAC_ADDR,
                    "DROP TABLE IF EXISTS " + TABLE_RESOLUTION,
                    "DROP TABLE IF EXISTS " + TABLE_TOUCH_MODE,
                    "DROP TABLE IF EXISTS " + TABLE_ADDED_IP,

                    "CREATE TABLE " + TABLE_MAC_ADDR + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_ST_ACCOUNT + " TEXT, " +
                            COLUMN_UUID + " TEXT, " +
                            COLUMN_MAC_ADDRESS + " BLOB, " +
                            COLUMN_ADDRESS + " TEXT, " +
                            COLUMN_PORT + " INTEGER" +
                            ")",

                    "CREATE TABLE " + TABLE_RESOLUTION + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_ST_ACCOUNT + " TEXT, " +
                            COLUMN_UUID + " TEXT, " +
                            COLUMN_RESOLUTION + " TEXT" +
                            ")",

                    "CREATE TABLE " + TABLE_TOUCH_MODE + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_ST_ACCOUNT + " TEXT, " +
                            COLUMN_UUID + " TEXT, " +
                            COLUMN_TOUCH_MODE + " INTEGER" +
                            ")",

                    "CREATE TABLE " + TABLE_ADDED_IP + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_ST_ACCOUNT + " TEXT, " +
                            COLUMN_ADDRESS + " TEXT, " +
                            COLUMN_PORT + " INTEGER" +
                            ")",
            };

            for (int i = 0; i < sqls.length; i++) {
                database.execSQL(sqls[i]);
            }
        }

        /**
         * The three OS tables share the account-plus-UUID layout of the resolution table and are
         * also dropped first.
         */
        public void createOsTables(SQLiteDatabase database) {
            String[] sqls = new String[]{
                    "DROP TABLE IF EXISTS " + TABLE_OS_DOMAIN,
                    "DROP TABLE IF EXISTS " + TABLE_OS_ACCT,
                    "DROP TABLE IF EXISTS " + TABLE_OS_PWD,

                    "CREATE TABLE " + TABLE_OS_DOMAIN + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_ST_ACCOUNT + " TEXT, " +
                            COLUMN_UUID + " TEXT, " +
                            COLUMN_OS_DOMAIN + " TEXT" +
                            ")",

                    "CREATE TABLE " + TABLE_OS_ACCT + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_ST_ACCOUNT + " TEXT, " +
                            COLUMN_UUID + " TEXT, " +
                            COLUMN_OS_ACCT + " TEXT" +
                            ")",

                    "CREATE TABLE " + TABLE_OS_PWD + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_ST_ACCOUNT + " TEXT, " +
                            COLUMN_UUID + " TEXT, " +
                            COLUMN_OS_PWD + " TEXT" +
                            ")",
            };

            for (int i = 0; i < sqls.length; i++) {
                database.execSQL(sqls[i]);
            }
        }

        /**
         * Builds all seven tables for a fresh install; the legacy table is never created here.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            createTables(database);
            createOsTables(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            LOG.info("------------- Update DatabaseHelper from v" + oldVersion + " -> v" + newVersion + " ---------------");

            // No case breaks until case 6, so an old version runs its own step and every later
            // one. For example, oldVersion 4 adds TouchMode, migrates and drops the legacy table,
            // then creates the OS tables.
            switch (oldVersion) {
                case 1:
                    // Adding Address
                    database.execSQL("ALTER TABLE " + LEGACY_TABLE + " ADD COLUMN Address TEXT");
                case 2:
                    // Adding MACAddress
                    database.execSQL("ALTER TABLE " + LEGACY_TABLE + " ADD COLUMN MACAddress BLOB");
                    // Every legacy row is first marked 0, then rows with a non-empty address are
                    // marked 1; migrateFromServers later routes rows by this KindType.
                    database.execSQL("UPDATE " + LEGACY_TABLE + " SET KindType=0");
                    database.execSQL("UPDATE " + LEGACY_TABLE + " SET KindType=1 where Address != ''");
                    database.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
                case 3:
                    // Adding STAccount
                    {
                        // Uses the static account, so legacy rows are stamped with whatever open
                        // last set before this first database access.
                        String sqlEscapedStAccount = DatabaseUtils.sqlEscapeString(account);
                        database.execSQL("ALTER TABLE " + LEGACY_TABLE + " ADD COLUMN " + COLUMN_ST_ACCOUNT + " TEXT");
                        database.execSQL("UPDATE " + LEGACY_TABLE + " SET " + COLUMN_ST_ACCOUNT + "=" + sqlEscapedStAccount);
                    }
                case 4:
                    // Adding TouchMode
                    database.execSQL("ALTER TABLE " + LEGACY_TABLE + " ADD COLUMN " + COLUMN_TOUCH_MODE + " INTEGER");
                    // Existing rows get touch mode 0, which migrateFromServers later skips when
                    // copying.
                    database.execSQL("UPDATE " + LEGACY_TABLE + " SET " + COLUMN_TOUCH_MODE + "=0");
                case 5:
                    {
                        // Order matters here: the new tables must exist before the copy, and the
                        // legacy table may be dropped only after its rows are copied.
                        createTables(database);
                        migrateFromServers(database);
                        database.execSQL("DROP TABLE IF EXISTS " + LEGACY_TABLE);
                    }
                // Reached directly from version 6 or by fall-through from every earlier case; the
                // break keeps the default branch from running.
                case 6:
                    createOsTables(database);
                    break;
                // Any other old version drops the legacy table and rebuilds the schema from
                // scratch through onCreate.
                default:
                    database.execSQL("DROP TABLE IF EXISTS " + LEGACY_TABLE);
                    onCreate(database);
            }
        }

        /**
         * Rebuilds through onCreate, whose drop-then-create steps discard all rows in the seven
         * tables.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
