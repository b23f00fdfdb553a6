/*
 * Holds a sticker's resource id and name, along with its ids, timestamp, size, sort order and
 * version. It implements Parcelable, so it can travel through a Parcel and be rebuilt by CREATOR.
 */
package com.valratix.images.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the seven private fields go through a Parcel. resourceName and resourceId are not written, so
 * they are lost after a parcel round trip.
 */
public class StickerInfo implements Parcelable {

    public String resourceName;
    
    public int resourceId;

	@SuppressWarnings("unused")
	private long stickerId;
	
	@SuppressWarnings("unused")
	private long packageId;

	@SuppressWarnings("unused")
	private long timestamp;
	@SuppressWarnings("unused")
	private int height;
	@SuppressWarnings("unused")
	private int width;
	@SuppressWarnings("unused")
	private int sortOrder;
	@SuppressWarnings("unused")
	private int version;

	public StickerInfo() {}

	public StickerInfo(int resourceId, String resourceName) {
		this.resourceId = resourceId;
		this.resourceName = resourceName;
	}

	/**
	 * Reads values in the same order writeToParcel writes them: three longs, then width, height,
	 * sortOrder and version. Reordering only one side would shift values into the wrong fields.
	 */
	public StickerInfo(Parcel parcel) {
		//长度和写入时保持一致
		stickerId = parcel.readLong();
		packageId = parcel.readLong();
		timestamp = parcel.readLong();
		width = parcel.readInt();
		height = parcel.readInt();
		sortOrder = parcel.readInt();
		version = parcel.readInt();
	}

	public static final Parcelable.Creator<StickerInfo> CREATOR = new Parcelable.Creator<StickerInfo>() {
		@Override
		public StickerInfo createFromParcel(Parcel parcel) {
			return new StickerInfo(parcel);
		}

		@Override
		public StickerInfo[] newArray(int size) {
			return new StickerInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcelled contents carry no file descriptors.
		return 0;
	}

	@Override
	public String toString() {
		// Only stickerId and packageId appear in the text.
		return "StickerInfo stickerId=" + stickerId + "packageId = "+ packageId;
	}
	
	

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order must match the Parcel constructor exactly.
		parcel.writeLong(stickerId);
		parcel.writeLong(packageId);
		parcel.writeLong(timestamp);
		parcel.writeInt(width);
		parcel.writeInt(height);
		parcel.writeInt(sortOrder);
		parcel.writeInt(version);

	}

}
