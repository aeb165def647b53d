/*
 * Carries one int through a Parcel. writeToParcel writes mData, and CREATOR rebuilds an instance
 * by reading it back with readInt, so both sides must keep the same single-int layout.
 */
package com.oblevex.justinmobile.obscured;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around a single int value.
 */
public class IntParcelable implements Parcelable
{
	public static final Parcelable.Creator<IntParcelable> CREATOR =
		new Parcelable.Creator<IntParcelable>()
		{
			@Override
			public IntParcelable createFromParcel(Parcel in)
			{
				return create(in);
			}

			@Override
			public IntParcelable[] newArray(int size)
			{
				return createArray(size);
			}

			// createFromParcel and newArray delegate to these helpers, which only forward to the
			// private constructor and allocate the array.
			public IntParcelable create(Parcel in)
			{
				return new IntParcelable(in);
			}

			public IntParcelable[] createArray(int size)
			{
				return new IntParcelable[size];
			}
		};
	private int mData;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{

		out.writeInt(mData);
	}

	/**
	 * Reads the value back from the given parcel.
	 * @param in
	 */
	private IntParcelable(Parcel in)
	{

		mData = in.readInt();
	}

}
