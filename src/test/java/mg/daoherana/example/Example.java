/*
 * Builds a small H2 database for the tests and the demo, then walks through each way a model gets
 * its relations. open creates and fills both tables, and insert binds one row at a time to a
 * reused prepared statement. main reads authors plainly and with books loaded by name, shows books
 * with eager authors, then shows lazy loading, a relation declared in code and an unknown relation
 * name.
 */
package mg.daoherana.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

public class Example {
    /**
     * A new H2 in-memory database holding three authors, the last with no books, and four books,
     * the last by an author who is missing
     */
    public static Connection open() throws SQLException {
        // An unnamed in-memory URL gives each call its own empty database, which lasts as long as
        // this connection.
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE Author (id INT PRIMARY KEY, name VARCHAR(100))");
            statement.execute("CREATE TABLE Book (id INT PRIMARY KEY, title VARCHAR(100), published INT, authorId INT)");
        }
        // The values are bound in CREATE TABLE column order, so each row array must list its
        // values in that order.
        try (PreparedStatement author = connection.prepareStatement("INSERT INTO Author VALUES (?, ?)");
                PreparedStatement book = connection.prepareStatement("INSERT INTO Book VALUES (?, ?, ?, ?)")) {
            Object[][] authors = { { 1, "George Orwell" }, { 2, "Jane Austen" }, { 3, "Nobody Yet" } };
            Object[][] books = { { 1, "Animal Farm", 1945, 1 }, { 2, "Nineteen Eighty-Four", 1949, 1 },
                    { 3, "Emma", 1815, 2 }, { 4, "Lost Pamphlet", 1990, 9 } };
            insert(author, authors);
            insert(book, books);
        }
        return connection;
    }

    private static void insert(PreparedStatement statement, Object[][] rows) throws SQLException {
        for (Object[] row : rows) {
            // JDBC parameters are numbered from 1, hence i + 1; each row overwrites the previous
            // row's bound values.
            for (int i = 0; i < row.length; i++)
                statement.setObject(i + 1, row[i]);
            statement.executeUpdate();
        }
    }

    public static void main(String[] args) throws SQLException {
        try (Connection connection = open()) {
            Author[] authors = new Author().getAll(connection);
            System.out.println("getAll: " + Arrays.toString(authors));

            Author[] loaded = new Author().getAll(new String[] { "books" }, connection);
            for (Author author : loaded)
                System.out.println("getAll with books: " + author + " -> " + author.books("books", connection));

            for (Book book : new Book().<Book>getAll(connection))
                System.out.println("eager author: " + book + " -> " + book.author(connection));

            System.out.println("lazy books of " + authors[0] + ": " + authors[0].books("books", connection));
            // With an empty name list, Book's eager author is not loaded here, so author() below
            // looks it up when it is called.
            Book[] books = new Book().getAll(new String[0], connection);
            System.out.println("lazy author of " + books[2] + ": " + books[2].author(connection));
            System.out.println("earlyBooks (getRelation) of " + authors[0] + ": "
                    + authors[0].books("earlyBooks", connection));

            try {
                authors[0].books("publishers", connection);
            } catch (RuntimeException e) {
                // The message is "Relation not found", as the tests check.
                System.out.println("unknown relation \"publishers\": " + e.getMessage());
            }
        }
    }
}
