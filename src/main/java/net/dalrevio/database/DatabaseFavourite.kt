/*
 * Stores favourite pictures as (id, category_name) rows in a local SQLite table and reads them
 * back as ModelPicture lists through one query helper.
 */
package net.dalrevio.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import net.dalrevio.model.ModelPicture

class DatabaseFavourite(context: Context) : SQLiteOpenHelper(context, "favourite.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE favourite (id TEXT PRIMARY KEY, category_name TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * id is the primary key, so inserting an id that is already stored throws.
     */
    fun insert(picture: ModelPicture) =
        writableDatabase.execSQL("INSERT INTO favourite VALUES (?, ?)", arrayOf(picture.id, picture.category_name))

    fun delete(id: String) = writableDatabase.execSQL("DELETE FROM favourite WHERE id = ?", arrayOf(id))

    /**
     * Throws NoSuchElementException when no row has that id.
     */
    fun getById(id: String) = query("WHERE id = ?", id).first()

    fun toList() = query("")

    private fun query(where: String, vararg args: String) = ArrayList<ModelPicture>().apply {
        // where is pasted into the SQL while its values are bound as args; an empty where returns
        // every row.
        readableDatabase.rawQuery("SELECT id, category_name FROM favourite $where", args).use {
            while (it.moveToNext()) add(ModelPicture(it.getString(0), it.getString(1)))
        }
    }
}
