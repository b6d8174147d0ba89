/*
 * Holds one category's name, image and package name; data class gives value equality and copy.
 */
package net.dalrevio.model

data class ModelCategories(
    val category_name: String,
    val category_image: String,
    val packagename: String
)
