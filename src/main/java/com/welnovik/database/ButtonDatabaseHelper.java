/*
 * Keeps a SQLite database of voice-controlled buttons and of the current Bluetooth device.
 * BtnSettingsTB has one row per button: its device id, name, spoken on and off phrases, the
 * Bluetooth on and off commands they map to, a type and a sort order; currentConnectedBleTB names
 * the connected device. Each public method opens the database with getWritableDatabase, does one
 * read or write, and closes the database and cursor in finally, so nothing stays open between
 * calls. The shared database field is overwritten by every call that uses it.
 */
package com.welnovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welnovik.bluetooth.ButtonSettings;

import java.util.ArrayList;

public class ButtonDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to the superclass; an older database on the device triggers onUpgrade with its old
     * number, so raising this needs a matching step there.
     */
    public static int databaseVersion=2;
    /**
     * Assigned before each execSQL, so if that call throws it still holds the statement that
     * failed.
     */
    public static String lastSql;
    public static String databaseName="AndroidDB.db";
    public static String buttonTableName="BtnSettingsTB";

    SQLiteDatabase database;
    /**
     * saveButton builds its values and clash query from these names, while getAllButtons,
     * getButton and onCreate spell the same columns literally, so a rename must change both.
     */
    public static String idColumn="SR";
    public static String bleDeviceIdColumn="bleDeviceID";
    public static String btnNameColumn="btnName";
    public static String voiceOnCmdColumn="voiceOnCmd";
    public static String voiceOffCmdColumn="voiceOffCmd";
    public static String bleOnCmdColumn ="bleOnCmd";
    public static String bleOffCmdColumn ="bleOffCmd";
    public static String btnTypeColumn ="btnType";
    public static String orderByColumn ="orderBy";



    public ButtonDatabaseHelper(Context context) {
        super(context, databaseName,null, databaseVersion);
    }

    /**
     * Columns are read by position, so the indexes must follow the SELECT list (0 is SR, 8 is
     * orderBy). An empty table gives an empty list; if the query throws, the error is printed and
     * the rows read so far are returned.
     */
    public ArrayList<ButtonSettings> getAllButtons() {
        SQLiteDatabase db=this.getWritableDatabase();
        ArrayList<ButtonSettings> buttonList=new ArrayList<ButtonSettings>();
        Cursor cursor=null;
        try {
            cursor=db.rawQuery("SELECT SR,bleDeviceID,btnName,voiceOnCmd,voiceOffCmd,bleOnCmd,bleOffCmd,btnType,orderBy FROM "+ buttonTableName +" ORDER BY orderBy",null);
            if (cursor.moveToFirst()) {
                do {
                    ButtonSettings btnSettings=new ButtonSettings();
                    btnSettings.id = cursor.getInt(0);
                    btnSettings.bleDeviceId = cursor.getString(1);
                    btnSettings.name = cursor.getString(2);
                    btnSettings.voiceOnCmd = cursor.getString(3);
                    btnSettings.voiceOffCmd = cursor.getString(4);
                    btnSettings.bleOnCmd = cursor.getString(5);
                    btnSettings.bleOffCmd = cursor.getString(6);
                    btnSettings.category = cursor.getString(7);
                    btnSettings.orderBy = cursor.getInt(8);
                    buttonList.add(btnSettings);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            if(db!=null && db.isOpen()){
                db.close();
            }
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return buttonList;
    }

    public void deleteButton(int id) {
        try {
            // A missing id deletes nothing, and exceptions are printed and swallowed, so the
            // caller gets no sign either way.
            getWritableDatabase().delete("BtnSettingsTB", "SR=?", new String[]{id +""});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The id is the SR value as text. With no matching row the freshly constructed ButtonSettings
     * is returned with none of its fields set here, so callers must recognise a miss from its
     * defaults.
     */
    public ButtonSettings getButton(String id) {
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ButtonSettings btnSettings = new ButtonSettings();
        Cursor query=null;
        try {
            query=sqLiteDatabase.rawQuery("SELECT SR,bleDeviceID,btnName,voiceOnCmd,voiceOffCmd,bleOnCmd,bleOffCmd,btnType,orderBy FROM "+ buttonTableName +" WHERE "+ idColumn +"=? ORDER BY ORDERBY", new String[]{id});
            if (query.moveToFirst()) {
                btnSettings.id=query.getInt(0);
                btnSettings.bleDeviceId=query.getString(1);
                btnSettings.name=query.getString(2);
                btnSettings.voiceOnCmd=query.getString(3);
                btnSettings.voiceOffCmd=query.getString(4);
                btnSettings.bleOnCmd=query.getString(5);
                btnSettings.bleOffCmd=query.getString(6);
                btnSettings.category=query.getString(7);
                btnSettings.orderBy=query.getInt(8);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            if(sqLiteDatabase!=null && sqLiteDatabase.isOpen()){
                sqLiteDatabase.close();
            }
            if(query!=null && !query.isClosed()){
                query.close();
            }
        }
        return btnSettings;
    }


    /**
     * Returns the id in the first row of currentConnectedBleTB, or "" while the table is empty.
     */
    public String getConnectedBluetoothId(){
        database=this.getWritableDatabase();
        Cursor cursor=database.rawQuery("Select bluetoothID from currentConnectedBleTB",null);
        String connectedBluetoothId="";
        try{
            if(cursor.moveToFirst()){
                connectedBluetoothId=cursor.getString(0);
            }
        }finally {
            if(database!=null && database.isOpen()){
                database.close();
            }
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return connectedBluetoothId;
    }

    /**
     * Like the id lookup, but returns the stored name.
     */
    public String getConnectedBluetoothName(){
        database=this.getWritableDatabase();
        Cursor cursor=database.rawQuery("Select bluetoothName from currentConnectedBleTB",null);
        String connectedBluetoothName="";
        try{
            if(cursor.moveToFirst()){
                connectedBluetoothName=cursor.getString(0);
            }
        }finally {
            if(database!=null && database.isOpen()){
                database.close();
            }
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return connectedBluetoothName;
    }

    /**
     * Any existing row is overwritten, since update with a null where clause touches every row;
     * only an empty table gets an insert, so once set the table holds one row.
     */
    public void saveConnectedBluetooth(String bluetoothName, String bluetoothId) {
        ContentValues content=new ContentValues();
        content.put("bluetoothName",bluetoothName);
        content.put("bluetoothID",bluetoothId);
        database=this.getWritableDatabase();
        Cursor cursor=database.rawQuery("Select * from currentConnectedBleTB",null);
        try{
            if(cursor.moveToFirst()){
                //update
                database.update("currentConnectedBleTB",content,null,null);
            }else{
                //insert
                database.insert("currentConnectedBleTB","bluetoothName",content);
            }
        }finally{
            if(database!=null && database.isOpen()){
                database.close();
            }
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }


    /**
     * An id of 0 inserts a new row; any other id updates that SR. Returns 2 and writes nothing
     * when a clash is found, 0 when the check or the write throws, and 1 otherwise.
     */
    public int saveButton(int id,String deviceId,String button,String voiceOn,String voiceOff,String bleOn,String bleOff,String type,int orderBy){
        // A clash is another row for the same deviceId whose name, or any one of the four
        // commands, equals the value given for that same column, compared exactly and
        // case-sensitively. Example: a new button (id 0) for 'Example Room One' with bleOn "1"
        // matches the seeded light, so 2 is returned.
        ContentValues content=new ContentValues();
        content.put(bleDeviceIdColumn, deviceId);
        content.put(btnNameColumn, button);
        content.put(voiceOnCmdColumn, voiceOn);
        content.put(voiceOffCmdColumn, voiceOff);
        content.put(bleOnCmdColumn, bleOn);
        content.put(bleOffCmdColumn, bleOff);
        content.put(btnTypeColumn, type);
        content.put(orderByColumn, orderBy);
        Cursor cursor=null;
        try{
            database=this.getWritableDatabase();
            if(id!=0){
                // Every value used here is a bind argument and must be non-null. A null throws;
                // the exception is caught and logged, nothing is written and 0 is returned.
                // SQLite column names ignore case, so "Sr" matches SR.
                cursor=database.rawQuery("SELECT * FROM "+ buttonTableName +" WHERE Sr != ? AND "+ bleDeviceIdColumn +"=? AND ("+ btnNameColumn +"=? OR "+ bleOnCmdColumn+"=? OR "+ bleOffCmdColumn+"=? OR "+ voiceOnCmdColumn+"=? OR "+ voiceOffCmdColumn+"=?)",new String[]{id+"",deviceId,button,bleOn,bleOff,voiceOn,voiceOff});
            }else{
                // A new row has no SR of its own to skip, so any match on the device counts.
                cursor=database.rawQuery("SELECT * FROM "+ buttonTableName +" WHERE "+ bleDeviceIdColumn +"=? AND ("+ btnNameColumn +"=? OR "+ bleOnCmdColumn+"=? OR "+ bleOffCmdColumn+"=? OR "+ voiceOnCmdColumn+"=? OR "+ voiceOffCmdColumn+"=?)",new String[]{deviceId,button,bleOn,bleOff,voiceOn,voiceOff});
            }
            // Returning 2 from inside try still runs finally, so this path also closes the
            // database and cursor.
            if(cursor.moveToFirst()){
                return 2;
            }else{
                // Reached only without a clash; an update whose id has no row changes nothing and
                // still returns 1.
                if(id==0){
                    //if row id is 0 then insert to database
                    database.insert(buttonTableName,"bleDeviceID,btnName,voiceOnCmd,voiceOffCmd,bleOnCmd,bleOffCmd,btnType,ORDERBY",content);
                }else {
                    //update row
                    database.update(buttonTableName,content,"SR=?",new String[]{id+""});
                }
            }
        }catch (Exception exception){
            Log.e("AddButton SQL","Message: "+exception.getMessage());
            exception.printStackTrace();
            return 0;
        }finally {
            if(database!=null && database.isOpen()){
                database.close();
            }
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Matches ignore case, and on-phrases are searched first, off-phrases only when none matches:
     * "LIGHT OFF" finds no voiceOnCmd, then matches 'light off' and yields "2"; "Start Fan" yields
     * "3". No match gives "". The queries have no ORDER BY, so when several rows match, SQLite
     * decides which command comes back.
     */
    public String getBleCommandForVoice(String command){
        database=this.getWritableDatabase();
        String voiceCommand="";
        Cursor cursor=database.rawQuery("SELECT bleOnCmd FROM "+ buttonTableName +" WHERE voiceOnCmd=? COLLATE NOCASE", new String[]{command});
        try{
            if(cursor.moveToFirst()){
                voiceCommand=cursor.getString(0);
            }else{
                Cursor cursor2=database.rawQuery("SELECT bleOffCmd FROM "+ buttonTableName +" WHERE voiceOffCmd=? COLLATE NOCASE", new String[]{command});
                if(cursor2.moveToFirst()){
                    voiceCommand=cursor2.getString(0);
                }
                cursor2.close();
            }
        }finally {
            if(database!=null && database.isOpen()){
                database.close();
            }
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return voiceCommand;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists: it builds both tables and seeds two example
        // buttons on one device. A database upgraded from version 1 gets the second table from
        // onUpgrade but not these rows.
        lastSql="CREATE TABLE BtnSettingsTB(SR INTEGER PRIMARY KEY AUTOINCREMENT,bleDeviceID TEXT,btnName TEXT,voiceOnCmd TEXT,voiceOffCmd TEXT,bleOnCmd TEXT,bleOffCmd TEXT,btnType TEXT,orderBy INTEGER);";
        db.execSQL(lastSql);

        //Light
        lastSql="INSERT INTO BtnSettingsTB(bleDeviceID,btnName,voiceOnCmd,voiceOffCmd,bleOnCmd,bleOffCmd,btnType,orderBy) VALUES('Example Room One','Example Light','light on','light off','1','2','Light',1)";
        db.execSQL(lastSql);

        //Fan
        lastSql="INSERT INTO BtnSettingsTB(bleDeviceID,btnName,voiceOnCmd,voiceOffCmd,bleOnCmd,bleOffCmd,btnType,orderBy) VALUES('Example Room One','Example Fan','start fan','stop fan','3','4','Fan',2)";
        db.execSQL(lastSql);


        //table holding the currently connected bluetooth device
        lastSql="CREATE TABLE currentConnectedBleTB(bluetoothName TEXT,bluetoothID TEXT);";
        // This statement must stay identical to the one in onUpgrade so new and upgraded databases
        // end up with the same table.
        db.execSQL(lastSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int currentVersion, int newVersion) {
        if(currentVersion<2){
            // Only a database older than version 2 lacks this table; the guard keeps it from being
            // created a second time, which would throw.
            lastSql="CREATE TABLE currentConnectedBleTB(bluetoothName TEXT,bluetoothID TEXT);";
            sqLiteDatabase.execSQL(lastSql);
        }

    }
}
