/*
 * Checks, against the three authors and four books from Example.open, how models are read and how
 * their relations are matched, loaded and kept. Each test gets a fresh connection opened before it
 * and closed after it. Some tests delete a table's rows after loading, so data still returned
 * later can only come from what was loaded earlier.
 */
package mg.daoherana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mg.daoherana.example.Author;
import mg.daoherana.example.Book;
import mg.daoherana.example.Example;
import mg.daoherana.relations.BelongsTo;
import mg.daoherana.relations.EagerLoad;
import mg.daoherana.relations.HasMany;

class DaoHeranaTest {
    private Connection connection;

    @BeforeEach
    void open() throws SQLException {
        connection = Example.open();
    }

    @AfterEach
    void close() throws SQLException {
        connection.close();
    }

    private void delete(String table) throws SQLException {
        connection.createStatement().execute("DELETE FROM " + table);
    }

    private static List<String> titles(List<Book> books) {
        return books.stream().map(Book::getTitle).collect(Collectors.toList());
    }

    @Test
    void getAllReturnsOneModelPerRow() {
        Author[] authors = new Author().getAll(connection);
        assertEquals(3, authors.length);
        assertEquals(2, authors[1].getId());
        assertEquals("Jane Austen", authors[1].getName());
    }

    @Test
    void getAllWithNamesBatchLoadsAndCachesRelations() throws SQLException {
        // "unknown" names no relation, yet getAll is expected not to throw; "books" is loaded here
        // for all three authors, before the Book rows are deleted.
        Author[] authors = new Author().getAll(new String[] { "books", "unknown" }, connection);
        delete("Book");
        assertEquals(List.of("Animal Farm", "Nineteen Eighty-Four"), titles(authors[0].books("books", connection)));
        assertEquals(List.of(), authors[2].books("books", connection));
    }

    @Test
    void eagerLoadFillsBelongsToOnGetAll() throws SQLException {
        Book[] books = new Book().getAll(connection);
        delete("Author");
        // books[1] is Nineteen Eighty-Four, by author 1; books[3] points at author 9, which has no
        // row, so its author is null.
        assertEquals("George Orwell", books[1].author(connection).getName());
        assertNull(books[3].author(connection));
    }

    /**
     * EagerAuthor and EagerBook each eager-load the other, so loading either one must stop instead
     * of going back and forth forever.
     */
    @HasMany(model = EagerBook.class, parentKeyGetter = "getId", foreignKeyGetter = "getAuthorId", relationName = "books")
    @EagerLoad("books")
    public static class EagerAuthor extends Author {
    }

    @BelongsTo(model = EagerAuthor.class, parentKeyGetter = "getAuthorId", foreignKeyGetter = "getId", relationName = "author")
    @EagerLoad("author")
    public static class EagerBook extends Book {
    }

    @Test
    void eagerLoadsPointingAtEachOtherStop() throws SQLException {
        // Rows are read from the table named like the model's simple class name, so these views
        // give the two nested classes rows to read.
        connection.createStatement().execute("CREATE VIEW EagerAuthor AS SELECT * FROM Author");
        connection.createStatement().execute("CREATE VIEW EagerBook AS SELECT * FROM Book");
        EagerBook[] books = new EagerBook().getAll(connection);
        delete("Book");
        Author orwell = books[0].author(connection);
        assertEquals("George Orwell", orwell.getName());
        assertEquals(List.of("Animal Farm", "Nineteen Eighty-Four"), titles(orwell.books("books", connection)));
    }

    @Test
    void lazyHasManyLoadsMatchingChildrenOnce() {
        // The explicit type argument is needed because the result is indexed at once, leaving no
        // target type to infer it from.
        Author austen = new Author().<Author>getAll(connection)[1];
        List<Book> books = austen.books("books", connection);
        assertEquals(List.of("Emma"), titles(books));
        // assertSame shows that the second call returns the same list object instead of running a
        // new query.
        assertSame(books, austen.books("books", connection));
    }

    @Test
    void lazyBelongsToLoadsParentOrNull() {
        // Passing no names, unlike getAll(connection), is expected to skip Book's eager author, so
        // author() has to query for it.
        Book[] books = new Book().getAll(new String[0], connection);
        assertEquals("Jane Austen", books[2].author(connection).getName());
        assertNull(books[3].author(connection));
    }

    // Its own annotation names "earlyBooks" too and would match every book of author 1
    @HasMany(model = Book.class, parentKeyGetter = "getId", foreignKeyGetter = "getAuthorId", relationName = "earlyBooks")
    @HasMany(model = Book.class, parentKeyGetter = "getId", foreignKeyGetter = "getIsbn", relationName = "unrelated")
    public static class Writer extends Author {
        /**
         * Fixed at author 1 because a Writer is built with new and never read from the database,
         * so its id field stays null.
         */
        @Override
        public Integer getId() {
            return 1;
        }
    }

    @Test
    void relationFromGetRelationWinsOverAnnotation() {
        // Of author 1's books only Animal Farm (1945) is before 1947; Nineteen Eighty-Four (1949)
        // is left out.
        assertEquals(List.of("Animal Farm"), titles(new Writer().books("earlyBooks", connection)));
    }

    @Test
    void missingKeyGetterMakesPairsUnrelated() {
        // Book has no getIsbn, and the test expects an empty list rather than an exception.
        assertEquals(List.of(), new Writer().books("unrelated", connection));
    }

    @Test
    void unknownRelationNameThrows() {
        Author author = new Author().<Author>getAll(connection)[0];
        Book book = new Book().<Book>getAll(connection)[0];
        assertEquals("Relation not found",
                assertThrows(RuntimeException.class, () -> author.hasMany("publishers", connection)).getMessage());
        assertEquals("Relation not found",
                assertThrows(RuntimeException.class, () -> book.belongsTo("publisher", connection)).getMessage());
    }
}
