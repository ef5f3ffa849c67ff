package mg.daoherana.relations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import mg.daoherana.DaoHerana;

/**
 * The annotated model has many @model, those whose foreign key matches its key.
 * parentKeyGetter is called on the annotated model, foreignKeyGetter on @model.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(HasMany.List.class)
public @interface HasMany {
    Class<? extends DaoHerana> model();

    String parentKeyGetter();

    String foreignKeyGetter();

    String relationName();

    /**
     * Java requires this container to be retained at least as long as HasMany itself.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface List {
        HasMany[] value();
    }
}
