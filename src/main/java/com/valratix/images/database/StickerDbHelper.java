/*
 * Keeps an SQLite database with two tables: a sticker list and a table of starred kaomoji entries.
 * Each sticker row holds a display name, folder and archive names, an index range, a visibility
 * flag and a sort position. onCreate builds both tables and seeds 24 sticker rows, while onUpgrade
 * runs numbered migration steps in order so an older install also reaches a sticker list. Read
 * methods select visible or hidden stickers, tab icon names and starred entries; write methods add
 * or remove starred entries and change a sticker's visibility and order. Most query methods open
 * the database through the helper and close it in a finally block, so a call leaves nothing open
 * for the next one.
 */
package com.valratix.images.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.valratix.images.model.StickerInfo;
import com.valratix.images.controller.BaseActivity;
import com.valratix.images.util.CommonUtil;

import java.util.ArrayList;

public class StickerDbHelper extends SQLiteOpenHelper {
    /**
     * The constructor reads this value to name the database file on the device, so a new value
     * only affects helpers built afterwards.
     */
    public static String DATABASE_NAME = "RSticker.db";

    public StickerDbHelper(Context context) {
        // Version 8 is the schema version the helper compares with the stored one; a lower stored
        // version makes the platform call onUpgrade, whose loop then runs steps up to 7.
        super(context, DATABASE_NAME, null, 8);
    }

