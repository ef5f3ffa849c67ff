/*
 * A model of the Book table that belongs to one author, and getAll(connection) loads that author
 * along with the books.
 */
package mg.daoherana.example;

import java.sql.Connection;

import mg.daoherana.DaoHerana;
import mg.daoherana.relations.BelongsTo;
import mg.daoherana.relations.EagerLoad;

@BelongsTo(model = Author.class, parentKeyGetter = "getAuthorId", foreignKeyGetter = "getId", relationName = "author")
@EagerLoad("author")
public class Book extends DaoHerana {
    private Integer id;
    private String title;
    private Integer published;
    private Integer authorId;

    public Author author(Connection connection) {
        // Returns null when no author has this book's authorId, as for the book that points at
        // author 9.
        return belongsTo("author", connection);
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPublished() {
        return published;
    }

    public Integer getAuthorId() {
        return authorId;
    }

    @Override
    public String toString() {
        return title;
    }
}
