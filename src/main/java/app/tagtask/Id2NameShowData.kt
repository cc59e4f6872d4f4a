/*
 * Holds an id and its name, compared by both fields.
 */
package app.tagtask

data class Id2NameShowData (val id :String,val name :String)
