package com.wellaren.data.forum;

/** A forum member. */
public final class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
}