    /**
     * Rebuilds the sticker list for a new install. The delete empties the table, then 24 rows go
     * in with sort positions 0 to 23, matching the list that reseedStickers plus steps 4 to 7 give
     * a database upgraded from version 2.
     */
    public void insertDefaultStickers(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("delete from T_STICKERS_SHOW_LIST;");

        ArrayList<StickerInfo> localArrayList = new ArrayList<>();

        localArrayList.add(new StickerInfo("Momo Monkey", "1", 1, 54, "1.zip",
            "monkey_key_", 1, 0, "tab_01_", ""));

        localArrayList.add(new StickerInfo("Nono Panda", "2", 0, 49, "2.zip",
            "panda_", 1, 1, "tab_02_", ""));

        localArrayList.add(new StickerInfo("Rabbit", "3", 1, 34, "3.zip",
            "tuzki_2013_avatar_", 1, 2, "tab_03_", ""));

        localArrayList.add(new StickerInfo("Smile A", "4", 1, 143, "4.zip",
            "face_", 1, 3, "tab_04_", ""));

        localArrayList.add(new StickerInfo("Love", "5", 1, 62, "5.zip",
            "love_", 1, 4, "tab_05_", ""));

        localArrayList.add(new StickerInfo("Red Fox", "6", 1, 30, "6.zip",
            "ali_", 1, 5, "tab_06_", ""));

        localArrayList.add(new StickerInfo("Kiss", "7", 1, 46, "7.zip",
            "ks_", 1, 6, "tab_07_", ""));

        localArrayList.add(new StickerInfo("Bear", "8", 1, 16, "8.zip",
            "alibear_", 1, 7, "tab_08_", ""));

        localArrayList.add(new StickerInfo("Shin", "9", 1, 13, "9.zip",
            "xx_", 1, 8, "tab_09_", ""));

        localArrayList.add(new StickerInfo("Smile B", "10", 1, 33, "10.zip",
            "emoji201405_", 1, 9, "tab_11_", ""));

        localArrayList.add(new StickerInfo("Smile C", "11", 1, 20, "11.zip",
            "emoji201402_", 1, 10, "tab_10_", ""));

        localArrayList.add(new StickerInfo("Super Panda", "12", 1, 29, "12.zip",
            "ggxm_", 1, 11, "tab_12_", ""));

        localArrayList.add(new StickerInfo("Dumpling", "13", 1, 39, "13.zip",
            "dump_", 1, 12, "tab_13_", ""));

        localArrayList.add(new StickerInfo("Food", "14", 1, 24, "14.zip",
            "days_", 1, 13, "tab_14_", ""));

        localArrayList.add(new StickerInfo("3D People", "15", 1, 12, "15.zip",
            "d3_", 1, 14, "tab_15_", ""));

        localArrayList.add(new StickerInfo("Sport", "16", 1, 19, "16.zip",
            "ball_", 1, 15, "tab_16_", ""));

        localArrayList.add(new StickerInfo("Donkey", "17", 1, 20, "17.zip",
            "lv_", 1, 16, "tab_17_", ""));

        localArrayList.add(new StickerInfo("Mushroomhead", "18", 1, 28, "18.zip",
            "mogutou_", 1, 17, "tab_18_", ""));

        localArrayList.add(new StickerInfo("Naughty Girl", "19", 1, 18, "19.zip",
            "ngirl_", 1, 18, "tab_19_", ""));

        localArrayList.add(new StickerInfo("Christmas", "20", 1, 56, "20.zip",
            "xmas_", 1, 19, "tab_20_", ""));

        localArrayList.add(new StickerInfo("HiCat", "21", 1, 29, "21.zip",
            "hami_", 1, 20, "tab_21_", ""));

        localArrayList.add(new StickerInfo("WaKa", "22", 1, 8, "22.zip",
            "wawax_", 1, 21, "tab_22_", ""));

        localArrayList.add(new StickerInfo("Greetings", "23", 1, 28, "23.zip",
            "n26n_", 1, 22, "tab_23_", ""));

        localArrayList.add(new StickerInfo("DuGir", "24", 1, 20, "24.zip",
            "ye_fun_girl_", 1, 23, "tab_24_", ""));

        // One transaction around all 24 inserts makes them commit together instead of once per
        // row; if any insert throws, endTransaction runs without the success mark and rolls all of
        // them back.
        paramSQLiteDatabase.beginTransaction();
        // The statement is compiled once and rebound for each row; the ten placeholders follow the
        // column list written here, and the bind indexes below must keep that same order.
        SQLiteStatement localSQLiteStatement1 = paramSQLiteDatabase.compileStatement("insert into T_STICKERS_SHOW_LIST(stickers_name,parent_dir_name,start_index,end_index,accets_name,remark,is_visable,sort_in_list,sticker_tab_icon_name,other) values (?, ?, ?, ?, ?, ?, ?, ?, ? ,?)");
        try {
            for (int i = 0; i < localArrayList.size(); ++i) {
                StickerInfo localStickerInfo = localArrayList.get(i);

                localSQLiteStatement1.bindString(1, localStickerInfo.stickersName);
                localSQLiteStatement1.bindString(2, localStickerInfo.parentDirName);
                localSQLiteStatement1.bindLong(3, localStickerInfo.startIndex);
                localSQLiteStatement1.bindLong(4, localStickerInfo.endIndex);
                localSQLiteStatement1.bindString(5, localStickerInfo.accetsName);
                localSQLiteStatement1.bindString(6, localStickerInfo.remark);
                localSQLiteStatement1.bindLong(7, localStickerInfo.isVisable);
                localSQLiteStatement1.bindLong(8, localStickerInfo.sortInList);
                localSQLiteStatement1.bindString(9, localStickerInfo.stickerTabIconName);
                localSQLiteStatement1.bindString(10, localStickerInfo.other);
                localSQLiteStatement1.executeInsert();
            }
            paramSQLiteDatabase.setTransactionSuccessful();
        } finally {
            paramSQLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns visible stickers in ascending sort order, or an empty or partial list when the query
     * fails, since errors are only printed.
     */
    public ArrayList<StickerInfo> getVisibleStickers() {
        ArrayList<StickerInfo> localArrayList = new ArrayList<>();
        StickerInfo localStickerInfo;
        SQLiteDatabase localSQLiteDatabase1 = getReadableDatabase();
        try {
            Cursor localCursor1 = localSQLiteDatabase1.rawQuery("SELECT * FROM T_STICKERS_SHOW_LIST WHERE is_visable = 1 ORDER BY sort_in_list ASC", new String[0]);
            while (localCursor1.moveToNext()) {
                // Column indexes rely on the column order in the CREATE TABLE statement: 0 is id,
                // and 1 to 10 run from stickers_name to other. The id is read last because the
                // constructor takes it as its final argument, so adding or reordering columns
                // would shift every index here.
                localStickerInfo = new StickerInfo(localCursor1.getString(1), localCursor1.getString(2), localCursor1.getInt(3), localCursor1.getInt(4), localCursor1.getString(5), localCursor1.getString(6), localCursor1.getInt(7), localCursor1.getInt(8), localCursor1.getString(9), localCursor1.getString(10), localCursor1.getInt(0));

                localArrayList.add(localStickerInfo);
            }
            // The cursor is closed only on the normal path; on an exception the finally block
            // still closes the database.
            localCursor1.close();
        } catch (Exception localException1) {
            localException1.printStackTrace();
        } finally {
            // Closing the database here means the next call through the helper opens it again.
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException2) {
                }
            }
        }
        return localArrayList;
    }

