package com.wellaren.data;

/** One row of the statistics card. */
public final class ForumStatItem {
	public String label;
	public String value;
}
