/*
 * Keeps one row per bookmarked entity id in a single SQLite table. Each row holds the article
 * serialized with Gson, the constructed article JSON and the time it was bookmarked. bookmarkSet
 * inserts or replaces the row for an id, or deletes it. isBookmark and constructedArticleRawGet
 * look a row up by id, and bookmarksGet rebuilds the stored articles, newest first. A null id
 * makes each lookup report nothing and makes bookmarkSet do nothing.
 */
package me.dwnld.core.gateway.layers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import me.dwnld.core.models.Article;
import me.dwnld.utils.Utils;

/**
 * Local SQLite store of bookmarked articles: the list article (as Gson JSON) and its constructed
 * article JSON, so a bookmarked article can be read offline.
 */
public class DatabaseLayer extends SQLiteOpenHelper {

    private static final String DB_NAME = "dwnld.db";
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade for
     * existing databases.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String COLUMN_ENTITY_ID = "entity_id";
    private static final String COLUMN_CONSTRUCTED_ARTICLE = "constructed_article";
    private static final String COLUMN_ARTICLE = "article";
    private static final String COLUMN_CREATED_AT = "created_at";

    public DatabaseLayer(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // entity_id is the primary key, so there is at most one row per id. created_at holds epoch
        // milliseconds and is used only for ordering.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (" + COLUMN_ENTITY_ID + " TEXT PRIMARY KEY, "
                + COLUMN_CONSTRUCTED_ARTICLE + " TEXT, " + COLUMN_ARTICLE + " TEXT, " + COLUMN_CREATED_AT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isBookmark(String entityId) {
        if (entityId == null) {
            return false;
        }
        // Only the id column is fetched, because whether a matching row exists is the whole
        // answer.
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARKS, new String[]{COLUMN_ENTITY_ID},
                COLUMN_ENTITY_ID + " = ?", new String[]{entityId}, null, null, null);
        try {
            // moveToFirst returns false on an empty result, so an unknown id gives false. The
            // finally block closes the cursor on both paths.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores (isBookmark true) or removes the bookmark of entityId.
     */
    public void bookmarkSet(String entityId, boolean isBookmark, String constructedArticleJson, Article article) {
        if (entityId == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (isBookmark) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ENTITY_ID, entityId);
            values.put(COLUMN_CONSTRUCTED_ARTICLE, constructedArticleJson);
            values.put(COLUMN_ARTICLE, Utils.getGson().toJson(article));
            values.put(COLUMN_CREATED_AT, System.currentTimeMillis());
            // CONFLICT_REPLACE makes bookmarking an id that is already stored overwrite its row,
            // created_at included. That moves the article to the top of bookmarksGet.
            db.insertWithOnConflict(TABLE_BOOKMARKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            // Deleting an id that has no row changes nothing.
            db.delete(TABLE_BOOKMARKS, COLUMN_ENTITY_ID + " = ?", new String[]{entityId});
        }
    }

    /**
     * The stored constructed article JSON of a bookmarked article, else null.
     */
    public String constructedArticleRawGet(String entityId) {
        if (entityId == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARKS, new String[]{COLUMN_CONSTRUCTED_ARTICLE},
                COLUMN_ENTITY_ID + " = ?", new String[]{entityId}, null, null, null);
        try {
            // Index 0 is the single requested column. A row whose stored JSON is null also gives
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The bookmarked list articles, newest bookmark first.
     */
    public ArrayList<Article> bookmarksGet() {
        ArrayList<Article> articles = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARKS, new String[]{COLUMN_ARTICLE},
                null, null, null, null, COLUMN_CREATED_AT + " DESC");
        try {
            while (cursor.moveToNext()) {
                // Gson returns null for a null column value, and the check below skips such rows.
                Article article = Utils.getGson().fromJson(cursor.getString(0), Article.class);
                if (article != null) {
                    articles.add(article);
                }
            }
        } finally {
            cursor.close();
        }
        return articles;
    }
}
