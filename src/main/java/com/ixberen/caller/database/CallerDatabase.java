/*
 * A SQLite helper for the database "CallerDB", version 1, with two tables: apps (launch entries
 * with launch counts) and contacts (friend records with a status code). Each write method opens
 * the writable database itself. The search methods build a SELECT, add a LIKE filter when one is
 * given, and return an open cursor that the caller must close. The contact status decides the
 * views: above 0 is active, 2 is starred, 0 is inactive.
 */
package com.ixberen.caller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixberen.caller.model.FriendRequest;

public class CallerDatabase extends SQLiteOpenHelper {
    private Context context;

    public CallerDatabase(Context context) {
        // Version 1. Raising this number runs onUpgrade, which throws away all stored data.
        super(context, "CallerDB", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //create table
        db.execSQL("CREATE TABLE IF NOT EXISTS \"apps\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, \"created\" DATETIME DEFAULT (DATETIME('NOW')), \"label\" VARCHAR NOT NULL, " +
                "\"package_name\" VARCHAR NOT NULL , \"task_affinity\" VARCHAR NOT NULL , \"activity_name\" VARCHAR NOT NULL, \"launch_count\" INTEGER DEFAULT 0, " +
                "\"launch_date\" DATETIME DEFAULT (DATETIME('NOW')))");

        // In apps, ids use AUTOINCREMENT, created and launch_date default to SQLite's current UTC
        // time, and launch_count defaults to 0. The label index serves the ORDER BY in searchApps,
        // and the package_name index serves deleteAppByPackage.
        db.execSQL("CREATE INDEX IF NOT EXISTS a_label_idx ON apps(label)");
        db.execSQL("CREATE INDEX IF NOT EXISTS a_launch_idx ON apps(launch_count)");
        db.execSQL("CREATE INDEX IF NOT EXISTS a_launch_d_idx ON apps(launch_date)");
        db.execSQL("CREATE INDEX IF NOT EXISTS a_package_name_idx ON apps(package_name)");

        // contacts._id has no AUTOINCREMENT, because ids come from the FriendRequest being
        // inserted. pic_url is the only nullable text column, so a null name or username fails its
        // NOT NULL constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"contacts\" (\"_id\" INTEGER PRIMARY KEY  NOT NULL, \"user_id\" INTEGER NOT NULL, " +
                "\"name\" VARCHAR NOT NULL, \"status\" INTEGER NOT NULL, \"username\" VARCHAR NOT NULL, \"pic_url\" VARCHAR NULL, " +
                "\"call_count\" INTEGER DEFAULT 0, \"last_call\" DATETIME DEFAULT (DATETIME('NOW')))");

        db.execSQL("CREATE INDEX IF NOT EXISTS c_name_idx ON contacts(name)");
        db.execSQL("CREATE INDEX IF NOT EXISTS c_status_idx ON contacts(status)");
        db.execSQL("CREATE INDEX IF NOT EXISTS c_username_idx ON contacts(username)");
        db.execSQL("CREATE INDEX IF NOT EXISTS c_call_count_idx ON contacts(call_count)");
        db.execSQL("CREATE INDEX IF NOT EXISTS c_last_call_idx ON contacts(last_call)");
    }

    public void clearApps(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" matches every row, so all apps are removed while the table and its
        // indexes stay.
        db.delete("apps", "1", null);
    }

    public void deleteContact(long id){
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no matching row deletes nothing.
        db.delete("contacts", "_id = "+id, null);
    }

    public void updateContactStatus(long id, int status){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only an existing row changes. A missing id inserts nothing.
        db.update("contacts", values, "_id = "+id, null);
    }

    public void insertContact(FriendRequest item){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", item.user.name);
        values.put("pic_url", item.user.picUrl);
        values.put("username", item.user.username);
        values.put("user_id", item.user.id);
        values.put("status", item.status);
        values.put("_id", item.id);
        // Because _id comes from the item, inserting an id already present breaks the primary key,
        // and SQLiteDatabase.insert then returns -1 instead of replacing the row.
        db.insert("contacts", "_id", values);
    }

    public void setContactStatus(FriendRequest item, int status){
        // Updates by the request's own id, which is the _id that insertContact stored.
        updateContactStatus(item.id, status);
    }

    public void deleteAppByPackage(String name){
        SQLiteDatabase db = this.getWritableDatabase();
        // The package name is passed as a bound argument and removes every row with that package.
        db.delete("apps", "package_name = ?", new String[]{name});
    }

    public void insertApp(String label, String packageName, String activityName, String taskAffinity){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("task_affinity", taskAffinity);
        values.put("activity_name", activityName);
        values.put("label", label);
        // created, launch_count and launch_date are left out, so they take their column defaults.
        db.insert("apps", "_id", values);
    }

    public Cursor searchApps(String filter){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM apps ";
        String[] args = null;
        // A null or empty filter lists all apps. For example, "cam" gives "SELECT * FROM apps
        // WHERE label LIKE ? ORDER BY label" with "%cam%". Any % or _ in the filter also act as
        // wildcards.
        if (filter != null && filter.length() > 0){
            query = query+"WHERE label LIKE ?";
            args = new String[]{"%"+filter+"%"};
        }
        query = query + " ORDER BY label";
        return db.rawQuery(query, args);
    }

    public Cursor queryApps(){
        // Same as searchApps with no filter: every app, sorted by label.
        return this.searchApps(null);
    }

    public void clearContacts(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every contact row, using the same match-all clause as clearApps.
        db.delete("contacts", "1", null);
    }

    public Cursor queryActiveContacts(){
        // Every contact whose status is above 0, sorted by name.
        return searchActiveContacts(null);
    }

    public Cursor searchActiveContacts(String filter){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM contacts WHERE ";
        String[] args = null;
        if (filter != null && filter.length() > 0){
            // The filter clause ends in AND, and the status part is appended after a leading
            // space. For example, "ann" gives "WHERE (name LIKE ? OR username=?) AND status > 0
            // ORDER BY name" with "%ann%" and "ann", so the name may match anywhere while the
            // username must match exactly.
            query = query+"(name LIKE ? OR username=?) AND";
            args = new String[]{"%"+filter+"%", filter};
        }
        // status > 0 includes starred contacts (status 2), so they appear among the active ones
        // too.
        query = query + " status > 0 ORDER BY name";
        return db.rawQuery(query, args);
    }

    public Cursor queryStarredContacts(){
        // Starred contacts with no filter.
        return searchStarredContacts(null);
    }

    public Cursor searchStarredContacts(String filter){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM contacts WHERE ";
        String[] args = null;
        if (filter != null && filter.length() > 0){
            query = query+"(name LIKE ? OR username=?) AND";
            args = new String[]{"%"+filter+"%", filter};
        }
        // Only status 2 counts as starred.
        query = query + " status = 2 ORDER BY name";
        return db.rawQuery(query, args);
    }

    public Cursor searchInactiveContacts(String filter){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM contacts WHERE ";
        String[] args = null;
        if (filter != null && filter.length() > 0){
            query = query+"(name LIKE ? OR username=?) AND";
            args = new String[]{"%"+filter+"%", filter};
        }
        // Only status 0 counts as inactive.
        query = query + " status = 0 ORDER BY name";
        return db.rawQuery(query, args);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Instead of migrating, this deletes the whole CallerDB file, so all apps and contacts are
        // lost on any version change.
        context.deleteDatabase("CallerDB");

    }
}
