/*
 * Maps each table's uri kinds to matcher codes. The code is the ordinal plus one, and the provider
 * derives the table and the MIME type from it, so the constants must stay in table order a01 to
 * a08, each table as directory, item, live folder.
 */
package com.syrotra.yiim.sdk.provider;

/**
 * The provider's uri kinds with their UriMatcher codes and paths under the authority.
 */
public enum UriType {
	CONVERSATION("a01"), CONVERSATION_ID("a01/#"), LIVE_FOLDER_CONVERSATION("live_folders/a01"),
	MSG("a02"), MSG_ID("a02/#"), LIVE_FOLDER_MSG("live_folders/a02"),
	GROUP("a03"), GROUP_ID("a03/#"), LIVE_FOLDER_GROUP("live_folders/a03"),
	ROSTER("a04"), ROSTER_ID("a04/#"), LIVE_FOLDER_ROSTER("live_folders/a04"),
	ROOM("a05"), ROOM_ID("a05/#"), LIVE_FOLDER_ROOM("live_folders/a05"),
	ROOMEXTRA("a06"), ROOMEXTRA_ID("a06/#"), LIVE_FOLDER_ROOMEXTRA("live_folders/a06"),
	ROOMINFO("a07"), ROOMINFO_ID("a07/#"), LIVE_FOLDER_ROOMINFO("live_folders/a07"),
	VCARD("a08"), VCARD_ID("a08/#"), LIVE_FOLDER_VCARD("live_folders/a08");

	private final String path;

	UriType(String path) {
		this.path = path;
	}

	public int getCode() {
		// Codes start at 1, so no code clashes with UriMatcher.NO_MATCH; e.g. ROSTER_ID is 11.
		return ordinal() + 1;
	}

	public String getPath() {
		return path;
	}
}