    /**
     * Same column mapping as getVisibleStickers, but for rows whose is_visable is 0; a row with
     * any other flag value appears in neither list.
     */
    public ArrayList<StickerInfo> getHiddenStickers() {
        SQLiteDatabase localSQLiteDatabase1 = getReadableDatabase();
        ArrayList<StickerInfo> localArrayList = new ArrayList<>();
        try {
            Cursor localCursor1 = localSQLiteDatabase1.rawQuery("SELECT * FROM T_STICKERS_SHOW_LIST WHERE is_visable = 0 ORDER BY sort_in_list ASC", new String[0]);
            while (localCursor1.moveToNext()) {
                StickerInfo localStickerInfo = new StickerInfo(localCursor1.getString(1), localCursor1.getString(2), localCursor1.getInt(3), localCursor1.getInt(4), localCursor1.getString(5), localCursor1.getString(6), localCursor1.getInt(7), localCursor1.getInt(8), localCursor1.getString(9), localCursor1.getString(10), localCursor1.getInt(0));

                localArrayList.add(localStickerInfo);
            }
            localCursor1.close();
        } catch (Exception localException1) {
            localException1.printStackTrace();
        } finally {
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException2) {
                }
            }
        }
        return localArrayList;
    }

    /**
     * Builds display items for every starred entry in ascending id order; failures are swallowed
     * without printing, so a partial or empty list may come back.
     */
    public ArrayList<com.valratix.images.widget.StickerInfo> getKaomojiItems() {
        SQLiteDatabase localSQLiteDatabase1 = getReadableDatabase();
        ArrayList<com.valratix.images.widget.StickerInfo> localArrayList = new ArrayList<>();
        try {
            Cursor localCursor1 = localSQLiteDatabase1.rawQuery("SELECT context FROM T_KAOMOJI_STAR ORDER BY id ASC", new String[0]);
            while (localCursor1.moveToNext()) {
                // Every '.png' in the stored text is removed to get a resource name, then the
                // suffix is added back for the item's file name: for 'ks_7.png' the lookup uses
                // 'ks_7' and the item keeps 'ks_7.png'.
                String str = localCursor1.getString(0).replace(".png", "");
                // The drawable lookup uses the static context held by BaseActivity rather than one
                // passed to this method.
                localArrayList.add(new com.valratix.images.widget.StickerInfo(CommonUtil.getDrawableId(BaseActivity.context, str), str + ".png"));
            }
            localCursor1.close();
        } catch (Exception localException1) {
        } finally {
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException2) {
                }
            }
        }

        return localArrayList;
    }

    /**
     * Uses the same visibility filter and ordering as getVisibleStickers, so the names line up
     * with that list index by index when sort positions are distinct.
     */
    public ArrayList<String> getVisibleTabIcons(Context context) {
        SQLiteDatabase localSQLiteDatabase1 = getReadableDatabase();
        ArrayList<String> localArrayList = new ArrayList<>();
        try {
            Cursor localCursor1 = localSQLiteDatabase1.rawQuery("SELECT sticker_tab_icon_name FROM T_STICKERS_SHOW_LIST where is_visable = 1 order by sort_in_list", new String[0]);
            while (localCursor1.moveToNext()) {
                String str = localCursor1.getString(0);
                localArrayList.add(str);
            }
            localCursor1.close();
        } catch (Exception localException1) {
        } finally {
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException2) {
                }
            }
        }

        return localArrayList;
    }

    /**
     * Returns true when the text is stored afterwards, whether it was just inserted or was already
     * there. Null or whitespace-only input returns false, although a value that passes the check
     * is saved untrimmed.
     */
    public boolean addKaomojiStar(String value) {
        if ((value == null) || ("".equals(value.trim())))
        {
            return false;
        }

        SQLiteDatabase localSQLiteDatabase1 = null;
        try {
            // onUpgrade never creates this table, so it is created here on demand when missing.
            if (!tableExists("T_KAOMOJI_STAR")) {
                createKaomojiTable();
            }
            // tableExists and createKaomojiTable each close the database they open, so a fresh
            // writable handle is fetched afterwards.
            localSQLiteDatabase1 = getWritableDatabase();
            Cursor localCursor = localSQLiteDatabase1.rawQuery("select context from T_KAOMOJI_STAR where context = ? ", new String[] { value });
            // A matching row counts as success without a second insert, so this method stores the
            // same text only once.
            if (localCursor.getCount() > 0) {
                localCursor.close();
                return true;
            }
            localCursor.close();
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("context", value);
            // length holds the Java char count of the text, for example 8 for 'ks_7.png'.
            localContentValues.put("length", Integer.valueOf(value.length()));
            localContentValues.put("other", "");
            // insert reports failure by returning -1 instead of throwing, and the check below
            // turns that into false.
            long l = localSQLiteDatabase1.insert("T_KAOMOJI_STAR", null, localContentValues);
            if (l != -1L) {
                return true;
            }
            return false;
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally{
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException2) {
                }
            }
        }
        return false;
    }

    /**
     * Sets one sticker's visibility flag and sort position by id. A negative id returns true with
     * no write. Because update returns the number of changed rows, an id that matches nothing also
     * gives true.
     */
    public boolean updateStickerState(int id, int visible, int sortOrder) {
        if (id < 0) {
            return true;
        }
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("is_visable", Integer.valueOf(visible));
        localContentValues.put("sort_in_list", Integer.valueOf(sortOrder));

        SQLiteDatabase localSQLiteDatabase1 = null;
        try {
            localSQLiteDatabase1 = getWritableDatabase();
            // The return value in the try is computed before the finally block runs;
            // setTransactionSuccessful there marks the update, so endTransaction commits it before
            // the database is closed.
            localSQLiteDatabase1.beginTransaction();

            int i = localSQLiteDatabase1.update("T_STICKERS_SHOW_LIST", localContentValues, "id = ? ", new String[] { String.valueOf(id) });

            return i != -1;
        } catch (Exception localException) {
        } finally {
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.setTransactionSuccessful();
                    localSQLiteDatabase1.endTransaction();
                    localSQLiteDatabase1.close();
                } catch (Exception localException3) {
                    // A failure while finishing the transaction reports false
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Looks up a table with the trimmed name in sqlite_master. Null input, a failed query or a
     * count of zero all give false.
     */
    public boolean tableExists(String tableName) {
        if (tableName == null) {
            return false;
        }
        boolean bool = false;

        SQLiteDatabase localSQLiteDatabase1 = getReadableDatabase();
        try {
            Cursor localCursor1 = localSQLiteDatabase1.rawQuery("select count(*) as c from sqlite_master where type ='table' and name = ? ", new String[] { tableName.trim() });

            // A count query yields exactly one row, so a single moveToNext is enough.
            if (localCursor1.moveToNext()) {
                int i = localCursor1.getInt(0);
                if (i > 0) {
                    bool = true;
                }
            }
            localCursor1.close();
        } catch (Exception localException1) {
        } finally {
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException2) {
                }
            }
        }
        return bool;
    }

    /**
     * Renumbers sort_in_list from each sticker's position in the list, so the list order becomes
     * the display order: [Kiss id 7, Love id 5] writes 0 for id 7 and 1 for id 5. The result is 1
     * whenever no exception escapes.
     */
    public int updateSortOrder(ArrayList<StickerInfo> stickers) {
        SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
        // All updates share one transaction. An exception in the loop skips the success mark, so
        // endTransaction rolls back every row and the exception propagates. This method does not
        // close the database.
        localSQLiteDatabase.beginTransaction();
        SQLiteStatement localSQLiteStatement = localSQLiteDatabase.compileStatement("update T_STICKERS_SHOW_LIST set sort_in_list=? where id=?");
        try {
            for (int i = 0; i < stickers.size(); ++i) {
                StickerInfo localStickerInfo = stickers.get(i);
                localSQLiteStatement.bindLong(1, i);
                localSQLiteStatement.bindLong(2, localStickerInfo.id);
                localSQLiteStatement.execute();
            }
            localSQLiteDatabase.setTransactionSuccessful();
        } finally {
            localSQLiteDatabase.endTransaction();
        }

        return 1;
    }

    /**
     * Removes starred entries whose text starts with the prefix by using LIKE with a trailing
     * wildcard, so 'ball' matches 'ball_3.png' and also 'balloon.png'. SQLite's LIKE ignores ASCII
     * case by default.
     */
    public void deleteKaomojiByPrefix(SQLiteDatabase paramSQLiteDatabase, String prefix, boolean paramBoolean) {
        try {
            paramSQLiteDatabase.execSQL("delete from T_KAOMOJI_STAR where context like ?", new Object[] { prefix + "%" });
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Migration step 3 sets end_index to 46 for every row named Kiss and removes three starred
     * entries numbered just past that range. Errors are printed, and the loop in onUpgrade goes on
     * to the next step.
     */
    public void patchKissSticker(SQLiteDatabase paramSQLiteDatabase)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("end_index", Integer.valueOf(46));
        try
        {
            paramSQLiteDatabase.update("T_STICKERS_SHOW_LIST", localContentValues, "stickers_name = ? ", new String[] { "Kiss" });
            paramSQLiteDatabase.execSQL("delete from T_KAOMOJI_STAR where context IN ('ks_49.png','ks_48.png','ks_47.png')");
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Migration step 4 adds the Christmas row with the same values insertDefaultStickers uses, at
     * sort position 19, right after Naughty Girl at 18.
     */
    public void insertChristmasSticker(SQLiteDatabase paramSQLiteDatabase) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("stickers_name", "Christmas");
        localContentValues.put("parent_dir_name", "20");
        localContentValues.put("start_index", Integer.valueOf(1));
        localContentValues.put("end_index", Integer.valueOf(56));
        localContentValues.put("accets_name", "20.zip");
        localContentValues.put("remark", "xmas_");
        localContentValues.put("is_visable", Integer.valueOf(1));
        localContentValues.put("sort_in_list", Integer.valueOf(19));
        localContentValues.put("sticker_tab_icon_name", "tab_20_");
        localContentValues.put("other", "");
        try {
            paramSQLiteDatabase.insert("T_STICKERS_SHOW_LIST", null, localContentValues);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Migration step 5 adds HiCat and WaKa at sort positions 20 and 21. Both inserts share one
     * try, so an exception from the first skips the second.
     */
    public void insertHiCatAndWaKa(SQLiteDatabase paramSQLiteDatabase) {
        ContentValues localContentValues1 = new ContentValues();
        localContentValues1.put("stickers_name", "HiCat");
        localContentValues1.put("parent_dir_name", "21");
        localContentValues1.put("start_index", Integer.valueOf(1));
        localContentValues1.put("end_index", Integer.valueOf(29));
        localContentValues1.put("accets_name", "21.zip");
        localContentValues1.put("remark", "hami_");
        localContentValues1.put("is_visable", Integer.valueOf(1));
        localContentValues1.put("sort_in_list", Integer.valueOf(20));
        localContentValues1.put("sticker_tab_icon_name", "tab_21_");
        localContentValues1.put("other", "");

        ContentValues localContentValues2 = new ContentValues();
        localContentValues2.put("stickers_name", "WaKa");
        localContentValues2.put("parent_dir_name", "22");
        localContentValues2.put("start_index", Integer.valueOf(1));
        localContentValues2.put("end_index", Integer.valueOf(8));
        localContentValues2.put("accets_name", "22.zip");
        localContentValues2.put("remark", "wawax_");
        localContentValues2.put("is_visable", Integer.valueOf(1));
        localContentValues2.put("sort_in_list", Integer.valueOf(21));
        localContentValues2.put("sticker_tab_icon_name", "tab_22_");
        localContentValues2.put("other", "");
        try {
            paramSQLiteDatabase.insert("T_STICKERS_SHOW_LIST", null, localContentValues1);
            paramSQLiteDatabase.insert("T_STICKERS_SHOW_LIST", null, localContentValues2);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Migration step 6 adds the Greetings row at sort position 22, after WaKa.
     */
    public void insertGreetingsSticker(SQLiteDatabase paramSQLiteDatabase) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("stickers_name", "Greetings");
        localContentValues.put("parent_dir_name", "23");
        localContentValues.put("start_index", Integer.valueOf(1));
        localContentValues.put("end_index", Integer.valueOf(28));
        localContentValues.put("accets_name", "23.zip");
        localContentValues.put("remark", "n26n_");
        localContentValues.put("is_visable", Integer.valueOf(1));
        localContentValues.put("sort_in_list", Integer.valueOf(22));
        localContentValues.put("sticker_tab_icon_name", "tab_23_");
        localContentValues.put("other", "");
        try {
            paramSQLiteDatabase.insert("T_STICKERS_SHOW_LIST", null, localContentValues);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Migration step 7 adds DuGir at sort position 23. After step 2's reseed and steps 3 to 6,
     * this gives the same 24 rows that a new install gets.
     */
    public void insertDuGirSticker(SQLiteDatabase paramSQLiteDatabase) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("stickers_name", "DuGir");
        localContentValues.put("parent_dir_name", "24");
        localContentValues.put("start_index", Integer.valueOf(1));
        localContentValues.put("end_index", Integer.valueOf(20));
        localContentValues.put("accets_name", "24.zip");
        localContentValues.put("remark", "ye_fun_girl_");
        localContentValues.put("is_visable", Integer.valueOf(1));
        localContentValues.put("sort_in_list", Integer.valueOf(23));
        localContentValues.put("sticker_tab_icon_name", "tab_24_");
        localContentValues.put("other", "");
        try {
            paramSQLiteDatabase.insert("T_STICKERS_SHOW_LIST", null, localContentValues);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Reports whether this exact text is starred. Unlike addKaomojiStar, only null and the empty
     * string are rejected, so a blank string still runs the query.
     */
    public boolean hasKaomoji(String value) {
        if ((value == null) || ("".equals(value)))
        {
            return false;
        }
        SQLiteDatabase localSQLiteDatabase1 = getReadableDatabase();
        try {
            Cursor localCursor1 = localSQLiteDatabase1.rawQuery("SELECT context FROM T_KAOMOJI_STAR WHERE context = ?", new String[] { value });

            // Any matching row makes this true; the cursor is closed on both paths.
            if (localCursor1.getCount() > 0) {
                localCursor1.close();
                return true;
            }
            localCursor1.close();
        } catch (Exception localException1) {
            localException1.printStackTrace();
        } finally {
            if (localSQLiteDatabase1 != null) {
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException2) {
                }
            }
        }
        return false;
    }

    /**
     * Runs only when the database file does not exist yet. It creates both tables and seeds the
     * sticker list, and the delete inside insertDefaultStickers finds nothing to remove here.
     */
    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_KAOMOJI_STAR (id INTEGER PRIMARY KEY AUTOINCREMENT,context TEXT NOT NULL,length INTEGER,other TEXT )");

        paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_STICKERS_SHOW_LIST (id INTEGER PRIMARY KEY AUTOINCREMENT,stickers_name TEXT NOT NULL,parent_dir_name TEXT NOT NULL,start_index INTEGER,end_index INTEGER,accets_name TEXT,remark TEXT NOT NULL,is_visable INTEGER,sort_in_list INTEGER,sticker_tab_icon_name TEXT NOT NULL,other TEXT )");

        insertDefaultStickers(paramSQLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
        // Apply every migration step between the old and the new version
        for (int i = oldVersion; i < newVersion; ++i) {
            // Each pass applies the step that moves version i to i+1, so the steps run in order.
            // For stored version 5 and new version 8, i takes 5, 6 and 7, which adds HiCat and
            // WaKa, then Greetings, then DuGir.
            if (i == 1) {
                paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_STICKERS_SHOW_LIST (id INTEGER PRIMARY KEY AUTOINCREMENT,stickers_name TEXT NOT NULL,parent_dir_name TEXT NOT NULL,start_index INTEGER,end_index INTEGER,accets_name TEXT,remark TEXT NOT NULL,is_visable INTEGER,sort_in_list INTEGER,sticker_tab_icon_name TEXT NOT NULL,other TEXT )");

                // A version 1 database gets the sticker table and the older 19-row list here. When
                // newVersion is above 2, step 2 follows in the same loop and replaces those rows.
                insertLegacyStickers(paramSQLiteDatabase);
            } else if (i == 2) {
                // Step 2 replaces the whole sticker list, then clears starred entries for five
                // prefixes used by rows of the older list that insertLegacyStickers writes.
                reseedStickers(paramSQLiteDatabase);
                deleteKaomojiByPrefix(paramSQLiteDatabase, "gfbd", true);
                deleteKaomojiByPrefix(paramSQLiteDatabase, "hmcat", true);
                deleteKaomojiByPrefix(paramSQLiteDatabase, "ep", true);
                deleteKaomojiByPrefix(paramSQLiteDatabase, "days", true);
                deleteKaomojiByPrefix(paramSQLiteDatabase, "ball", true);
            } else if (i == 3) {
                patchKissSticker(paramSQLiteDatabase);
            } else if (i == 4) {
                insertChristmasSticker(paramSQLiteDatabase);
            } else if (i == 5) {
                insertHiCatAndWaKa(paramSQLiteDatabase);
            } else if (i == 6)
                insertGreetingsSticker(paramSQLiteDatabase);
            else if (i == 7) {
                insertDuGirSticker(paramSQLiteDatabase);
            }
        }
    }

    /**
     * Uses the same schema as onCreate. IF NOT EXISTS lets a repeated call pass without error, and
     * any other error is swallowed.
     */
    public void createKaomojiTable() {
        SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
        try {
            localSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS T_KAOMOJI_STAR (id INTEGER PRIMARY KEY AUTOINCREMENT,context TEXT NOT NULL,length INTEGER,other TEXT )");
        } catch (Exception localException1) {
        } finally {
            if (localSQLiteDatabase != null)
                try {
                    localSQLiteDatabase.close();
                } catch (Exception localException2) {
                }
        }
    }

    /**
     * Removes every starred row with exactly this text. delete returns a row count, which is never
     * negative, so true comes back even when nothing matched; only an exception gives false.
     */
    public boolean deleteKaomoji(String value) {
        SQLiteDatabase localSQLiteDatabase1 = getWritableDatabase();
        try {
            int i = localSQLiteDatabase1.delete("T_KAOMOJI_STAR", "context=?", new String[] { value });

            if (i < 0) {
                return false;
            }
        } catch (Exception localException1) {
            return false;
        } finally {
            if (localSQLiteDatabase1 != null)
                try {
                    localSQLiteDatabase1.close();
                } catch (Exception localException3) {
                }
        }

        return true;
    }

    /**
     * Seeds the older 19-row list used by migration step 1. Its names, folders and prefixes differ
     * from reseedStickers: for example, folder '14' here holds Christmas with prefix 'days_'.
     */
    public void insertLegacyStickers(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.execSQL("delete from T_STICKERS_SHOW_LIST;");
        ArrayList<StickerInfo> localArrayList = new ArrayList<>();
        localArrayList.add(new StickerInfo("Momo Monkey", "1", 1, 54, "1.zip", "monkey_key_", 1, 0, "tab_01_", ""));
        localArrayList.add(new StickerInfo("Nono Panda", "2", 0, 49, "2.zip", "panda_", 1, 1, "tab_02_", ""));
        localArrayList.add(new StickerInfo("Rabbit", "3", 1, 34, "3.zip", "tuzki_2013_avatar_", 1, 2, "tab_03_", ""));
        localArrayList.add(new StickerInfo("Smile A", "4", 1, 143, "4.zip", "face_", 1, 3, "tab_04_", ""));
        localArrayList.add(new StickerInfo("Love", "5", 1, 62, "5.zip", "love_", 1, 4, "tab_05_", ""));
        localArrayList.add(new StickerInfo("3D People", "6", 1, 19, "6.zip", "d3_", 1, 5, "tab_06_", ""));
        localArrayList.add(new StickerInfo("Sport", "7", 1, 23, "7.zip", "ball_", 1, 6, "tab_07_", ""));
        localArrayList.add(new StickerInfo("People", "8", 1, 24, "8.zip", "ep_", 1, 7, "tab_08_", ""));
        localArrayList.add(new StickerInfo("Shin", "9", 1, 13, "9.zip", "xx_", 1, 8, "tab_09_", ""));
        localArrayList.add(new StickerInfo("Smile B", "10", 1, 20, "10.zip", "emoji201402_", 1, 9, "tab_10_", ""));
        localArrayList.add(new StickerInfo("Smile C", "11", 1, 33, "11.zip", "emoji201405_", 1, 10, "tab_11_", ""));
        localArrayList.add(new StickerInfo("Super Panda", "12", 1, 29, "12.zip", "ggxm_", 1, 11, "tab_12_", ""));
        localArrayList.add(new StickerInfo("Dumpling", "13", 1, 39, "13.zip", "dump_", 1, 12, "tab_13_", ""));
        localArrayList.add(new StickerInfo("Christmas", "14", 1, 53, "14.zip", "days_", 1, 13, "tab_14_", ""));
        localArrayList.add(new StickerInfo("Yello Dot", "15", 1, 25, "15.zip", "gfbd_", 1, 14, "tab_15_", ""));
        localArrayList.add(new StickerInfo("Cat", "16", 1, 21, "16.zip", "hmcat_", 1, 15, "tab_16_", ""));
        localArrayList.add(new StickerInfo("Donkey", "17", 1, 20, "17.zip", "lv_", 1, 16, "tab_17_", ""));
        localArrayList.add(new StickerInfo("Mushroomhead", "18", 1, 9, "18.zip", "mogutou_", 1, 17, "tab_18_", ""));
        localArrayList.add(new StickerInfo("Naughty Girl", "19", 1, 18, "19.zip", "ngirl_", 1, 18, "tab_19_", ""));
        // Uses the same batched insert as insertDefaultStickers: one compiled statement inside one
        // transaction, rolled back if any row fails.
        paramSQLiteDatabase.beginTransaction();
        SQLiteStatement localSQLiteStatement1 = paramSQLiteDatabase.compileStatement("insert into T_STICKERS_SHOW_LIST(stickers_name,parent_dir_name,start_index,end_index,accets_name,remark,is_visable,sort_in_list,sticker_tab_icon_name,other) values (?, ?, ?, ?, ?, ?, ?, ?, ? ,?)");
        try {
            for (int i = 0; i < localArrayList.size(); ++i) {
                StickerInfo localStickerInfo = localArrayList.get(i);

                localSQLiteStatement1.bindString(1, localStickerInfo.stickersName);
                localSQLiteStatement1.bindString(2, localStickerInfo.parentDirName);
                localSQLiteStatement1.bindLong(3, localStickerInfo.startIndex);
                localSQLiteStatement1.bindLong(4, localStickerInfo.endIndex);
                localSQLiteStatement1.bindString(5, localStickerInfo.accetsName);
                localSQLiteStatement1.bindString(6, localStickerInfo.remark);
                localSQLiteStatement1.bindLong(7, localStickerInfo.isVisable);
                localSQLiteStatement1.bindLong(8, localStickerInfo.sortInList);
                localSQLiteStatement1.bindString(9, localStickerInfo.stickerTabIconName);
                localSQLiteStatement1.bindString(10, localStickerInfo.other);
                localSQLiteStatement1.executeInsert();
            }
            paramSQLiteDatabase.setTransactionSuccessful();
        } finally {
            paramSQLiteDatabase.endTransaction();
        }
    }

    /**
     * Migration step 2 deletes every sticker row and inserts the 19 rows that also open the
     * default list, at sort positions 0 to 18; steps 4 to 7 then append the remaining five.
     */
    public void reseedStickers(SQLiteDatabase paramSQLiteDatabase)
    {
        paramSQLiteDatabase.execSQL("delete from T_STICKERS_SHOW_LIST;");

        ArrayList<StickerInfo> localArrayList = new ArrayList<>();

        localArrayList.add(new StickerInfo("Momo Monkey", "1", 1, 54, "1.zip",
            "monkey_key_", 1, 0, "tab_01_", ""));

        localArrayList.add(new StickerInfo("Nono Panda", "2", 0, 49, "2.zip",
            "panda_", 1, 1, "tab_02_", ""));

        localArrayList.add(new StickerInfo("Rabbit", "3", 1, 34, "3.zip",
            "tuzki_2013_avatar_", 1, 2, "tab_03_", ""));

        localArrayList.add(new StickerInfo("Smile A", "4", 1, 143, "4.zip",
            "face_", 1, 3, "tab_04_", ""));

        localArrayList.add(new StickerInfo("Love", "5", 1, 62, "5.zip",
            "love_", 1, 4, "tab_05_", ""));

        localArrayList.add(new StickerInfo("Red Fox", "6", 1, 30, "6.zip",
            "ali_", 1, 5, "tab_06_", ""));

        localArrayList.add(new StickerInfo("Kiss", "7", 1, 46, "7.zip",
            "ks_", 1, 6, "tab_07_", ""));

        localArrayList.add(new StickerInfo("Bear", "8", 1, 16, "8.zip",
            "alibear_", 1, 7, "tab_08_", ""));

        localArrayList.add(new StickerInfo("Shin", "9", 1, 13, "9.zip",
            "xx_", 1, 8, "tab_09_", ""));

        localArrayList.add(new StickerInfo("Smile B", "10", 1, 33, "10.zip",
            "emoji201405_", 1, 9, "tab_11_", ""));

        localArrayList.add(new StickerInfo("Smile C", "11", 1, 20, "11.zip",
            "emoji201402_", 1, 10, "tab_10_", ""));

        localArrayList.add(new StickerInfo("Super Panda", "12", 1, 29, "12.zip",
            "ggxm_", 1, 11, "tab_12_", ""));

        localArrayList.add(new StickerInfo("Dumpling", "13", 1, 39, "13.zip",
            "dump_", 1, 12, "tab_13_", ""));

        localArrayList.add(new StickerInfo("Food", "14", 1, 24, "14.zip",
            "days_", 1, 13, "tab_14_", ""));

        localArrayList.add(new StickerInfo("3D People", "15", 1, 12, "15.zip",
            "d3_", 1, 14, "tab_15_", ""));

        localArrayList.add(new StickerInfo("Sport", "16", 1, 19, "16.zip",
            "ball_", 1, 15, "tab_16_", ""));

        localArrayList.add(new StickerInfo("Donkey", "17", 1, 20, "17.zip",
            "lv_", 1, 16, "tab_17_", ""));

        localArrayList.add(new StickerInfo("Mushroomhead", "18", 1, 28, "18.zip",
            "mogutou_", 1, 17, "tab_18_", ""));

        localArrayList.add(new StickerInfo("Naughty Girl", "19", 1, 18, "19.zip",
            "ngirl_", 1, 18, "tab_19_", ""));

        paramSQLiteDatabase.beginTransaction();
        SQLiteStatement localSQLiteStatement1 = paramSQLiteDatabase.compileStatement("insert into T_STICKERS_SHOW_LIST(stickers_name,parent_dir_name,start_index,end_index,accets_name,remark,is_visable,sort_in_list,sticker_tab_icon_name,other) values (?, ?, ?, ?, ?, ?, ?, ?, ? ,?)");
        try {
            for (int i = 0; i < localArrayList.size(); ++i) {
                StickerInfo localStickerInfo = localArrayList.get(i);

                // bindString needs a non-null value, and every entry above supplies all its
                // strings, including an empty other.
                localSQLiteStatement1.bindString(1, localStickerInfo.stickersName);
                localSQLiteStatement1.bindString(2, localStickerInfo.parentDirName);
                localSQLiteStatement1.bindLong(3, localStickerInfo.startIndex);
                localSQLiteStatement1.bindLong(4, localStickerInfo.endIndex);
                localSQLiteStatement1.bindString(5, localStickerInfo.accetsName);
                localSQLiteStatement1.bindString(6, localStickerInfo.remark);
                localSQLiteStatement1.bindLong(7, localStickerInfo.isVisable);
                localSQLiteStatement1.bindLong(8, localStickerInfo.sortInList);
                localSQLiteStatement1.bindString(9, localStickerInfo.stickerTabIconName);
                localSQLiteStatement1.bindString(10, localStickerInfo.other);
                localSQLiteStatement1.executeInsert();
            }
            paramSQLiteDatabase.setTransactionSuccessful();
        } finally {
            paramSQLiteDatabase.endTransaction();
        }
    }
}
