/*
 * A model of the Author table: its books relation comes from its annotation and its earlyBooks
 * relation from code.
 */
package mg.daoherana.example;

import java.sql.Connection;
import java.util.ArrayList;

import mg.daoherana.DaoHerana;
import mg.daoherana.relations.HasMany;
import mg.daoherana.utils.DaoRelation;

@HasMany(model = Book.class, parentKeyGetter = "getId", foreignKeyGetter = "getAuthorId", relationName = "books")
public class Author extends DaoHerana {
    private Integer id;
    private String name;

    // A relation declared in code: books by this author published before 1947
    @Override
    protected DaoRelation<? extends DaoHerana, ? extends DaoHerana>[] getRelation() {
        // For George Orwell (id 1) this keeps Animal Farm (1945) and drops Nineteen Eighty-Four
        // (1949); a book with no author id never matches.
        return new DaoRelation[] { new DaoRelation<Author, Book>(DaoRelation.RelationType.hasMany, Book.class,
                (author, book) -> author.getId().equals(book.getAuthorId()) && book.getPublished() < 1947,
                "earlyBooks") };
    }

    /**
     * The element type of the result is inferred from this method's declared ArrayList<Book>
     * return type.
     */
    public ArrayList<Book> books(String relationName, Connection connection) {
        return hasMany(relationName, connection);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
