package mg.daoherana.relations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import mg.daoherana.DaoHerana;

/**
 * The annotated model belongs to one @model, the first whose key matches.
 * As for HasMany, parentKeyGetter is called on the annotated model (here the child, so it names
 * its foreign-key getter) and foreignKeyGetter on @model (here the parent's key getter).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(BelongsTo.List.class)
public @interface BelongsTo {
    Class<? extends DaoHerana> model();

    /**
     * Called on the annotated child, so Book names its foreign-key getter getAuthorId here.
     */
    String parentKeyGetter();

    String foreignKeyGetter();

    String relationName();

    /**
     * Java requires this container of a repeatable annotation to be retained at least as long as
     * BelongsTo itself.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface List {
        BelongsTo[] value();
    }
}
