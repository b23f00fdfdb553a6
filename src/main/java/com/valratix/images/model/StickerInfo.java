package com.valratix.images.model;

/**
 * One sticker package as stored in T_STICKERS_SHOW_LIST: its stickers are the drawables named
 * remark + index, for each index from startIndex to endIndex, and its strip icons are
 * stickerTabIconName + "tap" and stickerTabIconName + "default".
 */
public class StickerInfo {
    /**
     * Stays 0 when the ten-argument constructor is used.
     */
    public int id;
    public String stickersName;
    public String parentDirName;
    /**
     * Both ends are inclusive: startIndex 1 and endIndex 54 name 54 stickers.
     */
    public int startIndex;
    public int endIndex;
    public String accetsName;
    public String remark;
    public int isVisable;
    public int sortInList;
    public String stickerTabIconName;
    public String other;

    public StickerInfo(String stickersName, String parentDirName, int startIndex, int endIndex, String accetsName,
                       String remark, int isVisable, int sortInList, String stickerTabIconName, String other) {
        this.stickersName = stickersName;
        this.parentDirName = parentDirName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.accetsName = accetsName;
        this.remark = remark;
        this.isVisable = isVisable;
        this.sortInList = sortInList;
        this.stickerTabIconName = stickerTabIconName;
        this.other = other;
    }

    /**
     * The same fields plus id, for a row that already has a key.
     */
    public StickerInfo(String stickersName, String parentDirName, int startIndex, int endIndex, String accetsName,
                       String remark, int isVisable, int sortInList, String stickerTabIconName, String other, int id) {
        this(stickersName, parentDirName, startIndex, endIndex, accetsName, remark, isVisable, sortInList,
                stickerTabIconName, other);
        this.id = id;
    }
}
