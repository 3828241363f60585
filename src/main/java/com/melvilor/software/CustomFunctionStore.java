/*
 * Keeps an in-memory list of ProjectFile custom functions that mirrors the rows of one SQLite
 * table, stored in a database file under the project config path. getInstance creates one shared
 * store and calls open on every call. open opens or creates the database, creates the table when
 * it is absent, or otherwise reloads every row into the list. Adding, removing and updating write
 * to the table and the list together. Each function's lastSavedTime field carries its row ID, so
 * later updates and deletes can find the row.
 */
package com.melvilor.software;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class CustomFunctionStore {
    /**
     * Shared store, created on the first getInstance call.
     */
    private  static CustomFunctionStore instance = null;

    private SQLiteDatabase database = null;

    private ArrayList<ProjectFile>  functions = new ArrayList<ProjectFile>();

    /**
     * Index into functions; -1 means nothing is selected, and getFunction turns any out-of-range
     * index into null.
     */
    private int selectedIndex = -1;

    public CustomFunctionStore()
    {
    }

    public static CustomFunctionStore getInstance()
    {
        if(null == instance)
        {
            instance = new CustomFunctionStore();
        }
        // open runs on every call, so a store whose database was closed is reopened and its list
        // is reloaded from the table.
        instance.open();
        return instance;
    }

    private boolean isDatabaseOpen()
    {
        return (database != null && database.isOpen());
    }

    // 判断表是否存在
    private boolean tableExists(String tableName)
    {
        boolean result = false;
        if (tableName == null)
        {
            return result;
        }

        if(isDatabaseOpen())
        {
            Cursor cursor = null;
            try // 探测表是否存在
            {
                // Counts sqlite_master entries of type table with the trimmed name, bound as a
                // parameter; a failed query is swallowed and leaves the result false.
                String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
                cursor = database.rawQuery(sql, new String[]{tableName.trim()});
                if (cursor != null && cursor.moveToNext())
                {
                    int count = cursor.getInt(0);
                    if (count > 0)
                    {
                        result = true;
                    }
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
        }
        return result;
    }

    public boolean addFunction(ProjectFile functionFile)
    {
        if(null == functionFile || database == null) {
            return false;
        }

        for(int i = 0; i < functions.size(); i++)
        {
            // Functions are unique by description, checked against the in-memory list, so a second
            // function with the same description is rejected before anything is written.
            if(functionFile.description.equals(functions.get(i).description))
            {
                return false;
            }
        }

        // 执行添加
        ContentValues cv = new ContentValues();
        // EnableVisible stores the modified flag as 1 or 0, KeyId stores an MD5 hex digest, and
        // FunctionDetails stores the serialized bytes that open later feeds back to loadFromBytes.
        cv.put("EnableVisible", functionFile.modified ? 1 : 0);
        cv.put("KeyId", functionFile.computeMd5Hex());
        cv.put("FunctionDetails", functionFile.toBytes());

        // SQLiteDatabase.insert returns the new row ID, or -1 on error; that value becomes the
        // function's key for updateFunction and removeFunction, and the list entry is added
        // whatever insert returned.
        functionFile.lastSavedTime = database.insert("[CustomFunctionTable]", null, cv);

        functions.add(functionFile);
        return true;
    }

    public ProjectFile getFunction(int index)
    {
        if(index < 0 || index >= functions.size())
        {
            return null;
        }
        return functions.get(index);
    }

    public ProjectFile getSelectedFunction()
    {
        return getFunction(selectedIndex);
    }

    public boolean addFunctionFromHex(String text)
    {
        // Each byte takes two hex characters, so an odd trailing character is ignored: "0A1" gives
        // one byte, 0x0A. Any pair that does not parse returns false before anything is stored.
        int length = text.length() / 2;

        byte[] funcBytes = new byte[length];
        for(int i = 0; i < length; i++)
        {
            try
            {
                funcBytes[i] = (byte)Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            catch (Exception e)
            {
                return false;
            }
        }

        ProjectFile newFunctionFile = new ProjectFile();
        if(!newFunctionFile.loadFromBytes(funcBytes))
        {
            return false;
        }

        return addFunction(newFunctionFile);
    }

    public boolean open()
    {
        if(isDatabaseOpen())
        {
            return true;
        }

        String path = ProjectManager.getInstance().getConfigPath() + "/ConfigCustomFunction.cfg";
        try
        {
            database = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        catch(Exception e)
        {
            database = null;
            return false;
        }

        // A new table starts empty, and the list is left as it was.
        if(!tableExists("CustomFunctionTable"))
        {
            String sql = "CREATE TABLE [CustomFunctionTable] (";
            sql += "[ID] INTEGER PRIMARY KEY AUTOINCREMENT, ";
            sql += "[EnableVisible] int, ";
            sql += "[KeyId] CHAR, ";
            sql += "[FunctionDetails] BLOB";
            sql += ");";
            
            database.execSQL(sql);
        }
        else
        {
            Cursor cursor = null;
            try
            {
                // If this query throws, cursor stays null and the list is left untouched.
                cursor = database.rawQuery("select * from CustomFunctionTable;", null);                 // 执行查询

            }catch(Exception e){}
            if(cursor != null)
            {
                // the list mirrors the table, so a reopened database must not add its rows twice
                functions.clear();
                while(cursor.moveToNext())
                {
                    ProjectFile file = new ProjectFile();
                    // Columns are read by position in the CREATE order: 0 is ID, 1 is
                    // EnableVisible, 3 is the blob. KeyId is not read, and the row is added even
                    // if loadFromBytes rejects its bytes.
                    file.lastSavedTime = cursor.getInt(0);
                    file.modified = cursor.getInt(1) == 1;
                    file.loadFromBytes(cursor.getBlob(3));

                    functions.add(file);
                }

                cursor.close();
            }
        }

        return true;
    }

    public void removeFunction(int i)
    {
        ProjectFile file = getFunction(i);
        if(file == null || database == null)
        {
            return;
        }

        // The row is found by the ID held in lastSavedTime, and the list entry at the same index
        // is removed afterwards.
        String sql = TextUtil.format2("DELETE FROM [CustomFunctionTable] WHERE ID= %d", file.lastSavedTime);
        database.execSQL(sql);

        functions.remove(i);
    }

    public void close()
    {
        if(isDatabaseOpen())
        {
            database.close();
        }
        // With database null, addFunction, updateFunction and removeFunction do nothing until
        // getInstance reopens the store.
        database = null;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getCount()
    {
        return functions.size();
    }

    public void updateFunction(ProjectFile functionFile)
    {
        if(null == functionFile || database == null) {
            return;
        }

        // 执行更新
        ContentValues cv = new ContentValues();
        cv.put("EnableVisible", functionFile.modified ? 1 : 0);
        cv.put("KeyId", functionFile.computeMd5Hex());
        cv.put("FunctionDetails", functionFile.toBytes());

        // Only the table row whose ID equals lastSavedTime is rewritten; the list is not touched,
        // and the caller's object is written as it stands.
        database.update("[CustomFunctionTable]", cv, "ID = ?", new String[]{String.valueOf(functionFile.lastSavedTime)});
    }
}
