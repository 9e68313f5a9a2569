/*
 * Holds one forum module's state; each feature check reads a flag from the config and is false
 * until a config has been loaded.
 */
package com.wellaren.data.forum;

/** The app's state at one forum: its config, the signed-in member and the server session. */
public final class ForumAccount {
	public final long moduleId;
	public ForumConfig forumConfig;
	public ForumUser currentUser;
	public String session;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return currentUser != null;
	}

	public boolean isGuestSearchEnabled() {
		// Only the exact string "1" counts, so "0", null or "true" all give false.
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public boolean isMemberListHidden() {
		return forumConfig != null && "1".equals(forumConfig.memberListHidden);
	}

	public boolean supportsMessages() {
		return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
	}

	public boolean supportsConversations() {
		return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
	}
}
