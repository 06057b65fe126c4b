/*
 * Maps each logical field to its database column name via getDbColumn. MediaPlayerUtility uses
 * these names to look up cursor column indexes.
 */
package com.dalronia.app.smartwerk.entity;

public enum DatabaseEnum {
    KEY_ROWID("_id"),
    TITLE("title"),
    DESCRIPTION("description"),
    PATH("path"),
    THUMP("thumbnail"),
    LAST_TIME("lastTimeStamp"),
    CATEGORY("category"),
    FAV_KEY_ROWID("_fav_id"),
    FAV_TITLE("fav_title"),
    FAV_PATH("fav_path"),
    FAV_TIME("fav_time"),
    FAVOURITE("favourite");
    private String dbColumn ;

    private DatabaseEnum(String column) {
        this.dbColumn = column;
    }
    public String getDbColumn() {
        return this.dbColumn;
    }
}
