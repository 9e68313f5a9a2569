package com.wellaren.data.forum;

/** The forum's settings as the server sends them: each flag "1" or "0". */
public final class ForumConfig {
	public String registrationEnabled;
	public String memberListEnabled;
	public String memberListHidden;
	public String guestSearchEnabled;
	public String messagesEnabled;
	public String conversationsEnabled;
}
