/*
 * Checks, once for each stored schema version from 1 to 7, that opening the sticker database left
 * at that version upgrades it to the same visible sticker list a fresh install gets, and that
 * stars survive as far as each version expects. The test first records a fresh install's list and
 * deletes the file. It then writes the older tables directly with the helper's own insert steps,
 * stamps the version and closes, so the next helper open runs the upgrade path from that version.
 * Each version is a separate run, and static library state is reset after each.
 */
package com.valratix.images.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valratix.images.TestSupport;
import com.valratix.images.model.StickerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class StickerDbUpgradeTest {
    /**
     * Star file names written into T_KAOMOJI_STAR. The asserts expect the first two kept only from
     * version 3 up, the third only from version 4 up, and the last at every version.
     */
    private static final String[] STARS = {"gfbd_1.png", "ep_3.png", "ks_48.png", "monkey_key_1.png"};

    @ParameterizedRobolectricTestRunner.Parameters(name = "from version {0}")
    public static List<Object[]> versions() {
        List<Object[]> versions = new ArrayList<>();
        // Seven runs, v = 1 to 7; each value goes to the constructor and names its run "from
        // version v".
        for (int v = 1; v <= 7; v++) {
            versions.add(new Object[] {v});
        }
        return versions;
    }

    private final int version;

    public StickerDbUpgradeTest(int version) {
        this.version = version;
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    @Test
    public void upgradeEndsWithTheFreshListAndKeepsTheStars() {
        Context context = RuntimeEnvironment.getApplication();
        // describe flattens each package to one string of every column but id, so the later
        // comparison covers both order and every value.
        List<String> fresh = describe(new StickerDbHelper(context).getVisibleStickers());
        assertEquals(24, fresh.size());
        // Removing the file makes the next helper start from the hand-built older database instead
        // of this fresh one.
        context.deleteDatabase(StickerDbHelper.DATABASE_NAME);

        // The database as the app at the older version left it: its tables and rows, as the
        // upgrade steps up to that version wrote them, and a few stars.
        StickerDbHelper steps = new StickerDbHelper(context);
        // Opened without the helper, so no create or upgrade step runs while the old layout is
        // being written.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(StickerDbHelper.DATABASE_NAME), null);
        db.execSQL("CREATE TABLE T_KAOMOJI_STAR (id INTEGER PRIMARY KEY AUTOINCREMENT,context TEXT NOT NULL,length INTEGER,other TEXT )");
        for (String star : STARS) {
            db.execSQL("insert into T_KAOMOJI_STAR(context,length,other) values (?, ?, '')",
                    new Object[] {star, star.length()});
        }
        if (version >= 2) {
            db.execSQL("CREATE TABLE T_STICKERS_SHOW_LIST (id INTEGER PRIMARY KEY AUTOINCREMENT,stickers_name TEXT NOT NULL,parent_dir_name TEXT NOT NULL,start_index INTEGER,end_index INTEGER,accets_name TEXT,remark TEXT NOT NULL,is_visable INTEGER,sort_in_list INTEGER,sticker_tab_icon_name TEXT NOT NULL,other TEXT )");
            // Only the helper's insert methods are used here, and they write into this db handle.
            steps.insertLegacyStickers(db);
        }
        if (version >= 3) {
            steps.reseedStickers(db);
        }
        // Version 3 alone gets Kiss's end index set to 49, the value the rows held before a later
        // step changed it.
        if (version == 3) { // before step 3 trimmed it
            db.execSQL("update T_STICKERS_SHOW_LIST set end_index = ? where stickers_name = ?",
                    new Object[] {49, "Kiss"});
        }
        // Version 4 has no step of its own beyond the reseed, so v = 4 differs from v = 3 only by
        // the Kiss value.
        if (version >= 5) {
            steps.insertChristmasSticker(db);
        }
        if (version >= 6) {
            steps.insertHiCatAndWaKa(db);
        }
        if (version >= 7) {
            steps.insertGreetingsSticker(db);
        }
        // The user version stamped here is what makes the next helper treat the file as older and
        // upgrade from it.
        db.setVersion(version);
        db.close();

        StickerDbHelper helper = new StickerDbHelper(context);
        assertEquals(fresh, describe(helper.getVisibleStickers()));
        // For v = 2 the first two stars are expected gone, and from v = 3 they stay; ks_48 needs v
        // of 4 or more.
        assertEquals(version > 2, helper.hasKaomoji("gfbd_1.png"));
        assertEquals(version > 2, helper.hasKaomoji("ep_3.png"));
        assertEquals(version > 3, helper.hasKaomoji("ks_48.png"));
        assertTrue(helper.hasKaomoji("monkey_key_1.png"));
    }

    /**
     * Joins with "|" in a fixed column order; String.join writes a null field as "null", so nulls
     * also compare equal.
     */
    private static List<String> describe(List<StickerInfo> packages) {
        List<String> rows = new ArrayList<>();
        for (StickerInfo p : packages) {
            rows.add(String.join("|", Arrays.asList(p.stickersName, p.parentDirName,
                    String.valueOf(p.startIndex), String.valueOf(p.endIndex), p.accetsName, p.remark,
                    String.valueOf(p.isVisable), String.valueOf(p.sortInList), p.stickerTabIconName,
                    p.other)));
        }
        return rows;
    }
}
