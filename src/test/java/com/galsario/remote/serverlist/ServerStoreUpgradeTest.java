package com.galsario.remote.serverlist;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The server store's upgrade: a version 6 file keeps its settings and gains the OS-account tables. */
@RunWith(RobolectricTestRunner.class)
public class ServerStoreUpgradeTest {
    @Test
    public void aVersion6StoreKeepsItsSettingsAndGainsOsCredentials() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("remote2.db").getPath(), null);
        old.execSQL("CREATE TABLE resolution (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, Resolution TEXT)");
        old.execSQL("CREATE TABLE touchmode (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, TouchMode INTEGER)");
        old.execSQL("CREATE TABLE addedip (_id INTEGER PRIMARY KEY, STAccount TEXT, Address TEXT, Port INTEGER)");
        old.execSQL("CREATE TABLE macaddr (_id INTEGER PRIMARY KEY, STAccount TEXT, UUID TEXT, MACAddress BLOB, Address TEXT, Port INTEGER)");
        old.execSQL("INSERT INTO resolution (STAccount, UUID, Resolution) VALUES (?, ?, ?)", new Object[] {"ann", "UID-1", "1280_720"});
        old.setVersion(6);
        old.close();

        ServerStore store = new ServerStore();
        store.open(app, "ann");
        assertEquals("1280_720", store.getResolution("UID-1"));
        assertNull(store.getOsAcct("UID-1"));
        store.setOsAcct("UID-1", "bob");
        assertEquals("bob", store.getOsAcct("UID-1"));
        store.close();
    }
}
