package com.bratevo.tcandroid.custom;

/**
 * A seek bar whose scale starts at a minimum value: progress 0 stands for MIN_VALUE, so the
 * value shown is progress + MIN_VALUE (HDA zone volumes).
 */
public interface IMinValueSupporter {
	int getMIN_VALUE();

	void setMIN_VALUE(int minValue);
}
